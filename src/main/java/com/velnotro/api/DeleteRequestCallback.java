/*
 * Request callback for FacebookRequests.deleteRequest. It shows a short toast on the stored
 * activity's application context, with either a success text or the error message from the
 * response.
 */
package com.velnotro.api;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;

class DeleteRequestCallback implements Request.Callback {
    /**
     * Kept only to reach its application context when the toast is built.
     */
    private final Activity activity;

    DeleteRequestCallback(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onCompleted(Response response) {
        // A failed delete shows the error instead.
        String text = response.getError() == null ? "Request deleted" : response.getError().getMessage();
        Toast.makeText(this.activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();

    }
}
