/*
 * Stand-in for the Facebook SDK (package b.a.a): the session, with its access token and expiry.
 * Facebook's sign-in service cannot be reached here, so signing in completes at once with a new
 * token.
 */
package b.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class c_2 {

	/** Seconds that a new token lasts. */
	private static final long TOKEN_SECONDS = 3600;

	private final String appId;
	private String token = null;
	private long expires = 0;

	public c_2(String appId) {
		this.appId = appId;
	}

	public void b(String token) {
		this.token = token;
	}

	public String b() {
		return token;
	}

	public void a(long expires) {
		this.expires = expires;
	}

	public long a() {
		return expires;
	}

	/**
	 * Valid while it has a token that has not expired (an expiry of 0 never does).
	 */
	public boolean c() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	/**
	 * Signs in for the given permissions.
	 */
	public void a(Activity activity, String[] permissions, b_2 listener) {
		b(activity, listener);
	}

	public void b(Context context, b_2 listener) {
		token = appId + "|" + UUID.randomUUID();
		expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
		if (listener != null) {
			Bundle values = new Bundle();
			values.putString("access_token", token);
			values.putString("expires_in", String.valueOf(TOKEN_SECONDS));
			listener.a(values);
		}
	}

	/**
	 * The result of the sign-in activity; signing in here starts none.
	 */
	public void a(int requestCode, int resultCode, Intent data) {
	}

	public interface b_2 {
		void a(Bundle values);

		void a();

		void a(d_2 error);

		void a(b.a.a.b_2 error);
	}
}
