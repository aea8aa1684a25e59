public final class Lang {
	private static String[]	strings;

	private static String	language		= "en";
	// Returned for ids without a loaded string:
	private static String	undefinedString	= "UNDEFINED_STRING";

	/**
	 * Line n of the file becomes string id n, up to 382, and later lines are ignored. A literal
	 * "\n" becomes a newline. Ids that a new file does not reach keep their earlier text.
	 */
	public static void loadLang(String lang) {

		if (strings == null)
			strings = new String[383];
		language = lang;

		try {
			ResourceLineReader.open("/" + lang + ".txt");
			String str = "";

			for (int count = 0; (str = ResourceLineReader.readLine()) != null && count < strings.length; ++count) {
				strings[count] = str.indexOf("\\n") != -1 ? Utils.replaceAll(str, "\\n", "\n") : str;
			}
			ResourceLineReader.close();
		}
		catch (Throwable e) {
			Utils.logError(e, "Lang::loadLang");
		}
	}

	public static String getString(int id) {
		if (strings == null)
			loadLang(language);

		// Out-of-range or unloaded ids give the placeholder.
		if (id < 0 || id >= strings.length || strings[id] == null)
			return undefinedString;
		return strings[id];
	}

	/**
	 * The languages LanguageForm offers: code -> name shown (the same two as LanguageMenu).
	 */
	public static java.util.Hashtable getOverrides() {
		java.util.Hashtable languages = new java.util.Hashtable();
		languages.put("en", "English");
		languages.put("ru", "Russian");
		return languages;
	}
}
// CLASS END.
