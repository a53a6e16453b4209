/*
 * Broadcast receiver that forwards each received intent's extras to AlarmService by starting it
 * with an explicit intent.
 */
package com.velnotro.too;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm set by MainActivity.RegisterNotification and hands its extras to
 * AlarmService, which shows the notification.
 */
public class PushReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AlarmService.class);
		// An intent without extras still starts the service, just with nothing copied.
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		context.startService(service);
	}
}
