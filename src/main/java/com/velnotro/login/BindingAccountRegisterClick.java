/*
 * Click listener that hands the binding screen's appId and appSecret to
 * LoginLauncher.launchRegister, which starts RegisterPhoneView for a result on that screen.
 */
package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

/**
 * Opens phone registration for this appId and appSecret; it answers as request 1002.
 */
class BindingAccountRegisterClick implements View.OnClickListener {

	final BindingAccountActivity host;

	BindingAccountRegisterClick(BindingAccountActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.launchRegister(host, host.appId, host.appSecret);
	}

}
