/*
 * Static helpers that build Graph API requests against a Facebook Session and pair each one with a
 * callback class from this package. They fetch friends, invitable friends, FQL friends, business
 * ids and picture data, send and delete app requests, and show share and request dialogs. Friend
 * fetches report back through FriendsCallback. Other callbacks only log, toast or parse.
 * publishFeedPost first checks for the publish permission and returns early after asking for it,
 * so posting takes a second call once the permission is granted.
 */
package com.velnotro.api;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.velnotro.login.OpenIDLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookRequests {

    /**
     * The permission set publishFeedPost requires before it posts: only "publish_actions".
     */
    private static final List<String> requiredPermissions = Arrays.asList("publish_actions");

    /**
     * One business-id entry as filled by AppsCallback: requestId is the entry's id, and appName
     * and appId come from its nested "app" object.
     */
    public static class AppInfo {
        public String appName;
        public String appId;
        public String requestId;
    }

    /**
     * Friend record shared by the friend callbacks. FriendsListCallback and
     * InvitableFriendsCallback set id and name. FriendsQueryCallback sets uid, name and
     * pictureUrl. selected starts false.
     */
    public static class FriendInfo {
        public String id;
        public String name;
        public String uid;
        public String pictureUrl;
        public boolean selected = false;
    }



    /**
     * Graph v2.0 friends list; FriendsListCallback parses id and name and passes the list to
     * callback, or null when the request or the parsing fails.
     */
    public static void fetchFriends(Session session, FriendsCallback callback) {
        Request request = new Request(session, "/v2.0/me/friends", null, HttpMethod.GET, new FriendsListCallback(callback));
        request.executeAsync();
    }

    /**
     * Same flow as fetchFriends, but against the invitable_friends edge. InvitableFriendsCallback
     * hands the listener id-and-name records, or null on failure.
     */
    public static void fetchInvitableFriends(Session session, FriendsCallback callback) {
        Request request = new Request(session, "/v2.0/me/invitable_friends", null, HttpMethod.GET, new InvitableFriendsCallback(callback));
        request.executeAsync();
    }

    /**
     * The dialog is always built, but it is presented only when
     * OpenIDLoginActivity.uiLifecycleHelper is set. present() is called inside the tracking call,
     * so with no helper nothing is shown.
     */
    public static void showShareDialog(Activity activity,String url) {
        // Publish the post using the Share Dialog
        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                .setLink(url)
                .build();
        if( OpenIDLoginActivity.uiLifecycleHelper != null ) {
            OpenIDLoginActivity.uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());
        }
    }


    /**
     * GET on any path. LogCallback writes the path and the whole response to the debug log and
     * nothing else.
     */
    public static void requestAndLog(Session session, String path) {
        Request request = new Request(session, path, null, HttpMethod.GET, new LogCallback(path));
        request.executeAsync();
    }

    /**
     * GET with the caller's own callback, sent as a one-request batch through executeBatchAsync
     * rather than executeAsync.
     */
    public static void executeRequest(Session session, String path, Request.Callback callback) {
        Request request = new Request(session, path, null, HttpMethod.GET, callback);
        Request.executeBatchAsync(request);
    }

    /**
     * FQL query for uid, name and pic_square of at most 25 friends. The inner LIMIT caps the
     * friend uids at 25. It uses the active session rather than a parameter, and
     * FriendsQueryCallback parses the rows.
     */
    public static void fetchFqlFriends() {
        Bundle params = new Bundle();
        params.putString("q", "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me() LIMIT 25)");


        Session session = Session.getActiveSession();
        Request request = new Request(session,"/fql", params, HttpMethod.GET, new FriendsQueryCallback());
        Request.executeBatchAsync(request);
    }

    public static void fetchBusinessIds(Session session) {
        Request request = new Request(session, "/me/ids_for_business", null, HttpMethod.GET, new AppsCallback());
        request.executeAsync();
    }

    /**
     * redirect=false asks Graph to answer with picture data as JSON instead of the image itself,
     * at the requested 200 by 200 size. NoOpCallback ignores the response.
     */
    public static void fetchPictureUrl(Session session, String uid) {
        Bundle params = new Bundle();
        params.putBoolean("redirect", false);
        params.putString("height", "200");
        params.putString("type", "normal");
        params.putString("width", "200");
        Request request = new Request(session, "/" + uid + "/picture", params, HttpMethod.GET, new NoOpCallback());
        request.executeAsync();
    }

    /**
     * Receives the parsed friend list, or null when the request or its parsing failed. An empty
     * list means the request worked but returned no friends.
     */
    public static interface FriendsCallback {
        void onFriendsLoaded(ArrayList<FriendInfo> friends);
    }



    /**
     * Fills a fixed message and a fixed "to" recipient, then opens the requests dialog. The
     * listener receives the dialog's completion.
     */
    public static void sendGameRequest(Activity activity,Session session,WebDialog.OnCompleteListener listener) {
        Bundle params = new Bundle();
        params.putString("message", "Take this bomb to blast your way to victory!");
        params.putString("to", "100000000000001");

        showRequestsDialog(activity, session, params,listener);
    }

    /**
     * HTTP DELETE on the request id using the active session; DeleteRequestCallback toasts the
     * outcome.
     */
    public static void deleteRequest(Activity activity, String requestId) {
        Session session = Session.getActiveSession();
        Request request = new Request(session,requestId,null,HttpMethod.DELETE,new DeleteRequestCallback(activity));
        Request.executeBatchAsync(request);
    }
    /**
     * The parameters bundle goes to the dialog builder unchanged. The dialog is built and shown
     * right away, so this needs a live activity.
     */
    public static void showRequestsDialog(Activity activity,Session session,
                                          Bundle parameters,WebDialog.OnCompleteListener listener) {
        WebDialog.RequestsDialogBuilder requestsBuilder = new WebDialog.RequestsDialogBuilder(activity, session, parameters)
                .setOnCompleteListener(listener);


        WebDialog requestDialog = requestsBuilder.build();
        requestDialog.show();
    }

    /**
     * True when every entry of permissions appears in grantedPermissions. For example,
     * ["publish_actions"] against ["email"] gives false, and an empty permissions collection gives
     * true.
     */
    private static  boolean containsAllPermissions(Collection<String> permissions,Collection<String> grantedPermissions) {
        for (String permission : permissions) {
            if (!grantedPermissions.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    public static void publishFeedPost(Activity activity,Session session) {
        List<String> permissions = session.getPermissions();
        // getPermissions supplies the granted list that the required list is matched against.
        boolean hasPermissions = containsAllPermissions(requiredPermissions, permissions);
        if (!hasPermissions) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(activity, requiredPermissions);
            // Asks for the missing publish permission and returns without posting. The caller must
            // call publishFeedPost again after the grant.
            session.requestNewPublishPermissions(newPermissionsRequest);
            return;
        }

        Bundle postParams = new Bundle();
        postParams.putString("name", "Facebook SDK for Android");
        postParams.putString("caption", "Build great social apps and get more installs.");
        postParams.putString("description", "The Facebook SDK for Android makes it easier and faster to develop Facebook integrated Android apps.");
        postParams.putString("link", "https://developers.facebook.com/android");
        postParams.putString("picture", "https://raw.github.com/fbsamples/ios-3.x-howtos/master/Images/iossdk_logo.png");

        Request.Callback callback = new FeedPostCallback(activity);

        Request request = new Request(session, "me/feed", postParams,
                HttpMethod.POST, callback);

        // Sends a fixed link post to me/feed as a POST on an AsyncTask. FeedPostCallback receives
        // the result.
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }
}
