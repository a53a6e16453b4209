/*
 * Holds one process-wide back-click listener and one Facebook session-state listener in static
 * fields. Each setter replaces the previous listener, and both fields stay null until set, so a
 * reader must check for null before calling.
 */
package com.velnotro.model;

import com.facebook.Session;
import com.facebook.SessionState;

public class CallbackListener {

	public interface OnBackClickListener {
		public abstract void onClick();
	}

	public interface OnSessionStateChange {
		public abstract void call(Session session, SessionState state, Exception exception);
	}

	public static OnBackClickListener onBackClickListener = null;
	public static OnSessionStateChange onSessionStateChange = null;

	public static void setOnBackClickListener(OnBackClickListener bcl) {
		onBackClickListener = bcl;
	}

	public static void setOnSessionStateChange(OnSessionStateChange osc) {
		onSessionStateChange = osc;
	}

}
