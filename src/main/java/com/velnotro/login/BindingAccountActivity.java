/*
 * Screen for choosing how to bind an account, with one button each for the default login,
 * Facebook, Google and registration, each wired to its own click class. onCreate reads appID and
 * appSecret from the intent, inflates and sizes the buttons, then binds the listeners. Results
 * return in two steps through onActivityResult: request 1002 brings back an account and password,
 * which start an account login under request 1003, and request 1003 brings back the login fields
 * that are handed to LoginSession.completeLogin.
 */
package com.velnotro.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginLauncher;
import com.velnotro.model.LoginSession;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

public class BindingAccountActivity extends Activity {

	String appId, appSecret;
	/**
	 * Static, so one setting covers every instance; it is applied to the Google row each time the
	 * views are built, and the row starts hidden.
	 */
	public static int googleLoginVisibility = View.GONE;
	private Button facebookLoginButton,googleLoginButton,wayiLoginButton,registerButton;
	private LinearLayout googleLoginLayout;
	private MethodDef.DisplayScale displayScale;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled or failed results are ignored for both request codes, and unknown request
	    // codes are ignored even on success.
	    if(resultCode == RESULT_OK){
	    	ClassDef.LoginResult result = new ClassDef.LoginResult();
	        switch(requestCode){
	        case 1002:
	        	// Code 1002 carries credentials; logging in with them reports back under 1003,
	        	// which the next case handles.
	        	String account = data.getExtras().getString("account");
	        	String password = data.getExtras().getString("password");
        		LoginLauncher.loginWithAccount(this, appId, appSecret, account, password, 1003);
	        	break;
	        case 1003:
	        	// The LoginResult is created for every OK result but filled and used only for
	        	// request 1003.
	        	result.pid = data.getExtras().getString("pid");
	        	result.uid = data.getExtras().getString("uid");
	        	result.accessToken = data.getExtras().getString("accessToken");
	        	result.loginType = data.getExtras().getInt("loginType");
	        	LoginSession.completeLogin(this, appId, result);
	        	break;
	        }
	    }
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		appId = extras.getString("appID");
		appSecret = extras.getString("appSecret");

		// Both values are passed to the login started for request 1002; if either is missing the
		// user gets a toast and the activity is finished.
		if (appId == null || appSecret == null) {
			Log.e("error", "appID or appSecret is null.");
			Toast.makeText(this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_binding_account);
		wayiLoginButton = (Button) findViewById(R.id.btnWayiLogin);
		facebookLoginButton = (Button) findViewById(R.id.btnFacebookLogin);
		googleLoginButton = (Button) findViewById(R.id.btnGoogleLogin);
    	googleLoginLayout = (LinearLayout) findViewById(R.id.lltGoogleLogin);
    	googleLoginLayout.setVisibility(googleLoginVisibility);
		registerButton = (Button) findViewById(R.id.btnRegister);
		
		displayScale = MethodDef.getDisplayScale(this);
		
		MethodDef.setDisplayScale(105, 105, wayiLoginButton, displayScale);
		MethodDef.setDisplayScale(105, 105, facebookLoginButton, displayScale);
		MethodDef.setDisplayScale(105, 105, googleLoginButton, displayScale);
		MethodDef.setDisplayScale(333, 65, registerButton, displayScale);
	}

	private void bindListeners() {
		wayiLoginButton.setOnClickListener(new BindingAccountDefaultClick(this));
		facebookLoginButton.setOnClickListener(new BindingAccountFacebookClick(this));
		googleLoginButton.setOnClickListener(new BindingAccountGoogleClick(this));
		registerButton.setOnClickListener(new BindingAccountRegisterClick(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews has to run before bindListeners, which sets listeners on the buttons that
		// initViews looks up.
		readIntentExtras();
		initViews();
		bindListeners();
	}
}
