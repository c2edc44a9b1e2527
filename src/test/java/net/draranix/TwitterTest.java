/*
 * Checks the tweet screen, the sign-in screen and TwitterHelper against host.TwitterServer, which
 * is started before each test. Sign-in state is put into the preferences directly (signedIn), and
 * the message is put into the preference that TwitterActivity reads when it is created (compose).
 * tweet presses the button with raw touch events. The tests read the results from the preferences,
 * the started intents and the shown dialog.
 */
package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.TwitterServer;
import twitter4j.TwitterException;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest extends PortalTestCase {

	/** Where the sign-in returns: TwitterHelper's callback in the app's language. */
	private static final String CALLBACK = "http://www.game-portal.example/mb/en/";

	@Before
	public void startTwitter() throws Exception {
		TwitterServer.start();
	}

	private static void signedIn(String token) {
		// These three preferences are what the tweet screen reads as a signed-in account.
		NetUtils.putPrefBoolean(context(), "twitter_auth_flag", true);
		NetUtils.putPrefString(context(), "twitter_ac_key", token);
		NetUtils.putPrefString(context(), "twitter_ac_secret", "secret");
	}

	private static TwitterActivity compose(String text) {
		// The key is written as "twiiter_msg", the one the activity reads for its starting text.
		NetUtils.putPrefString(context(), "twiiter_msg", text);
		return Robolectric.buildActivity(TwitterActivity.class).setup().get();
	}

	private static void tweet(TwitterActivity activity) {
		Button button = (Button) activity.findViewById(R.id.TweetBtn);
		long now = SystemClock.uptimeMillis();
		// A down and then an up touch at (1,1) with the same time; these reach a touch listener on
		// the button as well as the click that the up produces.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void theCounterAndTheButtonFollowTheText() {
		TwitterActivity activity = compose("");
		EditText text = (EditText) activity.findViewById(R.id.TweetEt);
		TextView counter = (TextView) activity.findViewById(R.id.TweetStrNumTv);
		Button button = (Button) activity.findViewById(R.id.TweetBtn);
		assertFalse(button.isEnabled());

		text.setText("hello");
		// The counter shows 140 minus the text length: "hello" gives 140 - 5 = 135.
		assertEquals("135", counter.getText().toString());
		assertTrue(button.isEnabled());
		// 141 characters give 140 - 141 = -1, and the button turns off when the count goes below
		// zero.
		text.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals("-1", counter.getText().toString());
		assertFalse(button.isEnabled());
		text.setText("");
		assertFalse(button.isEnabled());
	}

	@Test
	public void aTweetIsPostedOnceAndAgainShowsDialog9() {
		signedIn("token");
		TwitterActivity first = compose("The winter event has begun!");
		// "The winter event has begun!" is 27 characters, so 140 - 27 = 113.
		assertEquals("113", ((TextView) first.findViewById(R.id.TweetStrNumTv)).getText().toString());
		tweet(first);
		assertTrue(first.isFinishing());

		TwitterActivity again = compose("The winter event has begun!");
		tweet(again);
		// The same text a second time is refused by the server, so the screen stays open and shows
		// the post error.
		assertFalse(again.isFinishing());
		assertEquals(context().getString(R.string.twitter_post_error_title), title(shownAlert()));
	}

	@Test
	public void aRefusedSignInLogsOutAndOpensTheSignIn() {
		signedIn("");
		TwitterActivity activity = compose("Hello");
		// The server refuses this sign-in, so the tweet screen is expected to clear the flag,
		// start TwitterAuthActivity and finish.
		tweet(activity);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwitterAuthActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(NetUtils.getPrefBoolean(context(), "twitter_auth_flag", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSignInCallbackKeepsTheTokensAndOpensTheTweetScreen() {
		TwitterAuthActivity activity = Robolectric.buildActivity(TwitterAuthActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		Uri signIn = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		// The callback reuses the request token from the sign-in page that the web view loaded,
		// with verifier v123.
		String callback = CALLBACK + "?oauth_token=" + signIn.getQueryParameter("oauth_token")
				+ "&oauth_verifier=v123";
		shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);

		assertTrue(NetUtils.getPrefBoolean(context(), "twitter_auth_flag", false));
		// The test expects the stored access key to end with the verifier.
		assertTrue(NetUtils.getPrefString(context(), "twitter_ac_key", "").endsWith("-v123"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void aDeniedSignInEndsWithoutTheTweetScreen() {
		TwitterAuthActivity activity = Robolectric.buildActivity(TwitterAuthActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// A callback with denied instead of a verifier must store no sign-in and start nothing.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, CALLBACK + "?denied=t1");

		assertFalse(NetUtils.getPrefBoolean(context(), "twitter_auth_flag", false));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theHelperPostsAfterItsOwnSignInAndNotAfterItsLogout() throws Exception {
		TwitterHelper helper = new TwitterHelper(context());
		helper.connect();
		assertTrue(helper.finishAuth("v7"));
		assertTrue(helper.isAuthenticated());
		// The first post succeeds; the same text again is expected to throw TwitterException.
		helper.updateStatus("Signed in by the helper");
		assertThrows(TwitterException.class, () -> helper.updateStatus("Signed in by the helper"));

		helper.logout();
		assertFalse(helper.isAuthenticated());
		// After logout this post must complete without throwing, even though the same text was
		// already posted.
		helper.updateStatus("Signed in by the helper");
	}
}
