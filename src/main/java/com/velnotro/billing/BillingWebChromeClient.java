/*
 * Chrome client for the billing WebView that passes a page's close request on to the owning
 * billing activity through closePage.
 */
package com.velnotro.billing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The page's window.close() closes the billing screen.
 */
class BillingWebChromeClient extends WebChromeClient {

	final WayiBillingActivity activity;

	BillingWebChromeClient(WayiBillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCloseWindow(WebView window) {
		activity.closePage();
	}
}
