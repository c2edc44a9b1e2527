/*
 * Gathers static helpers for an Android app: typed get and put wrappers over the default
 * SharedPreferences, HTTP calls over HttpURLConnection, locale and SDK queries, a network check
 * and a host-bound Basic authenticator. The HTTP helpers share one shape. Each builds a URL and
 * opens a connection with a 12 s connect and 30 s read timeout. It then connects, reads and
 * disconnects, and turns most failures into a null or -1 return instead of throwing. Apart from
 * setLocale changing the process default locale, the static methods keep no state of their own, so
 * they can be called in any order.
 */
package net.draranix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Locale;

public class NetUtils {
	/**
	 * SDK VERSIONを取得します。
	 * 
	 * @return SDK VERSION
	 */
	public static int getSdkVersion(){
		// Build.VERSION.SDK is the API level as a string, so "9" parses to 9; ViewBinder compares
		// this against 8 to decide whether to switch off over-scrolling.
		return Integer.parseInt(Build.VERSION.SDK);
	}
	
	/**
	 * プリファレンスから整数データを取得します。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param defaultValue デフォルト値
	 * @return 取得した値
	 */
	public static int getPrefInt(Context context, String tag, int defaultValue){
		// Reads the app's default preferences file. The default is returned only when the key is
		// absent; a key stored with another type makes getInt throw ClassCastException, and the
		// same holds for the long, string and boolean getters.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(tag, defaultValue);
	}

	/**
	 * プリファレンスからlong値を取得します。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param defaultValue デフォルト値
	 * @return 取得した値
	 */
	public static long getPrefLong(Context context, String tag, long defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(tag, defaultValue);
	}

	/**
	 * プリファレンスから文字列データを取得します。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param defaultValue デフォルト値
	 * @return 取得した値
	 */
	public static String getPrefString(Context context, String tag, String defaultValue){
		// A null default is allowed and is what comes back for a missing tag.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(tag, defaultValue);
	}

	/**
	 * HttpPostでコンテンツを取得します。
	 * 
	 * @param targetUrl target URL
	 * @param postStr Data
	 * @param charCode String code
	 * @return HTML
	 */
	public static String httpPost(
			String targetUrl, String postStr, String charCode) {
		// Collects the response body; it is filled only when the status is 200.
		StringBuffer sb = new StringBuffer();
		String result = null;
		// errLog is advanced before each step, so each catch logs the step that failed; a
		// malformed URL logs this first message.
		String errLog = "通信：urltoPost関数 url先がありません。";
		URL urlObj = null;

		// URLオブジェクト取得
		try {
			urlObj = new URL(targetUrl);
			// Set only after the URL parsed, so a failure in openConnection or the setters reports
			// this message, not the connect one.
			errLog = "通信：urltoPost関数 URLオブジェクト取得に問題発生しました。";
		} catch (MalformedURLException e) {
			logMessage(errLog);
			return null;
		}

		// 接続
		HttpURLConnection con = null;
		try {
			// The cast is outside the catch, so a non-HTTP URL such as ftp makes it throw
			// ClassCastException to the caller.
			con = (HttpURLConnection) urlObj.openConnection();
			con.setConnectTimeout(12000);
			con.setReadTimeout(30000);
			con.setRequestMethod("POST");
			// postStr is written unchanged after this header, so it must already be in
			// key=value&key=value form.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			// Reassigned just before connect(), so only connect() failures log the connection
			// message.
			errLog = "通信：urltoPost関数 接続に問題発生しました。";
			con.connect();
		} catch (IOException e1) {
			logMessage(errLog);
			return null;
		}

		// データ送信・取得
		// POSTメソッド実行
		// データ送信
		int responseCode = 0;
		try {
			OutputStream os = new BufferedOutputStream(con.getOutputStream());
			// charCode sets the encoding of the request body only; an unknown name throws
			// UnsupportedEncodingException, an IOException caught below, while a null postStr
			// throws NullPointerException, which is not caught.
			os.write(postStr.getBytes(charCode));
			os.flush();
			os.close();
			// Blocks until the server replies, bounded by the 30 s read timeout.
			responseCode = con.getResponseCode();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// Only 200 yields a body; any other status, such as 201 or 404, leaves result null.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			try {
				InputStream is = new BufferedInputStream(con.getInputStream());
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String line;
				while ((line = reader.readLine()) != null) {
					// データを取得
					sb.append(line);
				}
				reader.close();
				is.close();
				result = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// HTTP切断
		con.disconnect();

		// Null for a bad URL, a failed connect, a failed send, a non-200 status or a failed read;
		// an empty 200 body gives "".
		return result;
	}

	/**
	 * 使用言語を指定した言語コードにセットします。
	 * 
	 * @param context コンテキスト
	 * @param languageCode 言語コード
	 */
	public static void setLocale(Context context, String languageCode) {
		// The code is used as both language and country, so "ja" gives language ja with country
		// JA.
		Locale locale = new Locale(languageCode, languageCode);
		// Changes the process-wide default that getLanguage reports.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The new Configuration carries only the locale and is applied to the application
		// context's resources, so resources loaded afterwards use this language.
		context.getApplicationContext().getResources()
				.updateConfiguration(config, null);
	}

    /**
     * ログメッセージを出力します。(現在は何も出力しません)
     * 
     * @param msg メッセージ
     */
	public static void logMessage(String msg) {
    }
	
	
	/**
	 * ネットワークに接続されているかを判定します。
	 * 
	 * @param context コンテキスト
	 * @return true：接続、false：未接続
	 */
	public static boolean isNetworkConnected(Context context){
		ConnectivityManager connMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as not connected; a
		// network that exists but is still connecting also gives false.
		return connMng.getActiveNetworkInfo() != null ? connMng.getActiveNetworkInfo().isConnected() : false;
	}
	
	
	/**
	 * BASIC認証用のAuthenticationクラスです。
	 */
	public static class BasicAuthenticator extends Authenticator {
		/**
		 * Once installed with Authenticator.setDefault, this answers the credential requests of the
		 * given host with the same pair, and those of any other host with none. A null password
		 * throws at toCharArray.
		 */
		private String username = "";
		private String password = "";
		private String host = "";
		
		public BasicAuthenticator(String name, String pass, String host){
			this.username = name;
			this.password = pass;
			this.host = host;
		}
		
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// The host match ignores case, so a stored "Example.com" matches a request from
			// "example.com"; when the request has no host name equalsIgnoreCase returns false and
			// no credentials are given.
			if (!this.host.equalsIgnoreCase(getRequestingHost())) {
				return null;
			}
			// toCharArray builds a new array on every call, so each request gets its own copy of
			// the password.
			return new PasswordAuthentication(this.username, this.password.toCharArray());
		}
		
	}

	/**
	 * プリファレンスから真偽値を取得します。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param defaultValue デフォルト値
	 * @return 取得した値
	 */
	public static boolean getPrefBoolean(Context context, String tag, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(tag, defaultValue);
	}
	

	
	/**
	 * WEB上のレスポンスコードを取得します。
	 * 
	 * @param targetUrl ターゲットURL
	 * @return 結果（-1:エラー、それ以外:HTTPレスポンスコード）
	 */
	public static int fetchStatusCode(String targetUrl){
		// The body is read only to finish the exchange and is never returned.
		StringBuffer body = new StringBuffer();
		// -1 comes back only when the URL is malformed or opening, connecting or reading the
		// status fails.
		int responseCode = -1;
		URL u;
		
		try {
			u = new URL(targetUrl);
		} catch (MalformedURLException e) {
			return responseCode;
		}
		
		// 接続
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(12000);
			con.setReadTimeout(30000);
			con.connect();
			// Once this succeeds the status is the result, whatever happens while reading the
			// body.
			responseCode = con.getResponseCode();
		} catch (IOException e1) {
			return responseCode;
		}

		BufferedReader reader;
		try {
			// For error statuses getInputStream throws, so a 404 lands in this catch and 404 is
			// still returned.
			reader = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
		} catch (IOException e1) {
			con.disconnect();
			return responseCode;
		}

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}

			reader.close();
		} catch (IOException e1) {
			con.disconnect();
			return responseCode;
		}

		con.disconnect();
		return responseCode;
	}
	
	
	/**
	 * スマートフォンが利用している言語コードを取得します.
	 * 
	 * @return 言語（ja：日本語、en：英語、fr：フランス語など）
	 */
	public static String getLanguage()
	{
		// Follows the JVM default locale, so after setLocale(context, "fr") this returns "fr".
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * プリファレンスに整数データをセットします。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param value 値
	 */
	public static void putPrefInt(Context context, String tag, int value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putInt(tag, value);
		// commit writes synchronously and its boolean result is ignored here and in the putters
		// below, so a failed write goes unnoticed.
		editor.commit();
	}
	
	/**
	 * プリファレンスにlong値をセットします。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param value 値
	 */
	public static void putPrefLong(Context context, String tag, long value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putLong(tag, value);
		editor.commit();
	}
	
	/**
	 * プリファレンスに文字列データをセットします。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param value 値
	 */
	public static void putPrefString(Context context, String tag, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString(tag, value);
		editor.commit();
	}
	

	/**
	 * プリファレンスに真偽値をセットします。
	 * 
	 * @param context コンテキスト
	 * @param tag タグ
	 * @param value 値
	 */
	public static void putPrefBoolean(Context context, String tag, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(tag, value);
		editor.commit();
	}
	

	// 指定したURLから画像を取得します
	public static Bitmap downloadBitmap(String targetUrl) {
		URL urlObj = null;

		// URLオブジェクト取得
		try {
			urlObj = new URL(targetUrl);
		} catch (MalformedURLException e) {
			logMessage("通信：urltoBitmap関数 url先がありません。");
			return null;
		}

		// 接続
		HttpURLConnection con = null;
		try {
			// openConnection only builds the connection object; the server is first contacted at
			// connect().
			con = (HttpURLConnection) urlObj.openConnection();
			con.setConnectTimeout(12000);
			con.setReadTimeout(30000);
		} catch (IOException e) {
			logMessage("通信：urltoBitmap関数 URLオブジェクト取得に問題発生しました。");
			return null;
		}

		// 接続
		try {
			con.connect();
		} catch (IOException e) {
			logMessage("通信：urltoBitmap関数 接続に問題発生しました。");
			return null;
		}

		// データ取得
		Bitmap bitmap = null;
		// decodeStream returns null rather than throwing when the bytes are not an image, so a
		// null result can mean a failed read or undecodable data; an HTTP error status makes
		// getInputStream throw into the catch.
		try {
			// ビットマップデコード
			bitmap = BitmapFactory.decodeStream(con.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();

			// HTTP切断
			con.disconnect();
			return null;
		}

		// HTTP切断
		con.disconnect();
		return bitmap;
	}
	
	// 指定したURLから文字列データを取得します
	public static String downloadString(String targetUrl) {
		// Holds the body with line breaks removed by readLine; an empty response yields "" rather
		// than null.
		StringBuffer body = new StringBuffer();
		URL u;

		// URLオブジェクト取得
		try {
			u = new URL(targetUrl);
		} catch (MalformedURLException e) {
			logMessage("通信：urltoString関数 url先がありません。");
			return null;
		}

		// 接続
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(12000);
			con.setReadTimeout(30000);
		} catch (IOException e) {
			logMessage("通信：urltoString関数 URLオブジェクト取得に問題発生しました。");
			return null;
		}

		// 接続
		try {
			con.connect();
		} catch (IOException e) {
			logMessage(" 通信：urltoString関数 接続に問題発生しました。");
			return null;
		}

		// データ取得
		BufferedReader reader;
		try {
			// The body is decoded as UTF-8 whatever charset the server declares.
			reader = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
		} catch (IOException e1) {
			logMessage("通信：urltoString関数 データ取得に失敗しました。");

			// HTTP切断
			con.disconnect();
			return null;
		}

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}

			reader.close();
		} catch (IOException e1) {
			logMessage("通信：urltoString関数 読み込みエラー");

			// HTTP切断
			con.disconnect();
			return null;
		}

		// HTTP切断
		con.disconnect();
		return body.toString();
	}
}
