// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): only the members this project
// calls, answered in-process from the social graph file named by the setting "facebook.graph".
// A plain dialog listing the action and its parameters, with Send (does the action in the graph and
// completes with its values) and Cancel (completes with FacebookOperationCanceledException).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SocialGraph;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * session is ignored, so nothing checks that it is open; the SDK's builders throw
		 * FacebookException for a session that isn't open.
		 */
		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, parameters, listener);
		}
	}

	public static class RequestsDialogBuilder extends Builder {

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "apprequests", parameters);
		}

		@Override
		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			super.setOnCompleteListener(listener);
			return this;
		}
	}

	private boolean completed;

	private WebDialog(Context context, final String action, final Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setTitle(action);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : parameters.keySet()) {
			TextView line = new TextView(context);
			line.setText(key + ": " + parameters.get(key));
			layout.addView(line);
		}
		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = null;
				FacebookException error = null;
				try {
					values = SocialGraph.get().send(action, parameters);
				} catch (FacebookException e) {
					error = e;
				}
				complete(listener, values, error);
			}
		});
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(listener, null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
		layout.addView(send);
		layout.addView(cancel);
		setContentView(layout);
	}

	private void complete(OnCompleteListener listener, Bundle values, FacebookException error) {
		if (completed) {
			return;
		}
		completed = true;
		dismiss();
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}
}
