package com.velnotro.too;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.velnotro.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The game activity's device calls: start, GCM, notifications, device info, KakaoTalk, custom URL. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Host.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Runs every queued service until none are left. GCMIntentService is run through handleIntent,
	 * and any other component is run as AlarmService through one startCommand.
	 */
	private void runStartedServices() {
		Intent service;
		while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
			} else {
				Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
			}
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void startRegistersWithGcmAndSendsTheIdToUnity() {
		// After setup() the activity must be the one UnityPlayer calls back into.
		assertSame(activity, UnityPlayer.currentActivity);
		runStartedServices();
		// The id saved by registration must start with "APA91". The same id must reach Unity as
		// DeviceInfo.AndroidRegistrationId(id).
		String id = com.google.android.gcm.GCMRegistrar.getRegistrationId(activity);
		assertTrue(id.startsWith("APA91"));
		assertTrue(Host.unity().contains("DeviceInfo.AndroidRegistrationId(" + id + ")"));
	}

	@Test
	public void notificationAlarmShowsTitleAndTextUnderRotatingIds() throws Exception {
		// Seven alarms in a row, each fired, delivered and turned into a notification. The asserts
		// expect ids 100 to 105 and then a wrap, so the seventh (i = 6) reuses 100. That leaves
		// six notifications, with 100 showing "title 6" and 105 showing "text 5".
		for (int i = 0; i < 7; i++) {
			activity.RegisterNotification("ticker", "title " + i, "text " + i, 1000);
			// The next scheduled alarm is the one just registered; send() fires its PendingIntent.
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
		}
		Notification first = shadowOf(notifications()).getNotification(100);
		assertEquals("title 6", shadowOf(first).getContentTitle().toString());
		assertEquals("text 5", shadowOf(shadowOf(notifications()).getNotification(105)).getContentText().toString());
		assertEquals(6, shadowOf(notifications()).size());
	}

	@Test
	public void alarmWithoutNumericIdShowsNothing() {
		// Without a numeric id extra the receiver must post no notification.
		new PushReceive().onReceive(activity, new Intent().putExtra("title", "t").putExtra("text", "x"));
		runStartedServices();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void pushMessageBecomesNotificationWithAppIcon() {
		// The push is limited to the app's package. Its "Title" extra must become the ticker and
		// the icon must be the app_icon drawable. A nonzero check matters because getIdentifier
		// returns 0 for a name it can't find.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.velnotro.too").putExtra("Title", "Event").putExtra("Msg", "Double gems today");
		activity.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
		Notification notification = shadowOf(notifications()).getNotification(0);
		assertEquals("Event", notification.tickerText);
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", "com.velnotro.too"), notification.icon);
		assertTrue(notification.icon != 0);
	}

	@Test
	public void deviceInfoGoesToUnity() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setLine1Number("0912345678");
		telephony.setSimOperatorName("Chunghwa Telecom");
		// A new activity is built after the telephony values are set, so the one under test is
		// created with them in place.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.GetPhoneNumber();
		activity.GetSimOperatorName();
		activity.GetModelName();
		activity.GetFirmwareVersion();
		activity.GeOSVersion();
		activity.GetRegistrationId();
		// Idling lets any Unity messages posted to the main thread go out before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.unity().contains("DeviceInfo.AndroidPhoneModelName(" + Build.MODEL + ")"));
		assertTrue(Host.unity().contains("DeviceInfo.AndroidPhoneFirmwareVersion(" + Build.VERSION.RELEASE + ")"));
		assertTrue(Host.unity().contains("DeviceInfo.AndroidPhoneOSVersion(" + System.getProperty("os.version") + ")"));
		assertTrue(Host.unity().contains("DeviceInfo.AndroidPhoneNum(0912345678)"));
		assertTrue(Host.unity().contains("DeviceInfo.AndroidPhoneSimOperationName(Chunghwa Telecom)"));
		assertTrue(Host.unity().contains("DeviceInfo.AndroidRegistrationId(" + MainActivity.RegistrationId + ")"));
	}

	@Test
	public void kakaoLinkStartsKakaoTalkOnlyWhenInstalled() {
		// With no app resolving a kakaolink intent, nothing is started.
		activity.OpenKaKaoLink("http://market.example/too", "Join me", "Too");
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo kakao = new ResolveInfo();
		kakao.activityInfo = new android.content.pm.ActivityInfo();
		kakao.activityInfo.packageName = "com.kakao.talk";
		kakao.activityInfo.name = "com.kakao.talk.activity.SplashActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://sendurl")), kakao);

		activity.OpenKaKaoLink("http://market.example/too", "Join me", "Too");
		Uri link = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("kakaolink", link.getScheme());
		assertEquals("Join me", link.getQueryParameter("msg"));
		assertEquals("http://market.example/too", link.getQueryParameter("url"));
		// The appid parameter is the app's package name.
		assertEquals("com.velnotro.too", link.getQueryParameter("appid"));
		assertEquals("Too", link.getQueryParameter("appname"));

		activity.OpenKaKaoLink_Android("http://market.example/too", "Join me", "Too");
		String metaInfo = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("metainfo");
		// metainfo is JSON. The slashes of the install URL appear there escaped as \/, and "os"
		// marks the platform.
		assertTrue(metaInfo, metaInfo.contains("\"os\":\"android\"") && metaInfo.contains("\"installurl\":\"http:\\/\\/market.example\\/too\""));
		activity.OpenKaKaoLink_iOS("http://apps.example/too", "Join me", "Too");
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("metainfo").contains("\"os\":\"ios\""));
	}

	@Test
	public void toogameUriGoesToUnityAndOtherIntentsStart() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("toogame://open?stage=3")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(Host.unity().contains("CustomURL.OnCustomURL(toogame://open?stage=3)"));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.test/")));
		assertEquals("http://example.test/", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
