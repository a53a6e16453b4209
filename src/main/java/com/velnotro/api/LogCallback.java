package com.velnotro.api;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Request callback that writes the stored request path and the full response text to the debug log
 * under the "FacebookAPI" tag. FacebookRequests.requestAndLog uses it.
 */
class LogCallback implements Request.Callback {
    private final String requestPath;

    LogCallback(String requestPath) {
        this.requestPath = requestPath;
    }

    @Override
    public void onCompleted(Response response) {
        Log.d("FacebookAPI",requestPath + " : " + response.toString());
    }
}
