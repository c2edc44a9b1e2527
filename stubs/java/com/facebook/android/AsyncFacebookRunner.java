/*
 * Stand-in for the Facebook SDK (com.facebook.android): the request runner. Facebook's Graph
 * service cannot be reached here: a POST of a "message" to "me/feed" is kept in memory and answered
 * as Facebook answers, with the new post's id, or an error with code 100 for an empty message and
 * 506 for one already posted.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	private static final List<String> feed = new ArrayList<String>();

	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void request(String graphPath, Bundle params, String httpMethod, RequestListener listener,
			Object state) {
		// graphPath and httpMethod are ignored and the listener is called at once on the calling
		// thread, unlike the SDK, which sends the request to graphPath on a thread of its own.
		try {
			listener.onComplete(post(params.getString("message")).toString(), state);
		} catch (JSONException e) {
			listener.onIOException(new IOException(e), state);
		}
	}

	private JSONObject post(String message) throws JSONException {
		if (message == null || message.length() == 0) {
			return error(100, "Missing message.");
		}
		synchronized (feed) {
			if (feed.contains(message)) {
				return error(506, "Duplicate status message.");
			}
			feed.add(message);
			return new JSONObject().put("id", "me_" + feed.size());
		}
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onIOException(IOException e, Object state);
	}
}
