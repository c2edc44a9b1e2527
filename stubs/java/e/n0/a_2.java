/*
 * Stand-in for the Twitter client library (package e): a configuration, the consumer and the
 * access token it signs with.
 */
package e.n0;

public class a_2 {
	public String consumerKey = "";
	public String consumerSecret = "";
	public String accessToken = "";
	public String accessTokenSecret = "";
}
