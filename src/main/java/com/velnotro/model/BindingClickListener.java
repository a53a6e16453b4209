/*
 * On click, opens the binding flow with the owning dialog's activity, appID and appSecret, then
 * dismisses that dialog.
 */
package com.velnotro.model;

import android.view.View;

class BindingClickListener implements View.OnClickListener {

	final AccountSettingsDialog owner;

	BindingClickListener(AccountSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.openBinding(owner.activity, owner.appID, owner.appSecret);
		owner.getDialog().dismiss();
	}

}
