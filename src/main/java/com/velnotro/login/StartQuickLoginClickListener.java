package com.velnotro.login;

import android.view.View;

import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginSession;

class StartQuickLoginClickListener implements View.OnClickListener {
	final StartActivity activity;
	
	StartQuickLoginClickListener(StartActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
        // Completes login at once with loginType 3 set. Every other field stays as newly
        // constructed, with no network request.
        ClassDef.LoginResult result = new ClassDef.LoginResult();
        result.loginType = 3;
        LoginSession.completeLogin(this.activity, StartActivity.appID, result);
	}
}
