/*
 * Checks the customer-service form on click: if any of the five fields is empty a short toast asks
 * the user to check the input, otherwise the view submits the form in the background.
 */
package com.velnotro.customer;

import android.view.View;
import android.widget.Toast;

import com.velnotro.sdk.R;

class ConfirmClickListener implements View.OnClickListener {
	final CustomerServiceView view;

    ConfirmClickListener(CustomerServiceView view){
    	this.view = view;
    }
    
    public void onClick(View view) {
        // isEmpty compares the exact text with "", so a field holding only spaces counts as
        // filled.
        if(this.view.isEmpty(this.view.nameInput) ||
           this.view.isEmpty(this.view.phoneInput) ||
           this.view.isEmpty(this.view.mailInput) ||
           this.view.isEmpty(this.view.roleIdInput) ||
           this.view.isEmpty(this.view.questionInput)) {
            Toast.makeText(this.view.getApplication(), R.string.check_string, Toast.LENGTH_SHORT).show();
        } else {
        	this.view.submit();
        }
    }
}
