/*
 * Receives the Graph user for the open-ID screen, requests an open-ID login with its Facebook id
 * when present, then hides the progress dialog.
 */
package com.velnotro.login;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

class OpenIDGraphUserCallback implements Request.GraphUserCallback {

	final OpenIDLoginActivity host;

	OpenIDGraphUserCallback(OpenIDLoginActivity host) {
		this.host = host;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		if(user != null) {
			if(host != null) {
				String facebookId = user.getId();
				host.requestOpenIdLogin("facebook", facebookId);
			}
		}
		host.progressDialog.hide();
	}

}
