package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

class StartLoginType1Listener implements View.OnClickListener {
	final StartActivity activity;
	
	StartLoginType1Listener(StartActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Starts login type 1 for the static appID; the result comes back as request 1001.
		LoginLauncher.launchLoginByType(this.activity, StartActivity.appID, 1, 1001);
	}
}
