/*
 * Graph callback for FacebookRequests.fetchInvitableFriends, with the same parsing and reporting
 * rules as the friends-list callback. Each "data" entry becomes a FriendInfo carrying id and name.
 * The complete list goes to the optional FriendsCallback. A missing graph object or any
 * JSONException passes null instead, so the listener never sees a partial list.
 */
package com.velnotro.api;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InvitableFriendsCallback implements Request.Callback {
    /**
     * Optional listener. Each call site below checks it for null first.
     */
    private final FacebookRequests.FriendsCallback callback;

    InvitableFriendsCallback(FacebookRequests.FriendsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(Response response) {


        GraphObject result = response.getGraphObject();
        // A failed request or an unreadable list reaches the listener as null.
        if (result == null) {
            if (callback != null) {
                callback.onFriendsLoaded(null);
            }
            return;
        }
        JSONObject json = result.getInnerJSONObject();

        ArrayList<FacebookRequests.FriendInfo> friendsInfos = new ArrayList<FacebookRequests.FriendInfo>();
        try {
            // Every entry needs both "id" and "name". The first one without them throws, and the
            // listener gets null rather than the entries read so far. No entries yields an empty
            // list.
            JSONArray array = json.getJSONArray("data");
            for(int i =0;i<array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                FacebookRequests.FriendInfo friendInfo = new FacebookRequests.FriendInfo();
                friendInfo.id = object.getString("id");
                friendInfo.name = object.getString("name");
                friendsInfos.add(friendInfo);
            }

            // ArrayList.toString prints each FriendInfo as its default object text, so the log
            // shows the count rather than names.
            Log.i("TAG","Result: " + friendsInfos.toString());
            if( callback != null) {
                callback.onFriendsLoaded(friendsInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFriendsLoaded(null);
            }
        }

    }
}
