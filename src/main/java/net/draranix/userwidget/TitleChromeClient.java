/*
 * Copies each received page title into the menu and login status bar titles, whichever exist under
 * rootView. Both are blanked when the title contains either of two error-page markers.
 */
package net.draranix.userwidget;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import net.draranix.R;

public class TitleChromeClient extends WebChromeClient {

	private View rootView = null;

	public TitleChromeClient(View rootView) {
		this.rootView = rootView;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {

		TextView globalTitleTv = (TextView) rootView.findViewById(R.id.MenuStatusBarTitle);
		boolean isValidTitle = true;

		if (globalTitleTv != null) {
			// The menu title is set here first and then overwritten below with the checked value.
			globalTitleTv.setText(title);
		}

		// Matched as substrings, so any title containing either marker is blanked.
		if (title.indexOf("ページが見つかりません") != -1) {
			isValidTitle = false;
		}
		if (title.indexOf("Web page not available") != -1) {
			isValidTitle = false;
		}

		if (isValidTitle == false) {
			if (globalTitleTv != null) {
				globalTitleTv.setText("");
			}
		} else {
			if (globalTitleTv != null) {
				globalTitleTv.setText(title);
			}
		}

		TextView loginTitleTv = (TextView) rootView.findViewById(R.id.LoginStatusBarTitle);
		if (isValidTitle == false) {
			if (loginTitleTv != null) {
				loginTitleTv.setText("");
			}
		} else {
			if (loginTitleTv != null) {
				loginTitleTv.setText(title);
			}
		}
	}
}
