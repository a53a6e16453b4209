/*
 * Shows the customer-service contact screen, passing the mail and phone texts from the layout
 * through toDBC and then stringFilter before putting them back into the same views.
 */
package com.velnotro.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

public class ContactCustomerService extends Activity{
	
	private TextView mailText,phoneText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
		setContentView(R.layout.contact_customer_service);
		
		mailText = (TextView) findViewById(R.id.tvMail);
		phoneText = (TextView) findViewById(R.id.tvPhone);
		
		// The conversion works on the layout's own text, so it has to run after setContentView and
		// the lookups.
		mailText.setText(MethodDef.stringFilter(MethodDef.toDBC(
				mailText.getText().toString()
			)));
		phoneText.setText(MethodDef.stringFilter(MethodDef.toDBC(
				phoneText.getText().toString()
			)));
		
	}
}
