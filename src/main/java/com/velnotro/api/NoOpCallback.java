package com.velnotro.api;

import com.facebook.Request;
import com.facebook.Response;

/**
 * Request callback that ignores the response. FacebookRequests.fetchPictureUrl uses it.
 */
class NoOpCallback implements Request.Callback {
    @Override
    public void onCompleted(Response response) {
    }
}
