package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

class StartLoginType2Listener implements View.OnClickListener {
	final StartActivity activity;
	
	StartLoginType2Listener(StartActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Starts login type 2 for the static appID; the result comes back as request 1001.
		LoginLauncher.launchLoginByType(this.activity, StartActivity.appID, 2, 1001);
	}
}
