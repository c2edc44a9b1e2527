/*
 * Dialog button handler that returns the page stack to page 0. It shows the loading background and
 * stops a loading web page. It sets the current global menu item's icon from the holder's on icons
 * and resets the shared NavState indices. Finally it reloads page 0's WebView and clears the stack
 * to show page 0 without animation.
 */
package net.draranix.userwidget;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.draranix.NavState;
import net.draranix.R;

public class ResetDialogClickListener implements android.content.DialogInterface.OnClickListener {

	private PageStack pageManager = null;
	private MenuIconHolder iconCache = null;
	private NavState state = null;
	private View rootView = null;

	public ResetDialogClickListener(View rootView, NavState state, MenuIconHolder iconCache, PageStack pageManager) {
		this.pageManager = pageManager;
		this.state = state;
		this.rootView = rootView;
		this.iconCache = iconCache;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		LinearLayout bgLayout = (LinearLayout) rootView.findViewById(R.id.MyPageBgLayout);
		ImageView bgLoadIv = (ImageView) rootView.findViewById(R.id.MyPageBgLoadIv);

		if(bgLayout!=null)
			bgLayout.setVisibility(View.VISIBLE);
		
		if(bgLoadIv!=null)
			bgLoadIv.setVisibility(View.VISIBLE);

		// Only a page titled web holds a WebView to stop.
		if (pageManager.getTitle(state.currentIndex).equals("web")) {
			WebView webView = (WebView) pageManager.getView(state.currentIndex).findViewById(R.id.webView);
			if (webView != null) {
				webView.stopLoading();
			}
		}

		LinearLayout menu = (LinearLayout) rootView.findViewById(R.id.GlobalMenuIconLayout);
		
		// Pages 0 and 1 have no menu icon; page n maps to menu child n-2 and icon n-2, so index 3
		// uses child 1.
		int index = state.currentIndex;
		if (index > 1 && menu != null) {
			View child = menu.getChildAt(index - 2);
			ImageView imgv = (ImageView) child.findViewById(R.id.GlobalMenuItemIv);
			imgv.setImageBitmap(null);
			imgv.setImageBitmap(iconCache.getIconsOn()[state.currentIndex - 2]);
		}

		// The old currentIndex has already been used above, so it is cleared only now.
		state.previousIndex = 0;
		state.currentIndex = 0;

		WebView webView0 = (WebView) pageManager.getView(0).findViewById(R.id.webView);
		if (webView0 != null) {
			webView0.reload();
		}

		pageManager.removeAllPages();
		pageManager.setAnimations(0, 0);
		pageManager.showPage(0);
	}
}
