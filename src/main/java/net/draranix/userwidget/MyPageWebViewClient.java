/*
 * Drives the loading overlays and error dialogs for the My Page WebView and turns link taps into
 * tab switches. onReceivedError and onReceivedHttpError only record a pending flag and a status
 * code. onPageStarted shows the load background; onPageFinished reads and clears the recorded
 * state, shows the error image or fades the background out, and posts a dialog through a Handler.
 * shouldOverrideUrlLoading lets the first load proceed and blocks links while the menu is closed.
 * With the menu open, it loads the link into page 0 or 1, resets the PageStack and slides both
 * layouts.
 */
package net.draranix.userwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.draranix.NavState;
import net.draranix.NetUtils;
import net.draranix.R;

/**
 * マイページWebViewClient.
 *
 */
public class MyPageWebViewClient extends WebViewClient {

	/**
	 * ページ読込完了フラグ.
	 */
	private boolean pageLoaded = false;

	/**
	 * 二次的な階層レイアウト.
	 */
	private MoveLayOut secondaryLayout = null;

	/**
	 * 一次的な階層レイアウト.
	 */
	private MoveLayOut primaryLayout = null;

	/**
	 * タブマネージャー.
	 */
	private PageStack tabManager = null;

	/**
	 * 状態ホルダ.
	 */
	private NavState navState = null;

	/**
	 * 画面viewルート.
	 */
	private View rootView = null;

	/**
	 * メニューアイコンViewホルダ.
	 */
	private MenuIconHolder iconHolder = null;

	/**
	 * コンテキスト.
	 */
	private Context context = null;

	/**
	 * エラーコード.
	 */
	private int errorCode = 0;

	/**
	 * エラーフラグ.
	 */
	private boolean errorPending = false;

	/**
	 * ハンドラ.
	 */
	private Handler handler = null;

	/**
	 * ステータスバータイトル同期.
	 */
	private StatusBarSync statusSync = null;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param rootView rootView
	 * @param primaryLayout 一次階層レイアウト
	 * @param secondaryLayout 二次階層レイアウト
	 * @param navState 状態ホルダ
	 * @param tabManager タブマネージャ
	 * @param iconHolder アイコンホルダ
	 * @param statusSync ステータスバーtitle同期
	 */
	public MyPageWebViewClient(Context context, View rootView,
			MoveLayOut primaryLayout, MoveLayOut secondaryLayout,
			NavState navState, PageStack tabManager,
			MenuIconHolder iconHolder, StatusBarSync statusSync) {
		this.primaryLayout = primaryLayout;
		this.secondaryLayout = secondaryLayout;
		this.navState = navState;
		this.tabManager = tabManager;
		this.rootView = rootView;
		this.iconHolder = iconHolder;
		this.context = context;
		this.statusSync = statusSync;
		// The Handler is bound to the thread that constructs the client, so posted dialogs run
		// there after the callback has returned.
		this.handler = new Handler();
	}

	/**
	 * ページロード完了.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

		// The errorPending field carries an error from onReceivedError into this call and is
		// cleared here so the next page starts clean.
		boolean hasError = false;

		if (errorPending == true) {
			// error
			errorPending = false;
			hasError = true;
			// エラー画像が非表示なら表示する。
			if (((ImageView) rootView
					.findViewById(R.id.MyMenuWebViewIv)).getVisibility()
					== View.INVISIBLE) {
				// show web view background
				((ImageView)
						rootView.findViewById(R.id.MyMenuWebViewIv))
						.setVisibility(View.VISIBLE);
			}

			LinearLayout bgLoadLayout = (LinearLayout)
					rootView.findViewById(R.id.MyMenuBgLoadLayout);
			ImageView bgLoad = (ImageView)
					rootView.findViewById(R.id.MyMenuBgLoadIv);
			if (bgLoadLayout != null) {
				bgLoadLayout.setVisibility(View.INVISIBLE);
			}
			if (bgLoad != null) {
				bgLoad.setVisibility(View.INVISIBLE);
			}
		} else {

			// On success both background views fade out through HideViewsAnimationListener rather
			// than being hidden at once.
			Animation anim = AnimationUtils.loadAnimation(
					context.getApplicationContext(), R.anim.load_fade_in);
			anim.setAnimationListener(new HideViewsAnimationListener(
					rootView, R.id.MyMenuBgLoadIv, 0));
			((ImageView) rootView.findViewById(
					R.id.MyMenuBgLoadIv)).startAnimation(anim);

			Animation anim2 = AnimationUtils.loadAnimation(
					context.getApplicationContext(), R.anim.load_fade_in);
			anim2.setAnimationListener(new HideViewsAnimationListener(
					rootView, 0, R.id.MyMenuBgLoadLayout));
			((LinearLayout) rootView.
					findViewById(R.id.MyMenuBgLoadLayout)).startAnimation(anim2);
		}

		// A 401 takes priority over the generic error dialog, even when no web view error was
		// flagged, because onReceivedHttpError sets only errorCode. The code is reset to 0 so the
		// next page does not repeat the dialog.
		if (errorCode == 401) {//401
			errorCode = 0;
			handler.post(new Runnable() {
				public void run() {
					if (statusSync != null) {
						statusSync.copyMenuTitle();
					}
					// While the activity is paused, dialog 6 is stored in navState as pending
					// instead of being shown.
					if (navState.paused == false) {
						((Activity) context).showDialog(6);
					} else {
						navState.pendingDialogId = 6;
						navState.dialogPending = true;
					}
					navState.paused = false;
				}
			});
		} else if (hasError == false) {
			// A clean load only clears the paused flag and shows no dialog.
			navState.paused = false;
		} else {
			handler.post(new Runnable() {

				public void run() {
					if (navState.paused == false) {
						((Activity) context).showDialog(0);
					} else {
						navState.pendingDialogId = 0;
						navState.dialogPending = true;
					}
					navState.paused = false;
				}
			});
		}

		super.onPageFinished(view, url);

		// From here on shouldOverrideUrlLoading stops returning false, so link handling takes over
		// after the first finished page.
		pageLoaded = true;
	}

	/**
	 * onPageStarted.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		// ビューリセット
		if (((ImageView) rootView.findViewById(R.id.MyMenuWebViewIv))
				.getVisibility() == View.VISIBLE) {
			((ImageView) rootView.findViewById(R.id.MyMenuWebViewIv))
					.setVisibility(View.INVISIBLE);
		}

		// show web view background
		if (((ImageView) rootView.findViewById(R.id.MyMenuBgLoadIv))
				.getVisibility() == View.INVISIBLE) {
			((ImageView) rootView.findViewById(R.id.MyMenuBgLoadIv))
					.setVisibility(View.VISIBLE);
			((LinearLayout) rootView.findViewById(R.id.MyMenuBgLoadLayout))
					.setVisibility(View.VISIBLE);
		}

		super.onPageStarted(view, url, favicon);
	}

	/**
	 * onReceivedError.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// The error is only recorded here; onPageFinished acts on it.
		errorPending = true;
		this.errorCode = errorCode;
		NetUtils.logMessage("onReceivedError_errorCode:"
				+ String.valueOf(errorCode));
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * onReceivedHttpError.
	 *
	 * An HTTP status such as 401 for the page itself comes only here; onReceivedError gives the
	 * web view's own error codes.
	 */
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request,
			WebResourceResponse errorResponse) {
		if (request.isForMainFrame()) {
			// Subresource failures are ignored, so only the page's own status can trigger the 401
			// dialog.
			errorCode = errorResponse.getStatusCode();
		}
		super.onReceivedHttpError(view, request, errorResponse);
	}

	/**
	 * 認証.
	 *
	 * 保存済みのログイン情報があればそれで認証を続行する。
	 */
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {

		// host はportを含む場合があるので
		if (NetUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// A host given as name:8443 becomes name before the stored credentials are looked up.
			host = host.split(":")[0];
		}

		// その場合はログイン情報があるのでそれを送りかえす
		String[] up =
				view.getHttpAuthUsernamePassword(host, realm);
		// Stored credentials are sent only when exactly a user name and a password come back;
		// otherwise the challenge is cancelled.
		if (up != null && up.length == 2) {
			handler.proceed(up[0], up[1]);
		} else {
			handler.cancel();
		}
	}

	/**
	 * Returning false lets the WebView load the URL itself; returning true keeps it from loading
	 * in this view.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {

		// Until the first page finishes, redirects and links load normally.
		if (!pageLoaded) {
			return false;
		}

		// With the menu closed, the link is dropped.
		if (!navState.menuOpen) {
			return true;
		}

		final LinearLayout menuIconLayout = (LinearLayout)
				rootView.findViewById(R.id.GlobalMenuIconLayout);

		if (tabManager.getTitle(navState.currentIndex).equals("web")) {
			WebView myPageWebView = (WebView)
					tabManager.getView(navState.currentIndex).findViewById(R.id.webView);
			if (myPageWebView != null) {
				myPageWebView.stopLoading();
			}
		}

		// 状態遷移する前に
		if (navState.currentIndex > 1 && menuIconLayout != null) {
			// アイコン（隠れ）を差し替え
			int index = navState.currentIndex - 2;
			// The current menu tab, page 2 or higher, gets its iconsOn bitmap back before it is
			// left.
			ImageView icon = (ImageView) menuIconLayout.getChildAt(
					index).findViewById(R.id.GlobalMenuItemIv);
			if (iconHolder != null) {
				icon.setImageBitmap(null);
				icon.setImageBitmap(
						iconHolder.getIconsOn()
						[navState.currentIndex - 2]);
			}
		}

		// Without a page 1 the link is dropped, but the icon change above remains.
		if (tabManager.getView(1) == null) {// ページなし
			return true;
		} else {// ページあり
			LinearLayout bgLoadLayout = (LinearLayout)
					rootView.findViewById(R.id.MyPageBgLayout);
			ImageView bgLoad = (ImageView)
					rootView.findViewById(R.id.MyPageBgLoadIv);
			if (bgLoadLayout != null) {
				bgLoadLayout.setVisibility(View.VISIBLE);
			}
			if (bgLoad != null) {
				bgLoad.setVisibility(View.VISIBLE);
			}

			int tabIndex = 1;

			// logoutのときはインデックス0のページを表示する
			if (url.indexOf("logout") != -1) {
				// Any URL containing logout goes to page 0 instead of page 1.
				tabIndex = 0;
			}

			WebView tabWebView = (WebView)
					tabManager.getView(tabIndex).findViewById(R.id.webView);
			// History is cleared so that back navigation in the target tab cannot return to
			// earlier pages.
			tabWebView.clearHistory();

			// 同じURLならリロード
			if (tabWebView.getUrl() != null
					&& tabWebView.getUrl().equals(url)) {
				tabWebView.reload();
			} else {
				tabWebView.loadUrl(url);
			}

			// すべて除去して
			tabManager.removeAllPages();
			tabManager.setAnimations(0, 0);
			tabManager.showPage(tabIndex);

			// 遷移した先のページのインデックスを記録
			navState.currentIndex = tabIndex;
			// Both indexes point at the new page, so a later menu tap treats it as the page being
			// left.
			navState.previousIndex = tabIndex;

			// Both layouts get the same move parameters and move forward together; menuOpen is
			// cleared afterwards to match.
			primaryLayout.setMoveParams(0.77f, 0.0f, 500);
			secondaryLayout.setMoveParams(0.77f, 0.0f, 500);

			primaryLayout.moveForward();
			secondaryLayout.moveForward();

			((ImageView) secondaryLayout.findViewById(
					R.id.MyPageMoveBtn)).setVisibility(View.INVISIBLE);

			navState.menuOpen = false;
			navState.pageSwitched = true;
			return true;
		}
	}
}
