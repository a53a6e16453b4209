package com.velnotro.login;

import android.os.Handler;
import android.os.Message;

class WayiLoginHandler extends Handler {
	final WayiLoginActivity activity;
	
	WayiLoginHandler(WayiLoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// loginStepCode follows a login attempt and verifyStepCode a verification; other codes are
		// ignored.
		switch (msg.what) {
		case WayiLoginActivity.loginStepCode:
			activity.onLoginResult();
			break;
		case WayiLoginActivity.verifyStepCode:
			activity.onVerifyResult();
			break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}
}
