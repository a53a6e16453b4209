/*
 * Verification step of SMS registration. It shows the phone number saved in the app's LoginInfo
 * preferences and takes the verification code the user types. The next button and the customer
 * service text carry the tags TAG_NEXT and TAG_SERVICE and share one RegisterCheckClickListener.
 * submitVerification rejects a blank code with an alert. Otherwise it stores the code and calls
 * LoginLauncher.continueRegistration. When a later step returns RESULT_OK with request code 1002,
 * the account and password are passed back to this activity's caller and the activity finishes.
 */
package com.velnotro.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.model.LoginLauncher;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

public class RegisterCheckView extends Activity
{
	private String appId;
	private String appSecret;
	private View.OnClickListener clickListener;
	/**
	 * Tags set on views so that one shared click listener can tell them apart.
	 */
	static final int TAG_NEXT = 102;
	static final int TAG_RESERVED = 103;
	static final int TAG_SERVICE = 104;

	private MethodDef.DisplayScale displayScale;

	private TextView tvPhone;
	EditText etCheck;
	private Button btnNext;
	private TextView tvCustomerService;

	/**
	 * Returns true for an empty string or one made only of spaces and newlines. Any other
	 * character, a tab included, makes it false. For example, " \n " is blank and " a" is not.
	 */
	public static boolean isBlank(String str)
	{
		if (str.length() != 0)
		{
			for (int index = 0; index < str.length(); index++)
			{
				if (!str.substring(index, index + 1).equals(" ") && !str.substring(index, index + 1).equals("\n"))
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return true;
		}
	}

	private void initClickListener()
	{
		clickListener = new RegisterCheckClickListener(this);
	}

	final void submitVerification()
	{
		String checkNumber = etCheck.getText().toString();
		if (isBlank(checkNumber))
		{
			etCheck.setText("");
			MethodDef.displayAlert(this, "填寫驗證碼失敗", getString(R.string.fill_verification_code), getString(R.string.back), null);
		}
		else
		{
			// The preferences file is per app ID and shared with the other registration screens.
			// RegisterPasswordView reads the code back from this same vaildate key.
			SharedPreferences loginPreferences = getSharedPreferences("LoginInfo_" + appId, MODE_PRIVATE);
			loginPreferences.edit().putString("vaildate", checkNumber).commit();
			LoginLauncher.continueRegistration(this, appId, appSecret);
		}
	}

	public void showPhoneNumber()
	{
		SharedPreferences loginPreferences = getSharedPreferences("LoginInfo_" + appId, MODE_PRIVATE);
		String phoneNumber = loginPreferences.getString("phoneNumber", "");
		String countryCode = loginPreferences.getString("countryCode", "");
		// For country code 886, a leading 0 in the number is dropped: 886 with 0912 shows as
		// +886912. Other codes show as + and the code followed by the number unchanged.
		if (countryCode.equals("886"))
		{
			if (phoneNumber.substring(0, 1).equals("0"))
			{
				tvPhone.setText("+" + countryCode + phoneNumber.substring(1));
			}
			else
			{
				tvPhone.setText("+" + countryCode + phoneNumber);
			}
		}
		else
		{
			tvPhone.setText("+" + countryCode + phoneNumber);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1002 with RESULT_OK is handled. The account and password are copied
		// into a new intent for this activity's caller, the same pair StartActivity uses to log in
		// when it receives 1002.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// 註冊成功
				case 1002:
				{
					String account = data.getExtras().getString("account");
					String password = data.getExtras().getString("password");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("account", account);
					bundle.putString("password", password);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		appId = extras.getString("appID");
		appSecret = extras.getString("appSecret");
		// Both extras are required. Without them the screen shows a toast and finishes before any
		// view is set up.
		if (appId != null && appSecret != null)
		{
			initClickListener();
			setContentView(R.layout.register_check_view);
			displayScale = MethodDef.getDisplayScale(this);
			tvPhone = (TextView) findViewById(R.id.tvPhone);
			etCheck = (EditText) findViewById(R.id.etCheck);
			btnNext = (Button) findViewById(R.id.btnNext);
			btnNext.setTag(TAG_NEXT);
			btnNext.setOnClickListener(clickListener);
			tvCustomerService = (TextView) findViewById(R.id.tvCustomerService);
			tvCustomerService.setTag(TAG_SERVICE);
			tvCustomerService.setOnClickListener(clickListener);
			MethodDef.setDisplayScale(333, 65, etCheck, displayScale);
			MethodDef.setDisplayScale(333, 65, btnNext, displayScale);
			// Runs after findViewById because it writes into tvPhone.
			showPhoneNumber();
		}
		else
		{
			Log.e("error", "appID or appSecret is null.");
			Toast.makeText(this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
