/*
 * Connects a Unity game to Android services. Its public methods run the Wayi SDK login, account
 * and billing flows, Facebook friend, invite and feed dialogs, local alarm notifications and GCM
 * registration. Results go back through UnityPlayer.UnitySendMessage to the WayiCallback,
 * DeviceInfo and CustomURL objects. onCreate must run first: it caches telephony values, clears
 * stale notifications, builds wayiSDKHelper and the Facebook parameter bundles, then registers for
 * GCM. loginListener stores the outcome in loginResult, which SendLoginInfo and CallGoogleBilling
 * read, so billing needs a finished login. Dialog work is posted to the UI thread, and device-info
 * replies go through the handler field.
 */
package com.velnotro.too;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.velnotro.model.CallbackListener;
import com.velnotro.model.CallbackListener.OnBackClickListener;
import com.velnotro.model.CallbackListener.OnSessionStateChange;
import com.velnotro.model.ClassDef;
import com.velnotro.model.ClassDef.LoginResult;
import com.velnotro.model.ClassDef.Result;
import com.velnotro.model.WayiSDKHelper;
import com.velnotro.model.WayiSDKHelper.OnLogListener;
import com.velnotro.model.WayiSDKHelper.OnLoginListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Sender ID passed to GCMRegistrar.register when this device has no stored registration ID
	 * yet.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * These statics cache device values; each handler message code sends one of them to Unity, so
	 * a getter must fill its value before posting.
	 */
	public static String PhoneNumber = "";
	public static String PhoneSimOperatorName = "";
	public static String PhoneModelName = "";
	public static String PhoneFirmwareVersion = "";
	public static String PhoneOSVersion = "";
	public static String RegistrationId = "";
	public static String GCMRegistrationId = "";
	public static String CustomURLTitle = "";
	
	private WayiSDKHelper wayiSDKHelper;
	/**
	 * Stays null until the first login callback; GetLoginTypeString, SendLoginInfo and
	 * CallGoogleBilling dereference it without a check.
	 */
	private LoginResult loginResult;
	public Context appContext = null;
	private String appID = "YOUR_APP_ID";
	private String appSecret = "YOUR_APP_SECRET";
	private String gameNo = "72";
	private String m_facebookName = "";
	/**
	 * "0" marks the state with no Facebook user; ResetFaceBookInfo puts this value back for
	 * non-Facebook logins.
	 */
	private String m_facebookID = "0";
	/**
	 * The WebDialog now on screen and its action and bundle; each completion listener sets all
	 * three back to null.
	 */
	private WebDialog dialog = null;
    private String dialogAction = null;
    private Bundle dialogParams = null;
    private String action_invite = "apprequests";
    private String m_itemID = "";
    private String m_title = "com.velnotro.too";
    private String m_price = "";
    private String m_orderID = "";
    private String m_purchaseTime ="";
    private String m_testing = "";
    private String m_msg = "";

    /**
     * Carries the FQL friend query under key "q"; requestFriends sends this bundle to the /fql
     * endpoint.
     */
    private Bundle params;
    private Bundle params_invite;
    private Bundle params_brag;
    
    /**
     * Declared but not read anywhere in this class.
     */
    private final int MSG_SEND_RETRY = 3;
    
    TelephonyManager tm;
    private Button btnSendLineRequest;
    
    /**
     * Next notification ID; RegisterNotification cycles it through 100..105, the same IDs that
     * initNotification cancels.
     */
    private int id =100;
    private final int idMAX = 105;
	/**
	 * 로그인 리스너
	 */
	private OnLoginListener loginListener = new OnLoginListener() {

		@Override
		public void onFinish(LoginResult result) {
			
			// Passing the login to Unity comes before the toast, but both call GetLoginTypeString,
			// which also clears the Facebook fields for non-Facebook login types.
			Log.d("Login","Login");
			loginResult = result;
			SendLoginInfo();
			Toast.makeText(MainActivity.this, GetLoginTypeString() + " Success", Toast.LENGTH_LONG).show();
		}
	};
	
	private OnLoginListener bindingLoginListener = new OnLoginListener() {
		@Override
		public void onFinish(LoginResult result) {
			// Replaces loginResult the same way a normal login does, but nothing is sent to Unity
			// from here.
			loginResult = result;
			Log.d("Login","Binding");
			bindingAccount();
		}
	};
	
	
	public OnBackClickListener onBackClickListener = new OnBackClickListener() {
		@Override
		public void onClick() {
		}
	};

	public OnSessionStateChange onSessionStateChange = new OnSessionStateChange() {
		public void call(final Session session, SessionState state, Exception exception) {
			// Only an opened session triggers the "me" request; other state changes are ignored.
			if (session != null && session.isOpened()) { 
				Request request = Request.newMeRequest(
				session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user,Response response) {
							// Drops a reply whose session is no longer the active one, so a stale
							// request cannot overwrite the stored ID and name.
							if (session == Session.getActiveSession()) {
								if (user != null) {
									m_facebookID = user.getId();
									m_facebookName = user.getName();
									Log.d("facebook","id " + m_facebookID);
									Log.d("facebook","profileName " + m_facebookName);
									
									// 얻어온 사용자 아이디와 이름을 유니티 측으로 넘겨준다.
									UnityPlayer.UnitySendMessage("WayiCallback","callbackFacebookInfo",m_facebookID);
									UnityPlayer.UnitySendMessage("WayiCallback","callbackFacebookName",m_facebookName);
								}
							}
						}
					});
				Request.executeBatchAsync(request);
			}
		}
	}; 
	
	/**
	 * 빌링 연동 로그처리 요청 리스너
	 */
	private OnLogListener logListener = new OnLogListener() {
		@Override
		public void onComplete(Result result) {									
			// Any status other than 1 counts as a failure and shows the server message.
			if (result.status != 1) {				
				Toast.makeText(MainActivity.this, "addBillingLog Failure:" + result.message, Toast.LENGTH_LONG).show();				
			}else{
				Toast.makeText(MainActivity.this, "addBillingLog Success", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Setting Phone Number
		tm =  (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
		{
			// getLine1Number can return null, so the static keeps its empty default in that case.
			if(tm.getLine1Number() != null)
				PhoneNumber = tm.getLine1Number();
			
			if(tm.getSimOperatorName() != null)
				PhoneSimOperatorName = tm.getSimOperatorName();
			
		}
		
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm != null)
	 		nm.cancel(0);
		
        // Cached before InitWayi and initGcm run, so later code can use a context that outlives
        // the activity.
        appContext = this.getApplicationContext();
		// 우파요 SDK 초기화루틴
		InitWayi();
		initNotification();
		// GCM 초기화 루틴
		initGcm();
	}
	
	void initGcm(){
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
		} catch (Exception e) {
			Log.d("wayi","This device can't use GCM");
			return;
		}

		// An empty result means the device was never registered, so registration starts; otherwise
		// the stored ID goes straight to Unity through message code 5.
		RegistrationId = GCMRegistrar.getRegistrationId(this);
        if ("".equals(RegistrationId)) {
        	GCMRegistrar.register(this, SENDER_ID);
        }else{
        	GetRegistrationId();
        }
        Log.d("wayi",RegistrationId);
	}
	
	void initNotification(){
		//Setting 노티피케이션
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm != null)
		{
	 		// Clears ID 0 plus the whole 100..105 range that RegisterNotification hands out, so
	 		// leftovers from an earlier run are removed.
	 		nm.cancel(0);
	 		nm.cancel(100);
	 		nm.cancel(101);
	 		nm.cancel(102);
	 		nm.cancel(103);
	 		nm.cancel(104);
	 		nm.cancel(105);
		}
	}
	
	public void RegisterNotification(String strTicker, String strTitle, String strMessage, long time){
		// Wraps the counter: after ID 105 is used, id becomes 106 and this check resets it to 100
		// on the next call.
		if(id > idMAX)
		{
			id = 100;
		}
		Intent myIntent = new Intent(this, PushReceive.class);
		myIntent.putExtra("ticker", strTicker);
        myIntent.putExtra("title", strTitle);
        myIntent.putExtra("text", strMessage);
        // The ID travels as a string extra; PushReceive is expected to read it under the key "id".
        myIntent.putExtra("id", String.valueOf(id));
        
        id++;
        
		// Request code 0 and FLAG_UPDATE_CURRENT make every call match the same PendingIntent, so
		// its extras are replaced and AlarmManager.set replaces the earlier alarm rather than
		// adding a new one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time, so time is an offset in milliseconds from now, and the alarm
		// does not wake a sleeping device.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + time, pendingIntent);
		
		// id has already been incremented here, so the logged value is one above the ID given to
		// the intent.
		Log.d("MobageUnitySDKActivity","RegisterNotification "+ id + "-time:" + time);
	}
	
	private void InitWayi()
	{
		 // Runs first so the signing-key hashes appear in the log before any Facebook work begins.
		 KeyHash();
		//OnLoginListener 등록
		wayiSDKHelper = new WayiSDKHelper(this, appID, appSecret, loginListener);
		CallbackListener.setOnBackClickListener(onBackClickListener);
		CallbackListener.setOnSessionStateChange(onSessionStateChange);
	
		// facebook friends select and invite  
		String fqlQuery = "SELECT uid,name,pic_square,is_app_user FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";

		params = new Bundle();    
		params.putString("q", fqlQuery);

		params_invite = new Bundle();
		params_brag = new Bundle();
	}
	
    public void requestBrag(final String FUID, final String StringCaption)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cleared first so keys left from an earlier brag never reach the new feed dialog.
				params_brag.clear();
				params_brag.putString("caption",StringCaption);
		    	params_brag.putString("to", FUID);
		    	ShowFacebookBragDialog();
			}
		});
    }
    
   

	 public void ShowFacebookBragDialog() {
	    	
	    	// Opens, or asks the user to open, a Facebook session; the dialog is built only once
	    	// the callback sees it opened.
	    	Session.openActiveSession(this, true, new Session.StatusCallback() {    		
	    		@Override    		
	    		public void call(Session session, SessionState state, Exception exception) {    		
	    			if (session != null && session.isOpened()) {    			
	    				dialog = new WebDialog.Builder(UnityPlayer.currentActivity, Session.getActiveSession(), "feed", params_brag)    				
	    					.setOnCompleteListener(new OnCompleteListener() {    					
	    								@Override    					
	    								public void onComplete(Bundle values, FacebookException error) {    						
	    									boolean didCancel = false;    						
	    									if (error != null) {							
	    										if (error instanceof FacebookOperationCanceledException) {    							
	    											didCancel = true;    						
	    										}					
	    									}    					

	    									dialog = null;    						
	    									dialogAction = null;    						
	    									dialogParams = null;    					
	    								}    				
	    					})    				
	    					.build();    			
	    				// Fullscreen flags keep the status bar hidden while the dialog covers the
	    				// Unity view.
	    				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    				dialogAction = "feed";    			
	    				dialogParams = params_brag;    			
	    				dialog.show();    		
	    			}    		
	    		}    	
	    	});    
	    } 
	 
	 public void inviteFriends(final String strMessage, final String strSuggestedFriends){
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// params_invite is not cleared between calls, so an empty suggestion string
					// keeps any suggestions left from an earlier invite.
					params_invite.putString("message",strMessage);
	 				 if (!strSuggestedFriends.isEmpty()) {
	 					//추천 친구 리스트를 삽입합니다.
	 					 try {
	 						// Expects a JSON array of objects with a FacebookId field, e.g.
	 						// [{"FacebookId":"11"},{"FacebookId":"22"}] becomes the string
	 						// "11,22".
	 						JSONArray jsonArr = new JSONArray(strSuggestedFriends);
	 					   	String[] suggestedFriends = new String[jsonArr.length()];
	 					   	for (int i = 0; i < jsonArr.length(); i++) {
	 					   		JSONObject json = jsonArr.getJSONObject(i);
	 					   		String strFbId = json.getString("FacebookId");
	 					   		suggestedFriends[i] = strFbId;
	 					   	}

	 					   	// Put the IDs into the extras Bundle 
	 					   	params_invite.putString("suggestions", TextUtils.join(",",suggestedFriends));
	 					 } catch (JSONException e) {
	 						e.printStackTrace();
	 					 }
	 				 }
	 				 
					 showDialogWithoutNotificationBar();
				}
		});
	 }
	
    public void showDialogWithoutNotificationBar() {      	
   	 Session.openActiveSession(this, true, new Session.StatusCallback() {    		
   		 @Override    		
   		 public void call(Session session, SessionState state, Exception exception) {    			
   			 if (session != null && session.isOpened()) {    			
   				dialog = new WebDialog.Builder(UnityPlayer.currentActivity, Session.getActiveSession(), action_invite,params_invite)    				
   				.setOnCompleteListener(new OnCompleteListener() {    					
   					@Override    					
   					public void onComplete(Bundle values, FacebookException error) {    	
   						// Every outcome is reported to Unity as JSON with a Result field: "ok",
   						// "cancel" or "faile".
   						JSONObject jsonResult = new JSONObject();
	
   						try {
   							if (error != null) {						
   								if (error instanceof FacebookOperationCanceledException) {    							
   									jsonResult.put("Result", "cancel");
   								} else {    								
   									Log.d("facebook","Request Failed. " + error.getMessage());
   									jsonResult.put("Result", "faile");
   								}    								
   							} else {    
   								// A missing request ID means the user closed the dialog without
   								// sending, which is reported as "cancel".
   								final String requestId = values.getString("request");    							
   								if (requestId != null) {
   									JSONArray jsonArr = new JSONArray();
   									int i = 0;   								
   									String strTo;
   									// Recipients come back as to[0], to[1], and so on; the loop
   									// reads until the first missing index, e.g. to[0]=a, to[1]=b
   									// gives a two-item InviteFriends array.
   									do {
   										strTo = values.getString("to[" + i + "]");
   										if (strTo != null) {
   											JSONObject jsonTo = new JSONObject();
   											jsonTo.put("FacebookId", strTo);
   											jsonArr.put(jsonTo);
   										}
		    									
   										i++;
   									} while (strTo != null);
	    										
   									jsonResult.put("Result", "ok");
   									jsonResult.put("InviteFriends", jsonArr);
   								} else {	    									
   									jsonResult.put("Result", "cancel");
   								} 
   							}
   						} catch (JSONException e) {    							
   							e.printStackTrace();    						
   						}
   						UnityPlayer.UnitySendMessage("WayiCallback", "callbackFacebookInvite", jsonResult.toString());
   					}    				
   				})    				
   				.build();    			
   				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
   				dialogAction = action_invite;    			
   				dialogParams = params;    			
   				dialog.show();    		
   			}    		
   		}    	
   	});    
   } 
    
	public void requestFriends() {
		Session.openActiveSession(this, true, new Session.StatusCallback() {    		
			@Override    		
			public void call(Session session, SessionState state, Exception exception) {    			
				if (session != null && session.isOpened()) {
					Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {    					
					    public void onCompleted(Response response) {
					    	try {
					    		// A failed query carries no graph object, so nothing is sent to
					    		// Unity and the caller gets no reply.
					    		GraphObject go = response.getGraphObject();    					
					    		// A failed query carries no graph object and sends Unity nothing.
					    		if (go == null) {
					    			return;
					    		}
								JSONObject jso = go.getInnerJSONObject();
								Log.d("data",jso.toString(0));
								
								// Only the "data" array of friend rows is sent, as a JSON string.
								UnityPlayer.UnitySendMessage("WayiCallback","callbackFacebookList", jso.getJSONArray("data").toString());
							} catch (JSONException e) {
								e.printStackTrace();    					
							}
						}
	    				});    			
	    				Request.executeBatchAsync(request);
	    		}    		
			}    	
		});	    
		}


    
	/**
	 * 로그인 호출
	 */
	public void login(String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The result arrives later in loginListener.onFinish, not here.
				wayiSDKHelper.login();
			}
		});
	}

	/**
	 * 로그아웃
	 */
	public void logout() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("Login","Call LogOut");
				wayiSDKHelper.logout();
			}
		});
	}
	
	public void customerService() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Login","Call customerService");
				wayiSDKHelper.customerService(gameNo);

			}
		});
	}
	
	public void accountSetting(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the quick-login option before the account settings screen opens.
				wayiSDKHelper.setQuickLoginVisibility(View.GONE);
				wayiSDKHelper.accountSettings();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int actionCode, int resultCode, Intent data) {
		// The activity result goes straight to the helper without calling super, so the helper's
		// flows get their results here.
		wayiSDKHelper.onActivityResult(actionCode, resultCode, data);
	}
	
    public void KeyHash()
    {
        try {
        	// Reads the signatures of this package; the "SHA" digest of each is logged in Base64,
        	// the form Facebook key hashes use.
        	PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo("com.velnotro.too", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) 
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
    
	private void bindingAccount() {
	}
	
	private String GetLoginTypeString()
	{
		String strloginType = "";
		// Non-Facebook login types also reset the stored Facebook ID and name, so a later
		// loginCallback cannot carry a previous Facebook user.
		switch (loginResult.loginType) {
		case LoginResult.NOT_LOGIN:
			strloginType = "NOT_LOGIN";
			ResetFaceBookInfo();
			break;
		case LoginResult.WAYI_LOGIN:
			strloginType = "WAYI_LOGIN";
			ResetFaceBookInfo();
			break;
		case LoginResult.QUICK_LOGIN:
			strloginType = "QUICK_LOGIN";
			ResetFaceBookInfo();
			break;
		// Facebook logins keep whatever ID and name onSessionStateChange has already stored.
		case LoginResult.FB_LOGIN:
			strloginType = "FB_LOGIN";
			break;
		default:

			break;
		}
		
		return strloginType;
	}
	
	private void ResetFaceBookInfo()
	{
		m_facebookID  = "0";
		m_facebookName = "";
	}
	
	private void SendLoginInfo(){
		
		// Called before the JSON is built so that, for non-Facebook logins, facebookID and
		// facebookName are already reset to "0" and "".
		String strloginType = GetLoginTypeString();
		
		// isLogin is always 1, since this path runs only from a finished login callback.
		int login = 1;
			
		Log.d("facebook1",m_facebookID);
		Log.d("facebook2",m_facebookName);	
		
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("isLogin", login);
			jObject.put("loginType", strloginType);
			jObject.put("uid", loginResult.uid);
			jObject.put("nAccessToken", loginResult.accessToken);
			jObject.put("facebookID", m_facebookID);
			jObject.put("facebookName", m_facebookName);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error nothing reaches Unity.
			return;
		}
		Log.d("wayi",RegistrationId);
		
		UnityPlayer.UnitySendMessage("WayiCallback","loginCallback", jObject.toString());
	}
	
	public void CallWayiBilling(String Argument){
		wayiSDKHelper.wayiBilling(Argument);
		Log.d("wayi",Argument);
	}

	/**
	 * Holds the last message so the posted Runnable can read it; a second call before it runs
	 * makes both runs parse the newer string.
	 */
	String msgs = "";
	public void CallGoogleBilling(String msg){
		msgs = msg;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("SetGoogleBillingData2", "2");
				// Expects at least six colon-separated fields:
				// item:price:order:time:testing:count, e.g. "gem1:99:o7:1400:0:50" sets m_msg to
				// "CristalCount50"; fewer fields throw ArrayIndexOutOfBoundsException.
				String[] splitLine = msgs.split(":"); 
		        m_itemID = splitLine[0];
		        m_price = splitLine[1];
		        m_orderID = splitLine[2];
		        m_purchaseTime = splitLine[3];
		        m_testing = splitLine[4];
		        m_msg = "CristalCount" + splitLine[5];
		        
		        Log.d("SetGoogleBillingData2", m_itemID + "-" + m_price  + "-" + m_title + "-" + m_orderID + "-" + m_purchaseTime + "-" + m_testing + "-" + m_msg);

		        ClassDef.BillingLogInfo log = new ClassDef.BillingLogInfo();
		        
		        // Needs a finished login, because the token and uid come from loginResult.
		        log.accessToken = loginResult.accessToken;
				log.appID = appID;
				log.uid = loginResult.uid;
				log.itemID = m_itemID;
				log.payway = "android";
				log.title = "title";
				log.price = m_price;
				log.orderID = m_orderID;
				log.createTime = m_purchaseTime;
				log.message = m_msg;
				log.testing = m_testing;
					   	
				// The outcome is shown as a toast by logListener.
				wayiSDKHelper.addBillingLog(log, logListener);			
			}
		});
	}
	
	public void Test() {
		Log.d("Google","TestCall");
	}
	
	public void startActivity(Intent intent)
	{	
		Uri uri = intent.getData();
		boolean isStartActivity = true;
		// Links with the toogame scheme do not launch an activity; the full URI goes to Unity's
		// CustomURL object.
		if(uri != null && uri.getScheme().equals("toogame")) {
			isStartActivity = false;
		}
		
		if(isStartActivity){
			super.startActivity(intent);
		}else {
			UnityPlayer.UnitySendMessage("CustomURL","OnCustomURL", uri.toString());
		}
	}
	
	public void OpenKaKaoLink_iOS(String marketURL, String desc, String title) {
		final ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		// A single metadata entry marks the install link as an iOS phone target for the app-link
		// call.
		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone");
		metaInfoIOS.put("installurl", marketURL);
		metaInfoArray.add(metaInfoIOS);

		final KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		// Each KakaoLink method does nothing when no app can handle the link intent.
		if(kakaoLink.isAvailableIntent())
		{
			try {
				// The app's own package name and version name go into the link, text encoded as
				// UTF-8; a failed version lookup only prints the stack trace.
				kakaoLink.openKakaoAppLink(this, marketURL, desc, getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0).versionName, title, "UTF-8", metaInfoArray);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void OpenKaKaoLink_Android(String marketURL, String desc, String title) {
		final ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		// Same as OpenKaKaoLink_iOS except the metadata marks the link for Android phones.
		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", marketURL);
		metaInfoArray.add(metaInfoAndroid);
		final KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		if(kakaoLink.isAvailableIntent())
		{
			try {
				kakaoLink.openKakaoAppLink(this, marketURL, desc, getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0).versionName, title, "UTF-8", metaInfoArray);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void OpenKaKaoLink(String marketURL, String desc, String title) {
		
		final KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		if(kakaoLink.isAvailableIntent())
		{
			try {
				// Sends a plain link without per-platform install metadata.
				kakaoLink.openKakaoLink(this, marketURL, desc, getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0).versionName, title, "UTF-8");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, so every reply below reaches Unity from that
	 * thread's looper.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			// Codes 0 to 5 each send one cached device value; any other code is ignored.
			switch(msg.what) {
				case 0:
					UnityPlayer.UnitySendMessage("DeviceInfo","AndroidPhoneNum", PhoneNumber);
					break;
				case 1:
					UnityPlayer.UnitySendMessage("DeviceInfo","AndroidPhoneSimOperationName", PhoneSimOperatorName);
					break;
				case 2:
					UnityPlayer.UnitySendMessage("DeviceInfo","AndroidPhoneModelName",PhoneModelName);
					break;
				case 3:
					UnityPlayer.UnitySendMessage("DeviceInfo","AndroidPhoneFirmwareVersion",PhoneFirmwareVersion);
					break;
				case 4:
					UnityPlayer.UnitySendMessage("DeviceInfo","AndroidPhoneOSVersion",PhoneOSVersion);
					break;		
				case 5:
					UnityPlayer.UnitySendMessage("DeviceInfo","AndroidRegistrationId",RegistrationId);
					break;
			}
		}
	};

	public void GetPhoneNumber()
	{
		handler.sendEmptyMessage(0);
	}
	
	public void GetSimOperatorName()
	{
		handler.sendEmptyMessage(1);
	}
	
	public void GetModelName()
	{
		// The getters for model, firmware and OS version fill their static just before posting;
		// phone number and operator were filled in onCreate.
		PhoneModelName = Build.MODEL;
		handler.sendEmptyMessage(2);
	}
	
	public void GetFirmwareVersion()
	{
		PhoneFirmwareVersion = Build.VERSION.RELEASE;
		handler.sendEmptyMessage(3);
	}
	
	public void GeOSVersion()
	{
		PhoneOSVersion = System.getProperty("os.version");
		handler.sendEmptyMessage(4);
	}
	
	public void GetRegistrationId()
	{
		// Also called from initGcm when a stored registration ID already exists.
		handler.sendEmptyMessage(5);
	}
}
