/*
 * Final step of SMS registration. The user enters a password twice. Once it passes the checks, it
 * is sent to SignedApiClient.registerBySms together with the phone number, country code and
 * verification code stored in the per-app LoginInfo preferences. validateAndRegister checks in
 * order for a blank password, a blank confirmation, the format, and then equality, and shows an
 * alert at the first failure. A PasswordSubmitThread makes the network call, stores the reply in
 * result and posts REQUEST_REGISTER to the handler. onRegisterResult then reports the failure, or
 * saves the phone number as pid and shows a success dialog.
 */
package com.velnotro.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velnotro.api.SignedApiClient;
import com.velnotro.model.ClassDef;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

public class RegisterPasswordView extends Activity
{
	private String appID;
	private String appSecret;
	private SignedApiClient apiClient;
	private ClassDef.Result result;
	private View.OnClickListener clickListener;
	static final int TAG_NEXT = 102;
	/**
	 * Passed to PasswordSubmitThread to pick its action, and sent as the handler message once the
	 * call returns.
	 */
	static final int REQUEST_REGISTER = 201;

	private MethodDef.DisplayScale displayScale;

	private EditText etPassword;
	private EditText etPasswordRe;
	private Button btnNext;

	private ProgressDialog progressDialog;
	
	private Handler handler = new RegisterPasswordHandler(this);
	/**
	 * Kept in a field because the submit thread reads it after validateAndRegister has returned.
	 */
	String password;

	private void initClickListener()
	{
		clickListener = new RegisterPasswordClickListener(this);
	}

	/**
	 * Disabled while a request is in flight so the form cannot be submitted again.
	 * onRegisterResult re-enables it on both success and failure.
	 */
	private void setInputsEnabled(boolean flag)
	{
		btnNext.setEnabled(flag);
		etPassword.setEnabled(flag);
		etPasswordRe.setEnabled(flag);
	}

	/**
	 * Same rule as the check screen: true for an empty string or one made only of spaces and
	 * newlines.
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

	/**
	 * A blank field clears only itself. A format or mismatch failure clears both fields, so the
	 * user re-enters the pair.
	 */
	final void validateAndRegister()
	{
		password = etPassword.getText().toString();
		if (isBlank(password))
		{
			etPassword.setText("");
			MethodDef.displayAlert(this, "設定密碼失敗", "請輸入密碼", getString(R.string.back), null);
		}
		else
		{
			final String passwordRe = etPasswordRe.getText().toString();
			if (isBlank(passwordRe))
			{
				etPasswordRe.setText("");
				MethodDef.displayAlert(this, "設定密碼失敗", "請輸入確認密碼", getString(R.string.back), null);
			}
			else
			{
				if (!isValidPassword(password))
				{
					etPassword.setText("");
					etPasswordRe.setText("");
					MethodDef.displayAlert(this, "設定密碼失敗", "密碼須為8-12碼英數字混合", getString(R.string.back), null);
				}
				else if (!password.equals(passwordRe))
				{
					etPassword.setText("");
					etPasswordRe.setText("");
					MethodDef.displayAlert(this, "設定密碼失敗", "輸入的密碼不一致", getString(R.string.back), null);
				}
				else
				{
					// Inputs are locked and the dialog is shown before the thread starts, so a
					// second tap cannot start another submission.
					setInputsEnabled(false);
					progressDialog.show();
					PasswordSubmitThread passwordSubmitThread = new PasswordSubmitThread(REQUEST_REGISTER);
					passwordSubmitThread.start();
				}
			}
		}
	}
	
	/*
	 * 驗證密碼
	 * 8-12碼
	 * 至少各含一個英文字母及數字
	 * 
	 */
	public static boolean isValidPassword(String password)
	{
		// Only ASCII letters count as letters, while Character.isDigit also accepts non-ASCII
		// digits, and other characters are allowed. For example, abcd1234 passes, abcdefgh fails
		// for having no digit, and abc123 fails for having only 6 characters.
		int length = password.length();
		if(length<8 || length>12)
			return false;
		else
		{
			char[] charArray=password.toCharArray();
			boolean isAlpha=false;
			boolean isDigit=false;
			for(int i=0;i<charArray.length;i++)
			{
				if((charArray[i]>='A' && charArray[i]<='Z') || (charArray[i]>='a' && charArray[i]<='z'))
					isAlpha=true;
				else if(Character.isDigit(charArray[i]))
					isDigit=true;
			}
			if(isAlpha && isDigit)
				return true;
			else
				return false;
		}
	}

	/**
	 * Only REQUEST_REGISTER is handled by run.
	 */
	private class PasswordSubmitThread extends Thread
	{
		int requestCode = 0;

		public PasswordSubmitThread(int requestCode)
		{
			this.requestCode = requestCode;
		}

		@Override
		public void run()
		{
			switch (requestCode)
			{
				case REQUEST_REGISTER:
				{
					submitRegistration();
					// Sent only after submitRegistration returns, so result is already set when
					// the message is delivered.
					handler.sendEmptyMessage(REQUEST_REGISTER);
					break;
				}
			}
		}
	}

	private void submitRegistration()
	{
		// Reads what the earlier screens saved under this app's preferences. A missing key reads
		// as an empty string, not null.
		SharedPreferences loginPreferences = getSharedPreferences("LoginInfo_" + appID, MODE_PRIVATE);
		String phoneNumber = loginPreferences.getString("phoneNumber", "");
		String countryCode = loginPreferences.getString("countryCode", "");
		String validateCode = loginPreferences.getString("vaildate", "");
		result = apiClient.registerBySms(phoneNumber, validateCode, password, countryCode);
	}

	final void onRegisterResult()
	{
		// A status of 1 means success. Any other value shows the server's errorMessage and unlocks
		// the form for another try.
		if (result.status != 1)
		{
			MethodDef.displayAlert(this, "設定密碼失敗", result.errorMessage, getString(R.string.determine), null);
			setInputsEnabled(true);
			progressDialog.hide();
		}
		else
		{
			setInputsEnabled(true);
			progressDialog.hide();
			final SharedPreferences loginPreferences = getSharedPreferences("LoginInfo_" + appID, MODE_PRIVATE);
			final String phoneNumber = loginPreferences.getString("phoneNumber", "");
			// The phone number is copied to the pid key of the same preferences before the success
			// dialog appears.
			loginPreferences.edit().putString("pid", phoneNumber).commit();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("星辰會員申請成功,請登入遊戲");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// RegisterPasswordResultListener receives the phone number for the confirm button.
			builder.setPositiveButton(getString(R.string.determine), new RegisterPasswordResultListener(this, phoneNumber));
			builder.create().show();
		}
	}

	final void hideKeyboards()
	{
		MethodDef.hideKeyboard(this, etPassword);
		MethodDef.hideKeyboard(this, etPasswordRe);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		appID = extras.getString("appID");
		appSecret = extras.getString("appSecret");
		if (appID != null && appSecret != null)
		{
			initClickListener();
			// Built once per activity with the app credentials. submitRegistration sends the
			// registration through it.
			apiClient = new SignedApiClient(appID, appSecret);
			setContentView(R.layout.register_password_view);
			displayScale = MethodDef.getDisplayScale(this);
			etPassword = (EditText) findViewById(R.id.etPassword);
			etPasswordRe = (EditText) findViewById(R.id.etPasswordRe);
			btnNext = (Button) findViewById(R.id.btnNext);
			btnNext.setTag(TAG_NEXT);
			btnNext.setOnClickListener(clickListener);
			MethodDef.setDisplayScale(333, 65, etPassword, displayScale);
			MethodDef.setDisplayScale(333, 65, etPasswordRe, displayScale);
			MethodDef.setDisplayScale(333, 65, btnNext, displayScale);
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
			progressDialog.setMessage(getString(R.string.verification));
		}
		else
		{
			Log.e("error", "appID or appSecret is null.");
			Toast.makeText(this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// progressDialog is null when onCreate finished early for missing extras. onRegisterResult
		// only hides the dialog, so it is dismissed here when the activity ends.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
}
