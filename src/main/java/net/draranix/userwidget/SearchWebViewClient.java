/*
 * Gives the search screen's WebView the same load and error handling as the My Page client, and
 * cancels every SSL error. onReceivedError and onReceivedHttpError only record a flag and a status
 * code. onPageStarted shows the load background; onPageFinished hides it, shows the error image on
 * failure and posts dialog 6 or dialog 0 through a Handler. A link tapped while the menu is open
 * closes the search screen: it hides the keyboard, empties and unfocuses the search field, loads
 * the link into page 1, resets the PageStack and slides both layouts forward.
 */
package net.draranix.userwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.draranix.NavState;
import net.draranix.NetUtils;
import net.draranix.R;

/**
 * 検索WebViewClient.
 *
 */
public class SearchWebViewClient extends WebViewClient {

	/**
	 * エラーフラグ.
	 */
	private boolean hasError = false;

	/**
	 * エラーコード.
	 */
	private int errorCode = 0;

	/**
	 * 検索ビュー.
	 */
	private View searchView = null;

	/**
	 * コンテキスト.
	 */
	private Context context = null;

	/**
	 * WebView画面ルート.
	 */
	private View webViewRoot = null;

	/**
	 * ページロードフラグ.
	 */
	private boolean pageLoaded = false;

	/**
	 * 状態ホルダ.
	 */
	private NavState navState = null;

	/**
	 * メニューアイコンホルダ.
	 */
	private MenuIconHolder iconHolder = null;

	/**
	 * タブマネージャ.
	 */
	private PageStack tabManager = null;

	/**
	 * 一次階層ビュー.
	 */
	private MoveLayOut primaryLayout = null;

	/**
	 * 二次階層ビュー.
	 */
	private MoveLayOut secondaryLayout = null;

	/**
	 * ハンドラ.
	 */
	private Handler handler = null;

	/**
	 * ステータスバー同期.
	 */
	private StatusBarSync statusSync = null;

	/**
	 * コンストラクタ.
	 * @param searchView searchView
	 * @param webViewRoot 画面ビュールート
	 * @param context コンテキスト
	 * @param navState 状態ホルダ
	 * @param tabManager タブマネージャホルダ
	 * @param iconHolder アイコンホルダ
	 * @param primaryLayout 一次階層レイアウトビュー
	 * @param secondaryLayout 二次階層レイアウトビュー
	 * @param statusSync ステータスバータイトル同期
	 */
	public SearchWebViewClient(View searchView, View webViewRoot,
			Context context,
			NavState navState,
			PageStack tabManager,
			MenuIconHolder iconHolder,
			MoveLayOut primaryLayout,
			MoveLayOut secondaryLayout,
			StatusBarSync statusSync) {
		this.searchView = searchView;
		this.context = context;
		this.webViewRoot = webViewRoot;
		this.navState = navState;
		this.tabManager = tabManager;
		this.iconHolder = iconHolder;
		this.primaryLayout = primaryLayout;
		this.secondaryLayout = secondaryLayout;
		this.statusSync = statusSync;
		// Runnables posted in onPageFinished run on this Handler's thread once the callback has
		// returned.
		this.handler = new Handler();
	}

	/**
	 * onPageFinished.
	 */
	@Override public void onPageFinished(WebView view, String url) {

		// loadFailed captures hasError before the flag is cleared, so the error branch below still
		// runs while the next page starts clean.
		boolean loadFailed = false;

		if (hasError == true) {
			hasError = false;
			loadFailed = true;
			//-- ロードエラーの場合 --
			if (webViewRoot != null) {
				// The error image is made visible only when a webViewRoot was given.
				if (((ImageView) webViewRoot.findViewById(
						R.id.WebViewIv)).getVisibility()
						== View.INVISIBLE) {
					//ロードエラー画像
					((ImageView) webViewRoot.findViewById(
							R.id.WebViewIv))
							.setVisibility(View.VISIBLE);
				}
			}
		}

		NetUtils.logMessage("onPageFinished: errorCode "
				+ String.valueOf(errorCode) + " " + url);

		LinearLayout searchViewBgLoad =
				(LinearLayout) searchView.findViewById(
						R.id.SearchViewBgLoadLayout);
		// The icon is found under the SearchView child, while the layout is found on searchView
		// directly; either one may be missing and is then skipped.
		ImageView searchViewBgLoadIv = (ImageView)
				searchView.findViewById(
						R.id.SearchView).findViewById(
								R.id.SearchViewBgLoadIv);

		if (searchViewBgLoad != null) {
			searchViewBgLoad.setVisibility(View.INVISIBLE);
		}

		if (searchViewBgLoadIv != null) {
			searchViewBgLoadIv.setVisibility(View.INVISIBLE);
		}

		// セッション切れ
		if (errorCode == 401) {
			// A 401 recorded by onReceivedHttpError wins over the network error branch, and the
			// code is reset so the next page does not show the dialog again.
			errorCode = 0;
			//-- セッションタイムアウトエラーの場合 --
			//エラーダイアログ
			handler.post(new Runnable() {

				public void run() {
					if (statusSync != null) {
						statusSync.copyMenuTitle();
					}
					// While paused, the dialog id is left in navState as pending instead of being
					// shown.
					if (navState.paused == false) {
						((Activity) context)
						.showDialog(6);
					} else {
						navState.pendingDialogId = 6;
						navState.dialogPending = true;
					}
					navState.paused = false;
				}
			});
		} else if (loadFailed == false) {
			// A successful load only clears the paused flag.
			navState.paused = false;
		} else {
			//-- ネットワークエラーの場合 --
			//エラーダイアログ
			handler.post(new Runnable() {

				public void run() {
					if (navState.paused == false) {
						((Activity) context)
						.showDialog(0);
					} else {
						navState.pendingDialogId = 0;
						navState.dialogPending = true;
					}
					navState.paused = false;
				}
			});
		}

		// After the first finished page, shouldOverrideUrlLoading handles links itself.
		pageLoaded = true;

		super.onPageFinished(view, url);
	}

	/**
	 * onPageStarted.
	 */
	@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
		NetUtils.logMessage("onPageStarted: errorCode "
				+ String.valueOf(errorCode) + " " + url);
		// ビューリセット
		if (webViewRoot != null) {
			// The error image is hidden again at the start of each load, but only when webViewRoot
			// exists.
			if (((ImageView) webViewRoot.findViewById(
					R.id.WebViewIv)).getVisibility()
					== View.VISIBLE) {
				((ImageView) webViewRoot.findViewById(
						R.id.WebViewIv))
						.setVisibility(View.INVISIBLE);
			}
		}

		// 背景
		ImageView searchViewBgLoadIv = (ImageView)
				searchView.findViewById(R.id.SearchViewBgLoadIv);
		// Here SearchViewBgLoadIv is found directly on searchView and must exist there; both
		// background views become visible together.
		if (searchViewBgLoadIv.getVisibility()
				== View.INVISIBLE) {
			((ImageView) searchView.findViewById(
					R.id.SearchViewBgLoadIv))
					.setVisibility(View.VISIBLE);
			((LinearLayout) searchView.findViewById(
					R.id.SearchViewBgLoadLayout))
					.setVisibility(View.VISIBLE);
		}
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * onReceivedError.
	 */
	@Override public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		NetUtils.logMessage("onReceivedError: errorCode"
				+ String.valueOf(errorCode) + " " + failingUrl);
		// The error is only recorded here; onPageFinished reads and clears it.
		hasError = true;
		this.errorCode = errorCode;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * onReceivedHttpError.
	 *
	 * An HTTP status such as 401 for the page itself comes only here; onReceivedError gives the
	 * web view's own error codes.
	 */
	@Override public void onReceivedHttpError(WebView view, WebResourceRequest request,
			WebResourceResponse errorResponse) {
		if (request.isForMainFrame()) {
			// Only the main frame's status is kept, so a failed image or script cannot set 401.
			errorCode = errorResponse.getStatusCode();
		}
		super.onReceivedHttpError(view, request, errorResponse);
	}

	/**
	 * 認証.
	 *
	 * 保存済みのログイン情報があればそれで認証を続行する。
	 */
	@Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		// host はportを含む場合があるので
		if (NetUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// A host given as name:8443 becomes name before lookup.
			host = host.split(":")[0];
		}

		// その場合はログイン情報があるのでそれを送りかえす
		String[] up =
				view.getHttpAuthUsernamePassword(host, realm);
		// Exactly two entries, a user name and a password, are needed to proceed; otherwise the
		// challenge is cancelled.
		if (up != null && up.length == 2) {
			handler.proceed(up[0], up[1]);
		} else {
			handler.cancel();
		}
	}

	/**
	 * SSLエラー読込.
	 */
	@Override public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Every SSL error cancels the request, whatever its kind.
		handler.cancel();
	}

	/**
	 * UrlLoading.
	 */
	@Override public boolean shouldOverrideUrlLoading(WebView view, final String url) {

		// Returning false before the first finished page lets redirects load in place.
		if (!pageLoaded) {
			return false;
		}

		// load cancel
		if (!navState.menuOpen) {
			// Returning true while the menu is closed keeps the link from loading.
			return true;
		}

		final LinearLayout menuIconLayout = (LinearLayout)
				searchView.findViewById(
						R.id.GlobalMenuIconLayout);

		// 表示中のwebページの読込を止める。
		if (tabManager.getTitle(navState.currentIndex).equals("web")) {
			WebView myPageWebView =
					(WebView) tabManager.getView(
							navState.currentIndex).findViewById(R.id.webView);

			if (myPageWebView != null) {
				myPageWebView.stopLoading();
			}
		}

		// 状態遷移する前に
		if (navState.currentIndex > 1 && menuIconLayout != null) {
			// アイコン（隠れ）を差し替え
			int index = navState.currentIndex - 2;
			// The current menu tab, page 2 or higher, gets its iconsOn bitmap back; iconsOn is
			// indexed by page minus 2.
			ImageView icon = (ImageView)
					menuIconLayout.getChildAt(
							index).findViewById(R.id.GlobalMenuItemIv);

			if (iconHolder != null) {
				icon.setImageBitmap(null);
				icon.setImageBitmap(
						iconHolder.getIconsOn()
						[navState.currentIndex - 2]);
			}
		}

		// Without a page 1 the link is dropped.
		if (tabManager.getView(1) == null) {// ページなし
			return true;
		} else {

			// 検索バーを消す

			EditText editTextSearch =
					(EditText) searchView.findViewById(R.id.SearchViewEt);

			InputMethodManager inputMethodManager =
					(InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// The keyboard is hidden using the WebView's window token.
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);

			// Disabling focus and clearing the text close the search field; the two navState flags
			// record the same.
			editTextSearch.setFocusable(false);
			editTextSearch.setFocusableInTouchMode(false);
			navState.searchOpen = false;
			navState.searchFocused = false;
			editTextSearch.setText("");

			LinearLayout bgLoadLayout = (LinearLayout)
					searchView.findViewById(R.id.MyPageBgLayout);
			ImageView bgLoad = (ImageView)
					searchView.findViewById(
							R.id.MyPageBgLoadIv);

			if (bgLoadLayout != null) {
				bgLoadLayout.setVisibility(View.VISIBLE);
			}

			if (bgLoad != null) {
				bgLoad.setVisibility(View.VISIBLE);
			}

			WebView tabWebView = (WebView)
					tabManager.getView(1).findViewById(R.id.webView);
			// Clearing history keeps back navigation in page 1 from reaching pages shown before
			// the link.
			tabWebView.clearHistory();

			// 同じURLならリロード
			if (tabWebView.getUrl() != null
					&& tabWebView.getUrl().equals(url)) {
				// A link to the URL already shown reloads it.
				tabWebView.reload();
			} else {
				tabWebView.loadUrl(url);
			}

			// すべて除去して
			tabManager.removeAllPages();
			tabManager.setAnimations(0, 0);
			tabManager.showPage(1);

			// 遷移した先のページのインデックスを記録
			navState.currentIndex = 1;
			// Both indexes point at page 1; unlike My Page, a logout link does not select page 0
			// here.
			navState.previousIndex = 1;

			// The search client uses 1.01 where My Page uses 0.77; both layouts move together.
			primaryLayout.setMoveParams(1.01f, 0.0f, 500);
			secondaryLayout.setMoveParams(1.01f, 0.0f, 500);

			primaryLayout.moveForward();
			secondaryLayout.moveForward();

			// 検索画面を非表示にする
			LinearLayout layout = (LinearLayout) searchView.findViewById(
					R.id.SearchViewLayout);

			// The search screen is hidden only after the page stack and layouts have been updated.
			layout.setVisibility(View.INVISIBLE);

			((ImageView) secondaryLayout.findViewById(
					R.id.MyPageMoveBtn)).setVisibility(View.INVISIBLE);

			navState.menuOpen = false;

			return true;
		}
	}
}
