/*
 * Dialog listener for the second country list, reading host.otherCountries. The picked entry fills
 * the country name and code fields, as the common-country listener does.
 */
package com.velnotro.login;

import android.content.DialogInterface;

import com.velnotro.model.ClassDef;

class RegisterPhoneOtherCountryListener implements DialogInterface.OnClickListener {

	final RegisterPhoneView host;

	RegisterPhoneOtherCountryListener(RegisterPhoneView host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {

		// which indexes otherCountries, so the dialog items must be listed in the same order.
		ClassDef.CountryInfo aCountryInfo = host.otherCountries.get(which);
    	host.countryText.setText(aCountryInfo.name);
		// The code gets a leading "+", so a code of 852 shows as "+852".
		host.countryCodeText.setText("+" + aCountryInfo.code);
		
	}

}
