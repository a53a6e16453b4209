/*
 * Handles the Facebook button tap: marks the fragment's pending result as a Facebook login, then
 * opens the active session through the fragment's shared status callback.
 */
package com.velnotro.login;

import android.view.View;

import com.facebook.Session;
import com.velnotro.model.ClassDef;

class FacebookLoginClickListener implements View.OnClickListener {

	final FacebookLoginFragment host;

	FacebookLoginClickListener(FacebookLoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View view) {
		host.loginResult.loginType = ClassDef.LoginResult.FB_LOGIN;
    	Session.openActiveSession(host.getActivity(), true, host.statusCallback);
	}

}
