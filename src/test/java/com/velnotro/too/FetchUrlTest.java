/*
 * Calls FetchUrl's request helpers against Host.server and against a throwaway local HttpServer.
 * It checks a successful GET with a query and a POST with a form body. It checks which
 * FetchUrlException code each failure gives, the message format, and how query strings are encoded
 * and appended.
 */
package com.velnotro.too;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.velnotro.Host;
import com.velnotro.stub.StubServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP helpers against the stub server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FetchUrlTest {

	@Before
	public void start() throws Exception {
		Host.start();
	}

	/**
	 * Turns alternating key and value arguments into pairs; an odd count throws on the last key.
	 */
	private static ArrayList<NameValuePair> pairs(String... keysAndValues) {
		ArrayList<NameValuePair> pairs = new ArrayList<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		return pairs;
	}

	/**
	 * Returns the FetchUrlException code. A request that succeeds fails the test; the final return
	 * only satisfies the compiler.
	 */
	private static int errorCode(int method, String url, ArrayList<NameValuePair> data) {
		try {
			FetchUrl.fetchUrl200(method, url, null, data, 5000, 5000);
		} catch (FetchUrl.FetchUrlException e) {
			return e.getCode();
		}
		fail("no error");
		return 0;
	}

	@Test
	public void getWithQueryAndPostWithFormBody() throws Exception {
		StubServer.Member member = Host.server.addMember("0966000001", "abc12345");
		String token = Host.server.tokenFor(member);
		// For GET the data pairs travel in the query; the server must answer with the token's uid.
		String verified = FetchUrl.fetchUrl200(FetchUrl.FetchUrlMethod.GET, Host.server.base() + "/oauth/verify_access_token", null, pairs("access_token", token), 5000, 5000);
		assertEquals(member.uid, new JSONObject(verified).getString("uid"));
		String login = FetchUrl.fetchUrl200(FetchUrl.FetchUrlMethod.POST, Host.server.base() + "/login", null, pairs("account", "0966000001", "password", "abc12345"), 5000, 5000);
		assertEquals(0, new JSONObject(login).getInt("error"));
	}

	@Test
	public void errors() throws Exception {
		assertEquals(FetchUrl.FetchUrlException.CODE.SERVER_ERROR, errorCode(FetchUrl.FetchUrlMethod.GET, Host.server.crmUrl(), null));
		// Port 0 lets the system choose a free port. The handler replies 204 with length -1,
		// meaning no body, and the expected result is still SERVER_ERROR.
		HttpServer noBody = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noBody.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		noBody.start();
		assertEquals(FetchUrl.FetchUrlException.CODE.SERVER_ERROR, errorCode(FetchUrl.FetchUrlMethod.GET, "http://127.0.0.1:" + noBody.getAddress().getPort() + "/", null));
		noBody.stop(0);
		// A GET whose URL already has a query and also carries data pairs is expected to give
		// CLIENT_PROTOCOL_ERROR.
		assertEquals(FetchUrl.FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR, errorCode(FetchUrl.FetchUrlMethod.GET, Host.server.base() + "/v1/gettime?a=1", pairs("b", "2")));
		// 7 is not one of the FetchUrlMethod values.
		assertEquals(FetchUrl.FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED, errorCode(7, Host.server.base(), null));
		// Nothing is expected to listen on port 1, so the failed connection should give
		// SERVER_READ_ERROR.
		assertEquals(FetchUrl.FetchUrlException.CODE.SERVER_READ_ERROR, errorCode(FetchUrl.FetchUrlMethod.GET, "http://127.0.0.1:1/", null));
		// getMsg() puts "Server error: " in front of the detail for SERVER_ERROR.
		assertTrue(new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.SERVER_ERROR, "response code is 401").getMsg().equals("Server error: response code is 401"));
	}

	@Test
	public void queryStrings() {
		// Spaces become "+", and 星 becomes its three UTF-8 bytes, percent-encoded.
		assertEquals("a=1&b=x+y&c=%E6%98%9F", FetchUrl.encodeQs(pairs("a", "1", "b", "x y", "c", "星")));
		assertEquals("http://h/p?a=1", FetchUrl.addToQuery("http://h/p", "a=1"));
		// "?" is used when the URL has no query yet; otherwise "&" joins the new part.
		assertEquals("http://h/p?a=1&b=2", FetchUrl.addToQuery("http://h/p?a=1", "b=2"));
	}
}
