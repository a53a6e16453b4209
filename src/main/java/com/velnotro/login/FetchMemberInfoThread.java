/*
 * Background thread that asks the server for an open-ID result for one provider and account,
 * replaces the fragment's loginResult, then posts message 0.
 */
package com.velnotro.login;

import com.velnotro.api.SignedApiClient;

class FetchMemberInfoThread extends Thread {

	final FacebookLoginFragment host;
	private final String provider;
	private final String account;

	FetchMemberInfoThread(FacebookLoginFragment host, String provider, String account) {
		this.host = host;
		this.provider = provider;
		this.account = account;
	}

	@Override
	public void run() {
		
		host.loginResult = SignedApiClient.getOpenIdAccessToken(provider, account, host.appId);
		host.handler.sendEmptyMessage(0);
		
	}

}
