/*
 * Routes the country-group picker choice: item 0 opens the phone screen's common-country dialog,
 * item 1 its other-country dialog, and other indexes do nothing.
 */
package com.velnotro.login;

import android.content.DialogInterface;

class RegisterPhoneTypeDialogListener implements DialogInterface.OnClickListener {

	final RegisterPhoneClickListener host;

	RegisterPhoneTypeDialogListener(RegisterPhoneClickListener host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == 0) {
    		host.host.showCommonCountryDialog();
    	} else if(which == 1) {
    		host.host.showOtherCountryDialog();
    	}
	}

}
