/*
 * Runs the CRM submission away from the UI thread: it reads the form text and ids from the view,
 * stores the reply in serviceResult, then sends message 1 to the view's resultHandler.
 */
package com.velnotro.customer;

class SubmitThread extends Thread {
	final CustomerServiceView view;
	
	SubmitThread(CustomerServiceView view){
		this.view = view;
	}
	
	public void run() {
		// Submit the feedback form to the CRM service
		this.view.serviceResult = CrmRequest.submitToCrm(
				this.view.pid, 
				this.view.nameInput.getText().toString(), 
				this.view.phoneInput.getText().toString(), 
				this.view.mailInput.getText().toString(), 
				this.view.gameNo, 
				this.view.roleIdInput.getText().toString(),
				this.view.questionInput.getText().toString());
		
		// Sent only after serviceResult has been assigned, so the handler reads the finished
		// result.
		this.view.resultHandler.sendEmptyMessage(1);
	}
}
