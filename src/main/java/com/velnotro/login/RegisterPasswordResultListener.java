/*
 * Dialog button handler that returns the registered account and the screen's password to the
 * caller with RESULT_OK, then closes the screen.
 */
package com.velnotro.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class RegisterPasswordResultListener implements
DialogInterface.OnClickListener {

	final RegisterPasswordView host;
	private final String account;

	RegisterPasswordResultListener(RegisterPasswordView host, String account) {
		this.host = host;
		this.account = account;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Intent aIntent = new Intent();
		Bundle aBundle = new Bundle();
		aBundle.putString("account", account);
		// Read when the button is pressed, so it carries whatever password the screen holds at
		// that moment.
		aBundle.putString("password", host.password);
		aIntent.putExtras(aBundle);
	    // The pressed button is ignored, so every button wired to this listener returns the same
	    // result.
	    host.setResult(Activity.RESULT_OK, aIntent);
		host.finish();
		
	}

}
