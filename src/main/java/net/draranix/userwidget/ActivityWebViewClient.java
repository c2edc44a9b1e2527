/*
 * Manages a WebView's page lifecycle for one screen. Around each load it switches between a
 * loading image with its layout and an error image, shows dialog 0 when a load fails or the
 * network is down, and routes link taps. onReceivedError sets showingError and hadError,
 * onPageStarted clears hadError, and onPageFinished reads both flags. From those it either fades
 * out the loading views or switches to the error image. After a page finishes with no error
 * showing, pageReady lets shouldOverrideUrlLoading send taps to an external browser or to
 * MyPageActivity. After each finished page, a script rewrites target=_blank links so their taps
 * come back through the browser schemes.
 */
package net.draranix.userwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.draranix.MyPageActivity;
import net.draranix.NavState;
import net.draranix.NetUtils;
import net.draranix.R;

public class ActivityWebViewClient extends WebViewClient {

	/**
	 * Set in onPageFinished when no error is showing; until then shouldOverrideUrlLoading lets the
	 * WebView load links itself.
	 */
	private boolean pageReady = false;
	private View rootView = null;
	private Context context = null;
	/**
	 * showingError lasts across loads until a later page finishes with no new error, while
	 * hadError covers only the current load because onPageStarted clears it.
	 */
	private boolean showingError = false;
	private boolean hadError = false;
	/**
	 * Bound to the constructing thread's looper; it defers starting activities and showing the
	 * dialog until after the WebView callback returns.
	 */
	private Handler handler = null;
	private String jsScript = "";
	/**
	 * Read by the posted Runnable when it runs, not when it is posted.
	 */
	private String redirectUrl = "";
	private NavState state = null;

	public ActivityWebViewClient(View view, Context context, NavState state) {

		this.rootView = view;
		this.context = context;
		this.state = state;
		handler = new Handler();

		// Rewrites target="_blank" links to browser:// / browsers:// so they open in an external browser
		jsScript = "var tags = document.getElementsByTagName(\"a\");" + "for(var i=0; i < tags.length; i++) {"
				+ "    var tag = tags[i];" + "    var t = tag.getAttribute(\"target\");"
				+ "    var h = tag.getAttribute(\"href\");" + "    if(t == \"_blank\") {"
				+ "        h = h.replace(\"http://\", \"browser://\");"
				+ "        h = h.replace(\"https://\", \"browsers://\");"
				+ "        tag.setAttribute(\"target\", \"¥\");" + "        tag.setAttribute(\"href\", h);" + "    }"
				+ "}";
	}

	private boolean handleBrowserScheme(final String url) {

		boolean flag = true;
		int index = url.indexOf("browser://");

		if (index != -1) {
			redirectUrl = url.replace("browser://", "http://");
		} else if (url.indexOf("browsers://") != -1) {
			redirectUrl = url.replace("browsers://", "https://");
		} else {
			flag = false;
		}

		if (flag) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse(redirectUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
		}

		return flag;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		boolean isErrorPage = false;

		// A page that finishes after an earlier error, with no error in this load, hides the error
		// image and shows the WebView again, then clears showingError so the normal path below
		// runs.
		if (!hadError && showingError) {
			if (((ImageView) rootView.findViewById(R.id.WebViewIv)).getVisibility() == View.VISIBLE) {
				((ImageView) rootView.findViewById(R.id.WebViewIv)).setVisibility(View.INVISIBLE);
				view.setVisibility(View.VISIBLE);
				showingError = false;
			}
		}

		if (!showingError) {

			// Loading views still on screen fade with load_fade_in; each gets its own listener,
			// one hiding the image and one the layout, when its animation ends.
			if (((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.load_fade_in);
				animation.setAnimationListener(new HideViewsAnimationListener(rootView, R.id.PlatBgLoadIv, 0));
				((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).startAnimation(animation);

				Animation animation_bg = AnimationUtils.loadAnimation(context.getApplicationContext(),
						R.anim.load_fade_in);
				animation_bg.setAnimationListener(new HideViewsAnimationListener(rootView, 0, R.id.PlatBgLoadLayout));
				((LinearLayout) rootView.findViewById(R.id.PlatBgLoadLayout)).startAnimation(animation_bg);
			}
		} else {

			// Error path: shows the error image and hides the loading views at once, without
			// animation.
			if (((ImageView) rootView.findViewById(R.id.WebViewIv)).getVisibility() == View.INVISIBLE) {
				((ImageView) rootView.findViewById(R.id.WebViewIv)).setVisibility(View.VISIBLE);
			}

			if (((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).getVisibility() == View.VISIBLE) {
				((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).setVisibility(View.INVISIBLE);
				((LinearLayout) rootView.findViewById(R.id.PlatBgLoadLayout)).setVisibility(View.INVISIBLE);
			}

			isErrorPage = true;
		}

		if (isErrorPage) {

			// Posted to the handler. It shows dialog 0, or, while the user is away, records it so
			// that onResume shows it again.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// state.paused is cleared after this check, so the dialog is recorded for a
					// later reshow only once per pause.
					if (!state.paused) {
						((Activity) context).showDialog(0);
					} else {
						state.dialogId = 0;
						state.pendingReshow = true;
					}
					state.paused = false;
				}
			});

		} else {
			// No Runnable is posted on this path, so paused is cleared directly.
			state.paused = false;
		}

		if (!showingError) {
			// pageReady is set only here, so link interception stays off until a page finishes
			// with no error showing.
			pageReady = true;
		}

		// Runs the link-rewriting script on every finished page, error pages included.
		view.loadUrl("javascript:" + jsScript);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Only the per-load flag is reset; showingError is kept so onPageFinished can tell a
		// recovery from a repeated failure.
		hadError = false;

		if (showingError) {
			// While an error is showing, the WebView is hidden and the loading views return for
			// the new attempt.
			view.setVisibility(View.INVISIBLE);
			if (((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).getVisibility() == View.INVISIBLE) {
				((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).setVisibility(View.VISIBLE);
				((LinearLayout) rootView.findViewById(R.id.PlatBgLoadLayout)).setVisibility(View.VISIBLE);
			}
		}

		NetUtils.logMessage("ActivityWebViewClient onPageStarted_START:" + url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// With both flags set, the following onPageFinished for this load takes the error path.
		showingError = true;
		hadError = true;
		NetUtils.logMessage("onReceivedError_PAGEERROR:" + failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

		// From ICE_CREAM_SANDWICH on, the port is dropped from the lookup host: "host:8080"
		// becomes "host". With no stored pair, the request is cancelled.
		String[] credentials = view.getHttpAuthUsernamePassword(
				NetUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? host.split(":")[0] : host, realm);

		// A stored pair must hold exactly two entries, user then password.
		if (credentials != null && credentials.length == 2) {
			handler.proceed(credentials[0], credentials[1]);
		} else {
			handler.cancel();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Any certificate error cancels the load.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean consumed = false;

		// With no network, dialog 0 is shown and the URL is consumed so the WebView does not try
		// to load it.
		if (!NetUtils.isNetworkConnected(context.getApplicationContext())) {
			((Activity) context).showDialog(0);
			consumed = true;

		} else if (pageReady) {

			// After the first good page, every link tap is consumed. Browser-scheme URLs go out
			// through handleBrowserScheme, and all others open a new MyPageActivity with the URL
			// in the MyPageUrl extra.
			if (handleBrowserScheme(url)) {

				consumed = true;

			} else {
				consumed = true;

				Intent intent = new Intent();
				intent.setClass(view.getContext().getApplicationContext(), MyPageActivity.class);
				intent.putExtra("MyPageUrl", url);
				view.getContext().startActivity(intent);

				NetUtils.logMessage("clickUrl:" + url);
			}

		} else {
			// Before pageReady, the WebView loads the URL itself, and the loading views are shown
			// again if they were hidden.
			consumed = false;
			if (((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).getVisibility() == View.INVISIBLE) {
				((ImageView) rootView.findViewById(R.id.PlatBgLoadIv)).setVisibility(View.VISIBLE);
				((LinearLayout) rootView.findViewById(R.id.PlatBgLoadLayout)).setVisibility(View.VISIBLE);
			}
		}

		return consumed;
	}
}
