/*
 * Supplies fixed Facebook app id and Twitter key and secret strings through static getters.
 */
package net.draranix;

/**
 * アプリケーション個別コンフィグクラスです。
 */
public class AppConfig {
	public static String getFacebookAppId(){
		return "YOUR_APP_ID";
	}

	public static String getTwitterConsumerKey(){
		return "YOUR_API_KEY";
	}

	public static String getTwitterConsumerSecret(){
		return "YOUR_API_SECRET";
	}
}
