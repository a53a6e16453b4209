/*
 * Groups plain data holders for billing logs, countries, member profiles, login results and server
 * replies. The constructors of most of them give every String field a non-null default, so callers
 * can read those fields without null checks. MemberInfo and CountryInfo set no defaults of their
 * own.
 */
package com.velnotro.model;

public class ClassDef {

	public static class BillingLogInfo {
		public String accessToken;
		public String payway;
		public String itemID;
		public String title;
		public String price;
		public String orderID;
		public String createTime;
		public String uid;
		public String appID;
		public String message;
		public String testing;

		public BillingLogInfo() {
			accessToken = "";
			payway = "";
			itemID = "";
			title = "";
			price = "";
			orderID = "";
			createTime = "";
			uid = "";
			appID = "";
			message = "";
			testing = "";
		}
	}

	public static class CountryInfo {

		public String code;
		public String name;

		public CountryInfo(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}

	/**
	 * Has no constructor, so every field starts as null until something assigns it.
	 */
	public static class MemberInfo {
		public String uid;
		public String pid;
		public String username;
		public String sex;
		public String avatar;
		public String avatar_small;
		public String email;
		public String birth;
		public String residecity;
		public String resideprovince;
		public String opid;
		public String logintype;
	}

	/**
	 * loginType holds one of the constants below. AccountSettingsDialog and WayiSDKHelper treat
	 * QUICK_LOGIN and NOT_LOGIN alike, sending such users to account settings instead of billing
	 * or customer service.
	 */
	public static class LoginResult {
		public static final int NOT_LOGIN = 0;
		public static final int WAYI_LOGIN = 1;
		public static final int FB_LOGIN = 2;
		public static final int QUICK_LOGIN = 3;
		public static final int GOOGLE_LOGIN = 4;
		public static final int HD_LOGIN = 5;

		public String uid;
		public String pid;
		public String accessToken;
		public String unixTime;
		public boolean isBinding;
		public int loginType;
		public Result result;
		public String sign;

		public LoginResult() {
			isBinding = false;
			uid = "";
			pid = "";
			accessToken = "";
			// unixTime is kept as a String and stays "0" until the login thread in WayiSDKHelper
			// fills it from the server time.
			unixTime = "0";
			loginType = NOT_LOGIN;
			// Creates a fresh Result, so result is never null on a newly built LoginResult.
			result = new Result();

			sign = "";
		}
	}

	/**
	 * The defaults describe a failed server connection: status 0, and code and errorCode "999"
	 * with a matching message. A Result that no reply overwrites therefore reads as that failure.
	 */
	public static class Result {
		public int status;
		public String code;
		public String message;
		public int error;
		public String errorCode;
		public String errorMessage;
		public String accessToken;

		public Result() {
			status = 0;
			code = "999";
			message = "伺服器連線失敗，請稍後再試。";
			errorCode = "999";
			errorMessage = "伺服器連線失敗，請稍後再試。";
			accessToken = "";
		}
	}

	public static class WebServiceResult {
		public String retval;
		public String message;
		public String FLAG;
		public String ACCOUNT;

		public WebServiceResult() {
			retval = "";
			message = "";
			FLAG = "";
			ACCOUNT = "";
		}
	}

	public static class HDLoginResult {
		public String flag;
		public String context;
		public String account;
		public String money;
		public String message;

		public HDLoginResult() {
			flag = "";
			context = "";
			account = "";
			money = "";
			message = "";
		}
	}

}
