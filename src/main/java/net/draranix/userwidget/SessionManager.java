/*
 * Tracks the session cookie and switches the shared NavState between logged in and logged out.
 * captureSession accepts a cookie string only while navState.awaitingSession is set and the URL
 * matches the expected URL or the flag is true. It then stores the session value, marks the user
 * logged in, resets both page indexes to 0 and refreshes the PageStack. readSessionId reads the
 * same cookie from CookieManager for the "base_url" preference, and handleLogout clears the login
 * state.
 */
package net.draranix.userwidget;

import android.content.Context;
import android.webkit.CookieManager;

import net.draranix.NavState;
import net.draranix.NetUtils;

/**
 * セッションマネージャ.
 */
public class SessionManager {

	/**
	 * 状態ホルダ.
	 */
	private NavState navState = null;

	/**
	 * タブマネージャ.
	 */
	private PageStack tabManager = null;

	/**
	 * セッションID.
	 */
	private String sessionId = null;

	/**
	 * 想定されたURL.
	 */
	private String expectedValue = null;

	/**
	 * フラグ.
	 */
	private Boolean flag = false;

	/**
	 * コンテキスト.
	 */
	private Context context = null;

	/**
	 * コンストラクタ.
	 * @param navState 状態ホルダ
	 * @param tabManager タブマネージャ
	 */
	public SessionManager(NavState navState, PageStack tabManager) {
		this.navState = navState;
		this.tabManager = tabManager;
	}

	/**
	 * コンテキストをゲットする。
	 * @return コンテキスト
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * コンテキストをセットする。
	 * @param context コンテキスト
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * フラグをセットする。
	 * @param value フラグ
	 */
	public void setSessionFlag(Boolean value) {
		flag = value;
	}

	/**
	 * ログアウトハンドル.
	 * @param url 対象url
	 * @return true:ログアウトされた。 / false:ログアウトされていない。
	 */
	public boolean handleLogout(String url) {
		// Returns false with no change when already logged out; otherwise it clears the login
		// state and refreshes the page stack.
		if (!navState.loggedIn) {
			// ログアウトかどうか。
			return false;
		} else {
			if (navState != null) {
				navState.loggedIn = false;
			}
			// リフレッシュする。
			tabManager.goForward();
			return true;
		}
	}

	/**
	 * キャプチャーセッション.
	 * @param session セッション
	 * @param url url
	 * @return true:セッションキャプチャーされた。 / false:キャプチャーされなかった。
	 */
	public boolean captureSession(String session, String url) {

		if (!navState.awaitingSession) {
			return false;
		}

		// The URL must contain the expected URL, or the flag must be true; setExpectedUrl must
		// have been called first, because indexOf(null) throws.
		if (url.indexOf(expectedValue) == -1 && getSessionFlag() == false) {
			return false;
		}

		// セッションIDを含むか。
		if (session.indexOf("renet_rev_application_id") == -1) {
			return false;
		}

		// For "a=1; renet_rev_application_id=XYZ" the second part matches and sessionId becomes
		// "XYZ"; when several parts match, the last one wins.
		String[] sessions = session.split(";");

		if (sessions.length >= 1) {
			for (int i = 0; i < sessions.length; i++) {
				if (sessions[i].indexOf("renet_rev_application_id") != -1) {
					String[] sessionName =
							sessions[i].split("=");
					this.sessionId = sessionName[1];
				}
			}
		} else {
			String[] sessionName = sessions[0].split("=");
			if (sessionName[0]
					.indexOf("renet_rev_application_id") != -1) {
				this.sessionId = sessionName[1];
			}
		}

		// セッションが再生成された場合の処理
		navState.loggedIn = true;

		// 状態をクリアさせる.
		navState.awaitingSession = false;

		// Both indexes go to 0 before goForward refreshes the stack.
		navState.previousIndex = 0;
		navState.currentIndex = 0;

		// リフレッシュする。
		tabManager.goForward();

		return true;
	}

	/**
	 * 期待値をゲットする。
	 * @return 期待値
	 */
	public String getExpectedUrl() {
		return expectedValue;
	}

	/**
	 * 期待値をセットする。
	 * @param value 値
	 */
	public void setExpectedUrl(String value) {
		this.expectedValue = value;
	}

	/**
	 * セッションID読込.
	 * @return セッションID
	 */
	public String readSessionId() {

		// setContext must be called before this, because the context is null after construction.
		String url = NetUtils.getPrefString(
				getContext(), "base_url", "");

		String cookie = CookieManager.getInstance().getCookie(url);

		// セッションID
		if (cookie != null && cookie.indexOf("renet_rev_application_id") != -1) {
			String[] sessions = cookie.split(";");
			NetUtils.logMessage(
					"session.length:" + sessions.length);
			int i = 0;
			if (sessions.length >= 1) {
				for (i = 0; i < sessions.length; i++) {
					if (sessions[i].indexOf(
							"renet_rev_application_id") != -1) {
						String[] sessionName =
								sessions[i].split("=");
						this.sessionId = sessionName[1];
					}
				}
			} else {
				String[] sessionName = sessions[0].split("=");
				if (sessionName[0]
						.indexOf("renet_rev_application_id") != -1) {
					this.sessionId = sessionName[1];
				}
			}
		}

		// When no matching cookie is found, the last captured or read value is returned, or null
		// if there was none.
		return sessionId;
	}

	/**
	 * フラグ設定をゲットする。
	 * @return フラグ
	 */
	public Boolean getSessionFlag() {
		return flag;
	}
}
