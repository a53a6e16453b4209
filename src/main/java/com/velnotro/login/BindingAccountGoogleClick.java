/*
 * Click listener that starts OpenIDLoginActivity with loginType TYPE_GOOGLE and the host's appId.
 * The host activity gets the answer back as an activity result.
 */
package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

/**
 * Opens the Google login for binding, with the shared request code 1003.
 */
class BindingAccountGoogleClick implements View.OnClickListener {

	final BindingAccountActivity host;

	BindingAccountGoogleClick(BindingAccountActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.launchLoginByType(host, host.appId, OpenIDLoginActivity.TYPE_GOOGLE, 1003);
	}

}
