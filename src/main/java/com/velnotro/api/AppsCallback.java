/*
 * Handles the response of the business-ids Graph request that FacebookRequests.fetchBusinessIds
 * sends. It reads the "data" array into AppInfo records and logs the raw array. Each record takes
 * its requestId from the entry's own "id", and its appName and appId from the entry's nested "app"
 * object.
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

class AppsCallback implements Request.Callback {
    @Override
    public void onCompleted(Response response) {
        GraphObject result = response.getGraphObject();
        // A failed request carries no graph object and gives no list.
        if (result == null) {
            return;
        }

        JSONObject json = result.getInnerJSONObject();

        ArrayList<FacebookRequests.AppInfo> appInfos = new ArrayList<FacebookRequests.AppInfo>();
        try {
            // Parsing needs a "data" array, and each entry needs an "id" and an "app" object
            // holding "name" and "id". The first entry that lacks any of these throws
            // JSONException, which ends the loop and skips the log line.
            JSONArray array = json.getJSONArray("data");
            for(int i =0;i< array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                FacebookRequests.AppInfo appInfo = new FacebookRequests.AppInfo();
                appInfo.requestId = object.getString("id");
                JSONObject app = object.getJSONObject("app");
                appInfo.appName = app.getString("name");
                appInfo.appId = app.getString("id");
                appInfos.add(appInfo);
            }
            Log.i("FacebookAPI","Result: " + array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
