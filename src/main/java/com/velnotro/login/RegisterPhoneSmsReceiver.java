package com.velnotro.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.velnotro.model.LoginLauncher;
import com.velnotro.sdk.R;

/**
 * Reads incoming SMS on the phone registration screen to pick out the verification code. Only the
 * first PDU's body is used, split on ":". When the text before the first colon matches the
 * authentication-code label, the code after it is saved in this app's LoginInfo preferences with
 * the phone number and country code, and registration continues.
 */
class RegisterPhoneSmsReceiver extends BroadcastReceiver {

	final RegisterPhoneView host;

	RegisterPhoneSmsReceiver(RegisterPhoneView host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals(RegisterPhoneView.smsReceivedAction)) {
			
			Bundle bundle = intent.getExtras();
			Object pdus[] = (Object[]) bundle.get("pdus");
			SmsMessage[] messages = new SmsMessage[1];
			messages[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
			String msgText = messages[0].getMessageBody();
			String[] splitText = msgText.split(":");
			
			// Text with no colon is ignored and leaves the dialog shown; for example
			// "Label:123456" splits into "Label" and "123456".
			if(splitText.length >= 2) {
				
				if(splitText[0].equals(host.getString(R.string.member_authentication_code))) {
					//儲存驗證碼至內部
					host.getSharedPreferences("LoginInfo_" + host.appId, Context.MODE_PRIVATE).edit().
															putString("vaildate", splitText[1]).putString("phoneNumber", RegisterPhoneView.phoneNumber)
															.putString("countryCode", RegisterPhoneView.countryCode).commit();
					host.loading = true;
			    	Toast.makeText(host, "取得認證碼:" + splitText[1], Toast.LENGTH_LONG).show();
			    	//返回登入介面
					LoginLauncher.continueRegistration(host, host.appId, host.appSecret);
				}
				
				// Hidden for any text containing a colon, whether or not the label matched.
				host.progressDialog.hide();
				
			}
			
		}
		
	}

}
