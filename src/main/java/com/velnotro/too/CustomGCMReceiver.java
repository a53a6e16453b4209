/*
 * Sends incoming GCM broadcasts to GCMIntentService by returning that service's fully qualified
 * class name.
 */
package com.velnotro.too;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class CustomGCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.velnotro.too.GCMIntentService";
	}
}
