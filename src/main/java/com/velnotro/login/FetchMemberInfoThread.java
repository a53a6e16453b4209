package com.velnotro.login;

import com.velnotro.api.SignedApiClient;

/**
 * Fetches the member access token off the UI thread, stores it in host.loginResult, then posts
 * message 0 to the host handler.
 */
class FetchMemberInfoThread extends Thread {

	final FacebookLoginFragment host;
	private final String memberId;
	private final String secret;

	FetchMemberInfoThread(FacebookLoginFragment host, String secret, String provider) {
		this.host = host;
		this.memberId = secret;
		this.secret = provider;
	}

	@Override
	public void run() {
		
		host.loginResult = SignedApiClient.getOpenIdAccessToken(memberId, secret, host.appId);
		host.handler.sendEmptyMessage(0);
		
	}

}
