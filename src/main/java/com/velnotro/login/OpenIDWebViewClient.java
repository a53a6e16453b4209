/*
 * After any page in the open-ID web view finishes loading, hides the progress dialog and hands the
 * loaded URL to the activity's redirect handling.
 */
package com.velnotro.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class OpenIDWebViewClient extends WebViewClient {

	final OpenIDLoginActivity host;

	OpenIDWebViewClient(OpenIDLoginActivity host) {
		this.host = host;
	}

	@Override
	public void onPageFinished(WebView view, String url) {  
		//頁面讀取完成，關閉Progress Dialog  
		super.onPageFinished(view, url);
		host.progressDialog.hide();
	    host.handleRedirectUrl(url);
	}

}
