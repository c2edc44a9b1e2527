/*
 * Stand-in for the Twitter client library (package e): the configuration builder.
 */
package e.n0;

public class c_2 {

	private final a_2 conf = new a_2();

	public c_2 c(String consumerKey) {
		conf.consumerKey = consumerKey;
		return this;
	}

	public c_2 d(String consumerSecret) {
		conf.consumerSecret = consumerSecret;
		return this;
	}

	public c_2 a(String accessToken) {
		conf.accessToken = accessToken;
		return this;
	}

	public c_2 b(String accessTokenSecret) {
		conf.accessTokenSecret = accessTokenSecret;
		return this;
	}

	public a_2 a() {
		return conf;
	}
}
