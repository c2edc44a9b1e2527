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
	 * @param delegate0 htmlメタ情報パーサ
	 */
	public ServiceWrapper(HtmlMetaParser delegate0) {
		delegate = delegate0;
	}

	/**
	 * メタ解析.
	 * @param data データ
	 */
	public void send(String data) {
		delegate.parseShareMeta(data);
	}

	/**
	 * ログイン状態を返す。trueの場合はログイン中。
	 * @return ログイン状態
	 */
	public boolean isConnected() {
		return delegate.isLoggedIn();
	}

	/**
	 * ログイン状態解析.
	 * @param data データ
	 */
	public void receive(String data) {
		delegate.parseLoginState(data);
	}
}
