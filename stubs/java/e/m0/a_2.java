/*
 * Stand-in for the Twitter client library (package e): an access token and its secret.
 */
package e.m0;

public class a_2 {

	private final String token;
	private final String tokenSecret;

	a_2(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String p() {
		return token;
	}

	public String q() {
		return tokenSecret;
	}
}
