package com.velnotro.login;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginSession;

/**
 * Reaches the activity through its LoginThread. Message 0 with a loginType other than NOT_LOGIN
 * completes login. NOT_LOGIN shows the server message and closes the activity. Either way the
 * dialog is hidden.
 */
class OpenIDLoginHandler extends Handler {

	final OpenIDLoginActivity.LoginThread host;

	OpenIDLoginHandler(OpenIDLoginActivity.LoginThread host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		
		case 0 :
			if(host.activity.loginResult.loginType != ClassDef.LoginResult.NOT_LOGIN){
				LoginSession.completeLogin(host.activity, host.activity.appId, host.activity.loginResult);
			} else {
				Toast.makeText(host.activity, host.activity.loginResult.result.message, Toast.LENGTH_LONG).show();
				host.activity.finish();
			}
			host.activity.progressDialog.hide();
			break;
		
		}
		
		super.handleMessage(msg);
		
	}

}
