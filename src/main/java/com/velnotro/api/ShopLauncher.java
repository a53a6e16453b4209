/*
 * Sends a shop request either to an external shop app's setting activity or, when that app can't
 * be used, to LoginLauncher. The shop app is started for a result, with the app id, the secret and
 * an sdkType flag in its extras. The target package, the activity name and the prefer flag are
 * static mutable fields shared by every caller, so setShopTarget and setPreferShopApp must run
 * before a launch for it to see them.
 */
package com.velnotro.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnotro.model.LoginLauncher;
import com.velnotro.model.LoginSession;
import com.velnotro.model.MethodDef;

public class ShopLauncher {
    public static String shopPackageName = "com.velnotro.funbuddy.shop";
    /**
     * Computed once at class load from the default package, so changing shopPackageName alone
     * leaves this pointing at the old package; setShopTarget sets both fields together.
     */
    public static String settingActivityName = shopPackageName + ".SettingActivity";
    public static boolean preferShopApp = false;

    /**
     * sdkType 1 and request code 1001 are fixed here in both branches; only launchShopForResult
     * lets the caller choose the code.
     */
    public static void launchShop(Activity activity, String appId, String appSecret) {

        if(isShopAppAvailable(activity)) {
            startSettingActivity(activity, appId, appSecret, 1, 1001);
        } else {
            LoginLauncher.launch(activity, appId, appSecret, 1, 1001);
        }
    }

    public static void launchShopForResult(Activity activity, String appId, String appSecret, int requestCode){

        if(isShopAppAvailable(activity)) {
            startSettingActivity(activity, appId, appSecret, 2, requestCode);
        } else {
            // Only the fallback path logs out the stored session for appId before relaunching; the
            // shop-app path leaves any session in place.
            LoginSession.logout(activity, appId);
            LoginLauncher.launch(activity, appId, appSecret, 2, requestCode);
        }
    }

    private static void startSettingActivity(Activity activity, String appId, String appSecret, int sdkType, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(ShopLauncher.shopPackageName, ShopLauncher.settingActivityName);

        Bundle b = new Bundle();
        b.putString("appID", appId);
        b.putString("appSecret", appSecret);
        b.putInt("sdkType", sdkType);
        intent.putExtras(b);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void setShopTarget(String packageName, String activityName) {
        ShopLauncher.shopPackageName = packageName;
        ShopLauncher.settingActivityName = activityName;
    }

    public static void setPreferShopApp(boolean bolPreferShopApp) {
        ShopLauncher.preferShopApp = bolPreferShopApp;
    }

    /**
     * All three checks must pass. preferShopApp starts false, so this returns false until
     * setPreferShopApp(true) is called, even when the shop app is installed.
     */
    private static boolean isShopAppAvailable(Activity activity) {

        //Not launchs current activity if external page is belong to the application
        if(activity.getPackageName().equals(ShopLauncher.shopPackageName)) {
            return false;
        }

        //Checks if the shop application exists
        if(!MethodDef.checkApkExist(activity, ShopLauncher.shopPackageName)) {
            return false;
        }

        //User has set preference to launch the shop app or not.
        if(!ShopLauncher.preferShopApp) {
            return false;
        }
        return true;
    }
}
