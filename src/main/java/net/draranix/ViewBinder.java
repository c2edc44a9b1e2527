/*
 * Prepares screens by finding a WebView or ListView under fixed ids inside a given view and
 * configuring it. WebView paths go through configureWebView or the matching
 * configureWebViewClient. These enable JavaScript, default caching and overview mode, turn off
 * password saving, call the empty onWebViewConfigured hook, then switch off over-scroll by
 * reflection above API level 8. List paths copy ListViewParser entries into an ItemAdapter of
 * ListItem rows, which getView renders into two TextViews.
 */
package net.draranix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.draranix.xml.ListViewParser;

public class ViewBinder {
	/**
	 * Only used through getApplicationContext, so the adapters built here receive the application
	 * context rather than this one.
	 */
	private Context context = null;

	public ViewBinder(Context context) {
		this.context = context;
	}

	/**
	 * ビューにIDを指定してWebViewをバインドします。
	 * 
	 * @param view ビュー
	 * @param webViewClient Webクライアント
	 * @param webChromeClient WebChromeクライアント
	 * @param webViewBridge WebViewブリッジ
	 */
	public void bindWebView(View view, WebViewClient webViewClient, WebChromeClient webChromeClient,
			WebViewBridge webViewBridge) {
		// The view must contain a WebView with id webView; otherwise findViewById returns null and
		// configureWebView throws NullPointerException.
		WebView webView = (WebView) view.findViewById(R.id.webView);

		// Webビュー上の設定を行う
		configureWebView(webView);

		// Javascript ブリッジの登録を行う
		if (webViewBridge != null) {
			// Page JavaScript reaches the bridge's exposed methods through the global object
			// renetApp, the same name loadPageWithClients uses.
			webView.addJavascriptInterface(webViewBridge, "renetApp");
		}

		// WebViewClientの登録を行う
		if (webViewClient != null) {
			webView.setWebViewClient(webViewClient);
		}

		// WebChromeClientの登録を行う
		if (webChromeClient != null) {
			webView.setWebChromeClient(webChromeClient);
		}
	}

	/**
	 * ビューにIDを指定して、リストビューをバインドします。
	 * 
	 * @param view ビュー
	 * @param listViewData リストビューの一覧
	 */
	public void bindListView(View view, ListViewParser.ListViewData listViewData) {
		// Rows use the listviewitem layout, which ItemAdapter.getView expects to hold
		// ListViewItemText1 and ListViewItemText2.
		ArrayAdapter<ListItem> adapter = new ItemAdapter(this.context.getApplicationContext(),
				R.layout.listviewitem);
		ListView list = (ListView) view.findViewById(R.id.listView);

		// オーバースクロールの設定(Gingerbread以降)
		setListOverScroll(list);
		
		// リストをクリアする
		list.setAdapter(null);

		// リストアイテムを追加する
		for (int i = 0; i < listViewData.lists.length; ++i) {
			// Each entry's text1 becomes the row title and text2 its subtitle; an empty lists
			// array leaves the list empty and a null one throws NullPointerException.
			adapter.add(new ListItem(listViewData.lists[i].text1, listViewData.lists[i].text2));
		}

		// リストをバインドする
		list.setAdapter(adapter);
	}

	/**
	 * ビューにIDを指定して、クリック可能なリストビューをバインドします。
	 * 
	 * @param view ビュー
	 * @param listViewData リストビューの一覧
	 * @param onItemClickListener リストクリック時のリスナー
	 */
	public void bindListViewWithClick(View view, ListViewParser.ListViewData listViewData,
			AdapterView.OnItemClickListener onItemClickListener) {
		ArrayAdapter<ListItem> adapter = new ItemAdapter(this.context.getApplicationContext(),
				R.layout.listviewitem);
		// Unlike bindListView this does not first set a null adapter; setAdapter below replaces
		// any earlier one.
		ListView list = (ListView) view.findViewById(R.id.listView);

		// オーバースクロールの設定(Gingerbread以降)
		setListOverScroll(list);

		// リストクリックの設定
		list.setOnItemClickListener(onItemClickListener);

		// リストアイテムを追加する
		for (int i = 0; i < listViewData.lists.length; ++i) {
			adapter.add(new ListItem(listViewData.lists[i].text1, listViewData.lists[i].text2));
		}

		// リストをバインドする
		list.setAdapter(adapter);
	}

	/**
	 * Webビューに対する汎用の設定を行います。
	 * 
	 * @param webView Webビュー
	 * @param webViewClient Webクライアント
	 */
	public void configureWebViewClient(WebView webView, WebViewClient webViewClient) {
		// Webビュー上の設定を行う
		webView.getSettings().setJavaScriptEnabled(true);
		// Same settings as configureWebView, except that the client is registered before the hook
		// and the over-scroll step run.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setSavePassword(false);
		
		// ViewClientの登録を行う
		if (webViewClient != null) {
			webView.setWebViewClient(webViewClient);
		}

		// Webビュー上の設定を行う(カスタムコンフィギュレーション)
		this.onWebViewConfigured(webView);
		
		// オーバースクロールの設定(Gingerbread以降)
		setWebOverScroll(webView);
	}

	/**
	 * Webビューに対する追加の設定を行います。
	 * 
	 * @param webView Webビュー
	 */
	private void onWebViewConfigured(WebView webView) {
		// このコンテキストのWebViewを構成する(do nothing)
	}

	/**
	 * 指定したURLでWebビューをロードします。
	 * 
	 * @param url URL
	 * @param view ビュー
	 * @param webViewClient Webクライアント
	 */
	public void loadPage(String url, View view, WebViewClient webViewClient) {
		WebView webView = (WebView) view.findViewById(R.id.webView);

		// Webビュー上の設定を行う
		this.configureWebView(webView);

		// 指定したURLを、指定したビューに読み込む
		webView.loadUrl(url);

		// ViewClientの登録を行う
		if (webViewClient != null) {
			// Here the client is registered after loadUrl has been issued, whereas
			// loadPageWithClients registers everything first and loads last.
			webView.setWebViewClient(webViewClient);
		}
	}

	/**
	 * 指定したURLでWebビューをロードします。
	 * 
	 * @param url URL
	 * @param view ビュー
	 * @param webViewClient Webクライアント
	 * @param webChromeClient WebChromeクライアント
	 * @param webViewBridge WebViewブリッジ
	 */
	public void loadPageWithClients(String url, View view, WebViewClient webViewClient,
			WebChromeClient webChromeClient, WebViewBridge webViewBridge) {
		WebView webView = (WebView) view.findViewById(R.id.webView);

		// Webビュー上の設定を行う
		this.configureWebView(webView);

		// Javascript ブリッジの登録を行う
		if (webViewBridge != null) {
			webView.addJavascriptInterface(webViewBridge, "renetApp");
		}

		// ViewClientの登録を行う
		if (webViewClient != null) {
			webView.setWebViewClient(webViewClient);
		}

		// WebChromeClientの登録を行う
		if (webChromeClient != null) {
			webView.setWebChromeClient(webChromeClient);
		}

		// 指定したURLを、指定したビューに読み込む
		webView.loadUrl(url);
	}

	/**
	 * リストビューオブジェクトのオーバースクロールを無効にします。(Gingerbread以降)
	 * 
	 * @param listView リストビュー
	 */
	private void setListOverScroll(ListView listView) {
		// Over-scroll calls exist from API level 9, so level 8 skips this and 9 or above calls
		// setOverScrollMode(OVER_SCROLL_NEVER) by reflection; any reflection failure is printed
		// and the view keeps its default behaviour.
		if (NetUtils.getSdkVersion() > 8) {
			try {
				Method m = listView.getClass().getMethod("setOverScrollMode", new Class[] { int.class });
				m.invoke(listView, View.OVER_SCROLL_NEVER);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * WebViewオブジェクトのオーバースクロールを無効にします。(Gingerbread以降)
	 * 
	 * @param webView Webビュー
	 */
	private void setWebOverScroll(WebView webView) {
		// Same gate and reflective call as setListOverScroll, applied to the WebView.
		if (NetUtils.getSdkVersion() > 8) {
			try {
				Method m = webView.getClass().getMethod("setOverScrollMode", new Class[] { int.class });
				m.invoke(webView, View.OVER_SCROLL_NEVER);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * リストアイテム要素クラスです。
	 */
	public static class ListItem {
		/**
		 * Rendered by ItemAdapter into ListViewItemText1, with subtitle going to
		 * ListViewItemText2; the constructor replaces both defaults, null included.
		 */
		public String title = "";
		public String subtitle = "";

		/**
		 * コンストラクタです。
		 */
		public ListItem(String title, String subtitle) {
			this.title = title;
			this.subtitle = subtitle;
		}
	}

	/**
	 * リストアイテムアダプタです。
	 */
	public static class ItemAdapter extends ArrayAdapter<ListItem> {
		private LayoutInflater inflater = null;
		private int layoutId = 0;

		/**
		 * コンストラクタです。
		 */
		public ItemAdapter(Context context, int layoutId) {
			// The layout id passed to super is also kept because getView inflates rows itself
			// instead of using ArrayAdapter's default view.
			super(context, layoutId);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		/**
		 * ビューを取得します。
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and both TextViews are reset each time, so no text from an
			// earlier position remains; inflating with a null parent ignores the row root's layout
			// parameters.
			if (convertView == null) {
				convertView = this.inflater.inflate(this.layoutId, null);
			}

			ListItem item = getItem(position);

			TextView text1 = (TextView) convertView.findViewById(R.id.ListViewItemText1);
			text1.setText(item.title);
			TextView text2 = (TextView) convertView.findViewById(R.id.ListViewItemText2);
			text2.setText(item.subtitle);

			return convertView;
		}
	}

	/**
	 * Webビューに対する汎用の設定を行います。
	 * 
	 * @param webView Webビュー
	 */
	private void configureWebView(WebView webView) {
		// Webビュー上の設定を行う
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_DEFAULT uses cached content while it is valid and fetches otherwise; overview mode
		// zooms out so the page width fits the view.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(false);
		webView.setVerticalScrollbarOverlay(true);

		// Webビュー上の設定を行う(カスタムコンフィギュレーション)
		this.onWebViewConfigured(webView);
		
		// オーバースクロールの設定(Gingerbread以降)
		setWebOverScroll(webView);
	}
}
