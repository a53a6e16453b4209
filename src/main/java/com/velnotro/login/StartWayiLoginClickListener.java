/*
 * Click handler that starts launchWayiLogin with StartActivity's static app ID and secret, using
 * request code 1001 for the result that comes back.
 */
package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

class StartWayiLoginClickListener implements View.OnClickListener {
	final StartActivity activity;
	
	StartWayiLoginClickListener(StartActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		LoginLauncher.launchWayiLogin(this.activity, StartActivity.appID, StartActivity.appSecret, 1001);
	}
}
