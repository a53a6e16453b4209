/*
 * Robolectric tests of the SDK's Facebook features, run against the graph file that Host names in
 * the facebook.graph property. Each test starts the stub server, clears the active Session and
 * builds a fresh MainActivity. It then drives dialogs, login screens and FacebookRequests calls,
 * and checks the posts and requests that SocialGraph records, the messages logged for Unity, and
 * the toasts. Answers that arrive asynchronously are awaited by idling the main looper.
 */
package com.velnotro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SocialGraph;
import com.facebook.widget.WebDialog;
import com.velnotro.Host;
import com.velnotro.login.FacebookLoginFragment;
import com.velnotro.login.OpenIDLoginActivity;
import com.velnotro.login.StartActivity;
import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginSession;
import com.velnotro.sdk.R;
import com.velnotro.too.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Facebook calls through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * Id of the signed-in user as the login flow reports it. This user's posts get ids that start
	 * with it.
	 */
	private static final String ME = "100000000000001";
	private MainActivity game;

	@Before
	public void start() throws Exception {
		Host.start();
		// Clearing the active Session keeps a session opened by an earlier test out of this one.
		Session.setActiveSession(null);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String lastUnity(String prefix) {
		Host.waitFor(() -> Host.unity().stream().anyMatch(m -> m.startsWith(prefix)));
		// The last message with the prefix wins, so when a test repeats a callback the newest one
		// is returned.
		String message = Host.unity().stream().filter(m -> m.startsWith(prefix)).reduce((a, b) -> b).get();
		// Strips the prefix and the final ")", so "WayiCallback.callbackFacebookName(Mei Lin)"
		// gives "Mei Lin".
		return message.substring(prefix.length(), message.length() - 1);
	}

	/** Waits for the answer to the one request just sent and runs its callback on the main thread. */
	private static void answered() throws InterruptedException {
		// isIdle stays true until a worker posts to the main looper, so the loop ends at the first
		// post or after 15 seconds, whichever comes first.
		for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogText(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		// The content view is taken to hold one layout whose children are all TextViews, each
		// showing a line such as "caption: ...". A child of another type would fail the cast.
		android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			text.append(((TextView) layout.getChildAt(i)).getText()).append('\n');
		}
		return text.toString();
	}

	@Test
	public void bragPostsTheCaptionToTheFriend() {
		// Counting the posts first lets the test find the new one by index, whatever earlier tests
		// added.
		int posts = SocialGraph.get().posts().size();
		game.requestBrag("100000000000002", "I scored 900");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialogText(dialog), dialogText(dialog).contains("caption: I scored 900\n"));
		Host.click(dialog, "Send");
		assertEquals(posts + 1, SocialGraph.get().posts().size());
		JSONObject post = SocialGraph.get().posts().get(posts);
		assertEquals("I scored 900", post.optString("caption"));
		// Post ids start with the target user's id and an underscore, here the friend's id.
		assertTrue(post.optString("id").startsWith("100000000000002_"));
	}

	@Test
	public void inviteSendsTheRecipientsToUnityOrTheCancel() throws Exception {
		// Recipients come from the FacebookId fields of the JSON passed in and appear
		// comma-separated as suggestions.
		game.inviteFriends("Come play", "[{\"FacebookId\":\"100000000000003\"},{\"FacebookId\":\"100000000000004\"}]");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("suggestions: 100000000000003,100000000000004\n"));
		Host.click(ShadowDialog.getLatestDialog(), "Send");
		JSONObject result = new JSONObject(lastUnity("WayiCallback.callbackFacebookInvite("));
		assertEquals("ok", result.getString("Result"));
		assertEquals("[{\"FacebookId\":\"100000000000003\"},{\"FacebookId\":\"100000000000004\"}]", result.getJSONArray("InviteFriends").toString());

		// Text that is not JSON for the friend list does not stop the dialog, which still opens
		// with the message.
		game.inviteFriends("Again", "not json");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("message: Again\n"));
		Host.click(ShadowDialog.getLatestDialog(), "Cancel");
		assertEquals("{\"Result\":\"cancel\"}", lastUnity("WayiCallback.callbackFacebookInvite("));
	}

	@Test
	public void friendsListGoesToUnity() throws Exception {
		game.requestFriends();
		// The friends list arrives as one Unity message whose rows carry uid, name, is_app_user
		// and pic_square.
		JSONArray rows = new JSONArray(lastUnity("WayiCallback.callbackFacebookList("));
		assertEquals(3, rows.length());
		assertEquals("100000000000002", rows.getJSONObject(0).getString("uid"));
		assertEquals("Chen Wei", rows.getJSONObject(0).getString("name"));
		assertFalse(rows.getJSONObject(1).getBoolean("is_app_user"));
		assertTrue(rows.getJSONObject(2).has("pic_square"));

		// a failed query sends Unity nothing, and the game goes on
		int sent = Host.unity().size();
		// A path that does not exist makes the query fail. The property stays changed until
		// Host.start resets it for the next test.
		System.setProperty("facebook.graph", "missing-graph.json");
		game.requestFriends();
		// answered waits for the failed response to be posted and handled, so the count is
		// compared only after that.
		answered();
		assertEquals(sent, Host.unity().size());
	}

	@Test
	public void facebookLoginFromTheStartScreen() throws Exception {
		game.login("");
		StartActivity start = Host.open(game, StartActivity.class);
		// StartActivity must still be open so its Facebook button can be pressed. The second login
		// below shows the opposite case.
		Host.waitFor(() -> !start.isFinishing() && !start.isDestroyed());
		start.findViewById(R.id.btnFacebookLogin).performClick();
		OpenIDLoginActivity openId = Host.open(start, OpenIDLoginActivity.class);
		// The open-ID screen reports the Facebook id and name to Unity before it finishes.
		assertEquals(ME, lastUnity("WayiCallback.callbackFacebookInfo("));
		assertEquals("Mei Lin", lastUnity("WayiCallback.callbackFacebookName("));
		Host.waitFor(openId::isFinishing);
		assertEquals(ClassDef.LoginResult.FB_LOGIN, shadowOf(openId).getResultIntent().getIntExtra("loginType", -1));
		// Results are passed back by hand, child before parent: StartActivity gets the open-ID
		// result first and then answers the game.
		Host.returnResult(start, openId);
		Host.returnResult(game, start);
		JSONObject login = new JSONObject(lastUnity("WayiCallback.loginCallback("));
		assertEquals("FB_LOGIN", login.getString("loginType"));
		assertEquals(ME, login.getString("facebookID"));

		// the saved Facebook login completes at once and passes through the session screen (type 0)
		game.login("");
		StartActivity again = Host.open(game, StartActivity.class);
		Host.waitFor(again::isFinishing);
		assertEquals(ClassDef.LoginResult.FB_LOGIN, shadowOf(again).getResultIntent().getIntExtra("loginType", -1));
		// The finished StartActivity has also started OpenIDLoginActivity with TYPE_CLOSE, and
		// building that activity shows it closes itself at once.
		Intent reopen = shadowOf(again).getNextStartedActivity();
		assertEquals(OpenIDLoginActivity.TYPE_CLOSE, reopen.getIntExtra("loginType", -1));
		assertTrue(Robolectric.buildActivity(OpenIDLoginActivity.class, reopen).setup().get().isFinishing());
		assertEquals(ClassDef.LoginResult.FB_LOGIN, LoginSession.loadLoginResult(game, Host.APP_ID).loginType);
	}

	@Test
	public void fragmentLoginDeliversTheResultToItsHost() {
		// A bare FragmentActivity hosts the fragment, so the login result lands on that activity's
		// own result intent.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FacebookLoginFragment fragment = new FacebookLoginFragment();
		Bundle arguments = new Bundle();
		arguments.putString("appID", Host.APP_ID);
		fragment.setArguments(arguments);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// executePendingTransactions runs the commit now, so the fragment's view exists for the
		// click below.
		host.getSupportFragmentManager().executePendingTransactions();
		// no cached token: nothing covers the login button
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		fragment.getView().findViewById(R.id.btnFacebookLogin).performClick();
		Host.waitFor(host::isFinishing);
		assertEquals(ClassDef.LoginResult.FB_LOGIN, shadowOf(host).getResultIntent().getIntExtra("loginType", -1));
		// pid joins the provider name and the user id with an underscore, giving
		// "facebook_100000000000001".
		assertEquals("facebook_" + ME, shadowOf(host).getResultIntent().getStringExtra("pid"));
	}

	private static Session openSession(MainActivity game) {
		// Opens the active session with allowLoginUI true and no callback. The tests read its
		// permissions and pass it to FacebookRequests.
		return Session.openActiveSession(game, true, null);
	}

	@Test
	public void friendsRequests() {
		Session session = openSession(game);
		List<String> friends = new ArrayList<>();
		// Both fetches add to one list and may answer in either order, so contains is used instead
		// of index checks.
		FacebookRequests.fetchFriends(session, list -> list.forEach(f -> friends.add(f.id + " " + f.name)));
		FacebookRequests.fetchInvitableFriends(session, list -> list.forEach(f -> friends.add(f.id + " " + f.name)));
		Host.waitFor(() -> friends.size() == 3);
		assertTrue(friends.toString(), friends.contains("100000000000002 Chen Wei") && friends.contains("100000000000003 Lee Ann") && friends.contains("100000000000004 Wang Hao"));

		FacebookRequests.fetchBusinessIds(session);
		FacebookRequests.requestAndLog(session, "me");
		FacebookRequests.fetchFqlFriends();
		// The three calls answer on worker threads in any order, so the test waits for two
		// FacebookAPI lines and a TAG line mentioning pic_square.
		Host.waitFor(() -> ShadowLog.getLogsForTag("FacebookAPI").size() == 2 && ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.contains("pic_square")));
		assertTrue(ShadowLog.getLogsForTag("FacebookAPI").stream().anyMatch(l -> l.msg.startsWith("Result: [{\"id\":\"730000000000001\"")));
		assertTrue(ShadowLog.getLogsForTag("FacebookAPI").stream().anyMatch(l -> l.msg.startsWith("me : {Response: graphObject: {") && l.msg.contains("Mei Lin")));

		// A one-element array lets the lambda store the response, since a captured local must be
		// effectively final.
		Response[] me = { null };
		FacebookRequests.fetchPictureUrl(session, ME);
		FacebookRequests.executeRequest(session, "me", response -> me[0] = response);
		Host.waitFor(() -> me[0] != null);
		assertEquals(ME, me[0].getGraphObject().getInnerJSONObject().optString("id"));
	}

	@Test
	public void failedRequestsGiveTheListenerNullAndCrashNothing() throws Exception {
		File graph = File.createTempFile("graph", ".json");
		// A minimal graph in which user 1 is the signed-in user and friend 2 has no name.
		Files.writeString(graph.toPath(), "{\"me\":\"1\",\"users\":{\"1\":{\"name\":\"A\",\"friends\":[\"2\"]},\"2\":{\"is_app_user\":true}}}");
		System.setProperty("facebook.graph", graph.getAbsolutePath());
		Session session = openSession(game);
		List<Object> lists = new ArrayList<>();
		// a friend entry without a name
		FacebookRequests.fetchFriends(session, lists::add);
		Host.waitFor(() -> lists.size() == 1);
		graph.delete();

		// the session has expired
		session.closeAndClearTokenInformation();
		FacebookRequests.fetchFriends(session, lists::add);
		FacebookRequests.fetchInvitableFriends(session, lists::add);
		Host.waitFor(() -> lists.size() == 3);
		// Every listener call receives null, whether the cause was the nameless friend or the
		// closed session.
		assertEquals(Arrays.asList(null, null, null), lists);
		FacebookRequests.fetchBusinessIds(session);
		// These calls take no listener, so the test only waits for each response to be handled. An
		// exception thrown there would fail the test.
		answered();
		FacebookRequests.fetchFqlFriends();
		answered();
	}

	@Test
	public void gameRequestThenDelete() throws Exception {
		Session session = openSession(game);
		Bundle[] values = { null };
		FacebookRequests.sendGameRequest(game, session, (v, error) -> values[0] = v);
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("message: Take this bomb to blast your way to victory!\n"));
		Host.click(ShadowDialog.getLatestDialog(), "Send");
		// The Bundle's "request" value is the id the graph stored, which deleteRequest then
		// removes.
		String requestId = values[0].getString("request");
		assertEquals("100000000000001", values[0].getString("to[0]"));
		assertTrue(SocialGraph.get().requests().contains(requestId));
		FacebookRequests.deleteRequest(game, requestId);
		// The deletion answers on a worker thread, so the test waits for the toast instead of
		// checking at once.
		Host.waitFor(() -> "Request deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SocialGraph.get().requests().contains(requestId));
	}

	@Test
	public void feedPostAsksPermissionFirstThenPosts() {
		Session session = openSession(game);
		int posts = SocialGraph.get().posts().size();
		// The first call only asks for publish_actions, which adds it to the session, and posts
		// nothing.
		FacebookRequests.publishFeedPost(game, session);
		assertTrue(session.getPermissions().contains("publish_actions"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(posts, SocialGraph.get().posts().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Now that the permission is granted the call posts, and FeedPostCallback toasts the new
		// id. With four earlier posts that id is ME + "_" + 5.
		FacebookRequests.publishFeedPost(game, session);
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Posted story, id: " + ME + "_" + (posts + 1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareDialogPostsTheLink() {
		Intent intent = new Intent().setClassName("com.velnotro.too", OpenIDLoginActivity.class.getName()).putExtra("appID", Host.APP_ID).putExtra("loginType", OpenIDLoginActivity.TYPE_FACEBOOK);
		OpenIDLoginActivity openId = Robolectric.buildActivity(OpenIDLoginActivity.class, intent).setup().get();
		int posts = SocialGraph.get().posts().size();
		FacebookRequests.showShareDialog(openId, "http://game.example/too");
		// The share dialog records its post synchronously, so the link is checked without idling
		// the looper.
		assertEquals("http://game.example/too", SocialGraph.get().posts().get(posts).optString("link"));
	}
}
