/*
 * Forwards share-meta parsing, login-state parsing and the login query to one HtmlMetaParser and
 * holds no state of its own, so isLoggedIn answers from the parser's state.
 */
package net.draranix.userwidget;

import net.draranix.HtmlMetaParser;

/**
 * サービスラッパー.
 */
public class ServiceWrapper {

	/**
	 * htmlメタ情報パーサ.
	 */
	private HtmlMetaParser delegate = null;

	/**
	 * コンストラクタ.
	 * @param delegate htmlメタ情報パーサ
	 */
	public ServiceWrapper(HtmlMetaParser delegate) {
		this.delegate = delegate;
	}

	/**
	 * メタ解析.
	 * @param data データ
	 */
	public void parseShareMeta(String data) {
		delegate.parseShareMeta(data);
	}

	/**
	 * ログイン状態を返す。trueの場合はログイン中。
	 * @return ログイン状態
	 */
	public boolean isLoggedIn() {
		return delegate.isLoggedIn();
	}

	/**
	 * ログイン状態解析.
	 * @param data データ
	 */
	public void parseLoginState(String data) {
		delegate.parseLoginState(data);
	}
}
