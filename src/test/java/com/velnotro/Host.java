/*
 * Shared test fixture. start creates one StubServer for the whole run, points the SDK at it
 * through system properties and gives the package a signing certificate, so it must run before any
 * SDK screen is built. waitFor, open, returnResult and click do what the system and a user would
 * do. Each of them idles the main looper so that posted work runs before the assertions.
 */
package com.velnotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velnotro.sdk.R;
import com.velnotro.stub.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for the start and the tests: the stub server and the settings that point the
 * SDK at it, the app's signing certificate, and what Android would do with results and loopers.
 */
public class Host {
	public static final String APP_ID = "YOUR_APP_ID", APP_SECRET = "YOUR_APP_SECRET";
	public static final String CRM_USER = "crm-user", CRM_PASSWORD = "crm-password";
	public static StubServer server;

	public static StubServer start() throws Exception {
		// server is static, so later calls reuse the running server and only reset the properties
		// below. A test may have changed one of them, as FacebookTest does with facebook.graph.
		if (server == null) {
			String label = RuntimeEnvironment.getApplication().getString(R.string.member_authentication_code);
			server = new StubServer(Map.of(APP_ID, APP_SECRET), CRM_USER, CRM_PASSWORD, label).start();
		}
		System.setProperty("wayi.api.path", server.base());
		System.setProperty("wayi.crm.path", server.crmUrl());
		System.setProperty("wayi.crm.user", CRM_USER);
		System.setProperty("wayi.crm.password", CRM_PASSWORD);
		System.setProperty("facebook.graph", new File("stubs/facebook-graph.json").getAbsolutePath());
		// The package info of com.velnotro.too gets a fixed one-entry signature array, so code
		// that reads the app's signatures finds one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.velnotro.too").signatures =
				new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
		return server;
	}

	/** Runs the main looper until the condition holds, letting worker threads answer. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is checked after each idle and check, so a condition that is already true
		// still returns even after 15 seconds have passed.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep lets worker threads run and post to the main looper before the
				// next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The messages sent to Unity, as gameObject.method(message). */
	public static List<String> unity() {
		List<String> messages = new ArrayList<>();
		// Only log entries tagged "Unity" count, kept in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Starts the activity that caller asked Android to start, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity caller, Class<T> type) {
		Intent intent = shadowOf(caller).peekNextStartedActivity();
		// The next started intent must target type. Any other intent fails the test and stays in
		// the queue, because it was only peeked.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("not started: " + type.getName() + ", next: " + intent);
		}
		shadowOf(caller).getNextStartedActivity();
		// setup runs create, start and resume, so the new activity comes up with the caller's
		// intent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished child's result back to the caller, as Android would. */
	public static void returnResult(Activity caller, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		}
		// The request intent only names the child's class, which the caller's shadow uses to match
		// the pending request.
		Intent request = new Intent(child, child.getClass());
		shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the button showing this text in the dialog. */
	public static void click(Dialog dialog, String text) {
		View button = find(dialog.getWindow().getDecorView(), text);
		if (button == null) {
			throw new AssertionError("no button " + text);
		}
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// Hidden views with the same text are skipped. The search is depth-first and returns the
		// first match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
