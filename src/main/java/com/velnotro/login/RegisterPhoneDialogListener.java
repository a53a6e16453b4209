/*
 * Dialog button listener that saves the login info and finishes RegisterPhoneView, whichever
 * button it is attached to.
 */
package com.velnotro.login;

import android.content.DialogInterface;

class RegisterPhoneDialogListener implements DialogInterface.OnClickListener {
	final RegisterPhoneView view;
    
    RegisterPhoneDialogListener(RegisterPhoneView view){
    	this.view = view;
    }
	
    public void onClick(DialogInterface dialog, int which) {
    	this.view.saveLoginInfoAndFinish();
    }
}
