// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): only the members this project
// calls, answered in-process from the social graph file named by the setting "facebook.graph".
package com.facebook;

/**
 * Lacks the SDK's OPENING and CLOSED_LOGIN_FAILED states.
 */
public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
