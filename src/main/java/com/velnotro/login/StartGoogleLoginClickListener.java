/*
 * Click listener on the start screen that opens OpenIDLoginActivity in Google mode on top of
 * StartActivity, which then receives the outcome.
 */
package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

class StartGoogleLoginClickListener implements View.OnClickListener {
	final StartActivity activity;
	
	StartGoogleLoginClickListener(StartActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Starts the Google login for the static appID; the result comes back as request 1001.
		LoginLauncher.launchLoginByType(this.activity, StartActivity.appID, OpenIDLoginActivity.TYPE_GOOGLE, 1001);
	}
}
