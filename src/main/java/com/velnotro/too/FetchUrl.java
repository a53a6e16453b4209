/*
 * Makes blocking HTTP GET and POST calls through Apache HttpClient. fetchUrl turns name/value
 * pairs into a form body for POST or a query string for GET, then calls fetchUrlRaw. fetchUrlRaw
 * builds the request, sets the headers, runs it with the given timeouts, and collects the status,
 * body and headers into a FetchUrlResponse. fetchUrl200 also requires status 200 and returns the
 * body as a String. Failures become a FetchUrlException carrying a CODE value, and each call
 * builds and shuts down its own client, so calls share no state.
 */
package com.velnotro.too;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FetchUrl {

	/**
	 * Method codes that fetchUrlRaw and fetchUrl accept; any other int raises
	 * REQUEST_METHOD_NOT_ALLOWED.
	 */
	public static final class FetchUrlMethod {

		public static final int GET = 0;
		public static final int POST = 1;
	}

	public static final class FetchUrlResponse {

		public int code;
		public byte[] content;
		/**
		 * Keyed by header name, so when a header name repeats, only the value put last survives.
		 */
		public HashMap<String, String> headers;
	}

	public static final class FetchUrlException extends Exception {

		public static final class CODE {

			public static final int UNSUPPORTED_PARAM_ENCODING = 1;
			public static final int SERVER_ERROR = 2;
			public static final int SERVER_READ_ERROR = 3;
			public static final int CLIENT_PROTOCOL_ERROR = 4;
			public static final int REQUEST_METHOD_NOT_ALLOWED = 5;
		}

		private int mCode;
		private String mOrigMsg;
		private static final long serialVersionUID = -1225796193933530073L;

		public FetchUrlException(int code, String origMsg) {
			// The base message holds only the numeric code; getMsg gives the readable text built
			// from mOrigMsg.
			super("Error Code: " + code);
			mCode = code;
			mOrigMsg = origMsg;
		}

		public int getCode() {
			return mCode;
		}

		public String getMsg() {
			String msg;
			// Each known code gets its own prefix in front of the original message; any other code
			// falls back to "Unknown error".
			switch (mCode) {
				case CODE.UNSUPPORTED_PARAM_ENCODING:
					msg = "Unsupported parameter encoding: " + mOrigMsg;
					break;
				case CODE.SERVER_ERROR:
					msg = "Server error: " + mOrigMsg;
					break;
				case CODE.SERVER_READ_ERROR:
					msg = "Server read error: " + mOrigMsg;
					break;
				case CODE.CLIENT_PROTOCOL_ERROR:
					msg = "Client protocol error: " + mOrigMsg;
					break;
				case CODE.REQUEST_METHOD_NOT_ALLOWED:
					msg = "Request method not allowed: " + mOrigMsg;
					break;
				default:
					msg = "Unknown error: " + mOrigMsg;
					break;
			}
			return msg;
		}
	}

	public static FetchUrlResponse fetchUrlRaw(
			int method,
			String url, HashMap<String, String> headers,
			byte[] post_data,
			int connection_timeout, int socket_timeout) throws FetchUrlException {
		HttpParams httpParams = new BasicHttpParams();
		// Both timeouts are in milliseconds, and HttpClient reads 0 as no timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams, connection_timeout);
		HttpConnectionParams.setSoTimeout(httpParams, socket_timeout);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpUriRequest req;
		if (method == FetchUrlMethod.POST) {
			HttpPost post_req = new HttpPost(url);
			// A null or empty post_data still sends the POST, but with no body.
			if (post_data != null && post_data.length != 0) {
				post_req.setEntity(new ByteArrayEntity(post_data));
			}
			req = post_req;
		} else if (method == FetchUrlMethod.GET) {
			req = new HttpGet(url);
		} else {
			throw new FetchUrlException(FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED, method + " is not a valid request method");
		}
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces any header of the same name already on the request.
				req.setHeader(header.getKey(), header.getValue());
			}
		}
		try {
			// Any HTTP status comes back in the response object; only transport or protocol
			// failures throw.
			HttpResponse resp = httpclient.execute(req);
			int status_code = resp.getStatusLine().getStatusCode();
			HttpEntity entity = resp.getEntity();
			// A reply with no body, such as 204, has no entity and gives null content.
			InputStream istream = entity == null ? null : entity.getContent();
			byte[] content = null;
			if (istream != null) {
				// The whole body is read into memory before the response object is built.
				content = Utils.inputStreamToByteArray(istream);
			}
			FetchUrlResponse ret = new FetchUrlResponse();
			ret.code = status_code;
			ret.content = content;
			ret.headers = new HashMap<String, String>();
			for (Header h : resp.getAllHeaders()) {
				ret.headers.put(h.getName(), h.getValue());
			}
			return ret;
		} catch (ClientProtocolException ex) {
			throw new FetchUrlException(FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR, ex.getMessage());
		} catch (IOException ex) {
			// Connect and read timeouts are IOExceptions, so they also end up as
			// SERVER_READ_ERROR.
			throw new FetchUrlException(FetchUrlException.CODE.SERVER_READ_ERROR, ex.getMessage());
		} finally {
			// Runs on success and on every exception, after the body has been read, so each call
			// releases its connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

	public static FetchUrlResponse fetchUrl(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> data, int connection_timeout, int socket_timeout) throws FetchUrlException {
		byte[] post_data = null;
		if (method == FetchUrlMethod.POST) {
			if (data != null && data.size() != 0) {
				try {
					// Form-encodes the pairs as UTF-8: [a=1, b="x y"] becomes the bytes
					// "a=1&b=x+y", which fetchUrlRaw sends as the POST body.
					HttpEntity post_data_entity = new UrlEncodedFormEntity(data, "UTF-8");
					post_data = Utils.inputStreamToByteArray(post_data_entity.getContent());
				} catch (UnsupportedEncodingException ex) {
					throw new FetchUrlException(FetchUrlException.CODE.UNSUPPORTED_PARAM_ENCODING, ex.getMessage());
				} catch (IOException ex) {
					throw new FetchUrlException(FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR, ex.getMessage());
				}
			}
		} else if (method == FetchUrlMethod.GET) {
			if (data != null && data.size() != 0) {
				// For GET, passing data together with a URL that already has a query string is
				// refused; the two are never merged.
				if (url.contains("?")) {
					throw new FetchUrlException(FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR, "data and query string are exclusive in GET method");
				} else {
					url += "?" + encode_qs(data);
				}
			}
		} else {
			// The method is checked here too, so an invalid method fails before any encoding is
			// done.
			throw new FetchUrlException(FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED, method + " is not a valid request method");
		}
		return fetchUrlRaw(method, url, headers, post_data, connection_timeout, socket_timeout);
	}

	public static String fetchUrl200(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> data, int connection_timeout, int socket_timeout) throws FetchUrlException {
		FetchUrlResponse resp = fetchUrl(method, url, headers, data, connection_timeout, socket_timeout);
		// Any status except exactly 200 throws SERVER_ERROR, including other 2xx codes such as
		// 201.
		if (resp.code != HttpStatus.SC_OK) {
			throw new FetchUrlException(FetchUrlException.CODE.SERVER_ERROR, "response code is " + resp.code);
		} else {
			// The bytes are decoded with the platform's default charset.
			return new String(resp.content);
		}
	}

	public static String encode_qs(ArrayList<NameValuePair> data) {
		// Delegates to encodeQs; the two names give the same result.
		return encodeQs(data);
	}

	public static String encodeQs(ArrayList<NameValuePair> data) {
		StringBuilder sb = new StringBuilder();
		NameValuePair kv;
		// Pairs are joined with & in list order, and an empty list gives "".
		for (int i = 0; i < data.size(); ++i) {
			kv = data.get(i);
			if (i != 0) {
				sb.append("&");
			}
			try {
				sb.append(URLEncoder.encode(kv.getName(), "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(kv.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				// Returns null for the whole string instead of a partial result if UTF-8 is
				// reported as unsupported.
				return null;
			}
		}
		return sb.toString();
	}

	/*
	 * add qs to query string
	 * */
	public static String addToQuery(String url, String query) {
		// The query is added as given, without encoding: "h?a=1" with "b=2" gives "h?a=1&b=2",
		// while "h" gives "h?b=2".
		if (url.contains("?")) {
			return url + "&" + query;
		} else {
			return url + "?" + query;
		}
	}
}
