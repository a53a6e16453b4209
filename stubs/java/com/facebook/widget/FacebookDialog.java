// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): only the members this project
// calls, answered in-process from the social graph file named by the setting "facebook.graph".
// The share dialog posts its link to the signed-in user's feed when presented.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.SocialGraph;

public class FacebookDialog {

	public static class PendingCall {
		private PendingCall() {
		}
	}

	public static class ShareDialogBuilder {
		private String link;

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(link);
		}
	}

	private final String link;

	private FacebookDialog(String link) {
		this.link = link;
	}

	/**
	 * Launches no activity, so no result ever comes back through onActivityResult, unlike the
	 * SDK's native share dialog.
	 */
	public PendingCall present() {
		Bundle post = new Bundle();
		post.putString("link", link);
		SocialGraph.get().send("feed", post);
		return new PendingCall();
	}
}
