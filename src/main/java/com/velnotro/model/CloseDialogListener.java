/*
 * On click, dismisses the owning account settings dialog and does nothing else.
 */
package com.velnotro.model;

import android.view.View;

class CloseDialogListener implements View.OnClickListener {

	final AccountSettingsDialog owner;

	CloseDialogListener(AccountSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.getDialog().dismiss();
	}

}
