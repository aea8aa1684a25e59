/**
 * Lazily loads the first line of /symbols.txt longer than ten characters, or an empty string if
 * there is none. On an error, text stays null, so the next get retries.
 */
final class Symbols {
	private static String	text;

	private static void load() {

		try {
			ResourceLineReader.open("/symbols.txt");
			String str = "";

			while ((str = ResourceLineReader.readLine()) != null && str.length() <= 10) {}

			ResourceLineReader.close();

			if (str != null) {
				text = str;
			}
			else {
				text = "";
			}
		}
		catch (Throwable e) {
			Utils.logError(e, "Symbols::load");
		}
	}

	public static String get() {
		if (text == null) {
			load();
		}
		return text;
	}
}
// CLASS END.
