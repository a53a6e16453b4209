/*
 * Walks phone registration through RegisterPhoneView, RegisterCheckView and RegisterPasswordView,
 * reading each verification code from the stub server's smsSent log. Host.returnResult then passes
 * the new account back down the chain until the login screen finishes with the new uid. Another
 * test sends a hand-built SMS PDU broadcast, so that the phone screen fills in the code itself and
 * skips the check screen. The remaining tests cover the phone and password input rules, the
 * one-code-per-day dialog, the contact screen and loading the agreement from a local HTTP server.
 */
package com.velnotro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnotro.Host;
import com.velnotro.sdk.R;
import com.velnotro.too.MainActivity;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone registration, the contact and agreement screens. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void start() throws Exception {
		Host.start();
	}

	/**
	 * Names the screen explicitly in the test app's package and adds both credentials; tests can
	 * override an extra afterwards.
	 */
	private static Intent screen(Class<?> type) {
		return new Intent().setClassName("com.velnotro.too", type.getName()).putExtra("appID", Host.APP_ID).putExtra("appSecret", Host.APP_SECRET);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Types the number and clicks next; the caller decides whether the agreement box was ticked
	 * first.
	 */
	private static RegisterPhoneView requestCode(RegisterPhoneView phone, String number) {
		((EditText) phone.findViewById(R.id.etPhone)).setText(number);
		phone.findViewById(R.id.btnNext).performClick();
		return phone;
	}

	private static RegisterPhoneView agreed(RegisterPhoneView phone) {
		phone.findViewById(R.id.btnCheck).performClick();
		return phone;
	}

	/**
	 * Takes the last SMS sent to the number and returns the text after its last ':'. For example,
	 * a message ending ":4821" gives "4821".
	 */
	private static String codeFor(String number) {
		String sms = Host.server.smsSent.stream().filter(s -> s.contains(number)).reduce((a, b) -> b).get();
		return sms.substring(sms.lastIndexOf(':') + 1);
	}

	/** Sets a valid password, waits until the server made the member and confirms the dialog. */
	private static RegisterPasswordView register(RegisterPasswordView password, String number) {
		((EditText) password.findViewById(R.id.etPassword)).setText("abc12345");
		((EditText) password.findViewById(R.id.etPasswordRe)).setText("abc12345");
		password.findViewById(R.id.btnNext).performClick();
		// The member is created on the server before the success dialog appears, so waiting on the
		// dialog's title makes the containsKey check reliable.
		Host.waitFor(() -> "星辰會員申請成功,請登入遊戲".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertTrue(Host.server.members.containsKey(number));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's click handler before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return password;
	}

	@Test
	public void registerByPhoneThenLogIn() {
		WayiLoginActivity login = Robolectric.buildActivity(WayiLoginActivity.class, screen(WayiLoginActivity.class)).setup().get();
		login.findViewById(R.id.tvRegister).performClick();
		RegisterPhoneView phone = requestCode(agreed(Host.open(login, RegisterPhoneView.class)), "0922000001");
		Host.waitFor(() -> Host.server.smsSent.stream().anyMatch(s -> s.contains("0922000001")));
		// The SMS keeps the leading 0 after +886, while the check screen shows the number with
		// that 0 dropped.
		assertEquals("+8860922000001 星辰會員認證碼:" + codeFor("0922000001"), Host.server.smsSent.stream().filter(s -> s.contains("0922000001")).findFirst().get());
		// The phone screen opens the check screen only after a delay on the main looper, so each
		// poll moves the looper clock forward one second.
		Host.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(phone).peekNextStartedActivity() != null;
		});

		RegisterCheckView check = Host.open(phone, RegisterCheckView.class);
		assertEquals("+886922000001", ((TextView) check.findViewById(R.id.tvPhone)).getText().toString());
		check.findViewById(R.id.btnNext).performClick();
		assertEquals(check.getString(R.string.fill_verification_code), alert());
		((EditText) check.findViewById(R.id.etCheck)).setText(codeFor("0922000001"));
		check.findViewById(R.id.btnNext).performClick();

		RegisterPasswordView password = register(Host.open(check, RegisterPasswordView.class), "0922000001");

		// Passing the results back, innermost screen first, brings the new account down to the
		// login screen, which then logs in with it.
		Host.returnResult(check, password);
		Host.returnResult(phone, check);
		Host.returnResult(login, phone);
		Host.waitFor(login::isFinishing);
		assertEquals(Host.server.members.get("0922000001").uid, shadowOf(login).getResultIntent().getStringExtra("uid"));
	}

	@Test
	public void smsWithTheLabelFillsTheCodeAndRegistersTheNumber() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.login("");
		StartActivity start = Host.open(game, StartActivity.class);
		Host.waitFor(() -> !start.pgDialog.isShowing());
		start.findViewById(R.id.btnWayiLogin).performClick();
		WayiLoginActivity login = Host.open(start, WayiLoginActivity.class);
		login.findViewById(R.id.tvRegister).performClick();
		RegisterPhoneView phone = requestCode(agreed(Host.open(login, RegisterPhoneView.class)), "0922000002");
		Host.waitFor(() -> Host.server.smsSent.stream().anyMatch(s -> s.contains("0922000002")));
		// The broadcast body is the authentication-code label, ':' and the code, as the phone
		// screen's receiver expects. Once it parses the code, the screen toasts it and goes
		// straight to the password screen.
		String body = phone.getString(R.string.member_authentication_code) + ":" + codeFor("0922000002");
		phone.sendBroadcast(new Intent(RegisterPhoneView.smsReceivedAction).putExtra("pdus", new Object[] { deliverPdu("+886922000002", body) }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取得認證碼:" + codeFor("0922000002"), ShadowToast.getTextOfLatestToast());

		RegisterPasswordView password = register(Host.open(phone, RegisterPasswordView.class), "0922000002");
		Host.returnResult(phone, password);
		Host.returnResult(login, phone);
		Host.waitFor(login::isFinishing);
		Host.returnResult(start, login);
		Host.returnResult(game, start);
		// Matches the JSON uid field exactly, so the Unity message that passes must be the one for
		// this member.
		String uid = "\"uid\":\"" + Host.server.members.get("0922000002").uid + "\"";
		Host.waitFor(() -> Host.unity().stream().anyMatch(m -> m.startsWith("WayiCallback.loginCallback(") && m.contains(uid)));
	}

	/** A GSM SMS-DELIVER PDU with a UCS-2 body, as the radio hands it to Android. */
	private static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The leading '+' is dropped, and the length byte counts digits, not bytes;
		// "+886922000002" gives 12.
		String digits = from.substring(1);
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(digits.length());
		pdu.write(0x91);
		// Digits are packed two per byte with each pair swapped, and an odd count is padded with
		// 'F'. For example, "886922000002" becomes 0x88 0x96 0x22 0x00 0x00 0x20.
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x23 });
		// UTF-16BE takes two bytes per character here, so the length byte is twice the body's
		// character count.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}

	@Test
	public void phoneScreenRules() {
		RegisterPhoneView phone = Robolectric.buildActivity(RegisterPhoneView.class, screen(RegisterPhoneView.class)).setup().get();
		// Asking for a code before agreeing to the terms only shows the agreement alert.
		requestCode(phone, "0922000003");
		assertEquals("請勾選閱讀並同意使用條款與隱私政策等", alert());
		agreed(phone);
		assertEquals(R.drawable.icon_checkbox_hover, shadowOf(phone.findViewById(R.id.btnCheck).getBackground()).getCreatedFromResId());
		// The check button toggles: a second click clears agreed and restores the plain icon, and
		// a third sets it again for the rest of the test.
		agreed(phone);
		assertFalse(phone.agreed);
		assertEquals(R.drawable.icon_checkbox, shadowOf(phone.findViewById(R.id.btnCheck).getBackground()).getCreatedFromResId());
		agreed(phone);

		assertEquals("+886", phone.countryCodeText.getText().toString());
		// With the default +886, a number that fails the local format, or a blank one, is refused
		// with an alert and no code is sent.
		requestCode(phone, "0812345678");
		assertEquals("手機門號格式有誤，請重新輸入", alert());
		requestCode(phone, "  ");
		assertEquals("請輸入手機號碼", alert());
		phone.findViewById(R.id.btnCombo).performClick();
		// The combo opens a list whose choice opens a second list: items 1 then 60 pick Japan
		// (+81), and items 0 then 1 give +852.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(60);
		assertEquals("日本 Japan", phone.countryText.getText().toString());
		assertEquals("+81", phone.countryCodeText.getText().toString());
		phone.findViewById(R.id.btnCombo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("+852", phone.countryCodeText.getText().toString());

		Host.server.addMember("0922000004", "abc12345");
		requestCode(phone, "0922000004");
		// An already registered number brings the duplicate-account alert, and next is enabled
		// again so the user can retry.
		Host.waitFor(() -> alert().startsWith("此帳號已存在"));
		assertTrue(phone.findViewById(R.id.btnNext).isEnabled());
		// the Taiwan format rule is for +886 only: a Hong Kong number gets its code
		requestCode(phone, "91234567");
		Host.waitFor(() -> Host.server.smsSent.stream().anyMatch(s -> s.startsWith("+85291234567 ")));

		// the SMS receiver goes with the screen, also when missing credentials close it at once
		long receivers = smsReceivers();
		Robolectric.buildActivity(RegisterPhoneView.class, screen(RegisterPhoneView.class).putExtra("appSecret", (String) null)).create().destroy();
		assertEquals(receivers, smsReceivers());
	}

	private static long smsReceivers() {
		// Counts registered receivers whose filter listens for the SMS action.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(RegisterPhoneView.smsReceivedAction)).count();
	}

	@Test
	public void secondCodeWithinADayGivesThe801Dialog() {
		requestCode(agreed(Robolectric.buildActivity(RegisterPhoneView.class, screen(RegisterPhoneView.class)).setup().get()), "0922000005");
		Host.waitFor(() -> Host.server.smsSent.stream().anyMatch(s -> s.contains("0922000005")));
		// A second screen asking for the same number gets the dialog. Confirming it still opens
		// the check screen, since a code was already sent.
		RegisterPhoneView again = requestCode(agreed(Robolectric.buildActivity(RegisterPhoneView.class, screen(RegisterPhoneView.class)).setup().get()), "0922000005");
		Host.waitFor(() -> alert().startsWith("註冊會員:您於24小時內已申請過驗證碼"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.open(again, RegisterCheckView.class);
	}

	@Test
	public void passwordRules() {
		RegisterPasswordView password = Robolectric.buildActivity(RegisterPasswordView.class, screen(RegisterPasswordView.class)).setup().get();
		// Letters only, 7 characters and 13 characters each break the 8 to 12 mixed rule. pair[0]
		// names the case that failed.
		for (String[] pair : new String[][] { { "abcdefgh", "abcdefgh" }, { "abc1234", "abc1234" }, { "abc123456789x", "abc123456789x" } }) {
			((EditText) password.findViewById(R.id.etPassword)).setText(pair[0]);
			((EditText) password.findViewById(R.id.etPasswordRe)).setText(pair[1]);
			password.findViewById(R.id.btnNext).performClick();
			assertEquals(pair[0], "密碼須為8-12碼英數字混合", alert());
		}
		((EditText) password.findViewById(R.id.etPassword)).setText("abc12345");
		((EditText) password.findViewById(R.id.etPasswordRe)).setText("abc12346");
		password.findViewById(R.id.btnNext).performClick();
		assertEquals("輸入的密碼不一致", alert());
		((EditText) password.findViewById(R.id.etPassword)).setText("abc12345");
		((EditText) password.findViewById(R.id.etPasswordRe)).setText("abc12345");
		// A valid pair passes the local checks, but this screen had no earlier steps, so the
		// server's verification-code error comes back as an alert.
		password.findViewById(R.id.btnNext).performClick();
		Host.waitFor(() -> alert().equals("驗證碼錯誤"));
	}

	@Test
	public void contactAndAgreementScreens() throws Exception {
		Activity contact = Robolectric.buildActivity(ContactCustomerService.class).setup().get();
		assertEquals("客服信箱:service@velnotro.example", ((TextView) contact.findViewById(R.id.tvMail)).getText().toString());
		assertEquals("客服電話:[02]2700-0000", ((TextView) contact.findViewById(R.id.tvPhone)).getText().toString());

		RegisterPhoneView phone = Robolectric.buildActivity(RegisterPhoneView.class, screen(RegisterPhoneView.class)).setup().get();
		TextView agree = phone.findViewById(R.id.tvAgree);
		// The agreement sentence holds a clickable span over the title text. Clicking it opens
		// MemberAgreementActivity, whose back button finishes it.
		ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
		assertEquals("《會員使用條款與隱私權政策》", agree.getText().subSequence(((Spanned) agree.getText()).getSpanStart(links[0]), ((Spanned) agree.getText()).getSpanEnd(links[0])).toString());
		links[0].onClick(agree);
		MemberAgreementActivity agreement = Host.open(phone, MemberAgreementActivity.class);
		agreement.findViewById(R.id.btnBack).performClick();
		assertTrue(agreement.isFinishing());

		// Port 0 takes a free port. The served XML maps readme_terms_service to termsService and
		// readme_privacy_policy_word to privacyPolicyWord, while unknown names are ignored and
		// memberLetter stays null.
		HttpServer xml = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		xml.createContext("/agreement.xml", exchange -> {
			byte[] body = ("<resources><string name=\"readme_terms_service\">Terms</string><string name=\"readme_privacy_policy_word\">Privacy words</string>"
					+ "<string name=\"other\">x</string></resources>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		xml.start();
		String url = "http://127.0.0.1:" + xml.getAddress().getPort() + "/agreement.xml";
		MemberAgreementActivity.AgreementText text = agreement.loadAgreement(url);
		// The server is stopped here, so the second load of the same URL cannot connect.
		xml.stop(0);
		assertEquals("Terms", text.termsService);
		assertEquals("Privacy words", text.privacyPolicyWord);
		assertEquals(null, text.memberLetter);
		// unreachable: every section stays empty
		assertEquals(null, agreement.loadAgreement(url).termsService);
	}
}
