/*
 * Handles GCM callbacks. A message shows a notification built from its "Title" and "Msg" extras
 * that opens MainActivity. A registration forwards the registration ID into the Unity scene, while
 * errors and unregistrations are only logged.
 */
package com.velnotro.too;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService {
	//Google Cloud Messaging Test
	private final String LOG_TAG = "UNITY_GCM_TEST";

	//GCM Sender ID (google api console > project number)
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		// The constant is passed to GCMBaseIntentService as the sender ID.
		super(GCM_SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(LOG_TAG, "onError : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String strTitle = intent.getStringExtra("Title");
		String strMsg = intent.getStringExtra("Msg");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
		// stacking a new copy on the back stack.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		Notification notification = new Notification();
		// A full "package:type/name" string needs no separate type or package arguments; the
		// lookup gives 0 if the drawable is missing.
		notification.icon = getResources().getIdentifier("com.velnotro.too:drawable/app_icon", null, null);

		// DEFAULT_ALL turns on the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = strTitle;

		notification.setLatestEventInfo(context, strTitle, strMsg, pendingIntent);
		// The fixed ID 0 makes each new message replace the one before, so only the latest message
		// is shown.
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(LOG_TAG, "onRegistered : " + registrationId);
		// UnitySendMessage calls the AndroidRegistrationId method on the "DeviceInfo" object in
		// the Unity scene, passing the registration ID as its string argument.
		UnityPlayer.UnitySendMessage("DeviceInfo", "AndroidRegistrationId", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(LOG_TAG, "onUnregistered : " + registrationId);
	}
}
