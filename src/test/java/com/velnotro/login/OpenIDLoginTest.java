/*
 * Tests OpenIDLoginActivity, whose WebView ends on a redirect URL. Instead of loading pages, each
 * test calls the WebViewClient's onPageFinished with such a URL, and the activity reads the URL,
 * asks the stub server for a login and finishes with loginType and pid. The account binding tests
 * run WayiLoginActivity through BindingAccountActivity and check that the saved login is marked as
 * binding and that a registered account logs in.
 */
package com.velnotro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.velnotro.Host;
import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginSession;
import com.velnotro.model.WayiSDKHelper;
import com.velnotro.sdk.R;
import com.velnotro.too.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** OpenID logins through the web page and account binding. */
@RunWith(RobolectricTestRunner.class)
public class OpenIDLoginTest {

	@Before
	public void start() throws Exception {
		Host.start();
	}

	/**
	 * Targets the activity by explicit class name in the test app's package. A null appId leaves
	 * the extra out, which exercises the missing-app path.
	 */
	private static OpenIDLoginActivity openId(String appId, int loginType) {
		Intent intent = new Intent().setClassName("com.velnotro.too", OpenIDLoginActivity.class.getName()).putExtra("loginType", loginType);
		if (appId != null) {
			intent.putExtra("appID", appId);
		}
		return Robolectric.buildActivity(OpenIDLoginActivity.class, intent).setup().get();
	}

	/**
	 * Takes the client from the WebView's shadow, so a finished page can be faked without any
	 * network.
	 */
	private static void pageFinished(OpenIDLoginActivity activity, String url) {
		WebView webView = activity.findViewById(R.id.webView);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	@Test
	public void googleAndHdRedirectsLogIn() {
		// a fresh launch: no Facebook session was ever made active
		Session.setActiveSession(null);
		OpenIDLoginActivity google = openId(Host.APP_ID, OpenIDLoginActivity.TYPE_GOOGLE);
		// The identity parameter is URL-encoded. Decoded, it ends in "?id=G42", and that id
		// becomes the pid "google_G42".
		pageFinished(google, "http://www.sdk-portal.example/openid/default.aspx?openid.mode=id_res&openid.identity=https%3A%2F%2Fwww.google.com%2Faccounts%2Fo8%2Fid%3Fid%3DG42&x=1");
		Host.waitFor(google::isFinishing);
		assertEquals(ClassDef.LoginResult.GOOGLE_LOGIN, shadowOf(google).getResultIntent().getIntExtra("loginType", -1));
		assertEquals("google_G42", shadowOf(google).getResultIntent().getStringExtra("pid"));

		OpenIDLoginActivity hd = openId(Host.APP_ID, OpenIDLoginActivity.TYPE_941HD);
		// The account parameter becomes the pid, so "hd_player" gives "941HD_hd_player".
		pageFinished(hd, "http://mapi.game-portal.example/currency/mobile/close_webview?type=android&account=hd_player&money=0");
		Host.waitFor(hd::isFinishing);
		assertEquals(ClassDef.LoginResult.HD_LOGIN, shadowOf(hd).getResultIntent().getIntExtra("loginType", -1));
		assertEquals("941HD_hd_player", shadowOf(hd).getResultIntent().getStringExtra("pid"));
	}

	@Test
	public void serverRefusalAndMissingAppIdToast() {
		// The stub refuses an unknown app ID. The activity then toasts the default message of a
		// fresh ClassDef.Result and finishes with RESULT_CANCELED.
		OpenIDLoginActivity refused = openId("unknown-app", OpenIDLoginActivity.TYPE_941HD);
		pageFinished(refused, "http://x.example/?a=1&account=hd_player");
		Host.waitFor(refused::isFinishing);
		assertEquals(new ClassDef.Result().message, ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

		// Without an appID the activity finishes during setup and toasts the parameter_incorrect
		// text.
		OpenIDLoginActivity noApp = openId(null, OpenIDLoginActivity.TYPE_GOOGLE);
		assertTrue(noApp.isFinishing());
		assertEquals(noApp.getString(R.string.parameter_incorrect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindingFromTheHelperMarksTheLoginAsBinding() {
		Host.server.addMember("0933000001", "bind1234");
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The helper's bindingAccount opens BindingAccountActivity, and a login typed there is
		// passed back through binding to the game.
		new WayiSDKHelper(game, Host.APP_ID, Host.APP_SECRET, null).bindingAccount();
		BindingAccountActivity binding = Host.open(game, BindingAccountActivity.class);
		binding.findViewById(R.id.btnWayiLogin).performClick();
		WayiLoginActivity login = Host.open(binding, WayiLoginActivity.class);
		((EditText) login.findViewById(R.id.etAccount)).setText("0933000001");
		((EditText) login.findViewById(R.id.etPassword)).setText("bind1234");
		login.findViewById(R.id.btnLogin).performClick();
		Host.waitFor(login::isFinishing);
		Host.returnResult(binding, login);
		Host.returnResult(game, binding);
		// The game saves the login after the results return, so the test waits until the saved
		// result shows isBinding.
		Host.waitFor(() -> LoginSession.loadLoginResult(game, Host.APP_ID).isBinding);
		assertEquals(ClassDef.LoginResult.WAYI_LOGIN, LoginSession.loadLoginResult(game, Host.APP_ID).loginType);
	}

	@Test
	public void bindingByRegistrationLogsInWithTheNewAccount() {
		Host.server.addMember("0933000002", "bind5678");
		Intent intent = new Intent().setClassName("com.velnotro.too", BindingAccountActivity.class.getName()).putExtra("appID", Host.APP_ID).putExtra("appSecret", Host.APP_SECRET);
		BindingAccountActivity binding = Robolectric.buildActivity(BindingAccountActivity.class, intent).setup().get();
		binding.findViewById(R.id.btnRegister).performClick();
		RegisterPhoneView phone = Host.open(binding, RegisterPhoneView.class);
		// Stands in for the registration screens: the phone screen returns the new account and
		// password as if registration had just succeeded.
		phone.setResult(Activity.RESULT_OK, new Intent().putExtra("account", "0933000002").putExtra("password", "bind5678"));
		phone.finish();
		Host.returnResult(binding, phone);
		// Binding then starts WayiLoginActivity by itself, which logs in with those credentials
		// without any typing. Its result finishes binding with the new member's uid.
		WayiLoginActivity login = Host.open(binding, WayiLoginActivity.class);
		Host.waitFor(login::isFinishing);
		Host.returnResult(binding, login);
		assertTrue(binding.isFinishing());
		assertEquals(Host.server.members.get("0933000002").uid, shadowOf(binding).getResultIntent().getStringExtra("uid"));

		binding.findViewById(R.id.btnGoogleLogin).performClick();
		// The Google button's intent is read before anything launches it, so only the login type
		// that it asks for is checked.
		assertEquals(OpenIDLoginActivity.TYPE_GOOGLE, shadowOf(binding).getNextStartedActivity().getIntExtra("loginType", -1));
	}
}
