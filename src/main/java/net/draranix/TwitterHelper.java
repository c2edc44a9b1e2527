/*
 * Handles Twitter sign-in and posting with twitter4j. connect either asks for a request token and
 * keeps its authentication URL in pageSource, or, once signed in, builds a client from the access
 * token kept in preferences. finishAuth trades the verifier for an access token against that same
 * request token, so connect must run first in the same instance. logout clears the stored token
 * and drops the client.
 */
package net.draranix;

import android.content.Context;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationContext;

public class TwitterHelper {
	private Twitter twitter = null;
	private RequestToken requestToken = null;
	
	private Context context = null;
	private boolean authenticated = false;
	/**
	 * Holds the authentication URL from connect, or null when the token request failed; empty
	 * until connect runs.
	 */
	private String pageSource = "";
	
	public TwitterHelper(Context c) {
		this.context = c;
		
		authenticated = NetUtils.getPrefBoolean(context.getApplicationContext(), "twitter_auth_flag", false);
	}
	
	private String fetchPageSource() {
		Configuration conf = ConfigurationContext.getInstance();
        OAuthAuthorization oauth = new OAuthAuthorization(conf);
        oauth.setOAuthConsumer(AppConfig.getTwitterConsumerKey(), AppConfig.getTwitterConsumerSecret());
        
		// The callback URL embeds the stored language, e.g. ja gives a path ending in /mb/ja/;
		// with no stored value en is used.
		String language = NetUtils.getPrefString(context.getApplicationContext(), "language", "en");

		try {
			requestToken = oauth.getOAuthRequestToken("http://www.game-portal.example/mb/" + language + "/");
		} catch (TwitterException e) {
			return null;
		}
		
		return requestToken.getAuthenticationURL();
	}
	
	private void initTwitter() {
		String token = NetUtils.getPrefString(context.getApplicationContext(), "twitter_ac_key", "");
		String tokenSecret = NetUtils.getPrefString(context.getApplicationContext(), "twitter_ac_secret", "");

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(AppConfig.getTwitterConsumerKey());
		cb.setOAuthConsumerSecret(AppConfig.getTwitterConsumerSecret());
		cb.setOAuthAccessToken(token);
		cb.setOAuthAccessTokenSecret(tokenSecret);
		
		Configuration conf = cb.build();
		// Built from whatever is stored; empty strings are passed through when no token is saved.
		twitter = new TwitterFactory(conf).getInstance();
	}
	
	public void updateStatus(String status) throws TwitterException {
		// Does nothing before connect or after logout, since the client is null then.
		if(twitter != null) {
			twitter.updateStatus(status);
		}
	}
	
	public boolean isAuthenticated() {
		return authenticated;
	}
	
	public String getPageSource() {
		return pageSource;
	}

	/**
	 * Exchanges the verifier for the access token and keeps it; false when the exchange fails, or
	 * when there is no verifier to exchange, as after a denial.
	 */
	public boolean finishAuth(String verifier) {
		if (verifier == null) {
			return false;
		}
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(AppConfig.getTwitterConsumerKey());
		builder.setOAuthConsumerSecret(AppConfig.getTwitterConsumerSecret());

		Configuration conf = builder.build();
		OAuthAuthorization oauth = new OAuthAuthorization(conf);
		// The access token is reset to null so the exchange uses only the request token and the
		// verifier.
		oauth.setOAuthAccessToken((AccessToken)null);

		AccessToken at = null;
		try {
			at = oauth.getOAuthAccessToken(requestToken, verifier);
		} catch (TwitterException e) {
			return false;
		}

		String token = at.getToken();
		String tokenSecret = at.getTokenSecret();

		// Saved before initTwitter, which reads the token back from preferences.
		NetUtils.putPrefString(context.getApplicationContext(), "twitter_ac_key", token);
		NetUtils.putPrefString(context.getApplicationContext(), "twitter_ac_secret", tokenSecret);
		NetUtils.putPrefBoolean(context.getApplicationContext(), "twitter_auth_flag", true);
		authenticated = true;
		initTwitter();
		return true;
	}
	
	public void logout() {
		NetUtils.putPrefString(context.getApplicationContext(), "twitter_ac_key", "");
		NetUtils.putPrefString(context.getApplicationContext(), "twitter_ac_secret", "");
		NetUtils.putPrefBoolean(context.getApplicationContext(), "twitter_auth_flag", false);
		authenticated = false;
		twitter = null;
	}
	
	public void connect() {
		if(!authenticated) {
			// Not signed in: pageSource gets the authentication URL, and no client exists until
			// finishAuth succeeds.
			pageSource = fetchPageSource();
		} else {
			initTwitter();
		}
	}

}
