/*
 * Sends one in-app purchase record to the server endpoint "/currency/log/iap" under the native API
 * path. The fields of ClassDef.BillingLogInfo go as POST form parameters, and the JSON reply is
 * turned into a ClassDef.Result. A reply with "status" sets only status. Otherwise the nested
 * "error" object's code and message are copied. Any failure, network or JSON, is printed and a
 * partly filled Result is still returned.
 */
package com.velnotro.api;

import com.velnotro.model.ClassDef;
import com.velnotro.model.HttpRequestSender;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IapLogger {
	
	public static  ClassDef.Result logIapPurchase(ClassDef.BillingLogInfo info) {
		ClassDef.Result rst = new ClassDef.Result();
		
		// The base URL comes from the native library through JNIInterface.getApiPath. The trailing
		// "?" stays part of the URL handed to the sender.
		String url = JNIInterface.getApiPath() + "/currency/log/iap?";
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", info.accessToken));
		params.add(new BasicNameValuePair("payway", info.payway));
		params.add(new BasicNameValuePair("itemid", info.itemID));
		params.add(new BasicNameValuePair("title", info.title));
		params.add(new BasicNameValuePair("price", info.price));
		params.add(new BasicNameValuePair("transaction_id", info.orderID));
		params.add(new BasicNameValuePair("created", info.createTime));
		params.add(new BasicNameValuePair("uid", info.uid));
		params.add(new BasicNameValuePair("appid", info.appID));
		params.add(new BasicNameValuePair("message", info.message));
		params.add(new BasicNameValuePair("testing", info.testing));
		
		// Blocking HTTP call through HttpRequestSender, so this must not run on the UI thread.
		String rsp = HttpRequestSender.sendRequest(url, "POST", params);
		try {
			JSONObject rspObj = new JSONObject(rsp);
			// A reply with "status" is treated as success and only status is set. Otherwise the
			// reply must hold an "error" object with string "code" and "message", or an exception
			// leaves those fields unset.
			if(rspObj.has("status"))
				rst.status = rspObj.getInt("status");
			
			else{
				rspObj = rspObj.getJSONObject("error");
				rst.code = rspObj.getString("code");
				rst.message = rspObj.getString("message");
			}

		}
		catch(Exception e){
			e.printStackTrace();
		}

		// Always returns a Result, even after an exception. Callers tell the outcomes apart by
		// which fields were filled.
		return rst;
	}

}
