/*
 * Holds process-wide static login and mode settings with their starting values; userName and
 * password start as null.
 */
package bridano;

class Settings {
	static boolean debugMode = false;
	static String defaultUser = "";
	static String domain = "chatline.example";
	public static String userName;
	public static String password;
	public static boolean autoLogin = true;
	public static boolean offlineMode = false;
	public static boolean secureMode = false;
}
