/*
 * Stand-in for the Twitter client library (package e): a request token, with the address of the
 * sign-in page that returns to its callback.
 */
package e.m0;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class m {

	final String token;
	private final String callbackUrl;

	m(String token, String callbackUrl) {
		this.token = token;
		this.callbackUrl = callbackUrl;
	}

	/**
	 * The authorization URL.
	 */
	public String r() {
		try {
			return "https://api.twitter.com/oauth/authenticate?oauth_token=" + token
					+ "&oauth_callback=" + URLEncoder.encode(callbackUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
