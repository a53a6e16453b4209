/*
 * Dialog listener for the common-country list of the phone registration screen. The tapped row's
 * country fills in the host's country name and dialing code fields.
 */
package com.velnotro.login;

import android.content.DialogInterface;

import com.velnotro.model.ClassDef;

class RegisterPhoneCommonCountryListener implements DialogInterface.OnClickListener {

	final RegisterPhoneView host;

	RegisterPhoneCommonCountryListener(RegisterPhoneView host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {
    	
    	// which indexes commonCountries, so the dialog items must be listed in the same order.
    	ClassDef.CountryInfo aCountryInfo = host.commonCountries.get(which);
    	// Name and code come from one entry, so the two fields never disagree.
    	host.countryText.setText(aCountryInfo.name);
		// For example, a code of 886 shows "+886".
		host.countryCodeText.setText("+" + aCountryInfo.code);
		
	}

}
