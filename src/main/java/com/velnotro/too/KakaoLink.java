package com.velnotro.too;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a link to KakaoTalk through its kakaolink://sendurl intent.
 */
public class KakaoLink {

	private static final String SEND_URL = "kakaolink://sendurl";
	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * True when an installed app (KakaoTalk) resolves a kakaolink:// intent.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(SEND_URL));
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
		// startActivity needs in order to resolve the intent.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding) {
		activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(linkUri(url, message, appId, appVer, appName, encoding, null))));
	}

	/**
	 * Like openKakaoLink, with each map of metaInfoArray (os, devicetype, installurl) sent as JSON.
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding,
			ArrayList<Map<String, String>> metaInfoArray) {
		JSONArray metaInfo = new JSONArray();
		for (Map<String, String> info : metaInfoArray) {
			metaInfo.put(new JSONObject(info));
		}
		// The array is wrapped in an object, so one map {os=android} gives
		// {"metainfo":[{"os":"android"}]}.
		String metaInfoJson = "{\"metainfo\":" + metaInfo + "}";
		activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(linkUri(url, message, appId, appVer, appName, encoding, metaInfoJson))));
	}

	private static String linkUri(String url, String message, String appId, String appVer, String appName, String encoding, String metaInfo) {
		try {
			// The parameter order is fixed and apiver is always 2.0. URLEncoder turns spaces into
			// "+", so the message "hi there" goes out as msg=hi+there.
			StringBuilder uri = new StringBuilder(SEND_URL).append("?type=").append(metaInfo == null ? "link" : "app")
					.append("&msg=").append(URLEncoder.encode(message, encoding))
					.append("&url=").append(URLEncoder.encode(url, encoding))
					.append("&appid=").append(URLEncoder.encode(appId, encoding))
					.append("&appver=").append(URLEncoder.encode(appVer, encoding))
					.append("&appname=").append(URLEncoder.encode(appName, encoding))
					.append("&apiver=2.0");
			if (metaInfo != null) {
				uri.append("&metainfo=").append(URLEncoder.encode(metaInfo, encoding));
			}
			return uri.toString();
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name reaches the caller as an IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
