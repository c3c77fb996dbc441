/*
 * Defines the server URL from which app information is downloaded.
 */
package jp.valdefen.roundtrip.sdk;

public class Const {
	private static String HOST = "https://staging.example";
	public static String URL_APPINFORMATION = HOST + "/ajax/roundtrip/newmarkinfo";

}
