/*
 * Shows one notification each time the service is started, built from the starting intent's
 * "ticker", "title", "text" and "id" extras. Tapping the notification opens MainActivity, and the
 * notification then dismisses itself. All the work happens in onStart, and the service cannot be
 * bound.
 */
package com.velnotro.too;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmService extends Service {

	/**
	 * Set again on every start, so it holds only the NotificationManager from the latest start.
	 */
	private NotificationManager mManager = null;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null refuses every bind request, so clients can only reach this service by
		// starting it.
		return null; 
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("MobageUnitySDKActivity", "MyAlarmService onStart");
		
		try{
			String strTicker = intent.getStringExtra("ticker");
			String strTitle = intent.getStringExtra("title");
			String strText = intent.getStringExtra("text");
			// The "id" extra must be a decimal string: "7" gives notification ID 7. A missing or
			// non-numeric id throws, so the catch below runs and nothing is posted.
			int nID = Integer.parseInt(intent.getStringExtra("id"));
			
			Log.d("MobageUnitySDKActivity", strTitle);
			
			Resources res = getApplicationContext().getResources();
			// Finds the drawable named app_icon by name in this package; the lookup gives 0 if no
			// such drawable exists.
			int icon = res.getIdentifier("app_icon", "drawable", getApplicationContext().getPackageName());
			
			Log.d("MobageUnitySDKActivity", getApplicationContext().getPackageName());
			
			mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
			// PendingIntent, which is refreshed rather than duplicated.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mCompatBuilder = new NotificationCompat.Builder(this);
	
			mCompatBuilder.setSmallIcon(icon);
			mCompatBuilder.setTicker(strTicker);
			mCompatBuilder.setWhen(System.currentTimeMillis());
			mCompatBuilder.setNumber(0);
			mCompatBuilder.setContentTitle(strTitle);
			mCompatBuilder.setContentText(strText);
			mCompatBuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
			mCompatBuilder.setContentIntent(contentIntent);
			mCompatBuilder.setAutoCancel(true);
			// Posting again with the same nID replaces the earlier notification instead of adding
			// a second one.
			mManager.notify(nID, mCompatBuilder.build());
						
			Log.d("MobageUnitySDKActivity", "MyAlarmService End");
		}catch(Exception e){
			// Any failure here, such as a null intent or a bad id, is logged and swallowed, so the
			// service keeps running.
			Log.d("MobageUnitySDKActivity", "AlarmService Null");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
