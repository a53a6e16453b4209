// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): only the members this project
// calls, answered in-process from the social graph file named by the setting "facebook.graph".
// Opening signs in at once as the graph's "me"; the token is kept in SharedPreferences, so a later
// new Session(context) starts as CREATED_TOKEN_LOADED until closeAndClearTokenInformation.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		List<String> permissions = new ArrayList<String>();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static final String TOKEN_KEY = "com.facebook.stub.token";
	private static Session activeSession;

	private final Context context;
	private SessionState state;
	private String token;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
		this.context = context.getApplicationContext();
		SharedPreferences store = store();
		token = store.getString("token", null);
		if (token != null) {
			permissions.addAll(Arrays.asList(TextUtils.split(store.getString("permissions", ""), ",")));
		}
		state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	private SharedPreferences store() {
		return context.getSharedPreferences("com.facebook.stub", Context.MODE_PRIVATE);
	}

	private void save() {
		store().edit().putString("token", token).putString("permissions", TextUtils.join(",", permissions)).commit();
	}

	/** Null until a session is set active. */
	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored and the session is always set active and opened, where the SDK
	 * returns null without doing so when allowLoginUI is false and no token is cached.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(TOKEN_KEY) == null) {
			return null;
		}
		Session session = new Session(context);
		session.token = bundle.getString(TOKEN_KEY);
		session.state = SessionState.CREATED_TOKEN_LOADED;
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.token != null) {
			bundle.putString(TOKEN_KEY, session.token);
		}
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		grant(request.permissions);
		if (token == null) {
			token = "stub-token-" + SocialGraph.get().meId() + "-" + System.nanoTime();
		}
		save();
		setState(SessionState.OPENED);
	}

	/**
	 * Grants at once with no dialog and no check that the session is open; the SDK throws
	 * UnsupportedOperationException for a session that isn't open.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request.permissions);
		save();
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	private void grant(List<String> asked) {
		for (String permission : asked) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	public void closeAndClearTokenInformation() {
		token = null;
		permissions.clear();
		store().edit().clear().commit();
		setState(SessionState.CLOSED);
	}

	/**
	 * Callbacks run synchronously inside the call that changed state, where the SDK posts them to
	 * a handler.
	 */
	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	/**
	 * Always false, since no login activity is started.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}
}
