/*
 * Holds every setting as a static field. load splits the record into lines and each line at its
 * first '='. It collects plain settings in a table and builds a ContactRecord from each conference
 * line, then copies each known name into its field through the typed getters. save does the
 * reverse: it writes every field and then every conference, and replaces the record with the
 * result. escape and unescape keep tabs, newlines and backslashes out of the raw text, so the line
 * and field splits stay unambiguous.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The program's settings, kept as one record of the record store "settings". Each setting is a
 * line "name=value"; a conference room is a line "conference=" followed by its room, server,
 * nick, description, autoJoin and notifyMessages, separated by tabs. In values a backslash, a
 * control character or a character past '~' is written as \\uXXXX. Settings missing from the
 * record keep their defaults.
 */
final class Settings {
	private static final String	STORE			= "settings";

	// Account. host and port are the server and port to connect to ("" is the login's domain and
	// the default port). phoneNumber is the user's own number.
	public static String		login			= "";
	public static String		password		= "";
	public static String		accountType		= "";
	public static String		host			= "";
	public static String		port			= "";
	public static String		authToken		= "";
	public static String		phoneNumber		= "";
	public static String		yahooTransport	= "";
	public static String		msnTransport	= "";
	public static String		aimServer		= "";
	public static String		icqServer		= "";
	// Passwords of the four transport logins above (MessengerLoginForm).
	public static String		msnPassword		= "";
	public static String		icqPassword		= "";
	public static String		yahooPassword	= "";
	public static String		aimPassword		= "";
	public static boolean		useSsl			= false;
	public static boolean		useCompression	= false;
	public static boolean		firstRun		= true;
	// "never", "default" (3 attempts) or "always".
	public static String		reconnectMode	= "default";
	// Keep-alive period in ms; mode 1 sends "<iq/>", 2 a space.
	public static int			pingInterval	= 60000;
	public static int			pingMode		= 2;

	// Screen and input.
	public static boolean		showSoftKeyBar	= true;
	public static boolean		swapSoftKeys	= false;
	public static boolean		autoConfigure	= true;
	public static int			modeKey			= 35;
	public static int			exitKey			= 42;
	public static int			spaceKey		= 48;
	// 1 system input, 2 full keyboard, 3 multi-tap.
	public static int			keyboardMode	= 3;
	public static boolean		caretNeedsActive	= false;
	public static boolean		numericGameKeys	= false;
	public static boolean		smartInputDisabled	= false;
	public static String		language		= "en";
	// Font sizes (Font.SIZE_*).
	public static int			fontIndex		= 0;
	public static int			headerFontIndex	= 0;
	public static int			menuFontIndex	= 0;
	public static int			chatFontSize	= 0;
	public static int			listFontSize	= 0;
	public static boolean		defaultPrimary	= false;
	public static boolean		defaultSecondary	= false;

	// Contact list and chats.
	public static boolean		showOffline		= true;
	public static boolean		sortByStatus	= true;
	public static boolean		filterByNetwork	= false;
	public static boolean		filterByGroup	= false;
	public static boolean		compactChat		= false;
	public static boolean		sendTypingNotifications	= true;
	public static int			chatInputMode	= 0;
	public static boolean		wordwiseText	= false;
	public static boolean		trackKeyState	= false;
	public static boolean		debugMode		= false;
	public static int			requestTimeout	= 100;
	public static int			fileTransferTimeout	= 100;
	public static int			keepAliveTimeout	= 100;
	public static boolean		advancedRosterMode	= false;
	public static boolean		phoneNumberUtility	= false;
	public static boolean		advancedMessageHistoryMode	= false;
	public static boolean		flag			= false;
	// Contact settings of PreferencesForm; utf8 is its encoding choice.
	public static boolean		sound			= false;
	public static boolean		utf8			= false;
	public static boolean		vibrate			= false;
	public static boolean		log				= false;
	public static boolean		extra			= false;

	// "room@server" -> ContactRecord.
	public static Hashtable		conferences		= new Hashtable();

	// Not saved.
	public static String		pendingUser		= "";
	public static String		pendingPassword	= "";
	public static boolean		activePrimary	= false;
	public static boolean		activeSecondary	= false;
	public static boolean		showDetailedSizes	= false;
	public static boolean		traversalEnabled	= false;
	public static String		model			= "";

	public static void load() {
		// Plain settings by name; when a name appears on several lines, the last one wins, since
		// put replaces.
		Hashtable values = new Hashtable();
		Vector lines = Utils.split(Utils.readFromRecordStore(STORE), "\n");

		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// Splits at the first '=', so a name never contains '=' while a value may: "host=a=b"
			// gives name "host" and value "a=b".
			int eq = line.indexOf('=');
			// Lines without '=' are skipped, such as an empty line.
			if (eq == -1)
				continue;
			String name = line.substring(0, eq);
			String value = line.substring(eq + 1);

			if (name.equals("conference")) {
				Vector fields = Utils.split(value, "\t");
				// A line with fewer than six fields is dropped; fields past the sixth are ignored.
				if (fields.size() < 6)
					continue;
				ContactRecord record = new ContactRecord();
				record.room = unescape((String) fields.elementAt(0));
				record.server = unescape((String) fields.elementAt(1));
				record.nick = unescape((String) fields.elementAt(2));
				record.description = unescape((String) fields.elementAt(3));
				// save writes these two flags unescaped as true or false, so they are compared
				// without unescape; any other text reads as false.
				record.autoJoin = fields.elementAt(4).equals("true");
				record.notifyMessages = fields.elementAt(5).equals("true");
				// Keyed by the unescaped room and server. A later line for the same room@server
				// replaces an earlier one, and entries already in conferences stay, since the
				// table is not cleared first.
				conferences.put(record.room + "@" + record.server, record);
			}
			else
				values.put(name, unescape(value));
		}

		// Each getter returns the field's current value when the name is absent, so a setting
		// missing from the record keeps whatever the field held before load.
		login = getString(values, "login", login);
		password = getString(values, "password", password);
		accountType = getString(values, "accountType", accountType);
		host = getString(values, "host", host);
		port = getString(values, "port", port);
		authToken = getString(values, "authToken", authToken);
		phoneNumber = getString(values, "phoneNumber", phoneNumber);
		yahooTransport = getString(values, "yahooTransport", yahooTransport);
		msnTransport = getString(values, "msnTransport", msnTransport);
		aimServer = getString(values, "aimServer", aimServer);
		icqServer = getString(values, "icqServer", icqServer);
		msnPassword = getString(values, "msnPassword", msnPassword);
		icqPassword = getString(values, "icqPassword", icqPassword);
		yahooPassword = getString(values, "yahooPassword", yahooPassword);
		aimPassword = getString(values, "aimPassword", aimPassword);
		useSsl = getBoolean(values, "useSsl", useSsl);
		useCompression = getBoolean(values, "useCompression", useCompression);
		firstRun = getBoolean(values, "firstRun", firstRun);
		reconnectMode = getString(values, "reconnectMode", reconnectMode);
		// getInt also falls back to the current value when the stored text is not a decimal int.
		pingInterval = getInt(values, "pingInterval", pingInterval);
		pingMode = getInt(values, "pingMode", pingMode);

		showSoftKeyBar = getBoolean(values, "showSoftKeyBar", showSoftKeyBar);
		swapSoftKeys = getBoolean(values, "swapSoftKeys", swapSoftKeys);
		autoConfigure = getBoolean(values, "autoConfigure", autoConfigure);
		modeKey = getInt(values, "modeKey", modeKey);
		exitKey = getInt(values, "exitKey", exitKey);
		spaceKey = getInt(values, "spaceKey", spaceKey);
		keyboardMode = getInt(values, "keyboardMode", keyboardMode);
		caretNeedsActive = getBoolean(values, "caretNeedsActive", caretNeedsActive);
		numericGameKeys = getBoolean(values, "numericGameKeys", numericGameKeys);
		smartInputDisabled = getBoolean(values, "smartInputDisabled", smartInputDisabled);
		language = getString(values, "language", language);
		fontIndex = getInt(values, "fontIndex", fontIndex);
		headerFontIndex = getInt(values, "headerFontIndex", headerFontIndex);
		menuFontIndex = getInt(values, "menuFontIndex", menuFontIndex);
		chatFontSize = getInt(values, "chatFontSize", chatFontSize);
		listFontSize = getInt(values, "listFontSize", listFontSize);
		defaultPrimary = getBoolean(values, "defaultPrimary", defaultPrimary);
		defaultSecondary = getBoolean(values, "defaultSecondary", defaultSecondary);

		showOffline = getBoolean(values, "showOffline", showOffline);
		sortByStatus = getBoolean(values, "sortByStatus", sortByStatus);
		filterByNetwork = getBoolean(values, "filterByNetwork", filterByNetwork);
		filterByGroup = getBoolean(values, "filterByGroup", filterByGroup);
		compactChat = getBoolean(values, "compactChat", compactChat);
		sendTypingNotifications = getBoolean(values, "sendTypingNotifications", sendTypingNotifications);
		chatInputMode = getInt(values, "chatInputMode", chatInputMode);
		wordwiseText = getBoolean(values, "wordwiseText", wordwiseText);
		trackKeyState = getBoolean(values, "trackKeyState", trackKeyState);
		debugMode = getBoolean(values, "debugMode", debugMode);
		requestTimeout = getInt(values, "requestTimeout", requestTimeout);
		fileTransferTimeout = getInt(values, "fileTransferTimeout", fileTransferTimeout);
		keepAliveTimeout = getInt(values, "keepAliveTimeout", keepAliveTimeout);
		advancedRosterMode = getBoolean(values, "advancedRosterMode", advancedRosterMode);
		phoneNumberUtility = getBoolean(values, "phoneNumberUtility", phoneNumberUtility);
		advancedMessageHistoryMode = getBoolean(values, "advancedMessageHistoryMode", advancedMessageHistoryMode);
		flag = getBoolean(values, "flag", flag);
		sound = getBoolean(values, "sound", sound);
		utf8 = getBoolean(values, "utf8", utf8);
		vibrate = getBoolean(values, "vibrate", vibrate);
		log = getBoolean(values, "log", log);
		extra = getBoolean(values, "extra", extra);
	}

	/**
	 * Builds the whole record in memory and writes it in one call. Every setting is written, even
	 * one that still equals its default.
	 */
	public static void save() {
		StringBuffer sb = new StringBuffer();

		put(sb, "login", login);
		put(sb, "password", password);
		put(sb, "accountType", accountType);
		put(sb, "host", host);
		put(sb, "port", port);
		put(sb, "authToken", authToken);
		put(sb, "phoneNumber", phoneNumber);
		put(sb, "yahooTransport", yahooTransport);
		put(sb, "msnTransport", msnTransport);
		put(sb, "aimServer", aimServer);
		put(sb, "icqServer", icqServer);
		put(sb, "msnPassword", msnPassword);
		put(sb, "icqPassword", icqPassword);
		put(sb, "yahooPassword", yahooPassword);
		put(sb, "aimPassword", aimPassword);
		// Booleans and ints are stored as the text "true"/"false" or as decimal digits, which
		// getBoolean and getInt read back.
		put(sb, "useSsl", "" + useSsl);
		put(sb, "useCompression", "" + useCompression);
		put(sb, "firstRun", "" + firstRun);
		put(sb, "reconnectMode", reconnectMode);
		put(sb, "pingInterval", "" + pingInterval);
		put(sb, "pingMode", "" + pingMode);

		put(sb, "showSoftKeyBar", "" + showSoftKeyBar);
		put(sb, "swapSoftKeys", "" + swapSoftKeys);
		put(sb, "autoConfigure", "" + autoConfigure);
		put(sb, "modeKey", "" + modeKey);
		put(sb, "exitKey", "" + exitKey);
		put(sb, "spaceKey", "" + spaceKey);
		put(sb, "keyboardMode", "" + keyboardMode);
		put(sb, "caretNeedsActive", "" + caretNeedsActive);
		put(sb, "numericGameKeys", "" + numericGameKeys);
		put(sb, "smartInputDisabled", "" + smartInputDisabled);
		put(sb, "language", language);
		put(sb, "fontIndex", "" + fontIndex);
		put(sb, "headerFontIndex", "" + headerFontIndex);
		put(sb, "menuFontIndex", "" + menuFontIndex);
		put(sb, "chatFontSize", "" + chatFontSize);
		put(sb, "listFontSize", "" + listFontSize);
		put(sb, "defaultPrimary", "" + defaultPrimary);
		put(sb, "defaultSecondary", "" + defaultSecondary);

		put(sb, "showOffline", "" + showOffline);
		put(sb, "sortByStatus", "" + sortByStatus);
		put(sb, "filterByNetwork", "" + filterByNetwork);
		put(sb, "filterByGroup", "" + filterByGroup);
		put(sb, "compactChat", "" + compactChat);
		put(sb, "sendTypingNotifications", "" + sendTypingNotifications);
		put(sb, "chatInputMode", "" + chatInputMode);
		put(sb, "wordwiseText", "" + wordwiseText);
		put(sb, "trackKeyState", "" + trackKeyState);
		put(sb, "debugMode", "" + debugMode);
		put(sb, "requestTimeout", "" + requestTimeout);
		put(sb, "fileTransferTimeout", "" + fileTransferTimeout);
		put(sb, "keepAliveTimeout", "" + keepAliveTimeout);
		put(sb, "advancedRosterMode", "" + advancedRosterMode);
		put(sb, "phoneNumberUtility", "" + phoneNumberUtility);
		put(sb, "advancedMessageHistoryMode", "" + advancedMessageHistoryMode);
		put(sb, "flag", "" + flag);
		put(sb, "sound", "" + sound);
		put(sb, "utf8", "" + utf8);
		put(sb, "vibrate", "" + vibrate);
		put(sb, "log", "" + log);
		put(sb, "extra", "" + extra);

		// Conference lines follow the settings in Hashtable enumeration order, which need not
		// match the order in which they were loaded.
		Enumeration e = conferences.elements();
		while (e.hasMoreElements()) {
			ContactRecord record = (ContactRecord) e.nextElement();
			sb.append("conference=").append(escape(record.room)).append('\t').append(escape(record.server))
					.append('\t').append(escape(record.nick)).append('\t').append(escape(record.description))
					.append('\t').append(record.autoJoin).append('\t').append(record.notifyMessages).append('\n');
		}

		Utils.writeToRecordStore(STORE, sb.toString());
	}

	/**
	 * Every value passes through escape, so a newline in a value cannot end its line early.
	 */
	private static void put(StringBuffer sb, String name, String value) {
		sb.append(name).append('=').append(escape(value)).append('\n');
	}

	private static String getString(Hashtable values, String name, String def) {
		// A name present with an empty value yields "", not the default.
		String value = (String) values.get(name);
		return value != null ? value : def;
	}

	private static boolean getBoolean(Hashtable values, String name, boolean def) {
		String value = (String) values.get(name);
		// Only the exact text "true" gives true; "TRUE" or "1" gives false, not the default.
		return value != null ? value.equals("true") : def;
	}

	private static int getInt(Hashtable values, String name, int def) {
		try {
			// A missing name passes null to Integer.parseInt, which throws NumberFormatException.
			// That exception, like any malformed number, is caught below and gives the default.
			return Integer.parseInt((String) values.get(name));
		}
		catch (Exception e) {
			return def;
		}
	}

	private static String escape(String s) {
		// null is written as empty text, so a null field comes back from load as "".
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c < ' ' || c > '~') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int n = hex.length(); n < 4; n++)
					sb.append('0');
				sb.append(hex);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static String unescape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 6 <= s.length() && s.charAt(i + 1) == 'u') {
				// Digits that are not hex make Integer.parseInt throw NumberFormatException, which
				// passes out of this method and out of load.
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				// Skips the 'u' and the four digits; the loop's i++ then steps past the last of
				// them.
				i += 5;
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
// CLASS END.
