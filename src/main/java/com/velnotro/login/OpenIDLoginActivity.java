/*
 * Runs a third-party sign-in for the app ID and login type passed in the intent, then trades the
 * resulting identity for an SDK access token. onCreate reads the extras, builds the web view and
 * progress dialog, and calls startLogin. startLogin either opens a Facebook session through the
 * SDK's Session API or loads a Google OpenID page or the 941HD page in the web view. For the web
 * logins, handleRedirectUrl picks the account out of a redirected URL, and requestOpenIdLogin runs
 * SignedApiClient.getOpenIdAccessToken on a LoginThread that stores the reply in loginResult. For
 * Facebook, onSessionStateChange sends a Graph me request once the session opens.
 */
package com.velnotro.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.velnotro.api.SignedApiClient;
import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginSession;
import com.velnotro.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;

public class OpenIDLoginActivity extends Activity
{
	/**
	 * Values of the loginType extra that startLogin switches on. A missing extra reads as -1 and
	 * makes onCreate finish. Any value outside 0 to 3 matches no case in startLogin, so nothing is
	 * loaded.
	 */
	public static final int TYPE_CLOSE = 0;
	public static final int TYPE_FACEBOOK = 1;
	public static final int TYPE_GOOGLE = 2;
	public static final int TYPE_941HD = 3;
	String appId;
	ProgressDialog progressDialog;
	private WebView webView;
	private WebViewClient webViewClient;
	private int loginType;
	private Bundle savedState;
	/**
	 * startLogin sets loginType on this object. LoginThread then replaces the whole field with the
	 * object returned by getOpenIdAccessToken, so this class does not carry the earlier value
	 * over.
	 */
	ClassDef.LoginResult loginResult = new ClassDef.LoginResult();
	/**
	 * account and provider are written by requestOpenIdLogin just before a LoginThread starts, and
	 * that thread reads them.
	 */
	private String account;
	private String provider;

	/**
	 * Static, so other classes see the helper created by the most recent onCreate.
	 */
	public static UiLifecycleHelper uiLifecycleHelper;
	/**
	 * Added to the active session in onStart and removed in onStop. It is also passed to every
	 * open and restore request and to the UiLifecycleHelper.
	 */
	private Session.StatusCallback statusCallback = new OpenIDSessionCallback(this);

	/**
	 * Closes the active Facebook session and clears its token information, so that token is not
	 * reused. Called before the Google and 941HD logins. It does nothing when there is no session
	 * or the session is already closed.
	 */
	public static void closeActiveSession()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			if (!session.isClosed())
			{
				session.closeAndClearTokenInformation();
			}
		}
	}

	/**
	 * openFacebookSession expects an active session to exist, so the Facebook case calls
	 * initFacebookSession first. TYPE_CLOSE also sets up a session before finishing. The web
	 * logins instead close any Facebook session before loading their page.
	 */
	private void startLogin(int loginType)
	{
		switch (loginType)
		{
			case TYPE_CLOSE:
			{
				initFacebookSession();
				finish();
				break;
			}
			case TYPE_FACEBOOK:
			{
				initFacebookSession();
				loginResult.loginType = ClassDef.LoginResult.FB_LOGIN;
				openFacebookSession();
				break;
			}
			case TYPE_GOOGLE:
			{
				closeActiveSession();
				loginResult.loginType = ClassDef.LoginResult.GOOGLE_LOGIN;
				// An OpenID 2.0 checkid_setup request with identifier_select. Through attribute
				// exchange it asks for email, first name and last name. The returned
				// openid.identity is what handleRedirectUrl looks for.
				final String googleLoginUrl = "https://www.google.com/accounts/o8/ud?openid.mode=checkid_setup&openid.ns=http://specs.openid.net/auth/2.0&openid.claimed_id=http://specs.openid.net/auth/2.0/identifier_select&openid.identity=http://specs.openid.net/auth/2.0/identifier_select&openid.realm=http://www.sdk-portal.example/openid/default.aspx&openid.ns.ax=http://openid.net/srv/ax/1.0&openid.ax.mode=fetch_request&openid.ax.required=email&openid.return_to=http://www.sdk-portal.example/openid/default.aspx&openid.ax.type.firstname=http://axschema.org/namePerson/first&openid.ax.type.lastname=http://axschema.org/namePerson/last&openid.ax.type.email=http://axschema.org/contact/email";
				loadLoginPage(googleLoginUrl);
				break;
			}
			case TYPE_941HD:
			{
				closeActiveSession();
				loginResult.loginType = ClassDef.LoginResult.HD_LOGIN;
				// The return URL carries its own query. For this login, handleRedirectUrl watches
				// the redirects for an &account= parameter.
				final String _941hdLoginUrl = "https://m.partner-login.example/login/ex-login.aspx?returnurl=http://mapi.game-portal.example/currency/mobile/close_webview?type=android";
				loadLoginPage(_941hdLoginUrl);
				break;
			}
		}
	}

	/**
	 * Keeps the network token exchange off the UI thread and then posts message 0 to its
	 * OpenIDLoginHandler. The activity field gives code holding the thread a way back to the outer
	 * activity.
	 */
	class LoginThread extends Thread
	{
		final OpenIDLoginActivity activity = OpenIDLoginActivity.this;
		private Handler handler = new OpenIDLoginHandler(this);

		private LoginThread()
		{
		}

		@Override
		public void run()
		{
			// A blocking call. loginResult is replaced before message 0 is sent, so whoever
			// handles the message sees the new result.
			loginResult = SignedApiClient.getOpenIdAccessToken(provider, account, appId);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * When the session opens, the dialog switches to the login message and a Graph me request
	 * fetches the user asynchronously into OpenIDGraphUserCallback. A closed session finishes the
	 * activity. Other states, such as opening, are ignored.
	 */
	final void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		if (state.isOpened())
		{
			progressDialog.setMessage(getString(R.string.login));
			progressDialog.show();
			Request.newMeRequest(session, new OpenIDGraphUserCallback(this)).executeAsync();
		}
		else if (state.isClosed())
		{
			Log.i("onSessionStateChange", "Logged out...");
			finish();
		}
	}

	/**
	 * Each call stores the pair and starts a new thread. Nothing stops a second call from starting
	 * another one.
	 */
	final void requestOpenIdLogin(String provider, String account)
	{
		this.account = account;
		this.provider = provider;
		new LoginThread().start();
	}

	/**
	 * Acts only when no session is active. It restores a session from the saved instance state
	 * when there is one, or else creates a new one, and makes it active. It opens the session
	 * straight away only when a cached token was loaded (CREATED_TOKEN_LOADED). Otherwise the
	 * session stays created but unopened, which sends openFacebookSession down its first branch.
	 */
	private void initFacebookSession()
	{
		Session session = Session.getActiveSession();
		if (session == null)
		{
			if (savedState != null)
			{
				session = Session.restoreSession(this, null, statusCallback, savedState);
			}

			if (session == null)
			{
				session = new Session(this);
			}
			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
			{
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}
	}

	// Stops loading and starts the OpenID login once the redirect URL carries an account or an OpenID identity.
	final void handleRedirectUrl(String url)
	{
		try
		{
			// Decoding first turns a nested, encoded return query into plain separators, for
			// example %26account%3Dab12 into &account=ab12, before the string search.
			url = URLDecoder.decode(url, "UTF-8");
			if (url.contains("&account="))
			{
				webView.stopLoading();
				// Takes the text after the first &account= up to the next &. For example,
				// ...&account=ab12&x=1 gives ab12, and a value at the end of the URL is taken
				// whole.
				final String account = url.split("&account=")[1].split("&")[0];
				requestOpenIdLogin("941HD", account);
			}
			else if (url.contains("&openid.identity="))
			{
				webView.stopLoading();
				final String identity = url.split("&openid.identity=")[1].split("&")[0];
				// Strips the Google identity URL prefix and keeps the id part as the account. If
				// the prefix is absent, the identity is used unchanged.
				final String account = identity.replace("https://www.google.com/accounts/o8/id?id=", "");
				requestOpenIdLogin("google", account);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			e.printStackTrace();
		}
	}

	/**
	 * A session that is neither open nor closed (just created) is opened for reading with the
	 * read_requests permission. An open or closed session instead goes to openActiveSession with
	 * the login UI allowed.
	 */
	private void openFacebookSession()
	{
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed())
		{
			Session.OpenRequest request = new Session.OpenRequest(this);
			request.setPermissions(Arrays.asList("read_requests"));
			request.setCallback(statusCallback);
			session.openForRead(request);
		}
		else
		{
			Session.openActiveSession(this, true, statusCallback);
		}
	}
	
	/**
	 * Resets the web state before each load by turning off caching, calling
	 * LoginSession.clearWebSession, and clearing the cache and history. The progress dialog is
	 * shown before the page starts loading.
	 */
	public void loadLoginPage(String url)
	{
		WebSettings webSetting = webView.getSettings();
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		LoginSession.clearWebSession(this);
		webView.clearCache(true);
		webView.clearHistory();
		progressDialog.show();
		webView.loadUrl(url);
		webViewClient = new OpenIDWebViewClient(this);
		webView.setWebViewClient(webViewClient);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Session session = Session.getActiveSession();
		// Hands the Facebook login screen's result back to the active session so it can finish
		// opening and report through statusCallback.
		session.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept for initFacebookSession, which restores a session from it.
		savedState = savedInstanceState;

		Bundle extras = getIntent().getExtras();
		appId = extras.getString("appID");
		// -1 marks a missing type. A null appId or a type of -1 ends the activity with a toast.
		loginType = extras.getInt("loginType", -1);
		if (appId != null && loginType != -1)
		{
			setContentView(R.layout.webview);
			webView = (WebView) findViewById(R.id.webView);
			WebSettings webSetting = webView.getSettings();
			// JavaScript is enabled for the provider login pages.
			webSetting.setJavaScriptEnabled(true);
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
			progressDialog.setMessage(getString(R.string.please_wait));
			startLogin(loginType);
		}
		else
		{
			Log.e("error", "appID or loginType is null.");
			Toast.makeText(this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
			finish();
		}
		// Runs on both branches, including after finish() has been called.
		uiLifecycleHelper = new UiLifecycleHelper(this, statusCallback);
		uiLifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saves the active session so that initFacebookSession can restore it from savedState
		// after the activity is recreated.
		Session.saveSession(session, outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// No session is active when a Google or partner login starts before any Facebook login.
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.addCallback(statusCallback);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Mirrors onStart: once the callback is removed, the stopped activity gets no more session
		// changes through it.
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.removeCallback(statusCallback);
		}
	}
}
