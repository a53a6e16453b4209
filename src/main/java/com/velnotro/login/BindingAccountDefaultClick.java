package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

/**
 * Opens the Wayi login for binding, with request code 1003 shared by the binding listeners.
 */
class BindingAccountDefaultClick implements View.OnClickListener {

	final BindingAccountActivity host;

	BindingAccountDefaultClick(BindingAccountActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.launchWayiLogin(host, host.appId, host.appSecret, 1003);
	}

}
