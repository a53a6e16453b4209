package com.velnotro.login;

import android.view.View;

import com.facebook.Session;

class FacebookLoginClickListener implements View.OnClickListener {

	final FacebookLoginFragment host;

	FacebookLoginClickListener(FacebookLoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View view) {
		// loginType is set before the session opens; allowing UI lets the Facebook login screen
		// appear.
		host.loginResult.loginType = 2;
    	Session.openActiveSession(host.getActivity(), true, host.statusCallback);
	}

}
