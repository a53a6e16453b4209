// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): only the members this project
// calls, answered in-process from the social graph file named by the setting "facebook.graph".
// Requests are answered on a worker thread; callbacks run on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// A new plain Thread, not the SDK's AsyncTask; requests run in order on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final Request request : requests) {
					final Response response = request.execute();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							request.complete(response);
						}
					});
				}
			}
		}).start();
		return this;
	}
}
