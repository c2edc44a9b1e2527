/*
 * Checks how PlatSelectActivity drives its WebView under Robolectric, whose WebView loads nothing,
 * so each test calls the activity's own WebViewClient callbacks by hand to act out page events.
 * Before each test the splash preferences are stored and the activity is opened on the platform
 * page. The tests cover how links are handled before and after the first finished load, the about
 * button, a sign-in request with nothing stored, and how the network error dialog behaves when the
 * user leaves and comes back.
 */
package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlatSelectActivityTest extends PortalTestCase {

	private static final String PLATFORM_URL = BASE_URL + "plat/index.html";

	private ActivityController<PlatSelectActivity> controller = null;
	private WebView webView = null;
	private WebViewClient client = null;

	@Before
	public void openPlatformPage() {
		// The preferences are stored before setup(), so the activity finds them from its first
		// lifecycle callback on.
		splashDone("en");
		Intent intent = new Intent(context(), PlatSelectActivity.class).putExtra("PlatSelectUrl", PLATFORM_URL);
		controller = Robolectric.buildActivity(PlatSelectActivity.class, intent).setup();
		webView = (WebView) controller.get().findViewById(R.id.webView);
		// This is the client that the activity installed on its web view; every later page event
		// in these tests goes through it.
		client = shadowOf(webView).getWebViewClient();
	}

	/**
	 * Reports the error and then the finish for the same URL, the order in which a WebView reports
	 * a failed load; idling afterwards runs whatever the activity posted to the main looper, such
	 * as the dialog.
	 */
	private void failToLoad() {
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", PLATFORM_URL);
		client.onPageFinished(webView, PLATFORM_URL);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void linksAfterTheFirstLoadOpenMyPage() {
		// Before any onPageFinished, false means the WebView loads the link itself instead of the
		// activity taking it.
		assertFalse(client.shouldOverrideUrlLoading(webView, BASE_URL + "plat/next.html"));

		client.onPageFinished(webView, PLATFORM_URL);
		// After the first finished load, true means the activity takes the link and starts
		// MyPageActivity with the URL in the "MyPageUrl" extra.
		assertTrue(client.shouldOverrideUrlLoading(webView, HOST_URL + "lang.html"));
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MyPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(HOST_URL + "lang.html", intent.getStringExtra("MyPageUrl"));
	}

	@Test
	public void aboutLoadsTheAboutPageOnceThePageHasLoaded() {
		View about = controller.get().findViewById(R.id.PlatReNetBtn);
		about.performClick();
		// While the page is still loading, the click changes nothing and the last loaded URL stays
		// the platform page.
		assertEquals(PLATFORM_URL, shadowOf(webView).getLastLoadedUrl());

		client.onPageFinished(webView, PLATFORM_URL);
		// Lets delayed main-looper work run for one second of looper time, after which the loading
		// image is expected to be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.PlatBgLoadIv).getVisibility());
		about.performClick();
		assertEquals("https://portal.example/about.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.PlatBgLoadIv).getVisibility());
	}

	@Test
	public void aSignInRequestWithNoStoredPairIsCancelled() {
		assertEquals("cancel", authAnswer(client, webView, "portal.example"));
	}

	@Test
	public void aLoadErrorShowsTheNetworkErrorAgainAfterTheUserComesBack() {
		failToLoad();
		assertEquals(context().getString(R.string.net_error_title_dialog), title(shownAlert()));

		// While the activity is stopped, no alert may be showing; it must come back on restart and
		// resume.
		controller.userLeaving().pause().stop();
		assertNull(shownAlert());
		controller.restart().resume();
		assertEquals(context().getString(R.string.net_error_title_dialog), title(shownAlert()));
	}

	@Test
	public void aLoadErrorWhileTheUserIsAwayShowsOnReturn() {
		controller.userLeaving().pause().stop();
		// The error arrives while the activity is stopped, so nothing may show until the user
		// returns.
		failToLoad();
		assertNull(shownAlert());

		controller.restart().resume();
		assertEquals(context().getString(R.string.net_error_title_dialog), title(shownAlert()));
	}
}
