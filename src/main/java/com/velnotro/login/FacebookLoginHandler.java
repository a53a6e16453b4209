package com.velnotro.login;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginSession;

/**
 * Message 0 comes from FetchMemberInfoThread. A loginType other than NOT_LOGIN completes login;
 * NOT_LOGIN shows the server message and closes the activity.
 */
class FacebookLoginHandler extends Handler {

	final FacebookLoginFragment host;

	FacebookLoginHandler(FacebookLoginFragment host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		
		case 0:
			
			if(host.loginResult.loginType != ClassDef.LoginResult.NOT_LOGIN){
				LoginSession.completeLogin(host.getActivity(), host.appId, host.loginResult);
			} else {
				Toast.makeText(host.getActivity(), host.loginResult.result.message, Toast.LENGTH_LONG).show();
				host.getActivity().finish();
			}
			// The dialog is hidden on both paths.
			host.progressDialog.hide();
			
			break;
		
		}
		
		super.handleMessage(msg);
		
	}

}
