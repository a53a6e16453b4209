/*
 * Forwards each Facebook session state change to the fragment first, then to the global
 * CallbackListener hook when one is registered, so the fragment reacts before any outside
 * listener.
 */
package com.velnotro.login;

import com.facebook.Session;
import com.facebook.SessionState;
import com.velnotro.model.CallbackListener;

class FacebookSessionCallback implements Session.StatusCallback {

	final FacebookLoginFragment host;

	FacebookSessionCallback(FacebookLoginFragment host) {
		this.host = host;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		host.onSessionStateChange(session, state, exception);
		if(CallbackListener.onSessionStateChange != null) {
			CallbackListener.onSessionStateChange.call(session, state, exception);
		}
	}

}
