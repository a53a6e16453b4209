/*
 * Keeps every link inside the WebView, dismisses the loading dialog when a page finishes, and
 * closes the owning activity as soon as a page whose URL contains the activity's closeUrl starts
 * loading.
 */
package com.velnotro.billing;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BillingWebViewClient extends WebViewClient {

	final WayiBillingActivity activity;
	private final ProgressDialog dialog;

	BillingWebViewClient(WayiBillingActivity activity, ProgressDialog d) {
		this.activity = activity;
		this.dialog = d;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load each URL itself rather than handing it to another
		// app.
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Remove the progress dialog
		dialog.dismiss();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.contains(activity.closeUrl)) {
			activity.closePage();
		}
	}
}
