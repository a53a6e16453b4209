/*
 * Dialog button listener that finishes RegisterPhoneView directly, skipping the save step that
 * RegisterPhoneDialogListener performs.
 */
package com.velnotro.login;

import android.content.DialogInterface;

class RegisterPhoneExitListener implements DialogInterface.OnClickListener {
	final RegisterPhoneView view;
    
    RegisterPhoneExitListener(RegisterPhoneView view){
    	this.view = view;
    }
	
    public void onClick(DialogInterface dialog, int which) {
        this.view.finish();
    }
}
