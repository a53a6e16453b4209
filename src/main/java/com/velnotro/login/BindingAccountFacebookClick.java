/*
 * Click listener that starts OpenIDLoginActivity with loginType TYPE_FACEBOOK and the host's
 * appId. The host activity gets the answer back as an activity result.
 */
package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;

/**
 * Opens the Facebook login for binding, with the shared request code 1003.
 */
class BindingAccountFacebookClick implements View.OnClickListener {

	final BindingAccountActivity host;

	BindingAccountFacebookClick(BindingAccountActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		LoginLauncher.launchLoginByType(host, host.appId, OpenIDLoginActivity.TYPE_FACEBOOK, 1003);
	}

}
