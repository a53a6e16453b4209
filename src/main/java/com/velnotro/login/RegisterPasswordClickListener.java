/*
 * Dispatches taps on the password screen by each view's Integer tag; a view without an Integer tag
 * makes the unboxing cast throw.
 */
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
		
		// Only TAG_NEXT acts; keyboards are hidden before validation.
		case RegisterPasswordView.TAG_NEXT:
			host.hideKeyboards();
			host.validateAndRegister();
			break;
			
		}

	}

}
