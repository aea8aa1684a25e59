/*
 * Lazily loads key-to-text tables from resources. /keymaps.txt lists keymap names as tab-separated
 * name/value lines, and each name has its own /keymap_<name>.txt file of entries. Both loaders
 * skip lines with no tab, an empty key or a key starting with '#'. lookup returns an empty string
 * for an unknown keymap or a missing entry.
 */
import java.util.Enumeration;
import java.util.Hashtable;

final class Keymap {
	private static Hashtable	keymapNames;
	private static Hashtable	keymaps;

	public static Hashtable getKeymapNames() {
		if (keymapNames == null)
			loadKeymaps();
		return keymapNames;
	}

	public static String lookup(String keymap, String key, int n) {

		if (keymaps == null)
			loadKeymaps();
		if (keymaps.containsKey(keymap)) {
			Hashtable keys = (Hashtable) keymaps.get(keymap);

			// For example, key "2" with n 3 looks up "2_KEY3".
			key = key + "_KEY" + n;
			if (keys.containsKey(key))
				return (String) keys.get(key);
		}
		return "";
	}

	private static void loadKeymaps() {

		keymapNames = new Hashtable();
		keymaps = new Hashtable();
		// Both tables are created before reading, so after a failure they stay non-null and partly
		// filled, and nothing is reloaded.
		try {
			ResourceLineReader.open("/keymaps.txt");
			String str = "";

			while ((str = ResourceLineReader.readLine()) != null) {
				int tab = str.indexOf('\t');
				if (tab == -1)
					continue;
				String key = str.substring(0, tab).trim();
				String val = str.substring(tab + 1).trim();

				// Keymap names also need a non-empty value, whereas entries in a keymap file may
				// have empty values.
				if (key.length() > 0 && !key.startsWith("#") && val.length() > 0)
					keymapNames.put(key, val);
			}
			ResourceLineReader.close();

			Enumeration ke = keymapNames.keys();

			while (ke.hasMoreElements()) {
				String key = (String) ke.nextElement();
				keymaps.put(key, loadKeymap(key));
			}
		}
		catch (Throwable e) {
			Utils.logError(e, "Keymap::loadKeymapsList");
		}
	}

	private static Hashtable loadKeymap(String fileName) {

		Hashtable keys = new Hashtable();

		try {
			ResourceLineReader.open("/keymap_" + fileName + ".txt");
			String str = "";

			while ((str = ResourceLineReader.readLine()) != null) {
				int tab = str.indexOf('\t');
				if (tab == -1)
					continue;
				String key = str.substring(0, tab).trim();
				String val = str.substring(tab + 1).trim();

				if (key.length() > 0 && !key.startsWith("#"))
					keys.put(key, val);
			}
			ResourceLineReader.close();
		}
		catch (Throwable e) {
			Utils.logError(e, "Keymap::loadKeymap");
		}
		return keys;
	}
}
// CLASS END.
