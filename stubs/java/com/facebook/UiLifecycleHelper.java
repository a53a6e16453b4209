// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): only the members this project
// calls, answered in-process from the social graph file named by the setting "facebook.graph".
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** Follows the active session, if there is one. */
	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/** Nothing to track: the stand-in's dialogs complete when presented. */
	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
