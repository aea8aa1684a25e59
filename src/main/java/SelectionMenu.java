/*
 * Lists each key of the given table, followed by a fixed "..." entry, and routes commands to the
 * supplied listener.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

final class SelectionMenu extends ListScreen {

	public SelectionMenu(final Display display,
			final CommandListener listener, final Command defaultCommand,
			final Hashtable items) {
		super(display);
		setCommandListener2(listener, defaultCommand);
		setHeader(Lang.getString(297));
		// Hashtable key order is unspecified, so the entries may not follow insertion order; only
		// the trailing "..." entry has a fixed place.
		Enumeration e = items.keys();
		String key;
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			appendKeyedItem(key, key, Icons.getImage(32));
		}
		appendKeyedItem("...", Lang.getString(298) + " ...", Icons.getImage(32));
		setSelectedIndex(0);
	}

}
