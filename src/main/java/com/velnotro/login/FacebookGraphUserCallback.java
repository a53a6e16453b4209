/*
 * Callback for a Graph user request made on behalf of FacebookLoginFragment, passing the returned
 * user on to the fragment.
 */
package com.velnotro.login;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

/**
 * A returned user starts the member token lookup as "facebook" with the user id, as
 * OpenIDGraphUserCallback does for the activity.
 */
class FacebookGraphUserCallback implements Request.GraphUserCallback {

	final FacebookLoginFragment host;

	FacebookGraphUserCallback(FacebookLoginFragment host) {
		this.host = host;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		// A null user ends the callback silently. No lookup starts and nothing here tells the
		// fragment.
		if (user != null) {
			host.fetchMemberInfo("facebook", user.getId());
		}
	}
}
