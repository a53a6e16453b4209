/*
 * Runs a Facebook-based login inside a fragment. On activity creation it builds a progress dialog,
 * attaches a UiLifecycleHelper, and reuses, restores or creates the active Facebook session,
 * opening it without user input when a cached token is loaded. State changes reach
 * onSessionStateChange through one shared callback, and an opened session starts a Graph "me"
 * request. fetchMemberInfo queries the server on a background thread that replaces loginResult and
 * posts message 0 to the handler.
 */
package com.velnotro.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.velnotro.model.ClassDef;
import com.velnotro.sdk.R;

public class FacebookLoginFragment extends Fragment {
	
	/**
	 * Static, so each fragment's onActivityCreated replaces the helper for all instances;
	 * onActivityResult depends on it having been set there first.
	 */
	public static UiLifecycleHelper uiLifecycleHelper;
	
	/* 必要參數 */
	String appId;
	
	/* View */
	ProgressDialog progressDialog;

	/* 流程控制資料變數 */
	ClassDef.LoginResult loginResult = new ClassDef.LoginResult();
	
	/**
	 * One callback instance serves the helper, session restore, openForRead and the button, so
	 * every state change ends in onSessionStateChange.
	 */
	Session.StatusCallback statusCallback = new FacebookSessionCallback(FacebookLoginFragment.this);

	/**
	 * Built with the fragment on the main thread, so the worker thread's message is handled there
	 * and may touch views.
	 */
	Handler handler = new FacebookLoginHandler(FacebookLoginFragment.this);
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialog_icon_drawable_animation));
		progressDialog.setMessage(getString(R.string.please_wait));
		
		uiLifecycleHelper = new UiLifecycleHelper(getActivity(), statusCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);
    	
    	/* Facebook session 開啟 */
    	Session session = Session.getActiveSession();
        // Reuses an existing active session; otherwise saved state is tried first, a fresh session
        // is the fallback, and the result becomes the active session.
        if(session == null) {
        	
            if(savedInstanceState != null) {
                session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
            }
            
            if(session == null) {
                session = new Session(getActivity());
            }
            
            Session.setActiveSession(session);
        }
        
        // A loaded cached token lets the session open for reading without showing the login
        // dialog.
        if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            // Shown only for this silent lookup; FacebookLoginHandler hides it afterwards.
            progressDialog.show();
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
        }
		
	}//onActivityCreated()
	
	/**
	 * Opened sessions trigger the Graph "me" request; closed sessions are only logged, and other
	 * states do nothing.
	 */
	void onSessionStateChange(Session session, SessionState state, Exception exception) {
		
		if(state.isOpened()) {
    		Request.executeMeRequestAsync(session, new FacebookGraphUserCallback(FacebookLoginFragment.this));
        } else if(state.isClosed()) {
        	Log.i("onSessionStateChange", "Logged out...");
        }
		
	}//onSessionStateChange()
	
	/**
	 * Returns immediately; the outcome arrives later as handler message 0 after loginResult has
	 * been replaced.
	 */
	final void fetchMemberInfo(String type, String typeId) {
		
		/* 取得會員Access Token */
		new FetchMemberInfoThread(FacebookLoginFragment.this, type, typeId).start();
		
	}//fetchMemberInfo()
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.facebook_fragment, container, false);

        Button authButton = (Button) view.findViewById(R.id.btnFacebookLogin);
        authButton.setOnClickListener(new FacebookLoginClickListener(FacebookLoginFragment.this));

        return view;
    }

	/**
	 * Forwards every result so the Facebook login activity can finish opening the session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The arguments must carry appID; with no arguments bundle the getString call throws.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    /*設定必要參數*/
    	appId = getArguments().getString("appID");
	}

}
