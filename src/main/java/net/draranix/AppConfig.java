package net.draranix;

/**
 * アプリケーション個別コンフィグクラスです。
 */
public class AppConfig {
	/**
	 * Each getter returns a fixed string literal, and nothing is read at runtime.
	 */
	public static String getConfigValue1(){
		return "YOUR_APP_ID";
	}

	public static String getConfigValue2(){
		return "YOUR_API_KEY";
	}

	public static String getConfigValue3(){
		return "YOUR_API_SECRET";
	}
}
