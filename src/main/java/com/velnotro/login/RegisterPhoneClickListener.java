package com.velnotro.login;

import android.app.AlertDialog;
import android.view.View;

import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

/**
 * Dispatches taps on the phone registration screen by each view's Integer tag: a country-group
 * picker, the SMS consent checkbox, phone verification, or going back.
 */
class RegisterPhoneClickListener implements View.OnClickListener {

	final RegisterPhoneView host;

	RegisterPhoneClickListener(RegisterPhoneView host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		
		switch((Integer) v.getTag()) {
			
		//打開國碼選擇介面
		case RegisterPhoneView.tagCombo :
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(host);
	    	aBuilder.setTitle("分類選擇");
			aBuilder.setIcon(android.R.drawable.ic_dialog_info);
			aBuilder.setNeutralButton(host.getString(R.string.cancel), null);
			// Item 0 opens the common-country list and item 1 the other-country list; the neutral
			// cancel button only dismisses.
			aBuilder.setItems(host.countryGroupLabels, new RegisterPhoneTypeDialogListener(RegisterPhoneClickListener.this));
			aBuilder.create().show();
			break;
			
		//同意收發簡訊
		case RegisterPhoneView.tagCheck:
			MethodDef.hideKeyboard(host, host.phoneEditText);
			// The flag and the checkbox image flip together, so the drawable keeps matching the
			// consent state the next step reads.
			if(host.agreed == true){
				host.agreed = false;
				host.checkButton.setBackgroundResource(R.drawable.icon_checkbox);
			}else{
				host.agreed = true;
				host.checkButton.setBackgroundResource(R.drawable.icon_checkbox_hover);
			}
			break;
			
		//進行手機號碼驗證
		case RegisterPhoneView.tagNext :
			MethodDef.hideKeyboard(host, host.phoneEditText);
			// The keyboard is hidden first, so it does not cover any dialog or screen the
			// verification step shows.
			host.onNextClicked();
			break;
			
		//關閉此頁面，並返回上一頁
		case RegisterPhoneView.tagBack :
			host.finish();
			break;
		
		}
		
	}

}
