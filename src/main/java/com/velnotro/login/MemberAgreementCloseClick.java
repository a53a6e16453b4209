/*
 * Click listener that closes the member agreement screen by finishing its activity.
 */
package com.velnotro.login;

import android.view.View;

class MemberAgreementCloseClick implements View.OnClickListener {

	final MemberAgreementActivity host;

	MemberAgreementCloseClick(MemberAgreementActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.finish();
	}

}
