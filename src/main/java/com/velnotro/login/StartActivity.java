/*
 * Entry screen of the login SDK. It reads appID and appSecret from the intent into static fields
 * and shows the Wayi, Facebook, Google and quick login buttons, each with its own click listener.
 * The sdkType extra picks an early path. 1 loads a saved login result on a LoadLoginResultThread
 * behind a progress dialog. 2 completes the login at once with a new empty result. Results from
 * the login and registration screens arrive in onActivityResult and are completed through
 * LoginSession.completeLogin. The back key completes with a cancel result.
 */
package com.velnotro.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnotro.model.CallbackListener;
import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginLauncher;
import com.velnotro.model.LoginSession;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

public class StartActivity extends FragmentActivity
{
	/**
	 * Static so other classes can read the credentials. Each onCreate overwrites them.
	 */
	public static String appID;
	public static String appSecret;
	ClassDef.LoginResult loginResult = new ClassDef.LoginResult();
	/**
	 * Static settings read by initView, so they must be set before this activity is created to
	 * take effect.
	 */
	public static int quickLoginVisibility = View.VISIBLE;
	public static int googleLoginVisibility = View.GONE;

	private MethodDef.DisplayScale displayScale;
	private Button btnWayiLogin;
	private Button btnFacebookLogin;
	private Button btnGoogleLogin;
	private Button btnQuickLogin;
	private ImageView ivLogo;
	private LinearLayout lltGoogleLogin;
	ProgressDialog pgDialog;

	private void getExtras()
	{
		// An intent without extras counts as one without appID and appSecret.
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		appID = extras.getString("appID");
		appSecret = extras.getString("appSecret");
		if (appID != null && appSecret != null)
		{
			// -1 when absent. Values other than 1 and 2 just show the button screen.
			int sdkType = extras.getInt("sdkType", -1);
			switch (sdkType)
			{
				case 1:
				{
					pgDialog = new ProgressDialog(this);
					pgDialog.setIndeterminate(true);
					pgDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
					pgDialog.setMessage(getString(R.string.please_wait));
					pgDialog.show();

					LoadLoginResultThread loadLoginResultThread = new LoadLoginResultThread();
					loadLoginResultThread.start();
					break;
				}
				case 2:
				{
					// Completes immediately with a fresh LoginResult that has default fields.
					loginResult = new ClassDef.LoginResult();
					LoginSession.completeLogin(this, appID, loginResult);
					break;
				}
			}
		}
		else
		{
			Log.e("error", "appID or appSecret is null.");
			Toast.makeText(this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	class LoadLoginResultThread extends Thread
	{
		/**
		 * Gives code holding the thread a way back to this activity.
		 */
		final StartActivity host = StartActivity.this;
		private Handler handler = new StartLoginResultHandler(this);

		private LoadLoginResultThread()
		{
		}

		@Override
		public void run()
		{
			// The lookup runs off the UI thread. loginResult is set before message 0 goes to
			// StartLoginResultHandler.
			loginResult = LoginSession.loadLoginResult(StartActivity.this, appID);
			handler.sendEmptyMessage(0);
		}
	}

	private void initView()
	{
		setContentView(R.layout.start_activity);
		displayScale = MethodDef.getDisplayScale(this);
		btnWayiLogin = (Button) findViewById(R.id.btnWayiLogin);
		btnFacebookLogin = (Button) findViewById(R.id.btnFacebookLogin);
		btnGoogleLogin = (Button) findViewById(R.id.btnGoogleLogin);
		lltGoogleLogin = (LinearLayout) findViewById(R.id.lltGoogleLogin);
		// Visibility comes from the static fields rather than the layout.
		lltGoogleLogin.setVisibility(googleLoginVisibility);
		btnQuickLogin = (Button) findViewById(R.id.btnQuickLogin);
		btnQuickLogin.setVisibility(quickLoginVisibility);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		MethodDef.setDisplayScale(105, 105, btnWayiLogin, displayScale);
		MethodDef.setDisplayScale(105, 105, btnFacebookLogin, displayScale);
		MethodDef.setDisplayScale(105, 105, btnGoogleLogin, displayScale);
		MethodDef.setDisplayScale(333, 65, btnQuickLogin, displayScale);
		MethodDef.setDisplayScale(347, 317, ivLogo, displayScale);
	}

	private void setListener()
	{
		// The long press on the Wayi button is wired only above JELLY_BEAN_MR2 (API 18).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			btnWayiLogin.setOnLongClickListener(new StartVersionLongClickListener(this));
		}
		btnWayiLogin.setOnClickListener(new StartWayiLoginClickListener(this));
		btnFacebookLogin.setOnClickListener(new StartFacebookLoginClickListener(this));
		btnGoogleLogin.setOnClickListener(new StartGoogleLoginClickListener(this));
		btnQuickLogin.setOnClickListener(new StartQuickLoginClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1001 carries a finished login's pid, uid, accessToken and loginType, which are completed
		// for this app. 1002 carries the account and password from registration, which are used at
		// once to start a login whose result comes back as 1001.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// 登入成功
				case 1001:
				{
					ClassDef.LoginResult loginResult = new ClassDef.LoginResult();
					loginResult.pid = data.getExtras().getString("pid");
					loginResult.uid = data.getExtras().getString("uid");
					loginResult.accessToken = data.getExtras().getString("accessToken");
					loginResult.loginType = data.getExtras().getInt("loginType");
					LoginSession.completeLogin(this, appID, loginResult);
					break;
				}
				// 註冊取得帳號.密碼.登入
				case 1002:
				{
					String account = data.getExtras().getString("account");
					String password = data.getExtras().getString("password");
					// Uses 1001 as the request code so that this login's result comes back to the
					// first case.
					LoginLauncher.loginWithAccount(this, appID, appSecret, account, password, 1001);
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getExtras runs first and may already finish the activity or start the background load.
		// initView and setListener run in either case.
		getExtras();
		initView();
		setListener();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.wayi_sdk, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back runs the registered back callback, if there is one, and then completes the login
		// with a cancel result built by LoginSession.createCancelResult.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (CallbackListener.onBackClickListener != null)
			{
				CallbackListener.onBackClickListener.onClick();
			}
			loginResult = LoginSession.createCancelResult(this, appID);
			LoginSession.completeLogin(this, appID, loginResult);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.about_wayi_sdk)
		{
			// Shows the login version text in a message dialog.
			MethodDef.showMsgDialog(this, "", "登入器版本:2.3.140528", "確定");
		}
		return true;
	}
}
