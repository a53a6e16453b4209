package com.velnotro.login;

import android.view.View;

import com.velnotro.model.LoginLauncher;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

class WayiLoginClickListener implements View.OnClickListener {
	final WayiLoginActivity activity;
	
	WayiLoginClickListener(WayiLoginActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Each button's tag is an Integer action code: loginTag, problemTag or registerTag.
		int tag = (Integer) v.getTag();
		
		// While a login is running, every button tap is ignored.
		if(!activity.loggingIn){
			MethodDef.hideKeyboard(this.activity, activity.accountInput);
			MethodDef.hideKeyboard(this.activity, activity.passwordInput);
			switch(tag){
				case WayiLoginActivity.loginTag:
					if(MethodDef.checkNetwork(activity)){
						activity.loadView.setVisibility(View.VISIBLE);
						// A blank account or password clears that field, shows an alert and hides
						// loadView before any request starts.
						if(WayiLoginActivity.isBlank(activity.accountInput.getText().toString())){
							activity.accountInput.setText("");
							MethodDef.displayAlert(activity, "登入失敗", "請輸入帳號", activity.getString(R.string.back), null);
							activity.loadView.setVisibility(View.GONE);
							break;
						}
						if(WayiLoginActivity.isBlank(activity.passwordInput.getText().toString())){
							activity.passwordInput.setText("");
							MethodDef.displayAlert(activity, "登入失敗", "請輸入密碼", activity.getString(R.string.back), null);
							activity.loadView.setVisibility(View.GONE);
							break;
						}
						// loggingIn is set before the thread starts so a second tap cannot start
						// another login. loginStepCode is also the message code sent back when
						// the thread finishes.
						activity.loggingIn = true;
						activity.new LoginWorkerThread(WayiLoginActivity.loginStepCode).start();
					}
					break;
				case WayiLoginActivity.problemTag:
					LoginLauncher.openContactCustomerService(activity);
					break;
				case WayiLoginActivity.registerTag:
					LoginLauncher.launchRegister(activity, activity.appId, activity.appSecret);
					break;
				default:
					break;
			}
		}
	}
}
