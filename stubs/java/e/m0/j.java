/*
 * Stand-in for the Twitter client library (package e): the OAuth exchange. Twitter's sign-in
 * service cannot be reached here: a request token is issued for a consumer, and the access token
 * is made from the request token and the verifier that the sign-in page returned.
 */
package e.m0;

import java.util.UUID;

import e.h0;

public class j {

	private final e.n0.a_2 conf;

	public j(e.n0.a_2 conf) {
		this.conf = conf;
	}

	public void b(String consumerKey, String consumerSecret) {
		conf.consumerKey = consumerKey;
		conf.consumerSecret = consumerSecret;
	}

	/**
	 * The access token to sign with; nothing is signed here.
	 */
	public void a(a_2 accessToken) {
	}

	/**
	 * Issues a request token whose sign-in page returns to callbackUrl.
	 */
	public m b(String callbackUrl) {
		if (conf.consumerKey == null || conf.consumerKey.length() == 0) {
			throw new h0("No consumer key.", 401);
		}
		return new m(UUID.randomUUID().toString(), callbackUrl);
	}

	public a_2 a(m requestToken, String verifier) {
		if (requestToken == null || verifier == null || verifier.length() == 0) {
			throw new h0("Invalid request token or verifier.", 401);
		}
		return new a_2(requestToken.token + "-" + verifier, UUID.randomUUID().toString());
	}
}
