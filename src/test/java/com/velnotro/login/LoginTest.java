/*
 * Drives the login flow the way a game does it, starting from MainActivity. game.login opens
 * StartActivity, and its buttons open WayiLoginActivity. Host.returnResult passes each finished
 * screen's result back up the chain until the game sends a WayiCallback.loginCallback JSON message
 * to Unity and saves the login through LoginSession. The visibility settings and the back hook are
 * static, so they outlive a test; @After and the back test restore them.
 */
package com.velnotro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.velnotro.Host;
import com.velnotro.model.Algorithm;
import com.velnotro.model.CallbackListener;
import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginLauncher;
import com.velnotro.model.LoginSession;
import com.velnotro.sdk.R;
import com.velnotro.stub.StubServer;
import com.velnotro.too.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Start screen and account login, from the game activity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * A fresh game activity and stub member for every test, both made in start().
	 */
	private MainActivity game;
	private StubServer.Member member;

	@Before
	public void start() throws Exception {
		Host.start();
		member = Host.server.addMember("0911000111", "abc12345");
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void resetVisibility() {
		// These statics keep their values across tests in the same JVM, so they are reset to the
		// defaults the other tests expect: quick login shown, Google login hidden.
		StartActivity.quickLoginVisibility = View.VISIBLE;
		StartActivity.googleLoginVisibility = View.GONE;
		BindingAccountActivity.googleLoginVisibility = View.GONE;
	}

	/**
	 * Opens the start screen from the game and waits for its progress dialog to close before any
	 * button is touched.
	 */
	private StartActivity openStart() {
		game.login("");
		StartActivity start = Host.open(game, StartActivity.class);
		Host.waitFor(() -> !start.pgDialog.isShowing());
		return start;
	}

	/**
	 * Fills both fields and clicks login, returning the same activity so a call can be chained or
	 * repeated on the same screen.
	 */
	private static WayiLoginActivity typeLogin(WayiLoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.etAccount)).setText(account);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/**
	 * Takes the latest loginCallback message, since reduce keeps the last match, and strips the
	 * prefix and the final ')' to get the JSON. For example, "WayiCallback.loginCallback({...})"
	 * becomes "{...}".
	 */
	private JSONObject loginCallback() throws Exception {
		Host.waitFor(() -> Host.unity().stream().anyMatch(m -> m.startsWith("WayiCallback.loginCallback(")));
		String message = Host.unity().stream().filter(m -> m.startsWith("WayiCallback.loginCallback(")).reduce((a, b) -> b).get();
		return new JSONObject(message.substring("WayiCallback.loginCallback(".length(), message.length() - 1));
	}

	@Test
	public void wayiLoginFromTheGameIsSignedSavedAndSentToUnity() throws Exception {
		StartActivity start = openStart();
		start.findViewById(R.id.btnWayiLogin).performClick();
		WayiLoginActivity login = typeLogin(Host.open(start, WayiLoginActivity.class), "0911000111", "abc12345");
		// taps stay ignored until the token is verified and the login is done
		Host.waitFor(() -> !login.loggingIn);
		assertTrue(login.isFinishing());
		Host.returnResult(start, login);
		Host.returnResult(game, start);

		JSONObject callback = loginCallback();
		assertEquals("WAYI_LOGIN", callback.getString("loginType"));
		assertEquals(member.uid, callback.getString("uid"));
		ClassDef.LoginResult saved = LoginSession.loadLoginResult(game, Host.APP_ID);
		assertEquals(callback.getString("nAccessToken"), saved.accessToken);
		// The saved sign is the MD5 of uid, access token, unixTime and app secret, concatenated in
		// that order.
		assertEquals(Algorithm.MD5(saved.uid + saved.accessToken + saved.unixTime + Host.APP_SECRET), saved.sign);
		// The timestamp must be a real epoch value, not empty or zero.
		assertTrue(Long.parseLong(saved.unixTime) > 1_600_000_000L);
		// The signature must never appear in any log message.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains(saved.sign)));

		// a saved login completes at once
		StartActivity again = openStart();
		// With a saved login, the start screen finishes on its own and returns the saved uid
		// without showing any login screen.
		assertTrue(again.isFinishing());
		assertEquals(member.uid, shadowOf(again).getResultIntent().getStringExtra("uid"));

		// logout clears it
		game.logout();
		assertEquals(ClassDef.LoginResult.NOT_LOGIN, LoginSession.loadLoginResult(game, Host.APP_ID).loginType);
	}

	@Test
	public void quickLoginGivesQuickLoginToUnity() throws Exception {
		StartActivity start = openStart();
		start.findViewById(R.id.btnQuickLogin).performClick();
		// Quick login returns straight from the start screen to the game, with no account screen
		// in between.
		Host.returnResult(game, start);
		assertEquals("QUICK_LOGIN", loginCallback().getString("loginType"));
	}

	@Test
	public void backCancelsAndCallsTheBackHook() {
		// A one-element array lets the lambda change the count.
		int[] calls = { 0 };
		CallbackListener.setOnBackClickListener(() -> calls[0]++);
		StartActivity start = openStart();
		// Back calls the hook exactly once and finishes with RESULT_OK, not RESULT_CANCELED,
		// carrying NOT_LOGIN as the login type.
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, calls[0]);
		assertTrue(start.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		assertEquals(ClassDef.LoginResult.NOT_LOGIN, shadowOf(start).getResultIntent().getIntExtra("loginType", -1));
		// The hook is static, so the game's own listener is put back for later tests.
		CallbackListener.setOnBackClickListener(game.onBackClickListener);
	}

	@Test
	public void sdkTypeTwoReturnsAnEmptyResultAndMissingSecretIsRefused() {
		// With SDK type 2, the start screen finishes at once and returns an empty uid instead of
		// showing its buttons.
		LoginLauncher.launch(game, Host.APP_ID, Host.APP_SECRET, 2, 7);
		StartActivity start = Host.open(game, StartActivity.class);
		assertTrue(start.isFinishing());
		assertEquals("", shadowOf(start).getResultIntent().getStringExtra("uid"));

		Intent noSecret = new Intent(game, StartActivity.class).putExtra("appID", Host.APP_ID);
		// Without an appSecret extra, the screen finishes during create.
		StartActivity refused = Robolectric.buildActivity(StartActivity.class, noSecret).create().get();
		assertTrue(refused.isFinishing());
	}

	@Test
	public void menuAboutShowsTheVersion() {
		StartActivity start = openStart();
		RoboMenu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		assertEquals(R.id.about_wayi_sdk, menu.getItem(0).getItemId());
		// Selecting the first menu item, about, shows an alert holding the version text.
		start.onOptionsItemSelected(new RoboMenuItem(R.id.about_wayi_sdk));
		assertEquals("登入器版本:2.3.140528", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void loginErrorsAndLinks() {
		// Built directly with its credentials, without a start screen, so its result goes nowhere.
		Intent intent = new Intent(game, WayiLoginActivity.class).putExtra("appID", Host.APP_ID).putExtra("appSecret", Host.APP_SECRET);
		WayiLoginActivity login = typeLogin(Robolectric.buildActivity(WayiLoginActivity.class, intent).setup().get(), "0911000111", "wrong999");
		// A wrong password shows an error dialog and leaves the screen open for another try.
		Host.waitFor(() -> !login.loggingIn && ShadowDialog.getLatestDialog() != null);
		assertEquals("帳號或密碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());

		// A whitespace-only account counts as empty and is refused before any request is made, so
		// loggingIn never turns on and the loading view stays hidden.
		typeLogin(login, "  ", "abc12345");
		assertEquals("請輸入帳號", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.loggingIn);
		typeLogin(login, "0911000111", "");
		assertEquals("請輸入密碼", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, login.loadView.getVisibility());

		// The two links open the contact screen and the phone registration screen.
		login.findViewById(R.id.tvLoginProblem).performClick();
		Host.open(login, ContactCustomerService.class);
		login.findViewById(R.id.tvRegister).performClick();
		Host.open(login, RegisterPhoneView.class);
	}

	@Test
	public void loginVisibilitySettingsShowOnTheScreens() {
		game.accountSetting();
		// Runs the work that accountSetting queued on the main thread before the start screen is
		// opened.
		Robolectric.flushForegroundThreadScheduler();
		// After these settings, the start screen hides quick login and shows Google login, and the
		// binding screen shows Google login as well.
		new com.velnotro.model.WayiSDKHelper(game, Host.APP_ID, Host.APP_SECRET, null).setGoogleLoginVisibility(View.VISIBLE);
		StartActivity start = openStart();
		assertEquals(View.GONE, start.findViewById(R.id.btnQuickLogin).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.lltGoogleLogin).getVisibility());
		LoginLauncher.openBinding(game, Host.APP_ID, Host.APP_SECRET);
		BindingAccountActivity binding = Host.open(game, BindingAccountActivity.class);
		assertEquals(View.VISIBLE, binding.findViewById(R.id.lltGoogleLogin).getVisibility());
	}
}
