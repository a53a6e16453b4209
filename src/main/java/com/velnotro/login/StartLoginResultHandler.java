package com.velnotro.login;

import android.os.Handler;
import android.os.Message;

import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginLauncher;
import com.velnotro.model.LoginSession;

class StartLoginResultHandler extends Handler {
	final StartActivity.LoadLoginResultThread holder;
	
    StartLoginResultHandler(StartActivity.LoadLoginResultThread holder){
    	this.holder = holder;
    }
	
    @Override
	public void handleMessage(Message msg) {
		// Message 0 means loginResult has been loaded. FB_LOGIN also starts a TYPE_CLOSE login
		// under 1001, any type but NOT_LOGIN completes with the stored result, and the dialog is
		// always dismissed.
		switch (msg.what) {
		case 0:
			if(holder.host.loginResult.loginType == ClassDef.LoginResult.FB_LOGIN){
                LoginLauncher.launchLoginByType(this.holder.host, StartActivity.appID, OpenIDLoginActivity.TYPE_CLOSE, 1001);
			}
			if(this.holder.host.loginResult.loginType!=ClassDef.LoginResult.NOT_LOGIN){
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
