/*
 * Graph callback for the FQL friends query sent by FacebookRequests.fetchFqlFriends. It logs the
 * whole response and reads each row of "data" into a FriendInfo with uid, name and pictureUrl. It
 * has no listener: the list lives only inside onCompleted, and a parse error is printed and ends
 * the loop.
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

class FriendsQueryCallback implements Request.Callback {
    FriendsQueryCallback() {
    }

    @Override
    public void onCompleted(Response response) {
        // Logged before the null check, so a failed query still leaves its error text in the log.
        Log.i("TAG","Result: " + response.toString());
        GraphObject result = response.getGraphObject();
        // A failed request carries no graph object; the response above already shows its error.
        if (result == null) {
            return;
        }

        JSONObject json = result.getInnerJSONObject();

        ArrayList<FacebookRequests.FriendInfo> friendsInfos = new ArrayList<FacebookRequests.FriendInfo>();
        try {
            JSONArray array = json.getJSONArray("data");
            for(int i =0;i<array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                FacebookRequests.FriendInfo friendInfo = new FacebookRequests.FriendInfo();
                // Rows must hold pic_square, uid and name. Android's getString also accepts a
                // numeric uid and returns its text. A row missing any key throws and stops the
                // loop.
                friendInfo.pictureUrl = object.getString("pic_square");
                friendInfo.uid = object.getString("uid");
                friendInfo.name = object.getString("name");
                friendsInfos.add(friendInfo);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
