/*
 * Entry point a game uses for login, account switching, binding, billing, customer service,
 * billing logs and sharing to LINE. The login and billing-log requests follow one pattern: a
 * progress dialog appears, and a LoadThread makes the network call. The thread's Handler then
 * finishes the work on the thread that created it and dismisses the dialog. The host activity must
 * pass its onActivityResult calls here, because that is where the login path starts.
 */
package com.velnotro.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.velnotro.api.IapLogger;
import com.velnotro.api.JNIInterface;
import com.velnotro.api.SignedApiClient;
import com.velnotro.login.BindingAccountActivity;
import com.velnotro.login.StartActivity;
import com.velnotro.sdk.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class WayiSDKHelper {
	
	private static final String PACKAGE_NAME = "jp.naver.line.android";
	private static final String CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
	/**
	 * These values double as the msg.what codes and the run() switch cases in LoadThread.
	 */
	private static final int CMD_LOGIN = 0, CMD_LOG = 1;
	Activity activity;
	/**
	 * These fields are static, so each constructor call overwrites them for all instances. The
	 * static accountSettings(Activity) therefore uses the values from the most recently built
	 * helper, and the values are null before any helper is built.
	 */
	static String appID, appSecret;
	OnLoginListener onLoginListener;
	OnLogListener onLogListener;
	ClassDef.LoginResult loginResult;
	private ClassDef.BillingLogInfo billingLogInfo;
	
	/**
	 * Shared by login and billing-log requests; the Handler dismisses whatever dialog this field
	 * holds when the result arrives.
	 */
	ProgressDialog pgDialog;
	
	public WayiSDKHelper(Activity activity, String appID, String appSecret, OnLoginListener onLoginListener) {
		
		this.activity = activity;
		this.appID = appID;
		this.appSecret = appSecret;
		
		setOnLoginListener(onLoginListener);
		loginResult = new ClassDef.LoginResult();
		KeyHash();
		
		Log.d("WayiSDKHelper", "test");
	}
	
	public static interface OnLoginListener {
		public void onFinish(ClassDef.LoginResult result);
	}
	
	public static interface OnLogListener {
		public void onComplete(ClassDef.Result result);
	}

	public static void accountSettings(Activity activity) {
		new AccountSettingsDialog(activity, appID, appSecret).getDialog().show();
	}
	
	/**
	 * Scans every installed application for the LINE package name and stops at the first match.
	 */
	private boolean checkLineInstalled() {
        boolean result = false;
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> installedApps;
        installedApps = pm.getInstalledApplications(0);
        for (ApplicationInfo info : installedApps) {
            if (info.packageName.equals(PACKAGE_NAME)) {
                result = true;
                break;
            }
        }
        return result;
    }
	
	/**
	 * Logs the SHA key hash of each signing certificate
	 */
	public void KeyHash() {
		// Each signing certificate is hashed with the "SHA" digest and Base64-encoded into the
		// log. A missing package or algorithm is only printed, so the constructor still finishes.
		try {
			String packageName = activity.getPackageName();
			PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("WayiSDKHelper", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切換帳號
	 */
	public void accountChange() {
		// Uses the same arguments as the change-account button; 1001 is one of the values
		// onActivityResult handles.
		LoginLauncher.launch(activity, appID, appSecret, 3, 1001);
	}

	/**
	 * 帳號資訊
	 */
	public void accountSettings() {
		accountSettings(activity);
	}
	
	
	/**
	 * Stores the log data and listener in fields that LoadThread reads, then starts the thread
	 * with CMD_LOG. The caller's thread needs a Looper, because the Handler is built on the thread
	 * that creates the LoadThread.
	 */
	public void addBillingLog(ClassDef.BillingLogInfo billingLogInfo, OnLogListener onLogListener) {
		
		this.billingLogInfo = billingLogInfo;
		this.onLogListener = onLogListener;
		
		pgDialog = new ProgressDialog(activity);
		pgDialog.setMessage(activity.getString(R.string.please_wait));
		pgDialog.setIndeterminate(true);
		pgDialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
		pgDialog.show();
		new LoadThread(CMD_LOG).start();
	}

	/**
	 * 帳號綁定
	 */
	public void bindingAccount() {
		LoginLauncher.openBinding(activity, appID, appSecret);
	}

	/**
	 * 客戶服務
	 */
	public void customerService(String gameNo) {
		// Reads the stored login result on each call; quick-login and not-logged-in users get the
		// account settings dialog instead of customer service.
		ClassDef.LoginResult result = getLoginResult();
		if (result.loginType == ClassDef.LoginResult.QUICK_LOGIN
				|| result.loginType == ClassDef.LoginResult.NOT_LOGIN) {
			accountSettings();
		} else {
			LoginLauncher.openCustomerService(activity, appID, gameNo);
		}
	}

	public ClassDef.LoginResult getLoginResult() {
		return LoginSession.loadLoginResult(activity, appID);
	}

	/**
	 * 登入
	 */
	public void login() {
		Log.d("WayiSDKHelper", "before login");
		LoginLauncher.launch(activity, appID, appSecret, 1,
				1001);
		Log.d("WayiSDKHelper", "after login");
	}

	/**
	 * 登出
	 */
	public void logout() {
		LoginSession.logout(activity, appID);
	}

	/**
	 * Results other than RESULT_OK, and request codes other than 1001 or 1003, leave loginResult
	 * untouched. For 1001 and 1003 it is replaced first, and isBinding is set only on the 1003
	 * path.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			loginResult = new ClassDef.LoginResult();
			switch (requestCode) {
			case 1001:
				loginResult.isBinding = false;
				parseExtras(data);
				break;
			
			case 1003:
				loginResult.isBinding = true;
				parseExtras(data);
				break;

			default:
				break;
			}
		}
	}
	
	private void parseExtras(Intent data){
		
		// getInt returns 0 (NOT_LOGIN) when loginType is absent. The login thread starts only when
		// pid, uid and accessToken are all present.
		if (data != null && data.getExtras() != null) {
			
			loginResult.pid = data.getExtras().getString("pid");
			loginResult.uid = data.getExtras().getString("uid");
			loginResult.accessToken = data.getExtras().getString("accessToken");
			loginResult.loginType = data.getExtras().getInt("loginType");

			if (loginResult.pid != null
					&& loginResult.uid != null
					&& loginResult.accessToken != null) {
				pgDialog = new ProgressDialog(activity);
				pgDialog.setMessage(activity.getString(R.string.please_wait));
				pgDialog.setIndeterminate(true);
				pgDialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
				pgDialog.show();
				new LoadThread(CMD_LOGIN).start();
			}
		}
		
	}

	/**
	 * 將訊息分享給Line好友
	 * 
	 * @param message
	 *            Line訊息內容
	 */
	public void sendLineRequestDialog(String message) {
		// If LINE is installed, the text goes straight to its chat-selection activity. Otherwise
		// the store listing opens, through the market scheme first and through the web address if
		// no app handles that scheme.
		if (checkLineInstalled()){
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

			activity.startActivity(sendIntent);
		}else{
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
			}
		}
	}
	
	
	/**
	 * Sets static fields on both login activities, so the value is shared by every helper
	 * instance.
	 */
	public void setGoogleLoginVisibility(int visibility) {
		StartActivity.googleLoginVisibility = visibility;
		BindingAccountActivity.googleLoginVisibility = visibility;
	}

	public void setOnLogListener(OnLogListener onLogListener) {
		this.onLogListener = onLogListener;
	}
	
	public void setOnLoginListener(OnLoginListener onLoginListener) {
		this.onLoginListener = onLoginListener;
	}

	/**
	 * 快速登入 功能隱藏
	 * 
	 * @param visibility
	 *            是否顯示快速登入功能。
	 */
	public void setQuickLoginVisibility(int visibility) {
		StartActivity.quickLoginVisibility = visibility;
	}

	/**
	 * 儲值
	 */
	public void wayiBilling(String otherArgument) {
		// Uses the same gate as customerService; other login types reach billing with the stored
		// access token.
		ClassDef.LoginResult result = getLoginResult();
		if (result.loginType == ClassDef.LoginResult.QUICK_LOGIN
				|| result.loginType == ClassDef.LoginResult.NOT_LOGIN) {
			accountSettings();
		} else {
			LoginLauncher.openBilling(activity, appID, result.accessToken,
					otherArgument);
		}
	}
	
	/**
	 * Background thread for the login and billing log requests
	 */
	class LoadThread extends Thread {
		/**
		 * Serves as both the run switch and msg.what, so the Handler receives the same type the
		 * thread ran.
		 */
		int type;
		ClassDef.Result billingResult;
		
		/*
		 *  Handles the result on the thread that created this LoadThread
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what){
				
					case CMD_LOGIN:
						try {
							// Signing happens after run has filled unixTime. Any exception is
							// printed and skips the remaining save or listener call, but the
							// progress dialog is still dismissed below.
							loginResult.sign = JNIInterface.getSign(loginResult, appSecret);
							Log.d("sign", "login result signed");
							LoginSession.saveLoginResult(activity, "LoginInfo_" + appID, loginResult);
							
							onLoginListener.onFinish(loginResult);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case CMD_LOG:
						// billingResult was written in run before sendEmptyMessage, so it is set
						// by the time this runs.
						onLogListener.onComplete(billingResult);
						break;
					
				}
				
				pgDialog.dismiss();
				super.handleMessage(msg);
			}
		};
		
		public LoadThread(int type){
			this.type = type;
		}
		
		public void run(){
			
			switch(type){
				case CMD_LOGIN:
					loginResult.unixTime = SignedApiClient.getServerTime();
					break;
				case CMD_LOG:
					billingResult = IapLogger.logIapPurchase(billingLogInfo);
					break;
			}
			
			handler.sendEmptyMessage(type);
		}
		
	}

	
}
