/*
 * Copies a status bar title between the status bar inside rootView and the views passed in.
 * copyMenuTitle writes the menu title into statusTitles[0], and copyLoginTitle writes the login
 * title into statusTitles[1].
 */
package net.draranix.userwidget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.draranix.R;

/**
 * ステータスバーアップデータ.
 *
 */
public class StatusBarSync {

	/**
	 * 状態タイトル.
	 */
	private View[] statusTitles = null;

	/**
	 * 画面ルートビュー.
	 */
	private View rootView = null;

	/**
	 * コンストラクタ.
	 * @param rootView rootView
	 * @param statusTitles 状態titleViews
	 */
	public StatusBarSync(View rootView, View[] statusTitles) {
		this.statusTitles = statusTitles;
		this.rootView = rootView;
	}

	/**
	 * メニューテキストコピー.
	 */
	public void copyMenuTitle() {

		LinearLayout statusBar = (LinearLayout) rootView.findViewById(
				R.id.MyPageStatusBarLayout);

		// If the source title view is not in the status bar, nothing is copied.
		if (statusBar.findViewById(R.id.MenuStatusBarTitle) == null) {
			return;
		}

		String text = String.valueOf(((TextView) statusBar.findViewById(
				R.id.MenuStatusBarTitle))
				.getText());

		((TextView) statusTitles[0].findViewById(
				R.id.LoginStatusBarTitle)).setText(text);
	}

	/**
	 * ログインテキストコピー.
	 */
	public void copyLoginTitle() {

		LinearLayout statusBar = (LinearLayout) rootView.findViewById(
				R.id.MyPageStatusBarLayout);

		if (statusBar.findViewById(R.id.LoginStatusBarTitle) == null) {
			return;
		}

		// copyLoginTitle needs statusTitles to hold at least two views.
		String title = String.valueOf(((TextView) statusBar.findViewById(
				R.id.LoginStatusBarTitle))
				.getText());

		((TextView) statusTitles[1].findViewById(
				R.id.MenuStatusBarTitle)).setText(title);
	}
}
