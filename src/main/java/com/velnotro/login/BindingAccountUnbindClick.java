package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

/**
 * Opens the unbind page for this appId and appSecret, with no request code.
 */
class BindingAccountUnbindClick implements View.OnClickListener {

	final BindingAccountActivity host;

	BindingAccountUnbindClick(BindingAccountActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.launchRegister(host, host.appId, host.appSecret);
	}

}
