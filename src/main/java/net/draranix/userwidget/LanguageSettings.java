/*
 * Keeps the UI language in the "language" preference (default "en") and remembers the value it
 * replaced, so callers can detect a change. It also builds the per-language login descriptor
 * address from the "host_url" preference, parses it with LoginParser and loads the resulting URL
 * into a WebView, and it stores the id and password in preferences.
 */
package net.draranix.userwidget;

import android.content.Context;
import android.webkit.WebView;

import net.draranix.NetUtils;
import net.draranix.xml.LoginParser;

/**
 * 多言語設定.
 */
public class LanguageSettings {

	/**
	 * コンテキスト.
	 */
	private Context context = null;

	/**
	 * 言語.
	 */
	private String language = "";

	/**
	 * 以前の言語.
	 */
	private String lastLang = "";

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public LanguageSettings(Context context) {
		this.context = context;
		// Both fields start from the stored value, so isLanguageChanged returns false until
		// setLanguage is called.
		this.lastLang = this.language = NetUtils.getPrefString(
				context.getApplicationContext(),
				"language",
				"en");
	}

	/**
	 * 言語をゲットする。
	 * @return 言語
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * ログインページをロードする。
	 * @param webView ウェブビュー
	 */
	public void loadLoginPage(WebView webView) {

		String lang = NetUtils.getPrefString(context.getApplicationContext(),
				"language", "en");

		// No separator is inserted: for host_url "H" and lang "ja" the address is
		// "Hja/loginurl.xml", so any separator must come from host_url.
		String loginXmlUrl =
				NetUtils.getPrefString(context.getApplicationContext(),
						"host_url",
						"")
				+ lang + "/loginurl.xml";

		NetUtils.logMessage("loginxml_post_xml:" + loginXmlUrl);
		LoginParser loginParser = new LoginParser(
				NetUtils.downloadString(loginXmlUrl));
		loginParser.parse();

		String loginUrl = loginParser.getUrl();

		// If the parser yields no URL, the WebView is left untouched.
		if (loginUrl == null) {
			return;
		}

		NetUtils.logMessage("loginurl_xml_結果:" + loginUrl);

		if (webView != null) {
			webView.loadUrl(loginUrl);
		}
	}

	/**
	 * 言語をセットする。
	 * @param lang 言語
	 */
	public void setLanguage(String lang) {
		// Setting "ja" after "en" gives lastLang "en" and a change; setting "ja" again moves
		// lastLang to "ja" and reports no change.
		lastLang = language;
		this.language = lang;
		NetUtils.putPrefString(context.getApplicationContext(),
				"language", lang);
	}

	/**
	 * クレデンシャル情報を保存する。
	 * @param id ID
	 * @param pass パスワード
	 */
	public void saveCredentials(String id, String pass) {

		NetUtils.putPrefString(context.getApplicationContext(),
				"id", id);

		NetUtils.putPrefString(context.getApplicationContext(),
				"password", pass);
	}

	/**
	 * 以前の言語をゲットする。
	 * @return 言語
	 */
	public String getPreviousLanguage() {
		return lastLang;
	}

	/**
	 * 言語が変更された。
	 * @return true:言語が変更された / false:言語が変更されていない
	 */
	public boolean isLanguageChanged() {
		return !language.equals(lastLang);
	}
}
