/*
 * Runs the phone-number registration screen. The user picks a country code from one of two list
 * dialogs, enters a number, accepts the terms and taps Next. Input is checked on the main thread.
 * A RequestThread then asks the API whether the account exists and, if the check passes, requests
 * a registration SMS; each worker stores its result in a field and posts the request code to
 * messageHandler. The number and country code live in static fields shared with the SMS receiver
 * and the save step. onCreate must build the click listener before the views, because initViews
 * attaches it to the buttons.
 */
package com.velnotro.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.api.SignedApiClient;
import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginLauncher;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

import java.util.ArrayList;

/**
 * Expects the launching intent to carry "appID" and "appSecret" extras and closes at once without
 * them. A successful child result for request 1002 is passed back to the caller as account and
 * password extras.
 */
public class RegisterPhoneView extends Activity {

	/**
	 * Tags are set on the buttons so the shared click listener can tell which one was pressed.
	 * tagBack is not set on any view here.
	 */
	static final int tagNext = 102, tagCombo = 103, tagCheck = 104,
			tagBack = 106;
	/**
	 * Each request code also serves as the message code that RequestThread sends to messageHandler
	 * once the matching result field is set.
	 */
	static final int checkAccountRequest = 201, sendCodeRequest = 202;

	/**
	 * Broadcast action for incoming SMS. smsReceiver is registered for it in onCreate and
	 * unregistered in onDestroy.
	 */
	public static String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Read from the launching intent in onCreate and used for the API client, the preferences file
	 * name and the verification launch.
	 */
	String appId, appSecret;
	private TextView agreeText;
	TextView countryText, countryCodeText;
	private Button nextButton, comboButton;
	ImageButton checkButton;
	EditText phoneEditText;
	public SignedApiClient apiClient;
	private View.OnClickListener clickListener;
	private MethodDef.DisplayScale displayScale;
	/**
	 * onNextClicked refuses to send anything while agreed is false and shows the terms alert
	 * instead.
	 */
	boolean agreed, loading;
	/**
	 * Created in initViews, so it stays null if onCreate exits early; onDestroy checks for that.
	 */
	ProgressDialog progressDialog;
	/**
	 * Static and package-visible, so other classes in the package read them without a reference to
	 * this activity. countryCode is set only after the account check succeeds.
	 */
	static String phoneNumber, countryCode;
	/**
	 * Written on the worker thread and read after the matching message arrives. A status of 1
	 * means success; otherwise errorCode and errorMessage describe the failure.
	 */
	private ClassDef.Result checkAccountResult, sendCodeResult;
	final CharSequence[] countryGroupLabels = new CharSequence[] { "常用國家",
			"其它國家" };
	/**
	 * Built in initViews. The name arrays below keep the same order, so position i in a dialog is
	 * entry i of the matching list.
	 */
	ArrayList<ClassDef.CountryInfo> commonCountries, otherCountries;
	private String commonCountryNames[], otherCountryNames[];

	/**
	 * Both helpers are given this activity so they can reach its package-level methods and fields.
	 */
	private BroadcastReceiver smsReceiver = new RegisterPhoneSmsReceiver(this);
	private Handler messageHandler = new RegisterPhoneHandler(this);

	/**
	 * Performs one API call off the main thread, chosen by requestCode.
	 */
	private class RequestThread extends Thread {

		int requestCode = 0;

		public RequestThread(int requestCode) {
			this.requestCode = requestCode;
		}

		@Override
		public void run() {
			// The result is stored before the message is sent, so the message handler finds the
			// field already filled. An unknown code does nothing and posts no message.
			switch (requestCode) {
			case checkAccountRequest:
				checkAccountResult = apiClient.checkAccount(phoneNumber);
				messageHandler.sendEmptyMessage(checkAccountRequest);
				break;
			case sendCodeRequest:
				sendCodeResult = apiClient.sendRegisterSmsAuth(phoneNumber,
						countryCode);
				messageHandler.sendEmptyMessage(sendCodeRequest);
				break;
			}
		}
	}


	/**
	 * Holds six entries, each also present in getOtherCountries, so either dialog can select them.
	 */
	public ArrayList<ClassDef.CountryInfo> getCommonCountries() {
		ArrayList<ClassDef.CountryInfo> countries = new ArrayList<ClassDef.CountryInfo>();
		countries.add(new ClassDef.CountryInfo("886", "台灣 Taiwan"));
		countries.add(new ClassDef.CountryInfo("852", "香港 Hong Kong"));
		countries.add(new ClassDef.CountryInfo("86", "中國 China"));
		countries.add(new ClassDef.CountryInfo("853", "澳門 Macau"));
		countries.add(new ClassDef.CountryInfo("65", "新加坡 Singapore"));
		countries.add(new ClassDef.CountryInfo("60", "馬來西亞 Malaysia"));
		return countries;
	}

	/**
	 * Codes are display strings, not numbers. Some contain spaces and a dash, e.g. "1 - 242", and
	 * several countries share "1". Because handleCheckAccountResult cuts only the first character,
	 * a code like this would reach the API with its spaces.
	 */
	public ArrayList<ClassDef.CountryInfo> getOtherCountries() {
		ArrayList<ClassDef.CountryInfo> countries = new ArrayList<ClassDef.CountryInfo>();
		countries.add(new ClassDef.CountryInfo("355", "阿爾巴尼亞 Albania"));
		countries.add(new ClassDef.CountryInfo("213", "阿爾及利亞 Algeria"));
		countries.add(new ClassDef.CountryInfo("376", "安道爾 Andorra"));
		countries.add(new ClassDef.CountryInfo("54", "阿根廷 Argentina"));
		countries.add(new ClassDef.CountryInfo("61", "澳大利亞 Australia"));
		countries.add(new ClassDef.CountryInfo("43", "奧地利 Austria"));
		countries.add(new ClassDef.CountryInfo("1 - 242", "巴哈馬 Bahamas"));
		countries.add(new ClassDef.CountryInfo("973", "巴林 Bahrain"));
		countries.add(new ClassDef.CountryInfo("880", "孟加拉 Bangladesh"));
		countries.add(new ClassDef.CountryInfo("32", "比利時 Belgium"));
		countries.add(new ClassDef.CountryInfo("501", "貝里斯 Belize"));
		countries.add(new ClassDef.CountryInfo("975", "不丹 Bhutan"));
		countries.add(new ClassDef.CountryInfo("591", "玻利維亞 Bolivia"));
		countries.add(new ClassDef.CountryInfo("55", "巴西 Brazil"));
		countries.add(new ClassDef.CountryInfo("673", "汶萊 Brunei"));
		countries.add(new ClassDef.CountryInfo("359", "保加利亞 Bulgaria"));
		countries.add(new ClassDef.CountryInfo("855", "柬埔寨 Cambodia"));
		countries.add(new ClassDef.CountryInfo("237", "喀麥隆 Cameroon"));
		countries.add(new ClassDef.CountryInfo("1", "加拿大 Canada"));
		countries.add(new ClassDef.CountryInfo("236", "中非共和國 Central African"));
		countries.add(new ClassDef.CountryInfo("56", "智利 Chile"));
		countries.add(new ClassDef.CountryInfo("86", "中國 China"));
		countries.add(new ClassDef.CountryInfo("7", "俄羅斯 C.I.S (Russia)"));
		countries.add(new ClassDef.CountryInfo("57", "哥倫比亞 Colombia"));
		countries.add(new ClassDef.CountryInfo("242", "剛果 Congo"));
		countries.add(new ClassDef.CountryInfo("506", "哥斯大黎加 Casta Rica"));
		countries.add(new ClassDef.CountryInfo("53", "古巴 Cuba"));
		countries.add(new ClassDef.CountryInfo("357", "賽普勒斯 Cyprus"));
		countries.add(new ClassDef.CountryInfo("420", "捷克 Czech Rep."));
		countries.add(new ClassDef.CountryInfo("45", "丹麥 Denmark"));
		countries.add(new ClassDef.CountryInfo("1 - 809", "多明尼加 Dominican Rep."));
		countries.add(new ClassDef.CountryInfo("593", "厄瓜多 Ecuador"));
		countries.add(new ClassDef.CountryInfo("20", "埃及 Egypt"));
		countries.add(new ClassDef.CountryInfo("503", "薩爾瓦多 El Salvador"));
		countries.add(new ClassDef.CountryInfo("372", "愛沙尼亞 Estonia"));
		countries.add(new ClassDef.CountryInfo("251", "衣索匹亞 Ethiopia"));
		countries.add(new ClassDef.CountryInfo("679", "斐濟 Fiji"));
		countries.add(new ClassDef.CountryInfo("358", "芬蘭 Finland"));
		countries.add(new ClassDef.CountryInfo("33", "法國 France"));
		countries.add(new ClassDef.CountryInfo("241", "加彭共和國 Gabonese Rep."));
		countries.add(new ClassDef.CountryInfo("49", "德國 Germany"));
		countries.add(new ClassDef.CountryInfo("350", "直布羅陀 Gibraltar"));
		countries.add(new ClassDef.CountryInfo("1 - 473", "格瑞那達 Grenada"));
		countries.add(new ClassDef.CountryInfo("1 - 671", "關島 Guam"));
		countries.add(new ClassDef.CountryInfo("502", "瓜地馬拉 Guatemala"));
		countries.add(new ClassDef.CountryInfo("509", "海地 Haiti"));
		countries.add(new ClassDef.CountryInfo("30", "希臘 Hellenic"));
		countries.add(new ClassDef.CountryInfo("504", "宏都拉斯 Honduras"));
		countries.add(new ClassDef.CountryInfo("852", "香港 Hong Kong"));
		countries.add(new ClassDef.CountryInfo("36", "匈牙利 Hungary"));
		countries.add(new ClassDef.CountryInfo("354", "冰島 Iceland"));
		countries.add(new ClassDef.CountryInfo("91", "印度 India"));
		countries.add(new ClassDef.CountryInfo("62", "印尼 Indonesia"));
		countries.add(new ClassDef.CountryInfo("98", "伊朗 Iran"));
		countries.add(new ClassDef.CountryInfo("964", "伊拉克 Irag"));
		countries.add(new ClassDef.CountryInfo("353", "愛爾蘭 Ireland"));
		countries.add(new ClassDef.CountryInfo("972", "以色列 Israel"));
		countries.add(new ClassDef.CountryInfo("39", "義大利 Italy"));
		countries.add(new ClassDef.CountryInfo("225", "象牙海岸 Ivory Coast Rep."));
		countries.add(new ClassDef.CountryInfo("1 - 876", "牙買加 Jamaica"));
		countries.add(new ClassDef.CountryInfo("81", "日本 Japan"));
		countries.add(new ClassDef.CountryInfo("962", "約旦 Jordan"));
		countries.add(new ClassDef.CountryInfo("254", "肯亞 Kenya"));
		countries.add(new ClassDef.CountryInfo("850", "北韓 Korea North"));
		countries.add(new ClassDef.CountryInfo("82", "南韓 Korea South"));
		countries.add(new ClassDef.CountryInfo("965", "科威特 Kuwait"));
		countries.add(new ClassDef.CountryInfo("856", "寮國 Laos"));
		countries.add(new ClassDef.CountryInfo("961", "黎巴嫩 Lebanon"));
		countries.add(new ClassDef.CountryInfo("266", "賴索托 Lesotho"));
		countries.add(new ClassDef.CountryInfo("231", "賴比瑞亞 Liberia"));
		countries.add(new ClassDef.CountryInfo("218", "利比亞 Libya"));
		countries.add(new ClassDef.CountryInfo("352", "盧森堡 Luxembourg"));
		countries.add(new ClassDef.CountryInfo("853", "澳門 Macau"));
		countries.add(new ClassDef.CountryInfo("261", "馬達加斯加"));
		countries.add(new ClassDef.CountryInfo("265", "馬拉威 Malawi"));
		countries.add(new ClassDef.CountryInfo("60", "馬來西亞 Malaysia"));
		countries.add(new ClassDef.CountryInfo("960", "馬爾地夫 Maldives"));
		countries.add(new ClassDef.CountryInfo("356", "馬爾他 Malta"));
		countries.add(new ClassDef.CountryInfo("230", "摩里西斯 Mauritius"));
		countries.add(new ClassDef.CountryInfo("52", "墨西哥 Mexico"));
		countries.add(new ClassDef.CountryInfo("377", "摩納哥 Monaco"));
		countries.add(new ClassDef.CountryInfo("976", "蒙古 Mongolia"));
		countries.add(new ClassDef.CountryInfo("212", "摩洛哥 Morocco"));
		countries.add(new ClassDef.CountryInfo("258", "莫三比克"));
		countries.add(new ClassDef.CountryInfo("95", "緬甸 Myanmar"));
		countries.add(new ClassDef.CountryInfo("977", "尼泊爾 Nepal"));
		countries.add(new ClassDef.CountryInfo("31", "荷蘭 Netherlands"));
		countries.add(new ClassDef.CountryInfo("687", "新喀里多尼亞 New Caledonia"));
		countries.add(new ClassDef.CountryInfo("64", "紐西蘭 New Zealand"));
		countries.add(new ClassDef.CountryInfo("505", "尼加拉瓜 Nicaragua"));
		countries.add(new ClassDef.CountryInfo("227", "尼日共和國 Niger"));
		countries.add(new ClassDef.CountryInfo("234", "奈及利亞 Nigeria"));
		countries.add(new ClassDef.CountryInfo("47", "挪威 Norway"));
		countries.add(new ClassDef.CountryInfo("968", "阿曼 Oman"));
		countries.add(new ClassDef.CountryInfo("92", "巴基斯坦 Pakistan"));
		countries.add(new ClassDef.CountryInfo("680", "帛琉 Palau"));
		countries.add(new ClassDef.CountryInfo("507", "巴拿馬 Panama"));
		countries.add(new ClassDef.CountryInfo("675", "巴布亞紐幾內亞 Papua New Guinea"));
		countries.add(new ClassDef.CountryInfo("595", "巴拉圭 Paraguay"));
		countries.add(new ClassDef.CountryInfo("51", "秘魯 Peru"));
		countries.add(new ClassDef.CountryInfo("63", "菲律賓 Philippines"));
		countries.add(new ClassDef.CountryInfo("48", "波蘭 Poland"));
		countries.add(new ClassDef.CountryInfo("351", "葡萄牙 Portugal"));
		countries.add(new ClassDef.CountryInfo("1 - 787", "波多黎各 Puerto Rico"));
		countries.add(new ClassDef.CountryInfo("974", "卡達 Qatar"));
		countries.add(new ClassDef.CountryInfo("40", "羅馬尼亞 Romania"));
		countries.add(new ClassDef.CountryInfo("1 - 670", "北馬里亞納群島 Northern Mariana Islands"));
		countries.add(new ClassDef.CountryInfo("966", "沙烏地阿拉伯 Saudi Arabia"));
		countries.add(new ClassDef.CountryInfo("221", "塞內加爾 Senegal"));
		countries.add(new ClassDef.CountryInfo("65", "新加坡 Singapore"));
		countries.add(new ClassDef.CountryInfo("421", "斯洛伐克 Slovak"));
		countries.add(new ClassDef.CountryInfo("677", "所羅門群島 Solomon"));
		countries.add(new ClassDef.CountryInfo("27", "南非 South Africa Rep."));
		countries.add(new ClassDef.CountryInfo("34", "西班牙 Spain"));
		countries.add(new ClassDef.CountryInfo("94", "斯里蘭卡 Sri Lanka"));
		countries.add(new ClassDef.CountryInfo("249", "蘇丹 Sudan"));
		countries.add(new ClassDef.CountryInfo("268", "史瓦濟蘭 Swaziland"));
		countries.add(new ClassDef.CountryInfo("46", "瑞典 Sweden"));
		countries.add(new ClassDef.CountryInfo("41", "瑞士 Switzerland"));
		countries.add(new ClassDef.CountryInfo("963", "敘利亞 Syria"));
		countries.add(new ClassDef.CountryInfo("886", "台灣 Taiwan"));
		countries.add(new ClassDef.CountryInfo("255", "坦尚尼亞 Tanzania"));
		countries.add(new ClassDef.CountryInfo("66", "泰國 Thailand"));
		countries.add(new ClassDef.CountryInfo("1 - 868", "特立尼達和多巴哥 Trinidad & Tobago"));
		countries.add(new ClassDef.CountryInfo("216", "突尼西亞 Tunisia"));
		countries.add(new ClassDef.CountryInfo("90", "土耳其 Turkey"));
		countries.add(new ClassDef.CountryInfo("256", "烏干達 Uganda"));
		countries.add(new ClassDef.CountryInfo("971", "阿拉伯聯合大公國 U.A.E."));
		countries.add(new ClassDef.CountryInfo("44", "英國 U.K."));
		countries.add(new ClassDef.CountryInfo("380", "烏克蘭 Ukraina"));
		countries.add(new ClassDef.CountryInfo("1", "美國 U.S.A."));
		countries.add(new ClassDef.CountryInfo("598", "烏拉圭 Uruguay"));
		countries.add(new ClassDef.CountryInfo("58", "委內瑞拉 Venezuela"));
		countries.add(new ClassDef.CountryInfo("84", "越南 Vietnam"));
		countries.add(new ClassDef.CountryInfo("967", "葉門共和國 Yemen Rep."));
		countries.add(new ClassDef.CountryInfo("389", "馬其頓 Macedonia"));
		countries.add(new ClassDef.CountryInfo("243", "剛果共和國 Congo Rep."));
		countries.add(new ClassDef.CountryInfo("263", "辛巴威 Zimbabwe"));
		return countries;
	}

	// Counts down in one-second steps for the given time
	private void startCountdown(final long remainTime) {
		// handleSendCodeResult passes 5000, which at this 1000L step size gives five steps.
		new RegisterPhoneCountdownTimer(this, remainTime, 1000L).start();
	}

	/**
	 * Disabled while a request is in flight so a second tap cannot start another RequestThread.
	 * Every error path re-enables them, as does saveLoginInfoAndFinish.
	 */
	private void setButtonsEnabled(boolean enabled) {
		checkButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		comboButton.setEnabled(enabled);
	}

	/**
	 * A string counts as blank when it is empty or made only of spaces and newlines. Tabs and
	 * other whitespace count as content, so "\t" is not blank. str must be non-null.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if ((strLen = str.length()) == 0) {
			return true;
		}
		// Compares one-character substrings: " \n " returns true, while " a" returns false at
		// index 1.
		for (int i = 0; i < strLen; i++)
			if (!str.substring(i, i + 1).equals(" ")
					&& !str.substring(i, i + 1).equals("\n"))
				return false;
		return true;
	}

	/**
	 * Must run after initListeners, since each button is given clickListener here; a null listener
	 * would leave taps unhandled.
	 */
	private void initViews() {
		// Built from the intent extras that onCreate has already checked for null.
		apiClient = new SignedApiClient(this.appId, this.appSecret);

		setContentView(R.layout.register_phone_view);
		displayScale = MethodDef.getDisplayScale(this);
		
		comboButton = (Button) findViewById(R.id.btnCombo);
		comboButton.setTag(tagCombo);
		comboButton.setOnClickListener(clickListener);
		
		countryCodeText = (TextView) findViewById(R.id.tvCountryCode);		

		countryText = (TextView) findViewById(R.id.tvCountry);

		phoneEditText = (EditText) findViewById(R.id.etPhone);

		checkButton = (ImageButton) findViewById(R.id.btnCheck);
		checkButton.setTag(tagCheck);
		checkButton.setOnClickListener(clickListener);

		agreeText = (TextView) findViewById(R.id.tvAgree);

		nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setTag(tagNext);
		nextButton.setOnClickListener(clickListener);
		
		// Sizes each control from a fixed base width and height scaled by displayScale, so
		// getDisplayScale must run first.
		MethodDef.setDisplayScale(333, 65, comboButton, displayScale);
		MethodDef.setDisplayScale(333, 65, phoneEditText, displayScale);
		MethodDef.setDisplayScale(27, 27, checkButton, displayScale);
		MethodDef.setDisplayScale(333, 65, nextButton, displayScale);

		// The spinner shows from onNextClicked until a request fails or the info is saved. It is
		// hidden rather than dismissed so it can be reused, and onDestroy dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
		progressDialog.setMessage(getString(R.string.automatic_verification));
		
		
		// Names are copied into arrays because AlertDialog.Builder.setItems takes a CharSequence
		// array.
		commonCountries = getCommonCountries();
		commonCountryNames = new String[commonCountries.size()];
		for (int i = 0; i < commonCountries.size(); i++) {
			ClassDef.CountryInfo country = commonCountries.get(i);
			commonCountryNames[i] = country.name;
		}

		otherCountries = getOtherCountries();
		otherCountryNames = new String[otherCountries.size()];
		for (int i = 0; i < otherCountries.size(); i++) {
			ClassDef.CountryInfo country = otherCountries.get(i);
			otherCountryNames[i] = country.name;
		}
		
		// LinkMovementMethod makes the links in the agreement text respond to taps.
		SpannableStringBuilder strBuilder = MethodDef.getHyperlinksStyle(this);
		agreeText.setText(strBuilder);
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initListeners() {
		clickListener = new RegisterPhoneClickListener(this);
	}

	/**
	 * Cancel only closes the dialog; picking an item is handled by
	 * RegisterPhoneCommonCountryListener.
	 */
	final void showCommonCountryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("常用國家選擇");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNeutralButton(getString(R.string.cancel), null);
		builder.setItems(commonCountryNames,
				new RegisterPhoneCommonCountryListener(this));
		builder.create().show();
	}

	/**
	 * Works like showCommonCountryDialog but shows the full list.
	 */
	final void showOtherCountryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("其它國家選擇");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNeutralButton(getString(R.string.cancel), null);
		builder.setItems(otherCountryNames,
				new RegisterPhoneOtherCountryListener(this));
		builder.create().show();
	}

	/**
	 * Checks run in order: terms agreed, number not blank, then the Taiwan format. Buttons are
	 * disabled and the account check started only when all of them pass.
	 */
	final void onNextClicked() {
		if (!agreed) {
			MethodDef.displayAlert(this, "註冊失敗", "請勾選閱讀並同意使用條款與隱私政策等", getString(R.string.back), null);
		} else {
			// Stored statically here, so the worker requests, saveLoginInfoAndFinish and the SMS
			// receiver read this value.
			phoneNumber = phoneEditText.getText().toString();
			if (isBlank(phoneNumber)) {
				// Clears whitespace-only input so the field is empty for retyping.
				phoneEditText.setText("");
				MethodDef.displayAlert(this, "註冊失敗", "請輸入手機號碼", getString(R.string.back), null);
			} else if (countryCodeText.getText().toString().equals("+886") && (phoneNumber.length() != 10 || !phoneNumber.startsWith("09"))) {
				// Reached only when the code label reads exactly "+886". "0912345678" passes;
				// "912345678" (nine characters) and "0812345678" (wrong prefix) land here.
				MethodDef.displayAlert(this, "註冊失敗", "手機門號格式有誤，請重新輸入", getString(R.string.back), null);
			} else {
				setButtonsEnabled(false);
				progressDialog.show();
				// Buttons stay disabled and the spinner stays up until the check result is
				// handled.
				new RequestThread(checkAccountRequest).start();
			}
		}
	}

	/**
	 * Call this only after the check request's message, when checkAccountResult is set. On success
	 * the spinner stays up and the buttons stay disabled, because the SMS request follows straight
	 * away.
	 */
	final void handleCheckAccountResult() {
		if (checkAccountResult.status != 1) {
			// Error code "1019", whose message says the account already exists, gets a two-button
			// dialog with separate listeners. Any other error shows the server's own message.
			if (checkAccountResult.errorCode.equals("1019")) {
				MethodDef.displayAlert(this, "註冊失敗",
						"此帳號已存在！\n請選擇「確定」重新輸入您的門號或「取消」以其他帳號登入。", "確定",
						new RegisterPhoneNoopListener(this), "取消",
						new RegisterPhoneExitListener(this));
			} else {
				MethodDef.displayAlert(this, "註冊失敗", checkAccountResult.errorMessage,
						getString(R.string.back), null);
			}
			setButtonsEnabled(true);
			progressDialog.hide();
		} else {
			// Drops the first character of the label, so "+886" becomes "886". It is stored
			// statically before the SMS request reads it.
			countryCode = countryCodeText.getText().toString().substring(1);
			new RequestThread(sendCodeRequest).start();
		}
	}

	/**
	 * Follows the same contract as handleCheckAccountResult, but for sendCodeResult. On failure
	 * the UI is unlocked before the dialog appears.
	 */
	final void handleSendCodeResult() {
		if (sendCodeResult.status != 1) {
			setButtonsEnabled(true);
			progressDialog.hide();
			// Error "801", whose message says a code was already requested within 24 hours, gets
			// RegisterPhoneDialogListener on its confirm button. Other errors show the server text
			// with no listener.
			if (sendCodeResult.errorCode.equals("801")) {
				MethodDef
						.displayAlert(this, "註冊失敗",
								"註冊會員:您於24小時內已申請過驗證碼, 請確認讀取簡訊並回填",
								getString(R.string.determine),
								new RegisterPhoneDialogListener(this));
			} else {
				MethodDef
						.displayAlert(this, "註冊失敗", sendCodeResult.errorMessage,
								getString(R.string.determine), null);
			}
		} else {
			// Success leaves the buttons disabled and the spinner up while the countdown runs.
			startCountdown(5000);
		}
	}

	/**
	 * Does not call finish itself. It stores the number and code, unlocks the UI and hands off to
	 * verification with the same credentials.
	 */
	final void saveLoginInfoAndFinish() {
		// One preferences file per appId, in private mode, so several apps using this SDK do
		// not overwrite each other's saved number.
		SharedPreferences setting = getSharedPreferences("LoginInfo_" + appId,
				MODE_PRIVATE);
		// Makes two separate synchronous commits, under the keys "phoneNumber" and "countryCode".
		setting.edit().putString("phoneNumber", phoneNumber).commit();
		setting.edit().putString("countryCode", countryCode).commit();
		setButtonsEnabled(true);
		progressDialog.hide();
		LoginLauncher.startVerification(this, appId, appSecret);
	}

	/**
	 * Only request code 1002 with RESULT_OK is handled; anything else is ignored and the screen
	 * stays open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1002:
				// Only these two extras are copied into the new intent, so other extras from the
				// child are not passed on.
				String account = intent.getExtras().getString("account");
				String password = intent.getExtras().getString("password");
				Intent i = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("account", account);
				bundle.putString("password", password);
				i.putExtras(bundle);
				setResult(Activity.RESULT_OK, i);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the extras are checked, so even an early finish leaves a registration,
		// which onDestroy removes.
		registerReceiver(smsReceiver, new IntentFilter(smsReceivedAction));
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		appId = bundle.getString("appID");
		appSecret = bundle.getString("appSecret");
		// This early exit skips initListeners and initViews, so the views, apiClient and
		// progressDialog stay null.
		if (appId == null || appSecret == null) {
			Log.e("error", "appID or appSecret is null.");
			Toast.makeText(RegisterPhoneView.this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
			finish();
		} else {
			initListeners();
			initViews();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// progressDialog is null when onCreate exited early. dismiss, unlike hide, releases the
		// dialog window so it does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Balances the registration made at the start of onCreate.
		unregisterReceiver(smsReceiver);
	}
}
