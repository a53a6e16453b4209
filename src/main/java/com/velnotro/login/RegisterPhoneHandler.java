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
		
		// 201 handles the send-code result and 202 the verify-code result; other codes are
		// ignored.
		switch(msg.what) {
			case 201 :
				host.handleSendCodeResult();
				break;
			case 202 :
				host.handleVerifyCodeResult();
				break;
		}
		
		super.handleMessage(msg);
		
	}

}
