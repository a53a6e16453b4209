// Stand-in for the GCM client library's GCMRegistrar (no served package has it). register() plays
// the push service on this device: it makes an id for the app and sender, stores it and broadcasts
// the REGISTRATION intent to the app, as the service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class GCMRegistrar {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Accepts every device; the library throws UnsupportedOperationException when the device lacks
	 * GCM support.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + ACTION_RECEIVE);
		}
	}

	public static String getRegistrationId(Context context) {
		return store(context).getString("regId", "");
	}

	/**
	 * The id derives only from the package and sender ids, so it is the same on every call.
	 */
	public static void register(Context context, String... senderIds) {
		String id;
		try {
			String source = context.getPackageName() + ":" + String.join(",", senderIds);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"));
			id = "APA91" + new BigInteger(1, digest).toString(36);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		store(context).edit().putString("regId", id).commit();
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		intent.putExtra("registration_id", id);
		context.sendBroadcast(intent);
	}
}
