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
		
		// 201 handles the account check and 202 the send-code result; other codes are
		// ignored.
		switch(msg.what) {
			case 201 :
				host.handleCheckAccountResult();
				break;
			case 202 :
				host.handleSendCodeResult();
				break;
		}
		
		super.handleMessage(msg);
		
	}

}
