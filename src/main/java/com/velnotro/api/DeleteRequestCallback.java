package com.velnotro.api;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;

class DeleteRequestCallback implements Request.Callback {
    private final Activity activity;

    DeleteRequestCallback(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onCompleted(Response response) {
        // Shown whenever the call completes, whether or not the response carries an error.
        Toast.makeText(this.activity.getApplicationContext(), "Request deleted", Toast.LENGTH_SHORT).show();

    }
}
