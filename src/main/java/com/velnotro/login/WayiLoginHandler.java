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
		// 101 follows a login attempt and 102 a verification; other codes are ignored. 101 is the
		// code WayiLoginClickListener gives LoginWorkerThread.
		switch (msg.what) {
		case 101:
			activity.onLoginResult();
			break;
		case 102:
			activity.onVerifyResult();
			break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}
}
