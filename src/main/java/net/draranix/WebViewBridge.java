/*
 * Receives calls from page JavaScript and turns them into work on the Android side. Page HTML goes
 * to ServiceWrapper for share texts and the login check, and a lost login loads the login page. A
 * language change rewrites the base URL, reloads the tab menu in the background, then reloads the
 * current page. JavaScript calls arrive off the UI thread, so every view change is posted through
 * the Handler made in the constructor.
 */
package net.draranix;

import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.ExecutionException;

import net.draranix.xml.GlobalMenuItem;
import net.draranix.xml.GlobalMenuTask;
import net.draranix.userwidget.BadgeView;
import net.draranix.userwidget.FlingView;
import net.draranix.userwidget.LanguageSettings;
import net.draranix.userwidget.MenuTab;
import net.draranix.userwidget.PageStack;
import net.draranix.userwidget.ServiceWrapper;
import net.draranix.userwidget.StatusBarSync;

/**
 * JavaScriptとAndroidのブリッジ
 * 
 *
 */
public class WebViewBridge {
	private LanguageSettings languageSettings = null;
	private MenuTab[] tabs = null;
	private ServiceWrapper serviceWrapper = null;
	private StatusBarSync loginListener = null;
	private FlingView flingView = null;
	private float scale = 1.0f;
	private Handler handler = null;
	private NavState state = null;
	private PageStack pager = null;
	private String url = "";
	private String language = "";
	/**
	 * Set by languageChange and read by reloadPages; it becomes language when the reload runs.
	 */
	private String pendingLanguage = "";
	private View rootView = null;
	
	public WebViewBridge(FlingView flingView, LanguageSettings languageSettings, MenuTab[] tabs, ServiceWrapper serviceWrapper, StatusBarSync listener, String url, String language, float scale, NavState state, PageStack pager, View root) {
		this.languageSettings = languageSettings;
		this.tabs = tabs;
		this.loginListener = listener;
		this.url = url;
		this.flingView = flingView;
		this.scale = scale;
		this.serviceWrapper = serviceWrapper;
		this.language = language;
		this.state = state;
		this.pager = pager;
		this.rootView = root;
		
		handler = new Handler();
	}
	
	private void reloadPages() throws InterruptedException, ExecutionException {
		final int length = tabs.length;

		NetUtils.logMessage("LANGUAGE_CHANGE:" + language + "→" + pendingLanguage);
		
		// Every /old/ segment is swapped; e.g. with language en and pending ja, a path /mb/en/
		// becomes /mb/ja/.
		url = url.replace("/" + language + "/", "/" + pendingLanguage + "/");
		language = pendingLanguage;
		
		// The menu is read in the background; the tabs and the page follow when it arrives. A
		// menu that could not be read leaves the tabs as they were.
		GlobalMenuTask task = new GlobalMenuTask() {
			@Override
			protected void onPostExecute(GlobalMenuItem[] items) {
				// Tabs change only when the menu has at least as many items as there are tabs;
				// extra items are ignored.
				if(items != null && length <= items.length) {
					for(int i = 0;i < length;i++) {
						tabs[i].url = items[i].nextUrl;
						tabs[i].title = items[i].title;
						new BadgeView(flingView.getChildAt(i), (int)(100.0f * scale)).setCount(items[i].badge);
					}
				}
		
				ImageView iv = (ImageView)rootView.findViewById(R.id.MyPageBgLoadIv);
				if(iv.getVisibility() == View.INVISIBLE) {
					iv.setVisibility(View.VISIBLE);
			
					LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.MyPageBgLayout);
					ll.setVisibility(View.VISIBLE);
				}
		
				// Maps the current page to its tab: currentIndex 2 gives tab 0, 5 gives 3, and 0
				// or 1 wrap to 3.
				int index = state.currentIndex - 2;
				if(index < 0) {
					index = 3;
				}
		
				NetUtils.logMessage("RELOAD_URL:" + tabs[index].url);
		
				// The current page's WebView loads that tab's URL, whether or not the menu updated
				// it.
				View v = pager.getView(state.currentIndex);
				WebView wv = (WebView)v.findViewById(R.id.webView);
				wv.loadUrl(tabs[index].url);
			}
		};
		task.execute(new String[]{url});
	}
	
	public void scheduleReload() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					reloadPages();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	@JavascriptInterface
    public void htmlSource(String str) {
		serviceWrapper.parseShareMeta(str);
	}

	@JavascriptInterface
    public void htmlSourceSessionCheck(String str) {
		serviceWrapper.parseLoginState(str);
		
		NetUtils.logMessage("LOGIN_FLAG:" + state.loggedIn + "  SESSION_CHECK:" + serviceWrapper.isLoggedIn());
		
		// Only a change from logged in to logged out acts; the flag is cleared before posting, so
		// a repeated call does not load the login page twice.
		if(state.loggedIn && !serviceWrapper.isLoggedIn()) {
			state.loggedIn = false;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					View v = pager.getView(state.currentIndex);
					WebView wv = (WebView)v.findViewById(R.id.webView);
					
					languageSettings.loadLoginPage(wv);
					loginListener.copyMenuTitle();
				}
			});
		}
	}
	
	@JavascriptInterface
    public void languageChange(String lang) {
        NetUtils.logMessage("language:" + lang);
        // Must be set before scheduleReload, because reloadPages reads it when the posted Runnable
        // runs.
        pendingLanguage = lang;
        languageSettings.setLanguage(lang);
        scheduleReload();
    }

    @JavascriptInterface
    public void setAccount(String id, String password) {
        NetUtils.logMessage("id:" + id);
        // The id is logged but the password is not.
        if(languageSettings != null) {
            languageSettings.saveCredentials(id, password);
        }
    }
}
