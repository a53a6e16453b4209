/*
 * Customer-service form activity: onCreate checks the launch extras and the login stored for the
 * app, then initViews builds the progress dialog, binds the five inputs and sizes them to the
 * screen. ConfirmClickListener validates the fields and calls submit, which shows the dialog and
 * starts SubmitThread; the thread stores the CRM reply in serviceResult and signals resultHandler,
 * a ServiceResultHandler built on this activity. The fields are package-private so those helper
 * classes can read and write them directly.
 */
package com.velnotro.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.model.ClassDef;
import com.velnotro.model.LoginSession;
import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

public class CustomerServiceView extends Activity {
	
	EditText	nameInput,phoneInput,mailInput,roleIdInput,questionInput;
	private Button 		confirmButton;
	/**
	 * pid comes from the saved login result and gameNo from the intent; SubmitThread sends both
	 * along with the form text.
	 */
	String 		pid, gameNo;
	private String appId;
	private MethodDef.DisplayScale displayScale;
	ProgressDialog progressDialog;
	private RelativeLayout bottomLayout;
	private TextView noticeText;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper, where
	 * SubmitThread's completion message is handled.
	 */
	Handler resultHandler = new ServiceResultHandler(this);
	
	/**
	 * Written by SubmitThread on its own thread and read after the message it sends through
	 * resultHandler.
	 */
	ClassDef.WebServiceResult serviceResult;
	
	private View.OnClickListener clickListener = new ConfirmClickListener(this); 
	
	private void initViews(){
		progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
        progressDialog.setMessage(getString(R.string.sending));
    	
		setContentView(R.layout.customer_service_view);
		
		displayScale = MethodDef.getDisplayScale(this);
		
		nameInput = (EditText) findViewById(R.id.etName);
		phoneInput = (EditText) findViewById(R.id.etPhone);
		mailInput = (EditText) findViewById(R.id.etMail);
		roleIdInput = (EditText) findViewById(R.id.etRoleID);
		questionInput = (EditText) findViewById(R.id.etQuestion);
		// Tapping the question field runs the same validate-and-submit listener as the confirm
		// button.
		questionInput.setOnClickListener(clickListener);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(clickListener);
		
		noticeText = (TextView) findViewById(R.id.tvNotice);
        // The layout's notice text is passed through toDBC and then stringFilter, and the result
        // replaces the original text.
        noticeText.setText(MethodDef.stringFilter(MethodDef.toDBC(
					noticeText.getText().toString()
				)));
		
		//設定按鈕位置
		bottomLayout = (RelativeLayout) findViewById(R.id.rltBottom);
		
		Display 
			display = getWindow().getWindowManager().getDefaultDisplay();
		int
			h = display.getHeight(),
			w = display.getWidth();
		
		MethodDef.setDisplayScale(333, 65, nameInput, displayScale);
		MethodDef.setDisplayScale(333, 65, phoneInput, displayScale);
		MethodDef.setDisplayScale(333, 65, mailInput, displayScale);
		MethodDef.setDisplayScale(333, 65, roleIdInput, displayScale);
		
		// A display wider than tall gets the taller question box, 261 rather than 156; a 1280 by
		// 720 display, for example, takes the 261 branch.
		if(w > h){
			MethodDef.setDisplayScale(333, 261, questionInput, displayScale);
		}
		else{
			MethodDef.setDisplayScale(333, 156, questionInput, displayScale);
		}
		MethodDef.setDisplayScale(333, 65, confirmButton, displayScale);
		MethodDef.setDisplayScale(50, 300, bottomLayout, displayScale);
	}
	
    final boolean isEmpty(EditText editText) {
        return editText.getText().toString().equals("");
    }
    
    final void submit() {
    	Thread thread = new SubmitThread(this);
        // The dialog is shown before the thread starts, so it is already visible even if the reply
        // comes back at once.
        progressDialog.show();
        thread.start();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		appId = extras.getString("appID");
		gameNo = extras.getString("gameNo");
		
        // The login saved for this app supplies the pid that is sent to the CRM service.
        ClassDef.LoginResult result = LoginSession.loadLoginResult(this, appId);
        pid = result.pid;

		// Login type NOT_LOGIN, or a missing gameNo, pid or appID, ends the activity. The return keeps
		// initViews from running on a finishing activity.
		if(result.loginType == ClassDef.LoginResult.NOT_LOGIN ||
				MethodDef.isNullOrEmpty(gameNo) ||
				MethodDef.isNullOrEmpty(pid) ||
				MethodDef.isNullOrEmpty(appId)){
			Toast.makeText(this, getString(R.string.parameter_incorrect), Toast.LENGTH_LONG).show();
	    	finish();
			return;
		}
		
		initViews();
        
		// Resize mode shrinks the layout while the soft keyboard is open, so the lower fields and
		// the button stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
