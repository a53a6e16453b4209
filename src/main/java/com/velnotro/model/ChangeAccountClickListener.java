/*
 * On click, relaunches the login flow with arguments 3 and 1001, the same call
 * WayiSDKHelper.accountChange makes, then dismisses the owning dialog.
 */
package com.velnotro.model;

import android.view.View;

class ChangeAccountClickListener implements View.OnClickListener {

	final AccountSettingsDialog owner;

	ChangeAccountClickListener(AccountSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		LoginLauncher.launch(owner.activity, owner.appID, owner.appSecret,
				3, 1001);
		owner.getDialog().dismiss();
	}

}
