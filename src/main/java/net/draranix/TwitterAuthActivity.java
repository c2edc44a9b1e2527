/*
 * Runs the sign-in page for the posting screen inside a WebView. On first start it opens
 * TwitterActivity at once if the saved session is already authenticated. Otherwise it connects,
 * loads the sign-in page, watches page loads for the callback URL and finishes the exchange with
 * the verifier that URL carries.
 */
package net.draranix;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class TwitterAuthActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView does not offer to store passwords typed into the sign-in form, and the image
		// over it swallows every touch, so once it is shown the page beneath cannot be used.
		setContentView(R.layout.webview);
		((WebView) findViewById(R.id.webView)).getSettings()
				.setSavePassword(false);
		((ImageView) findViewById(R.id.WebViewIv))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		((WebView) findViewById(R.id.webView))
				.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The sign-in returns to the callback that TwitterHelper gave it. For
						// "?oauth_token=a&oauth_verifier=b", the token is "a" and the verifier
						// "b"; only the verifier is passed to finishAuth. A callback without a
						// verifier, as after a denial, fails the exchange and ends the sign-in.
						if (url != null
								&& url.startsWith("http://www.game-portal.example/mb/")) {
							Uri callback = Uri.parse(url);
							String oauth_token = callback.getQueryParameter("oauth_token");
							String oauth_verifier = callback.getQueryParameter("oauth_verifier");
							if (session.finishAuth(oauth_verifier)) {
								openTwitterActivity();
							} else {
								finish();
							}
						}
					}

					// Any load error covers the page with the white image instead of the WebView's
					// own error page.
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						((ImageView) findViewById(R.id.WebViewIv))
								.setBackgroundColor(Color.WHITE);
						((ImageView) findViewById(R.id.WebViewIv))
								.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// started limits the auth check and page load to the first onStart of this instance, so
		// coming back to the screen does not reload the sign-in page.
		if (!started) {
			started = true;
			session = new TwitterHelper(this);
			if (session.isAuthenticated()) {
				openTwitterActivity();
			} else {
				session.connect();
				((WebView) findViewById(R.id.webView)).loadUrl(session
						.getPageSource());
			}
		}
	}

	/**
	 * TwitterActivity replaces this screen, so back from it skips the sign-in page.
	 */
	private void openTwitterActivity() {
		Intent intent = new Intent();
		intent.setClass(TwitterAuthActivity.this, TwitterActivity.class);
		startActivity(intent);
		finish();
	}

	private boolean started = false;

	private TwitterHelper session = null;
}
