package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

/**
 * Opens binding of type 2 with the shared request code 1003.
 */
class BindingAccountTypeTwoClick implements View.OnClickListener {

	final BindingAccountActivity host;

	BindingAccountTypeTwoClick(BindingAccountActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.launchLoginByType(host, host.appId, 2, 1003);
	}

}
