/*
 * Drives the SDK's account screens on a real MainActivity under Robolectric, with Host.server
 * answering the network calls. The screens covered are the customer-service form that files a CRM
 * ticket, the account-settings dialog, the billing web page, purchase logging after a game login,
 * and the shop launcher. Every test starts from one freshly registered member, its token and a new
 * activity. saveLogin then stores a login record of a chosen type, and that type decides which
 * branch the screen takes. Async results are awaited by idling the main looper or by polling with
 * Host.waitFor. They are read back from the server's recorded tickets and logs, toasts, dialogs
 * and the activity's started intents.
 */
package com.velnotro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.Host;
import com.velnotro.api.ShopLauncher;
import com.velnotro.billing.WayiBillingActivity;
import com.velnotro.customer.CustomerServiceView;
import com.velnotro.login.BindingAccountActivity;
import com.velnotro.login.StartActivity;
import com.velnotro.sdk.R;
import com.velnotro.stub.StubServer;
import com.velnotro.too.MainActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings, customer service, billing page, purchase log and the shop. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

	/**
	 * The activity every SDK call is made on; its shadow records the intents those calls start.
	 */
	private MainActivity game;
	/**
	 * A new member per test, so tickets and logs can be matched to its uid and pid.
	 */
	private StubServer.Member member;
	private String token;

	@Before
	public void start() throws Exception {
		// Host.server is read on the next line, so Host.start() has to run first.
		Host.start();
		member = Host.server.addMember("0955000001", "abc12345");
		token = Host.server.tokenFor(member);
		// setup() takes the activity through create, start and resume, as a launch would.
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Writes a login record for the member, with the given loginType, under the key "LoginInfo_"
	 * plus the app id. The screens then act as if that kind of login had happened.
	 */
	private void saveLogin(int loginType) {
		ClassDef.LoginResult result = new ClassDef.LoginResult();
		result.uid = member.uid;
		result.pid = member.pid;
		result.accessToken = token;
		result.loginType = loginType;
		LoginSession.saveLoginResult(game, "LoginInfo_" + Host.APP_ID, result);
	}

	/**
	 * customerService() only posts its work, so the looper is idled before Host.open looks for the
	 * started CustomerServiceView.
	 */
	private CustomerServiceView openForm() {
		game.customerService();
		shadowOf(Looper.getMainLooper()).idle();
		return Host.open(game, CustomerServiceView.class);
	}

	/**
	 * Sets all five fields and then presses confirm, so every call is one full submission attempt.
	 * A field passed as "" is submitted empty.
	 */
	private static void fill(CustomerServiceView form, String name, String phone, String mail, String role, String question) {
		((EditText) form.findViewById(R.id.etName)).setText(name);
		((EditText) form.findViewById(R.id.etPhone)).setText(phone);
		((EditText) form.findViewById(R.id.etMail)).setText(mail);
		((EditText) form.findViewById(R.id.etRoleID)).setText(role);
		((EditText) form.findViewById(R.id.etQuestion)).setText(question);
		form.findViewById(R.id.btnConfirm).performClick();
	}

	@Test
	public void customerServiceFormReachesTheCrm() {
		// A member login is saved first; with a quick login the form does not open (see
		// customerServiceErrors).
		saveLogin(ClassDef.LoginResult.WAYI_LOGIN);
		CustomerServiceView form = openForm();
		fill(form, "林美", "0955000001", "mei@example.test", "Knight", "儲值沒有到帳");
		// A ProgressDialog is shown while the request runs. The wait ends once the latest alert is
		// something else, meaning the result dialog has replaced it.
		Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Map.equals needs exactly these keys and values, so an extra or missing field fails the
		// test. GameId comes from the member's pid, "72" is the fixed Game value, and only the
		// newest ticket is compared.
		assertEquals(Map.of("GameId", member.pid, "UserName", "林美", "UserTel", "0955000001", "UserMail", "mei@example.test", "Game", "72", "CharName", "Knight", "QContent", "儲值沒有到帳"),
				Host.server.crmTickets.get(Host.server.crmTickets.size() - 1));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("已收到您的問題"));
		// Accepting the success dialog and draining the looper must close the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void customerServiceErrors() {
		saveLogin(ClassDef.LoginResult.WAYI_LOGIN);
		CustomerServiceView form = openForm();
		// The ticket count taken before submitting shows that a rejected form sends nothing.
		int tickets = Host.server.crmTickets.size();
		// An empty mail field must stop at the check_string toast without contacting the server.
		fill(form, "林美", "0955000001", "", "Knight", "問題");
		assertEquals(form.getString(R.string.check_string), ShadowToast.getTextOfLatestToast());
		assertEquals(tickets, Host.server.crmTickets.size());

		// With this property set to a wrong value the CRM call is expected to fail. That should
		// give the server_error dialog, and accepting it leaves the form open so the user can
		// retry.
		System.setProperty("wayi.crm.password", "wrong");
		fill(form, "林美", "0955000001", "mei@example.test", "Knight", "問題");
		Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(form.getString(R.string.server_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(form.isFinishing());

		// With a quick login no activity is started. A dialog offering btnChangeAccount appears
		// instead.
		saveLogin(ClassDef.LoginResult.QUICK_LOGIN);
		game.customerService();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeAccount) != null);
	}

	@Test
	public void accountSettingsDialogForQuickAndMemberLogins() {
		// No login is saved by this test here, so the dialog shows the binding button and the
		// binding description.
		game.accountSetting();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnBindingAccount).getVisibility());
		assertEquals("綁定星辰帳號,保護您的遊戲資料![更換裝置也能繼續遊戲]", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
		// Binding must dismiss the dialog and start BindingAccountActivity for a result.
		dialog.findViewById(R.id.btnBindingAccount).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(BindingAccountActivity.class.getName(), shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// After a member login the binding button is GONE and the text switches to the
		// change-account description.
		saveLogin(ClassDef.LoginResult.WAYI_LOGIN);
		game.accountSetting();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.btnBindingAccount).getVisibility());
		assertEquals("快速切換不同帳號，方便您以其他帳號進入遊戲。", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
		dialog.findViewById(R.id.btnChangeAccount).performClick();
		// Change account starts StartActivity with sdkType 3 under request code 1001. loginGame
		// feeds its login result back through that same code.
		org.robolectric.shadows.ShadowActivity.IntentForResult change = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(StartActivity.class.getName(), change.intent.getComponent().getClassName());
		assertEquals(3, change.intent.getIntExtra("sdkType", -1));
		assertEquals(1001, change.requestCode);

		game.accountSetting();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		// Close only dismisses the dialog; nothing is started.
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void billingPageOpensWithTheTokenAndCloses() {
		saveLogin(ClassDef.LoginResult.WAYI_LOGIN);
		// The argument is appended to the URL as is. With this call the page loads base +
		// "/currency/mobile?access_token=" + token + "&appid=" + APP_ID + "&server=2".
		game.CallWayiBilling("&server=2");
		WayiBillingActivity billing = Host.open(game, WayiBillingActivity.class);
		WebView webView = billing.findViewById(R.id.webView);
		assertEquals(Host.server.base() + "/currency/mobile?access_token=" + token + "&appid=" + Host.APP_ID + "&server=2", shadowOf(webView).getLastLoadedUrl());
		// A page start on the close_webview path finishes the activity. The page URL here carries
		// a query string after that path.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, Host.server.base() + "/currency/mobile/close_webview?x=1", null);
		assertTrue(billing.isFinishing());

		game.CallWayiBilling("");
		WayiBillingActivity back = Host.open(game, WayiBillingActivity.class);
		// The back key also finishes the page, rather than navigating inside the WebView.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());

		game.CallWayiBilling("");
		WayiBillingActivity closed = Host.open(game, WayiBillingActivity.class);
		WebView closedView = closed.findViewById(R.id.webView);
		shadowOf(closedView).getWebChromeClient().onCloseWindow(closedView);
		assertTrue(closed.isFinishing());

		// An intent with an app id but no access token must finish in create() and show the
		// parameter_incorrect toast.
		Intent noToken = new Intent(game, WayiBillingActivity.class).putExtra("appID", Host.APP_ID);
		assertTrue(Robolectric.buildActivity(WayiBillingActivity.class, noToken).create().get().isFinishing());
		assertEquals(game.getString(R.string.parameter_incorrect), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Acts as StartActivity returning OK on request 1001 with the member's ids and the given
	 * token. The loginCallback messages already sent to Unity are counted first, so the wait only
	 * ends on a new callback.
	 */
	private void loginGame(String accessToken) {
		Intent result = new Intent().putExtra("pid", member.pid).putExtra("uid", member.uid).putExtra("accessToken", accessToken).putExtra("loginType", 1);
		long logins = Host.unity().stream().filter(m -> m.startsWith("WayiCallback.loginCallback(")).count();
		shadowOf(game).callOnActivityResult(1001, Activity.RESULT_OK, result);
		Host.waitFor(() -> Host.unity().stream().filter(m -> m.startsWith("WayiCallback.loginCallback(")).count() > logins);
	}

	@Test
	public void googlePurchaseIsLogged() {
		loginGame(token);
		// The colon-separated fields are expected as itemid gem1, price 30, transaction_id ord9
		// and created 1400000000. The last field, 50, becomes message "CristalCount50"; the 0
		// field is not checked in the log.
		game.CallGoogleBilling("gem1:30:ord9:1400000000:0:50");
		Host.waitFor(() -> "addBillingLog Success".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> log = Host.server.iapLogs.get(Host.server.iapLogs.size() - 1);
		assertEquals("gem1", log.get("itemid"));
		assertEquals("30", log.get("price"));
		assertEquals("ord9", log.get("transaction_id"));
		assertEquals("1400000000", log.get("created"));
		assertEquals("CristalCount50", log.get("message"));
		assertEquals(member.uid, log.get("uid"));
		assertEquals("android", log.get("payway"));

		// A token the server refuses makes the log call fail, and the server's reason appears
		// after "Failure:" in the toast.
		loginGame("refused-token");
		game.CallGoogleBilling("gem1:30:ord10:1400000001:0:50");
		Host.waitFor(() -> "addBillingLog Failure:Invalid access token".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shopAppWhenInstalledAndPreferredElseTheLogin() {
		// With the shop app not installed the launcher falls back to the SDK's StartActivity.
		ShopLauncher.launchShop(game, Host.APP_ID, Host.APP_SECRET);
		assertEquals(StartActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		PackageInfo shop = new PackageInfo();
		shop.packageName = "com.example.shop";
		shop.applicationInfo = new ApplicationInfo();
		shop.applicationInfo.packageName = "com.example.shop";
		shadowOf(game.getPackageManager()).installPackage(shop);
		ShopLauncher.setShopTarget("com.example.shop", "com.example.shop.SettingActivity");
		ShopLauncher.launchShop(game, Host.APP_ID, Host.APP_SECRET);
		// Being installed is not enough; without the preference it still opens StartActivity.
		assertEquals(StartActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// Installed and preferred: the launcher starts the configured component explicitly, with
		// sdkType 2, the app secret as "appSecret", and the caller's request code 55.
		ShopLauncher.setPreferShopApp(true);
		ShopLauncher.launchShopForResult(game, Host.APP_ID, Host.APP_SECRET, 55);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.example.shop.SettingActivity", started.intent.getComponent().getClassName());
		assertEquals(2, started.intent.getIntExtra("sdkType", -1));
		assertEquals(Host.APP_SECRET, started.intent.getStringExtra("appSecret"));
		assertEquals(55, started.requestCode);

		saveLogin(ClassDef.LoginResult.WAYI_LOGIN);
		ShopLauncher.setPreferShopApp(false);
		// Through StartActivity the intent still carries sdkType 2. The saved member login is
		// expected to be reset to NOT_LOGIN by this launch.
		ShopLauncher.launchShopForResult(game, Host.APP_ID, Host.APP_SECRET, 56);
		assertEquals(2, shadowOf(game).getNextStartedActivityForResult().intent.getIntExtra("sdkType", -1));
		assertEquals(ClassDef.LoginResult.NOT_LOGIN, LoginSession.loadLoginResult(game, Host.APP_ID).loginType);
		// ShopLauncher's target is set through a static call, so the funbuddy target is put back
		// for tests that run later.
		ShopLauncher.setShopTarget("com.velnotro.funbuddy.shop", "com.velnotro.funbuddy.shop.SettingActivity");
	}
}
