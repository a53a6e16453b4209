package com.velnotro.login;

import android.os.Handler;
import android.os.Message;

class RegisterPhoneHandler extends Handler {

	final RegisterPhoneView host;

	RegisterPhoneHandler(RegisterPhoneView host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		
		// One case for the account check and one for the send-code result; other codes are
		// ignored.
		switch(msg.what) {
			case RegisterPhoneView.checkAccountRequest :
				host.handleCheckAccountResult();
				break;
			case RegisterPhoneView.sendCodeRequest :
				host.handleSendCodeResult();
				break;
		}
		
		super.handleMessage(msg);
		
	}

}
