package com.velnotro.login;

import android.os.Handler;
import android.os.Message;

import com.velnotro.model.LoginLauncher;
import com.velnotro.model.LoginSession;

class StartLoginResultHandler extends Handler {
	final StartActivity.LoadLoginResultThread holder;
	
    StartLoginResultHandler(StartActivity.LoadLoginResultThread holder){
    	this.holder = holder;
    }
	
    @Override
	public void handleMessage(Message msg) {
		// Message 0 means loginResult has been loaded. Type 2 also starts a type 0 login under
		// 1001, any nonzero type completes with the stored result, and the dialog is always
		// dismissed.
		switch (msg.what) {
		case 0:
			if(holder.host.loginResult.loginType == 2){
                LoginLauncher.launchLoginByType(this.holder.host, StartActivity.appID, 0, 1001);
			}
			if(this.holder.host.loginResult.loginType!=0){
				LoginSession.completeLogin(this.holder.host, StartActivity.appID, this.holder.host.loginResult);
			}
			holder.host.pgDialog.dismiss();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
