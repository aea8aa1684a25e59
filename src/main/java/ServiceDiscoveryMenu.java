/*
 * Presents one service-discovery result: action entries chosen from the entity's features and
 * identities, followed by one entry per discovered item. Action entries use word keys and items
 * use their index as key, so getSelectedItem can map the selection back to the item vector. The
 * list command is forwarded to the caller's listener as the action command, and the caller reads
 * the selection through the getters.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ServiceDiscoveryMenu extends ListScreen {
	private String jid = "";
	private Vector items;
	private Command actionCommand;
	boolean ambiguous;

	public ServiceDiscoveryMenu(final Display display,
			final CommandListener listener, final Command defaultCommand,
			final Command cmd,
			final String title, final Vector items2, final Vector itemCategories,
			final Hashtable vars,
			final String from) {
		super(display);
		jid = from;
		setCommandListener2(
				listener,
				defaultCommand);
		setHeader(title);
		actionCommand = cmd;
		items = items2;
		if (vars.containsKey("jabber:iq:register")) {
			appendKeyedItem(
					"register",
					Lang.getString(299),
					Icons.getImage(32));
		}
		if (vars.containsKey("http://jabber.org/protocol/commands")) {
			KeyValuePair category;
			// Identities are scanned from the end, and at most one execute entry is added however
			// many automation command-node identities match.
			for (int i = itemCategories.size() - 1; i >= 0; --i) {
				category = (KeyValuePair) itemCategories.elementAt(i);
				if ((category.key.equals("automation")) && (category.value.equals("command-node"))) {
					appendKeyedItem(
							"execute",
							Lang.getString(301),
							Icons.getImage(32));
					break;
				}
			}
		}
		KeyValuePair category;
		for (int i = itemCategories.size() - 1; i >= 0; --i) {
			category = (KeyValuePair) itemCategories.elementAt(i);
			if ((category.key.equals("conference")) && (category.value.equals("text"))) {
				appendKeyedItem(
						"join",
						Lang.getString(303),
						Icons.getImage(32));
				break;
			}
		}
		if (vars.containsKey("jabber:iq:search")) {
			appendKeyedItem(
					"search",
					Lang.getString(302),
					Icons.getImage(32));
		}
		DiscoItem itm;
		Hashtable v = new Hashtable();
		String s;
		// If any two items would get the same plain label, ambiguous is set and every item label
		// then carries its id. For example, two items named Chat with ids a and b become Chat (a)
		// and Chat (b).
		for (int i = 0; i < items.size(); ++i) {
			itm = (DiscoItem) items.elementAt(i);
			s = formatLabel(itm.id, itm.name, false);
			if (v.containsKey(s)) {
				ambiguous = true;
				break;
			}
			v.put(s, "");
		}
		for (int i = 0; i < items.size(); ++i) {
			itm = (DiscoItem) items.elementAt(i);
			appendKeyedItem(
					"" + i,
					formatLabel(itm.id, itm.name, ambiguous),
					Icons.getImage(32));
		}
		setSelectedIndex(0);
	}

	/**
	 * Action keys such as join fail to parse and leave i at -1, so this returns null and the
	 * getters below return an empty string.
	 */
	private DiscoItem getSelectedItem() {
		int i = -1;
		String key = getSelectedKey();
		try {
			i = Integer.parseInt(key);
		} catch (final Throwable e) {
		}
		if ((i >= 0) && (i < items.size())) {
			return (DiscoItem) items.elementAt(i);
		}
		return null;
	}

	public final String getSelectedId() {
		DiscoItem item;
		if ((item = getSelectedItem()) != null) {
			return item.id;
		}
		return "";
	}

	public final String getSelectedName2() {
		DiscoItem item;
		if ((item = getSelectedItem()) != null) {
			return formatLabel(item.id, item.name, ambiguous);
		}
		return "";
	}

	public final String getSelectedNode() {
		DiscoItem item;
		if ((item = getSelectedItem()) != null) {
			return item.node;
		}
		return "";
	}

	public final Displayable getDisplayable() {
		return dialog;
	}

	public final void commandAction(final Command c,
			final Displayable d) {
		if (c == LIST_CMD) {
			commandListener.commandAction(actionCommand, d);
		} else {
			super.commandAction(c, d);
		}
	}

	public final String getJid() {
		return jid;
	}

	/**
	 * An empty name falls back to the id alone; otherwise the id is appended in parentheses only
	 * when ambig is set.
	 */
	private static String formatLabel(final String id, final String name,
			final boolean ambig) {
		String s = null;
		if (name.length() > 0) {
			s = name + (ambig ? ("" + " (" + id + ")" + "") : "");
		} else {
			s = id;
		}
		return s;
	}

}
