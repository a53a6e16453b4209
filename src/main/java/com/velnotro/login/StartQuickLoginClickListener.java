/*
 * Click listener on the start screen that finishes StartActivity at once through
 * LoginSession.completeLogin. That call returns RESULT_OK with pid, uid, accessToken and loginType
 * extras to the caller.
 */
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
        // Completes login at once with loginType QUICK_LOGIN set. Every other field stays as newly
        // constructed, with no network request.
        ClassDef.LoginResult result = new ClassDef.LoginResult();
        result.loginType = ClassDef.LoginResult.QUICK_LOGIN;
        LoginSession.completeLogin(this.activity, StartActivity.appID, result);
	}
}
