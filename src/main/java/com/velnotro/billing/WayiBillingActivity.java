/*
 * Shows a web billing page for the app ID and access token passed in the launch intent. onCreate
 * reads the extras, then sets up the WebView with a progress dialog, cleared cookies and its two
 * clients, and loads the page URL built from those extras. BillingWebViewClient calls closePage
 * when a page under closeUrl starts loading, and the back key calls it once the WebView has no
 * history left.
 */
package com.velnotro.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.velnotro.api.JNIInterface;
import com.velnotro.sdk.R;

public class WayiBillingActivity extends Activity {

	private WebView webView;
	private String appId;
	private String accessToken;
	private String otherArgument;

	/**
	 * BillingWebViewClient.onPageStarted matches this by substring, so any URL containing it,
	 * query string or not, closes the page.
	 */
	final String closeUrl = JNIInterface.getApiPath() + "/currency/mobile/close_webview"; // Url which will trigger "closePage()"

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		appId = extras.getString("appID");
		accessToken = extras.getString("accessToken");

		// Both values go into the page URL; if either is missing the user sees a toast and the
		// activity is finished.
		if (appId == null || accessToken == null) {
			Log.e("error", "appID or accessToken is null.");
			Toast.makeText(this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
			finish();
		} else {
			otherArgument = extras.getString("otherArgument");

			// otherArgument is appended to the URL as it is, and string concatenation would turn a
			// null into the text "null", so an absent value becomes empty text.
			if (null == otherArgument) {
				otherArgument = "";
			}
		}
	}

	private void initWebView() {
		// Show a progress dialog while the page loads
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.please_wait));
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
		progress.show();

		// Removing all cookies before the first load means the page never sees cookies left from
		// an earlier visit.
		clearCookies();

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.requestFocus(View.FOCUS_DOWN);
		// The client gets the progress dialog so it can dismiss it once the page has finished
		// loading.
		webView.setWebViewClient(new BillingWebViewClient(this, progress));
		webView.setWebChromeClient(new BillingWebChromeClient(this));
		webView.loadUrl(buildPageUrl());
	}

	/**
	 * Synchronize and remove cookies
	 */
	@SuppressWarnings("deprecation")
	private void clearCookies() {
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Build the URL used in WebView
	 *
	 * @return url string
	 */
	private String buildPageUrl() {
		// Example: with appId A, accessToken T and no otherArgument, the result is the API path
		// followed by /currency/mobile?access_token=T&appid=A; otherArgument is added unchanged,
		// so any extra parameter in it needs its own leading &.
		return JNIInterface.getApiPath() + "/currency/mobile" +
				"?access_token=" + accessToken +
				"&appid=" + appId +
				otherArgument;
	}

	/**
	 * Stop loading and finish activity
	 */
	final void closePage() {
		// Stops the current load before finishing so the close URL's page is not loaded any
		// further.
		webView.stopLoading();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		readIntentExtras();
		initWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; the activity closes only when the WebView has no earlier page,
		// otherwise nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!webView.canGoBack()) {
				closePage();
			}

			return true;
		}

		// Every other key is reported as handled too, so none reaches the default Activity
		// handling.
		return true;
	}
}
