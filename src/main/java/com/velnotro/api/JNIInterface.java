/*
 * Loads the native "WayiSDK" library in a static block when the class is first initialized, and
 * declares static native methods backed by it. IapLogger uses getApiPath as its base URL. If
 * loading fails, the error is only printed, and any later native call throws UnsatisfiedLinkError.
 */
package com.velnotro.api;

import com.velnotro.model.ClassDef;

public class JNIInterface {
	static {
    	try{	
    		System.loadLibrary("WayiSDK");
    	}
    	catch(UnsatisfiedLinkError e){
    		e.printStackTrace();
    	}
    }
	
	public native static String getSign(ClassDef.LoginResult loginResult, String md5);
	
	public native static String getApiPath();
	public native static String getAddCrmPath();
	
	public native static String getCrmUser();
	public native static String getCrmPW();

}
