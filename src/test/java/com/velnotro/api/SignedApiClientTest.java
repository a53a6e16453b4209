/*
 * Checks SignedApiClient against the stub server that Host.start() prepares before each test. It
 * covers signing and verifying payloads, the member calls made with a token that the stub issues,
 * and the error results that come back for a bad token, secret or account. It also checks that an
 * unreachable API path turns every call into the connection-error result. The instance field
 * client carries the Host app ID and secret, so every test signs with the same credentials that
 * the stub accepts.
 */
package com.velnotro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnotro.Host;
import com.velnotro.model.ClassDef;
import com.velnotro.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member API calls and signed requests. */
@RunWith(RobolectricTestRunner.class)
public class SignedApiClientTest {

	private final SignedApiClient client = new SignedApiClient(Host.APP_ID, Host.APP_SECRET);

	@Before
	public void start() throws Exception {
		Host.start();
	}

	@Test
	public void signedRequestsVerifyOnlyWithTheirOwnSecret() {
		// this payload's HMAC holds a '%' byte that is not followed by two hex digits
		String signed = client.signRequest("{\"account\":\"0944000013\",\"algorithm\":\"HMAC-SHA256\"}");
		assertTrue(client.verifySignedRequest("HMAC-SHA256", signed));
		// The second client differs only in its secret and rejects the same string, so
		// verification depends on the secret and not just on the payload's shape.
		assertFalse(new SignedApiClient(Host.APP_ID, "other-secret").verifySignedRequest("HMAC-SHA256", signed));
	}

	@Test
	public void memberCalls() {
		StubServer.Member member = Host.server.addMember("0944000002", "abc12345");
		String token = Host.server.tokenFor(member);
		// All three calls take the token that the stub made for this member, so each must resolve
		// back to this same member's uid or pid.
		assertEquals(member.uid, SignedApiClient.getUserInfo("wayi", "small", token).uid);
		assertEquals(member.pid, SignedApiClient.getCurrentUser(token).pid);
		assertEquals(1, SignedApiClient.verifyAccessToken(token).status);
		// An unknown token returns a result whose code and message describe the failure, not an
		// exception.
		ClassDef.Result bad = SignedApiClient.verifyAccessToken("nope");
		assertEquals("190", bad.code);
		assertEquals("Invalid access token", bad.message);
		// A valid app ID and secret yield a token prefixed with the app ID and '|'; a wrong secret
		// or an unknown login token yields "" instead of throwing.
		assertTrue(SignedApiClient.fetchClientToken(Host.APP_ID, Host.APP_SECRET).startsWith(Host.APP_ID + "|"));
		assertEquals("", SignedApiClient.fetchClientToken(Host.APP_ID, "wrong"));
		assertEquals("", SignedApiClient.refreshAccessToken(Host.APP_ID, Host.APP_SECRET, "not-a-login-token"));

		// The number was registered at the top of this test, so checking it gives error code
		// "1019". A free number gives status 1, and the same check signed with another secret
		// gives "403".
		assertEquals("1019", client.checkAccount("0944000002").errorCode);
		assertEquals(1, client.checkAccount("0944000003").status);
		assertEquals("403", new SignedApiClient(Host.APP_ID, "other-secret").checkAccount("0944000003").errorCode);
		assertEquals(1, client.registerByEmail("mail_user1", "m@example.test", "abc12345").status);
		// Registering the same email user a second time returns status 0 with the
		// duplicate-account message instead of creating a second member.
		ClassDef.Result again = client.registerByEmail("mail_user1", "m@example.test", "abc12345");
		assertEquals(0, again.status);
		assertEquals("此帳號已存在", again.errorMessage);
	}

	@Test
	public void unreachableServerGivesTheConnectionError() {
		// Nothing listens on port 1 of loopback, so every call after this fails to connect, both
		// static and instance calls.
		System.setProperty("wayi.api.path", "http://127.0.0.1:1");
		ClassDef.Result login = SignedApiClient.login("a", "b");
		assertEquals(999, login.error);
		assertEquals("伺服器連線失敗，請稍後再試。", login.errorMessage);
		// The instance calls report the connection failure as the string error code "999". The
		// login call puts the number 999 in error, and the OpenID token call falls back to
		// NOT_LOGIN.
		assertEquals("999", client.sendRegisterSmsAuth("0944000004", "886").errorCode);
		assertEquals(ClassDef.LoginResult.NOT_LOGIN, SignedApiClient.getOpenIdAccessToken("google", "G1", Host.APP_ID).loginType);
	}
}
