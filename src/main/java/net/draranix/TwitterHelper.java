package net.draranix;

import android.content.Context;

import e.f0;
import e.h0;
import e.i0;

public class TwitterHelper {
	private f0 twitter = null;
	private e.m0.m requestToken = null;
	
	private Context context = null;
	private boolean authenticated = false;
	private String pageSource = "";
	
	public TwitterHelper(Context c) {
		this.context = c;
		
		authenticated = NetUtils.getPrefBoolean(context.getApplicationContext(), "twitter_auth_flag", false);
	}
	
	private String fetchPageSource() {
		e.n0.a_2 conf = e.n0.d_2.a();
        e.m0.j tm = new e.m0.j(conf);
        tm.b(AppConfig.getTwitterConsumerKey(), AppConfig.getTwitterConsumerSecret());
        
		String language = NetUtils.getPrefString(context.getApplicationContext(), "language", "en");

		try {
			requestToken = tm.b("http://www.game-portal.example/mb/" + language + "/");
		} catch (h0 e) {
			return null;
		}
		
		return requestToken.r();
	}
	
	private void initTwitter() {
		String token = NetUtils.getPrefString(context.getApplicationContext(), "twitter_ac_key", "");
		String tokenSecret = NetUtils.getPrefString(context.getApplicationContext(), "twitter_ac_secret", "");

		e.n0.c_2 cb = new e.n0.c_2();
		cb.c(AppConfig.getTwitterConsumerKey());
		cb.d(AppConfig.getTwitterConsumerSecret());
		cb.a(token);
		cb.b(tokenSecret);
		
		e.n0.a_2 conf = cb.a();
		twitter = new i0(conf).o();
	}
	
	public void updateStatus(String status) {
		if(twitter != null) {
			twitter.a(status);
		}
	}
	
	public boolean isAuthenticated() {
		return authenticated;
	}
	
	public String getPageSource() {
		return pageSource;
	}

	/**
	 * Exchanges the verifier for the access token and keeps it; false when the exchange fails.
	 */
	public boolean finishAuth(String verifier) {
		e.n0.c_2 builder = new e.n0.c_2();
		builder.c(AppConfig.getTwitterConsumerKey());
		builder.d(AppConfig.getTwitterConsumerSecret());

		e.n0.a_2 conf = builder.a();
		e.m0.j tm = new e.m0.j(conf);
		tm.a((e.m0.a_2)null);

		e.m0.a_2 at = null;
		try {
			at = tm.a(requestToken, verifier);
		} catch (h0 e) {
			return false;
		}

		String token = at.p();
		String tokenSecret = at.q();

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
			pageSource = fetchPageSource();
		} else {
			initTwitter();
		}
	}

}
