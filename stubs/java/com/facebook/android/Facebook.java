/*
 * Stand-in for the Facebook SDK (com.facebook.android): the session, with its access token and
 * expiry. Facebook's sign-in service cannot be reached here, so signing in completes at once with a
 * new token.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	/** Seconds that a new token lasts. */
	private static final long TOKEN_SECONDS = 3600;

	private final String appId;
	private String token = null;
	private long expires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		this.token = token;
	}

	public String getAccessToken() {
		return token;
	}

	public void setAccessExpires(long expires) {
		this.expires = expires;
	}

	public long getAccessExpires() {
		return expires;
	}

	/**
	 * Valid while it has a token that has not expired (an expiry of 0 never does).
	 */
	public boolean isSessionValid() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	/**
	 * Signs in for the given permissions.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// The permissions are ignored and no sign-in activity or dialog is shown, unlike the SDK,
		// which asks the user before calling the listener.
		token = appId + "|" + UUID.randomUUID();
		expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
		listener.onComplete(values());
	}

	/**
	 * Gives a valid session's token TOKEN_SECONDS from now; false when there is no valid session.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		if (!isSessionValid()) {
			return false;
		}
		expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
		if (listener != null) {
			listener.onComplete(values());
		}
		return true;
	}

	/**
	 * The result of the sign-in activity; signing in here starts none.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	private Bundle values() {
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(TOKEN_SECONDS));
		return values;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();

		void onFacebookError(FacebookError error);

		void onError(DialogError error);
	}

	public interface ServiceListener {
		void onComplete(Bundle values);
	}
}
