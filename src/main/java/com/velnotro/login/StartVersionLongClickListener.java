/*
 * Long-press handler that writes a fixed version string to the debug log; returning false leaves
 * the event unconsumed.
 */
package com.velnotro.login;

import android.util.Log;
import android.view.View;

class StartVersionLongClickListener implements View.OnLongClickListener {
	final StartActivity activity;

	StartVersionLongClickListener(StartActivity activity) {
		this.activity = activity;
	}
	
	public boolean onLongClick(View v) {
		Log.d("WayiSDKVersion", "登入器版本:2.3.140528");
		return false;
	}
}
