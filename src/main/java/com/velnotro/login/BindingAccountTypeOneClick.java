package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

/**
 * Opens binding of type 1 with the shared request code 1003.
 */
class BindingAccountTypeOneClick implements View.OnClickListener {

	final BindingAccountActivity host;

	BindingAccountTypeOneClick(BindingAccountActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.launchLoginByType(host, host.appId, 1, 1003);
	}

}
