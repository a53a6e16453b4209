package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;
import com.velnotro.model.MethodDef;

class RegisterCheckClickListener implements View.OnClickListener {

	final RegisterCheckView host;

	RegisterCheckClickListener(RegisterCheckView host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		
		// Every clickable view needs an Integer tag, or unboxing throws. 104 opens the contact screen, 102
		// hides the keyboard then confirms, and 103 only hides the keyboard.
		switch((Integer) v.getTag()) {
		
		//載入登入頁面
		case 104 :
			LoginLauncher.openContactCustomerService(host);
			break;
		case 102 :
			MethodDef.hideKeyboard(host, host.etCheck);
			host.submitVerification();
			break;
		case 103 :
			MethodDef.hideKeyboard(host, host.etCheck);
			break;
			
		}

	}

}
