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
		
		// Every clickable view needs an Integer tag, or unboxing throws. TAG_SERVICE opens the
		// contact screen, TAG_NEXT hides the keyboard then confirms, and TAG_RESERVED only hides
		// the keyboard.
		switch((Integer) v.getTag()) {
		
		//載入登入頁面
		case RegisterCheckView.TAG_SERVICE :
			LoginLauncher.openContactCustomerService(host);
			break;
		case RegisterCheckView.TAG_NEXT :
			MethodDef.hideKeyboard(host, host.etCheck);
			host.submitVerification();
			break;
		case RegisterCheckView.TAG_RESERVED :
			MethodDef.hideKeyboard(host, host.etCheck);
			break;
			
		}

	}

}
