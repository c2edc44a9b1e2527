/*
 * Handles a tap on one global menu icon: the icon's tag gives the menu slot, and the page at slot
 * plus 2 in the PageStack becomes current. It checks network and busy state first, records
 * previous and current indexes in the shared NavState, and stops a web page still loading in the
 * tab being left. It then loads the target as a web page or fetches it as a list through
 * BackgroundTask. Afterwards it swaps the icon bitmaps of the old and new tabs, hides the new
 * tab's badge and rebuilds the page stack so only the target page shows.
 */
package net.draranix.userwidget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.draranix.BackgroundTask;
import net.draranix.MyPageActivity;
import net.draranix.NavState;
import net.draranix.NetUtils;
import net.draranix.R;
import net.draranix.ViewTask;

/**
 * メニューアイテム選択.
 *
 */
public class MenuItemSelector {

	/**
	 * タブマネージャ.
	 */
	private PageStack tabManager = null;

	/**
	 * 画面ルートビュー.
	 */
	private View rootView = null;

	/**
	 * 状態ホルダ.
	 */
	private NavState navState = null;

	/**
	 * ログイン時のタイトルビューID.
	 */
	private int loggedInTitleId = 0;

	/**
	 * 未ログイン時のタイトルビューID.
	 */
	private int loggedOutTitleId = 0;

	/**
	 * アイコンビュー.
	 */
	private ImageView iconView = null;

	/**
	 * コンテキスト.
	 */
	private Context context = null;

	/**
	 * ページ情報.
	 */
	private MyPageActivity.PageStatus pageStatus = null;

	/**
	 *　コンストラクタ.
	 *@param context コンテキスト
	 *@param rootView 画面ルートビュー
	 *@param iconView アイコンビュー
	 *@param loggedInTitleId ログイン時のタイトルビューID
	 *@param loggedOutTitleId 未ログイン時のタイトルビューID
	 *@param navState 状態ホルダ
	 *@param tabManager タブマネージャ
	 *@param pageStatus ページ情報
	 */
	public MenuItemSelector(Context context, View rootView, ImageView iconView,
			int loggedInTitleId, int loggedOutTitleId, NavState navState,
			PageStack tabManager, MyPageActivity.PageStatus pageStatus) {
		this.tabManager = tabManager;
		this.rootView = rootView;
		this.loggedInTitleId = loggedInTitleId;
		this.loggedOutTitleId = loggedOutTitleId;
		this.navState = navState;
		this.iconView = iconView;
		this.context = context;
		this.pageStatus = pageStatus;
	}


	/**
	 * アイテム選択.
	 */
	public void selectItem() {

		// Without a network, dialog 0 is shown and no state changes.
		if (!NetUtils.isNetworkConnected(context.getApplicationContext())) {
			((Activity) context).showDialog(0);
			return;
		}

		// 処理中は何もしない。
		if (navState.busy) {
			return;
		}

		// Pages 0 and 1 are not menu items, so a tag of "3" selects page 5 and icon index 3.
		int tabIndex = Integer.valueOf(
				iconView.getTag().toString()) + 2;

		View menuView = tabManager.getView(tabIndex);

		// This flag is cleared even when the auth check below returns early.
		navState.awaitingSession = false;

		// メニュータイプ
		if (pageStatus.menuItem.authLevel == 1) {
			// Items with authLevel 1 are ignored while logged out, before any index is changed.
			if (!navState.loggedIn) {
				return;
			}
		}

		// 状態保存
		navState.previousIndex = navState.currentIndex;
		navState.currentIndex = tabIndex;

		TextView titleName = null;

		if (navState.loggedIn) {
			titleName = (TextView) rootView
					.findViewById(loggedInTitleId);
		} else {
			titleName = (TextView) rootView
					.findViewById(loggedOutTitleId);
		}

		// 直前のページがwebなら読込を止める。
		if (tabManager.getTitle(navState.previousIndex).endsWith("web")) {
			WebView myPageWebView = (WebView)
					tabManager.getView(navState.previousIndex).findViewById(R.id.webView);
			if (myPageWebView != null) {
				myPageWebView.stopLoading();
			}
		}

		if (pageStatus.menuItem.type.equals("web")) {

			// ｗｅｂ
			WebView tabWebView = (WebView)
					menuView.findViewById(R.id.webView);
			// Reselecting the URL already shown reloads it instead of starting a new load.
			if (tabWebView.getUrl() != null
					&& tabWebView.getUrl().equals(pageStatus.menuItem.url)) {
				tabWebView.reload();
			} else {
				tabWebView.loadUrl(pageStatus.menuItem.url);
			}

		} else if (pageStatus.menuItem.type.equals("list")) {

			MyPageActivity.PageRequest request = new MyPageActivity.PageRequest(
					context.getApplicationContext(),
					rootView, menuView, pageStatus.menuItem.url);
			new BackgroundTask(request).execute(new ViewTask[] {request});

			if (titleName != null) {
				titleName.setText(pageStatus.menuItem.title);
			}
		}

		LinearLayout menuIconLayout = (LinearLayout)
				rootView.findViewById(R.id.GlobalMenuIconLayout);

		// A previous index of 0 or 1 has no menu icon, so only a previous menu tab gets its
		// iconsOn bitmap back.
		int index = navState.previousIndex;

		// 状態遷移する前に
		if (index > 1 && menuIconLayout != null) {

			// アイコン（隠れ）を差し替え
			index -= 2;

			ImageView icon = (ImageView) menuIconLayout.getChildAt(
					index).findViewById(R.id.GlobalMenuItemIv);

			icon.setImageBitmap(null);
			icon.setImageBitmap(
					pageStatus.iconHolder.getIconsOn()
					[navState.previousIndex - 2]);
		}

		// The selected tab shows its iconsOff bitmap; a null entry leaves the icon and its height
		// as they were.
		if (pageStatus.iconHolder.getIconsOff()
				[navState.currentIndex - 2] != null) {
			iconView.setImageBitmap(null);
			iconView.setImageBitmap(
					pageStatus.iconHolder.getIconsOff()
					[navState.currentIndex - 2]);

			// Below a scale of 2 the height is the bitmap height times the scale, rounded: a 45
			// pixel bitmap at 1.5 gives (int)(67.5 + 0.5) = 68. From 2 up, the raw bitmap height
			// is used.
			if (pageStatus.iconHolder.getScale() * 100 < 200) {
				iconView.getLayoutParams().height = (int) (
						(pageStatus.iconHolder.getIconsOff()
								[navState.currentIndex - 2].getHeight()
								* pageStatus.iconHolder.getScale()) + 0.5f);
			} else {
				iconView.getLayoutParams().height =
						pageStatus.iconHolder.getIconsOff()
						[navState.currentIndex - 2].getHeight();
			}
		}

		// バッジが残っていれば消す。
		FrameLayout badgeLayout = (FrameLayout) menuIconLayout.getChildAt(
				navState.currentIndex - 2).findViewById(R.id.BadgeFrameLayout);
		if (badgeLayout != null && badgeLayout.getVisibility()
				== View.VISIBLE) {
			badgeLayout.setVisibility(View.INVISIBLE);
		}

		// The stack is cleared and reset before the target is shown without animation, so the
		// selected page is the only one on it.
		if (tabManager != null) {
			tabManager.removeAllPages();
			tabManager.reset();
			tabManager.setAnimations(0, 0);
			tabManager.showPage(tabIndex);
		}
	}
}
