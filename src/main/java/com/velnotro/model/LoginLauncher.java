/*
 * Static helpers that build explicit intents for the SDK's activities. Most of them go through
 * screen(), which adds the appID and appSecret extras. The open-ID, customer service and billing
 * launchers add their own extras instead. Every registration step uses request code 1002 and
 * binding uses 1003, so a caller's onActivityResult sees every registration step under the same
 * code.
 */
package com.velnotro.model;

import android.app.Activity;
import android.content.Intent;

import com.velnotro.billing.WayiBillingActivity;
import com.velnotro.customer.CustomerServiceView;
import com.velnotro.login.BindingAccountActivity;
import com.velnotro.login.ContactCustomerService;
import com.velnotro.login.OpenIDLoginActivity;
import com.velnotro.login.RegisterCheckView;
import com.velnotro.login.RegisterPasswordView;
import com.velnotro.login.RegisterPhoneView;
import com.velnotro.login.StartActivity;
import com.velnotro.login.WayiLoginActivity;

/**
 * Opens the SDK's screens with the extras each one reads. Screens that answer with a result are
 * started for that request code.
 */
public class LoginLauncher {

	/**
	 * Common base intent. A null appId or appSecret is still put as an extra that holds null.
	 */
	private static Intent screen(Activity activity, Class<?> screen, String appId, String appSecret) {
		return new Intent(activity, screen).putExtra("appID", appId).putExtra("appSecret", appSecret);
	}

	public static void launch(Activity activity, String appId, String appSecret, int sdkType, int requestCode) {
		// sdkType is added on top of the base extras. requestCode is whatever the caller passes,
		// unlike the fixed codes used further down.
		activity.startActivityForResult(screen(activity, StartActivity.class, appId, appSecret).putExtra("sdkType", sdkType), requestCode);
	}

	public static void launchWayiLogin(Activity activity, String appId, String appSecret, int requestCode) {
		activity.startActivityForResult(screen(activity, WayiLoginActivity.class, appId, appSecret), requestCode);
	}

	public static void loginWithAccount(Activity activity, String appId, String appSecret, String account, String password, int requestCode) {
		// Account and password travel as plain string extras on the same WayiLoginActivity intent
		// that launchWayiLogin builds.
		activity.startActivityForResult(screen(activity, WayiLoginActivity.class, appId, appSecret)
				.putExtra("account", account).putExtra("password", password), requestCode);
	}

	public static void launchLoginByType(Activity activity, String appId, int loginType, int requestCode) {
		// No appSecret is sent here. The open-ID screen gets only appID and the integer loginType,
		// such as OpenIDLoginActivity.TYPE_FACEBOOK.
		activity.startActivityForResult(new Intent(activity, OpenIDLoginActivity.class).putExtra("appID", appId).putExtra("loginType", loginType), requestCode);
	}

	public static void openBinding(Activity activity, String appId, String appSecret) {
		activity.startActivityForResult(screen(activity, BindingAccountActivity.class, appId, appSecret), 1003);
	}

	public static void launchRegister(Activity activity, String appId, String appSecret) {
		activity.startActivityForResult(screen(activity, RegisterPhoneView.class, appId, appSecret), 1002);
	}

	public static void startVerification(Activity activity, String appId, String appSecret) {
		activity.startActivityForResult(screen(activity, RegisterCheckView.class, appId, appSecret), 1002);
	}

	public static void continueRegistration(Activity activity, String appId, String appSecret) {
		activity.startActivityForResult(screen(activity, RegisterPasswordView.class, appId, appSecret), 1002);
	}

	public static void openContactCustomerService(Activity activity) {
		// This uses startActivity with no request code, so nothing comes back to the caller. The
		// customer service and billing launchers below work the same way.
		activity.startActivity(new Intent(activity, ContactCustomerService.class));
	}

	public static void openCustomerService(Activity activity, String appId, String gameNo) {
		activity.startActivity(new Intent(activity, CustomerServiceView.class).putExtra("appID", appId).putExtra("gameNo", gameNo));
	}

	public static void openBilling(Activity activity, String appId, String accessToken, String otherArgument) {
		// accessToken and otherArgument go along with appID, and no appSecret is attached.
		activity.startActivity(new Intent(activity, WayiBillingActivity.class).putExtra("appID", appId)
				.putExtra("accessToken", accessToken).putExtra("otherArgument", otherArgument));
	}
}
