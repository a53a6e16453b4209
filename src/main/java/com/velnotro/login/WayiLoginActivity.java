/*
 * Signs a user in with an account and password in two background steps. loadIntentParams reads the
 * required app credentials and, if an account and password were passed in and the network is up,
 * starts the login step immediately; a registration result with request 1002 can start it too.
 * Each LoginWorkerThread step stores its result in a field and posts its step code to the handler,
 * after which onLoginResult or onVerifyResult reads those fields. A successful login starts the
 * verify step, which refreshes the token, loads the user and verifies the token before completing
 * the session.
 */
package com.velnotro.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.api.SignedApiClient;
import com.velnotro.model.ClassDef;
import com.velnotro.model.LoadView;
import com.velnotro.model.LoginSession;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

public class WayiLoginActivity extends Activity {

	/* 必要參數 */
	String appId, appSecret;
	
	/* 本地參數 */
	private String account, password;

	/* View控制Tag */
	static final int loginTag = 201;
	static final int problemTag = 203;
	static final int registerTag = 204;
	
	/**
	 * One listener serves all three tagged views and must exist before initViews attaches it.
	 */
	private View.OnClickListener clickListener;
	
	/* 功能控制Tag */
	static final int loginStepCode = 101;
	/**
	 * Each step code is both the worker's switch value and the message code posted to the handler.
	 */
	static final int verifyStepCode = 102;
	
	/* View */
	EditText accountInput, passwordInput;
	private Button loginButton;
	private TextView loginProblemText, registerText;
	LoadView loadView;
	
	/* 流程控制變數 */
	boolean loggingIn;
	/**
	 * The login step writes loginResult and the verify step reads its accessToken, so verify may
	 * only start after a successful login.
	 */
	private ClassDef.Result loginResult, verifyResult;
	/**
	 * Reused across attempts; each verify step overwrites its token, ids and login type.
	 */
	private ClassDef.LoginResult accessLoginResult = new ClassDef.LoginResult();
	
	/**
	 * Created during construction on the main thread, so posted results are handled there and may
	 * update views.
	 */
	private Handler handler = new WayiLoginHandler(WayiLoginActivity.this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Listeners first, then the views that attach them, then intent params that fill those
		// views; another order would attach a null listener or write to missing views.
		initListeners();
		initViews();
		loadIntentParams();
		
	}//onCreate()

	//載入顯示使用的參數
    private void loadIntentParams() {
    	
    	Intent aIntent = getIntent();
    	Bundle aBundle = aIntent.getExtras();
    	
    	/*設定必要參數*/
    	appId = aBundle.getString("appID");
    	appSecret = aBundle.getString("appSecret");
    	// Without both credentials the screen closes, and the return skips the auto-login below.
    	if(appId == null || appSecret == null) {
    		
    		Log.e("error", "appID or appSecret is null.");
    		Toast.makeText(WayiLoginActivity.this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
    		finish();
    		return;
    		
    	}
    	
    	account = aBundle.getString("account");
    	password = aBundle.getString("password");
    	
    	// Auto-login needs both values passed in; when the network check fails nothing further
    	// happens.
    	if(account != null && password != null) {
    		
    		accountInput.setText(account);
    		passwordInput.setText(password);
    		
    		if(MethodDef.checkNetwork(WayiLoginActivity.this)){
    			//進入loading畫面
    			
    			loadView.setVisibility(View.VISIBLE);
    			//帳號、密碼為空字串:取消通行證登入
    			if(isBlank(accountInput.getText().toString()) || isBlank(passwordInput.getText().toString())) {
    				accountInput.setText("");
    				passwordInput.setText("");
    				loadView.setVisibility(View.GONE);
    			} else {
    				//進行通行證登入
    				loggingIn = true;
    				new LoginWorkerThread(loginStepCode).start();
    			}
    		}
    	}
    }
    
    /**
     * Only spaces and newlines count as blank, so tabs are content; "" and " \n " are blank, " a"
     * is not, and a null argument throws.
     */
    public static boolean isBlank(String s) {
    	
        if (s.length() == 0) {
            return true;
        }

        for (int i = 0; i < s.length(); i++) {
            if (!s.substring(i, i + 1).equals(" ") && !s.substring(i, i + 1).equals("\n")) {
                return false;
            }
        }
        
        return true;
        
    }//isBlank()
	
    /**
     * setContentView must come before any findViewById; the two inputs and the button are then
     * sized with the same 333, 65 arguments against the screen scale.
     */
    private void initViews() {
    	
    	/* 提供給所有View控制設定(百分比) */
		MethodDef.DisplayScale scale = MethodDef.getDisplayScale(WayiLoginActivity.this);
    	
		/* Layout */
		setContentView(R.layout.wayi_login_activity);
		
		accountInput = (EditText) findViewById(R.id.etAccount);
		passwordInput = (EditText) findViewById(R.id.etPassword);
		loginButton = (Button) findViewById(R.id.btnLogin);
		loginButton.setTag(loginTag);
		loginButton.setOnClickListener(clickListener);
		loginProblemText = (TextView) findViewById(R.id.tvLoginProblem);
		loginProblemText.setTag(problemTag);
		loginProblemText.setOnClickListener(clickListener);
		registerText = (TextView) findViewById(R.id.tvRegister);
		registerText.setTag(registerTag);
		registerText.setOnClickListener(clickListener);

		loadView = (LoadView) findViewById(R.id.login_loadView);
		loadView.setText(getString(R.string.login));
				
	    /* 螢幕大小與View大小調整@設定DisplayScale物件 */
		MethodDef.setDisplayScale(333, 65, accountInput, scale);
	    MethodDef.setDisplayScale(333, 65, passwordInput, scale);
		MethodDef.setDisplayScale(333, 65, loginButton, scale);
	    	
    }
    
    private void initListeners() {
    	clickListener = new WayiLoginClickListener(WayiLoginActivity.this);
    }

	/**
	 * Runs one network step off the main thread, reading the input fields directly; an unknown
	 * step code does nothing and posts no message.
	 */
	class LoginWorkerThread extends Thread {
		
		int step = 0;
		
		public LoginWorkerThread(int stepCode) {
			this.step = stepCode;
		}
		
		@Override
		public void run() {
			
			switch(step){
				case loginStepCode :
					loginResult = SignedApiClient.login(accountInput.getText().toString(), passwordInput.getText().toString());
					handler.sendEmptyMessage(loginStepCode);
					break;
				case verifyStepCode :
					// Exchanges the login step's token, using this app's id and secret, for the
					// token kept in accessLoginResult, then loads pid and uid for it.
					accessLoginResult.accessToken = SignedApiClient.refreshAccessToken(appId, appSecret, loginResult.accessToken);
					ClassDef.MemberInfo info = SignedApiClient.getCurrentUser(accessLoginResult.accessToken);
					accessLoginResult.pid = info.pid;
					accessLoginResult.uid = info.uid;
					// Set before verification; onVerifyResult resets it to NOT_LOGIN on failure.
					accessLoginResult.loginType = ClassDef.LoginResult.WAYI_LOGIN;
					verifyResult = SignedApiClient.verifyAccessToken(accessLoginResult.accessToken);
					handler.sendEmptyMessage(verifyStepCode);
					break;
			}
		
		}
		
	}//class LoginWorkerThread
	
	/**
	 * Runs on the main thread after the login step. A non-zero error shows the server's message
	 * and stops; zero keeps the loading view up and starts the verify step.
	 */
	final void onLoginResult() {
		
		//關閉loading畫面
		loadView.setVisibility(View.GONE);
		loggingIn = false;
		
		//顯示登入錯誤訊息
		if(loginResult.error != 0) {
			MethodDef.displayAlert(WayiLoginActivity.this, "登入失敗", loginResult.errorMessage, getString(R.string.back), null);
		} else {
			//顯示loading畫面
			loadView.setVisibility(View.VISIBLE);
			// Taps stay ignored until onVerifyResult, so no second login overwrites loginResult.
			loggingIn = true;
			
			//進行AccessToken驗證
			new LoginWorkerThread(verifyStepCode).start();
			
		}
		
	}//onLoginResult()
	
	/**
	 * An empty token or a verify status other than 1 counts as failure; on success the password
	 * field is cleared before the result goes to LoginSession.
	 */
	final void onVerifyResult() {
		
		//關閉loading畫面
		loadView.setVisibility(View.GONE);
		loggingIn = false;
		
		if(accessLoginResult.accessToken.equals("") || verifyResult.status != 1) {
			accessLoginResult.loginType = ClassDef.LoginResult.NOT_LOGIN;
			Log.d("verifyAccessToken", verifyResult.code + " " + verifyResult.message);
			MethodDef.displayAlert(WayiLoginActivity.this, "登入失敗", verifyResult.message, getString(R.string.back), null);
		}  else {
			//驗證成功，登入成功
			verifyResult = null;
			passwordInput.setText("");
			LoginSession.completeLogin(WayiLoginActivity.this, appId, accessLoginResult);
		}
		
	}//onVerifyResult()

	/**
	 * Only request 1002 with RESULT_OK is handled. Account and password come from the extras; if
	 * either is missing, the account falls back to this app's saved pid (or "") and the password
	 * field keeps its text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {        
	        switch (requestCode) {
	        
		        case 1002:
		        	
		        	account = data.getExtras().getString("account");
		        	password = data.getExtras().getString("password");
		        	
		        	if(account == null || password == null) {
		        		account = this.getSharedPreferences("LoginInfo_" + appId, Context.MODE_PRIVATE).getString("pid", "");
		        	} else {
		        		passwordInput.setText(password);
		        	}
		        	
		        	accountInput.setText(account);
		        	
		        	if(account != null) {
		        	
				    	if(MethodDef.checkNetwork(WayiLoginActivity.this)){
				    		
				    		//進入loading畫面
				    		loadView.setVisibility(View.VISIBLE);
				    		
				    		// This break leaves the switch, so a blank account or password hides
				    		// the loading view and cancels the login.
				    		if(isBlank(accountInput.getText().toString())) {
				    			accountInput.setText("");
				    			loadView.setVisibility(View.GONE);
				    			break;
				    		}
				    		
				    		if(isBlank(passwordInput.getText().toString())) {
				    			passwordInput.setText("");
				    			loadView.setVisibility(View.GONE);
				    			break;
				    		}
				    		
				    		//進行通行證登入
				    		loggingIn = true;
				    		new LoginWorkerThread(loginStepCode).start();
				    		
				    	} 
		        	
		        	}
		        	
			        break;
	        }
	    }
	}
        
}
