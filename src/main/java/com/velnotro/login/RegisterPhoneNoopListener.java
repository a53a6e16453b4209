/*
 * Dialog button listener that does nothing, so its button just dismisses the dialog.
 */
package com.velnotro.login;

import android.content.DialogInterface;

class RegisterPhoneNoopListener implements DialogInterface.OnClickListener {

	final RegisterPhoneView host;

	RegisterPhoneNoopListener(RegisterPhoneView host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
