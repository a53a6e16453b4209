package com.velnotro.login;

import android.os.Handler;
import android.os.Message;

class RegisterPasswordHandler extends Handler {

	final RegisterPasswordView host;

	RegisterPasswordHandler(RegisterPasswordView host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		
		// Only REQUEST_REGISTER is handled; others pass straight to the base handler.
		case RegisterPasswordView.REQUEST_REGISTER :
			host.onRegisterResult();
			break;
			
		}
		
		super.handleMessage(msg);
		
	}

}
