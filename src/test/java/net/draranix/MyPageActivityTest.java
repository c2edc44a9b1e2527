package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.lang.reflect.Proxy;

import net.draranix.userwidget.FlingView;
import net.draranix.userwidget.PageStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest extends PortalTestCase {

	private static final String MY_PAGE_URL = HOST_URL + "en/";

	private ActivityController<MyPageActivity> controller = null;
	private MyPageActivity activity = null;
	private FlingView menu = null;

	@Before
	public void openMyPage() throws Exception {
		splashDone("en");
		Intent intent = new Intent(context(), MyPageActivity.class).putExtra("MyPageUrl", MY_PAGE_URL);
		controller = Robolectric.buildActivity(MyPageActivity.class, intent).setup();
		activity = controller.get();
		menu = (FlingView) activity.findViewById(R.id.GlobalMenuIconLayout);
		waitFor(() -> ((ImageView) icon(3)).getDrawable() != null);
		ViewAnimator pages = (ViewAnimator) activity.findViewById(R.id.MyPageAnim);
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).setTag(i);
		}
	}

	private View icon(int tab) {
		return menu.getChildAt(tab).findViewById(R.id.GlobalMenuItemIv);
	}

	/** Page 0 the my page, 1 the links of the side menu and search, then one per tab. */
	private View page(int index) {
		return ((ViewAnimator) activity.findViewById(R.id.MyPageAnim)).findViewWithTag(index);
	}

	private WebView webView(View page) {
		return (WebView) page.findViewById(R.id.webView);
	}

	private String loaded(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private WebViewClient client(WebView webView) {
		return shadowOf(webView).getWebViewClient();
	}

	private WebViewBridge bridge() {
		return (WebViewBridge) shadowOf(webView(page(0))).getJavascriptInterface("renetApp");
	}

	/** A tap on a tab's icon, as the touch reaches the menu. */
	private void tapTab(int tab) {
		View item = menu.getChildAt(tab);
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void finishLoad(WebView webView, String url) {
		client(webView).onPageStarted(webView, url, null);
		client(webView).onPageFinished(webView, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void failLoad(WebView webView, int errorCode) {
		client(webView).onReceivedError(webView, errorCode, "error", loaded(webView));
		client(webView).onPageFinished(webView, loaded(webView));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The server answers the page itself with 401, as it does once the session has expired. */
	private void expireSession(WebView webView) {
		WebResourceRequest page = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> method.getName().equals("isForMainFrame"));
		client(webView).onReceivedHttpError(webView, page,
				new WebResourceResponse("text/html", "UTF-8", 401, "Unauthorized", null, null));
		client(webView).onPageFinished(webView, loaded(webView));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void signIn() {
		NetUtils.putPrefBoolean(context(), "push", true);
		FCMService.saveToken(context(), "token-9");
		activity.findViewById(R.id.LoginStatusBarBtn).performClick();
		CookieManager.getInstance().setCookie(BASE_URL, "renet_rev_application_id=session-7");
		finishLoad(webView(page(0)), MY_PAGE_URL);
	}

	private String shown() {
		ViewAnimator pages = (ViewAnimator) activity.findViewById(R.id.MyPageAnim);
		return String.valueOf(pages.getCurrentView().getTag());
	}

	@Test
	public void opensMyPageUrlInPage0WithTheBridge() {
		assertEquals(MY_PAGE_URL, loaded(webView(page(0))));
		assertNotNull(bridge());
		assertEquals(6, ((ViewAnimator) activity.findViewById(R.id.MyPageAnim)).getChildCount());
	}

	@Test
	public void theGlobalMenuShowsOneItemPerMenuWithItsBadge() {
		assertEquals(4, menu.getChildCount());
		assertEquals(View.INVISIBLE, menu.getChildAt(0).findViewById(R.id.BadgeFrameLayout).getVisibility());
		assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(R.id.BadgeFrameLayout).getVisibility());
		assertEquals("3", ((TextView) menu.getChildAt(1).findViewById(R.id.BadgeTv)).getText().toString());
		assertEquals("12", ((TextView) menu.getChildAt(2).findViewById(R.id.BadgeTv)).getText().toString());
	}

	@Test
	public void aWebTabLoadsItsUrl() {
		tapTab(0);
		assertEquals(HOST_URL + "en/home.html", loaded(webView(page(2))));
		assertEquals("2", shown());
		assertEquals(View.INVISIBLE, menu.getChildAt(0).findViewById(R.id.BadgeFrameLayout).getVisibility());
	}

	@Test
	public void aListTabFillsTheListAndTheTitleAndAnItemOpensItsNextUrl() throws Exception {
		tapTab(1);
		ListView list = (ListView) page(3);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("News", ((TextView) activity.findViewById(R.id.MenuStatusBarTitle)).getText().toString());
		assertEquals(View.INVISIBLE, menu.getChildAt(1).findViewById(R.id.BadgeFrameLayout).getVisibility());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(HOST_URL + "en/news/2.html", intent.getStringExtra("MyPageUrl"));
	}

	@Test
	public void aSideMenuLinkOpensInPage1AndClosesTheMenu() {
		WebView side = (WebView) activity.findViewById(R.id.MyMenuWebView);
		assertEquals(HOST_URL + "en/menu.html", loaded(side));
		finishLoad(side, HOST_URL + "en/menu.html");
		activity.findViewById(R.id.MenuStatusBarBtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.MyPageMoveBtn).getVisibility());

		assertTrue(client(side).shouldOverrideUrlLoading(side, HOST_URL + "en/home.html"));
		assertEquals(HOST_URL + "en/home.html", loaded(webView(page(1))));
		assertEquals("1", shown());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.MyPageMoveBtn).getVisibility());
		assertTrue(client(side).shouldOverrideUrlLoading(side, HOST_URL + "en/other.html"));
		assertEquals(HOST_URL + "en/home.html", loaded(webView(page(1))));
	}

	@Test
	public void aSearchLoadsTheQueryAndAResultOpensInPage1() {
		activity.findViewById(R.id.SearchStatusBarBtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.SearchViewLayout).getVisibility());
		EditText query = (EditText) activity.findViewById(R.id.SearchViewEt);
		query.setText("winter event");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		WebView results = webView(activity.findViewById(R.id.SearchView));
		assertEquals(HOST_URL + "en/search.html?q=winter+event", loaded(results));

		finishLoad(results, loaded(results));
		assertTrue(client(results).shouldOverrideUrlLoading(results, HOST_URL + "en/home.html"));
		assertEquals(HOST_URL + "en/home.html", loaded(webView(page(1))));
		assertEquals("1", shown());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.SearchViewLayout).getVisibility());
	}

	@Test
	public void aSessionCookieAfterTheLoginButtonSignsInAndGrantsThePushToken() throws Exception {
		signIn();
		waitFor(() -> "token-9".equals(server.lastGrant().get("token")));
		assertEquals("session-7", server.lastGrant().get("id"));
		assertEquals("2", server.lastGrant().get("type"));

		tapTab(2);
		assertEquals(HOST_URL + "en/friends.html", loaded(webView(page(4))));
	}

	@Test
	public void aSlowPortalKeepsThePageAnswering() throws Exception {
		long start = System.currentTimeMillis();
		synchronized (server) {
			signIn();
			bridge().languageChange("ja");
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(System.currentTimeMillis() - start < 10000);
		}
		waitFor(() -> "token-9".equals(server.lastGrant().get("token")));
		waitFor(() -> (HOST_URL + "ja/").equals(loaded(webView(page(0)))));
	}

	@Test
	public void theLogoutPageSignsOut() {
		signIn();
		finishLoad(webView(page(0)), HOST_URL + "en/all_logout");
		tapTab(2);
		assertNull(loaded(webView(page(4))));
	}

	@Test
	public void aLanguageChangeFromThePageReloadsTheMenuInThatLanguage() throws Exception {
		bridge().languageChange("ja");
		waitFor(() -> (HOST_URL + "ja/").equals(loaded(webView(page(0)))));
		assertEquals("ja", NetUtils.getPrefString(context(), "language", ""));

		// No menu in that language: the tabs stay as they were, and the page reloads.
		webView(page(0)).loadUrl(MY_PAGE_URL);
		bridge().languageChange("fr");
		waitFor(() -> (HOST_URL + "ja/").equals(loaded(webView(page(0)))));
		tapTab(0);
		assertEquals(HOST_URL + "ja/home.html", loaded(webView(page(2))));
	}

	@Test
	public void aSessionCheckThatFindsTheUserLoggedOutLoadsTheLoginPage() {
		signIn();
		bridge().htmlSourceSessionCheck("<meta name=\"renet-logined\" content=\"false\">");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HOST_URL + "en/login.html", loaded(webView(page(0))));
	}

	@Test
	public void facebookPostsThePageMessageAndRefusesItTwice() {
		bridge().htmlSource("<meta name=\"facebook\" content=\"Join the winter event\">");
		View layer = activity.findViewById(R.id.FaceBookDialogBackLayout);
		for (int time = 0; time < 2; time++) {
			shadowOf(activity).clickMenuItem(R.id.MenuFacebook);
			assertEquals(View.VISIBLE, layer.getVisibility());
			assertEquals("Join the winter event",
					((EditText) activity.findViewById(R.id.FaceBookDialogEt)).getText().toString());
			activity.findViewById(R.id.FaceBookDialogShaerBtn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(context().getString(R.string.facebook_post_error_msg),
				shadowOf(shownAlert()).getMessage().toString());
	}

	@Test
	public void theOptionsMenuOpensTheTweetWithThePageTextAndTheSettings() {
		bridge().htmlSource("<meta name=\"twitter:text\" content=\"Winter &lt;3\">");
		shadowOf(activity).clickMenuItem(R.id.MenuTwitter);
		assertEquals(TwitterAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Winter <3", NetUtils.getPrefString(context(), "twiiter_msg", ""));

		shadowOf(activity).clickMenuItem(R.id.MenuSetting);
		assertEquals(OptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		bridge().htmlSource("<html></html>");
		shadowOf(activity).clickMenuItem(R.id.MenuTwitter);
		assertEquals("", NetUtils.getPrefString(context(), "twiiter_msg", ""));
	}

	@Test
	public void theNetworkErrorButtonEndsTheApp() {
		failLoad(webView(page(0)), WebViewClient.ERROR_CONNECT);
		press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(NetUtils.getPrefBoolean(context(), "end", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anExpiredSessionShowsDialog6WhoseButtonReturnsToPage0() {
		tapTab(0);
		WebView side = (WebView) activity.findViewById(R.id.MyMenuWebView);
		for (WebView webView : new WebView[] { webView(page(2)), side, webView(activity.findViewById(R.id.SearchView)) }) {
			expireSession(webView);
			assertEquals(context().getString(R.string.session_error_title), title(shownAlert()));
			press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals("0", shown());
	}

	@Test
	public void aSignInRequestGetsThePortalsAccountOnlyOnThePortal() {
		WebView side = (WebView) activity.findViewById(R.id.MyMenuWebView);
		for (WebView webView : new WebView[] { webView(page(0)), side, webView(activity.findViewById(R.id.SearchView)) }) {
			assertEquals("cancel", authAnswer(client(webView), webView, "other.example"));
		}
		assertEquals("proceed YOUR_AUTH_USER", authAnswer(client(webView(page(0))), webView(page(0)), "localhost:" + host.PortalServer.PORT));
	}

	@Test
	public void backFromAPageOpenedForwardShowsThePageBefore() {
		ViewAnimator animator = new ViewAnimator(activity);
		animator.setId(R.id.MyPageAnim);
		FrameLayout root = new FrameLayout(activity);
		root.addView(animator);
		PageStack stack = new PageStack(root, activity);
		View first = new View(activity);
		View next = new View(activity);
		stack.addPage(first, "web");
		stack.setBasePosition(1);
		stack.addPage(next, "web");
		stack.goForward();
		assertSame(next, animator.getCurrentView());
		stack.goBack();
		assertSame(first, animator.getCurrentView());
	}

	@Test
	public void aDialogLeftPendingWhileAwayShowsOnReturn() {
		controller.userLeaving().pause().stop();
		failLoad(webView(page(0)), WebViewClient.ERROR_CONNECT);
		assertNull(shownAlert());
		controller.restart().resume();
		assertEquals(context().getString(R.string.net_error_title_dialog), title(shownAlert()));
	}

	@Test
	public void backClosesTheSideMenuBeforeLeaving() {
		signIn();
		activity.findViewById(R.id.MenuStatusBarBtn).performClick();
		activity.onBackPressed();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.MyPageMoveBtn).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
