package com.velnotro.login;

import android.view.View;

class RegisterPasswordClickListener implements View.OnClickListener {

	final RegisterPasswordView host;

	RegisterPasswordClickListener(RegisterPasswordView host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		
		switch((Integer) v.getTag()){
		
		// Only tag 102 acts; keyboards are hidden before validation.
		case 102:
			host.hideKeyboards();
			host.validateAndRegister();
			break;
			
		}

	}

}
