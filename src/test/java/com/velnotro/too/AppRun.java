/*
 * Runs the app once end to end and prints what happened instead of asserting anything. It launches
 * MainActivity from a launcher intent, reports whether it became UnityPlayer.currentActivity, and
 * shows the text on screen. Every service the launch queued is then run as a GCMIntentService, and
 * finally it lists each message sent to Unity.
 */
package com.velnotro.too;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velnotro.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: `mvn -q test -Dtest=AppRun`. Robolectric is the Android host: it launches the
 * launcher activity as Android would, with the stub server on this machine behind the settings,
 * and runs the services Android would run. Prints what reached the screen and Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		Host.start();
		System.out.println("stub server: " + Host.server.base());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.velnotro.too", MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("MainActivity started: UnityPlayer.currentActivity is " + (UnityPlayer.currentActivity == activity ? "MainActivity" : UnityPlayer.currentActivity));
		// The content view is cast to TextView, so a layout of any other type would throw here.
		System.out.println("screen: " + ((TextView) shadowOf(activity).getContentView()).getText());
		Intent service;
		// The loop polls until the queue is empty, so services queued while one is handled are run
		// too.
		while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			System.out.println("Android runs service " + service.getComponent().getShortClassName() + " for " + service.getAction());
			Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		}
		for (String message : Host.unity()) {
			System.out.println("Unity <- " + message);
		}
		ShadowLog.clear();
		// Stopping the server frees its port once the run ends.
		Host.server.stop();
	}
}
