/*
 * Blocking HTTP helper. The list overload form-encodes name-value pairs into a body string and
 * passes it to the string overload, which makes the actual request.
 */
package com.velnotro.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls for the member API. GET sends the URL as is; POST sends the body
 * form-encoded in UTF-8. The response text is returned whatever the status, and "" when no
 * request could be made.
 */
public class HttpRequestSender {

	public static String sendRequest(String url, String method, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair param : params) {
				// An ampersand goes before every pair but the first, so [a=1, b=2] becomes
				// "a=1&b=2".
				if (body.length() > 0) {
					body.append("&");
				}
				// A null value is sent as an empty one, so the pair (k, null) becomes "k=".
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sendRequest(url, method, body.toString());
	}

	public static String sendRequest(String url, String method, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			// Any method other than "POST" writes no body, so for GET the body argument is
			// ignored.
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Codes of 400 and up read the error stream. That stream can be null when there is no
			// body, and the result is then "".
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					text.write(buffer, 0, n);
				}
				in.close();
			}
			return text.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
