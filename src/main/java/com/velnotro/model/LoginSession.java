/*
 * Static helpers around an app's login state. saveLoginResult writes a LoginResult's fields to a
 * preferences file, and loadLoginResult reads them back, keeping each constructor default when a
 * key is missing. logout empties that file, completeLogin returns a result to the screen's caller,
 * and clearWebSession drops the WebView cookies.
 */
package com.velnotro.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

/**
 * The saved login of each app, in the SharedPreferences file "LoginInfo_" + appID, and the result
 * that the login screens hand back to their caller.
 */
public class LoginSession {

	/**
	 * prefsName is used exactly as given. loadLoginResult and logout only see the saved values
	 * when it equals "LoginInfo_" + appID.
	 */
	public static void saveLoginResult(Activity activity, String prefsName, ClassDef.LoginResult result) {
		// commit writes synchronously, so a load made right after it sees the new values.
		activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
				.putString("uid", result.uid)
				.putString("pid", result.pid)
				.putString("accessToken", result.accessToken)
				.putInt("loginType", result.loginType)
				.putString("unixTime", result.unixTime)
				.putString("sign", result.sign)
				.putBoolean("isBinding", result.isBinding)
				.commit();
	}

	/**
	 * A fresh NOT_LOGIN result when nothing is saved.
	 */
	public static ClassDef.LoginResult loadLoginResult(Context context, String appId) {
		SharedPreferences saved = context.getSharedPreferences("LoginInfo_" + appId, Context.MODE_PRIVATE);
		ClassDef.LoginResult result = new ClassDef.LoginResult();
		result.uid = saved.getString("uid", result.uid);
		result.pid = saved.getString("pid", result.pid);
		result.accessToken = saved.getString("accessToken", result.accessToken);
		result.loginType = saved.getInt("loginType", result.loginType);
		result.unixTime = saved.getString("unixTime", result.unixTime);
		result.sign = saved.getString("sign", result.sign);
		result.isBinding = saved.getBoolean("isBinding", result.isBinding);
		return result;
	}

	public static void completeLogin(Activity activity, String appId, ClassDef.LoginResult result) {
		// Only pid, uid, accessToken and loginType are handed back. unixTime, sign and isBinding
		// are left out, and nothing is saved here.
		Bundle extras = new Bundle();
		extras.putString("pid", result.pid);
		extras.putString("uid", result.uid);
		extras.putString("accessToken", result.accessToken);
		extras.putInt("loginType", result.loginType);
		activity.setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
		// finish comes after setResult so that the caller receives RESULT_OK with these extras.
		activity.finish();
	}

	public static ClassDef.LoginResult createCancelResult(Activity activity, String appId) {
		return new ClassDef.LoginResult();
	}

	public static void logout(Activity activity, String appId) {
		// clear followed by commit empties the file, so the next loadLoginResult returns a fresh
		// result.
		activity.getSharedPreferences("LoginInfo_" + appId, Context.MODE_PRIVATE).edit().clear().commit();
	}

	@SuppressWarnings("deprecation")
	public static void clearWebSession(Activity activity) {
		CookieManager.getInstance().removeAllCookie();
	}
}
