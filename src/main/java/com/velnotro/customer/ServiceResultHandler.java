/*
 * Main-thread handler that turns the finished customer service submission into an alert on the
 * view it was built with. It reads the result that the view keeps in serviceResult.
 */
package com.velnotro.customer;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

/**
 * Message 1 comes from SubmitThread: the progress dialog goes and the CRM's answer is shown. An
 * empty Retval means the post failed. Retval "1" closes the form on OK.
 */
class ServiceResultHandler extends Handler {

	final CustomerServiceView view;

	ServiceResultHandler(CustomerServiceView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other message code skips the dialog and only reaches the base handler.
		if (msg.what == 1) {
			view.progressDialog.dismiss();
			String message = view.serviceResult.retval.equals("") ? view.getString(R.string.server_error) : view.serviceResult.message;
			// With close left null, no listener finishes the form. Only Retval "1" sets one, so
			// every other answer leaves the form open.
			DialogInterface.OnClickListener close = null;
			if (view.serviceResult.retval.equals("1")) {
				close = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						view.finish();
					}
				};
			}
			MethodDef.displayAlert(view, view.getString(R.string.customer_service_view_title), message, view.getString(R.string.determine), close);
		}
		super.handleMessage(msg);
	}
}
