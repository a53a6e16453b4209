/*
 * Request callback for a Graph post: when the request completes it builds one line of text from
 * the response and shows it as a long toast.
 */
package com.velnotro.api;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

/**
 * Toasts the new post's id, or the error when the post failed.
 */
class FeedPostCallback implements Request.Callback {
	private final Activity activity;

	FeedPostCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompleted(Response response) {
		GraphObject result = response.getGraphObject();
		// A response with a graph object counts as success. The id is read from its JSON, and
		// optString gives "" when the id key is absent.
		String text = result == null ? response.getError().getMessage() : "Posted story, id: " + result.getInnerJSONObject().optString("id");
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
}
