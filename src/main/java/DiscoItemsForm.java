/*
 * Lists the result of a service discovery query: action entries first, then one entry per
 * discovered item. An action entry is added only when the matching feature key or identity pair is
 * present. Item entries are named by their index in the items vector, so the getSelected methods
 * parse the name back to an index and return "" when an action entry is chosen. The inherited back
 * command is passed to the listener as the caller's own back command, so the caller handles
 * navigation.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class DiscoItemsForm extends EntryListForm
{
	private Vector items;
	
	/**
	 * True when at least two items produce the same plain label; it then switches every item label
	 * to the "name (jid)" form.
	 */
	boolean hasDuplicateNames;
	
	private Command backResultCommand;
	
	private String node = "";
	
	public DiscoItemsForm(final Display display, final CommandListener resultListener,
			final Command resultCommand, final Command backCommand, final String jid,
			final Vector items, final Vector identities, final Hashtable features,
			final String node)
	{
		super(display);
		this.node = node;
		setListener(resultListener, resultCommand);
		setHeaderText(jid);
		backResultCommand = backCommand;
		this.items = items;
		
		// Only the presence of a feature key matters; its value is never read.
		if (features.containsKey("jabber:iq:register"))
		{
			appendItem(new MenuItem("register", Lang
					.getString(299), Icons
					.get(32)));
		}
		
		if (features.containsKey("http://jabber.org/protocol/commands"))
		{
			// The break limits this to one execute entry, however many identities match.
			for (int i = identities.size() - 1; i >= 0; --i)
			{
				final KeyValuePair identity = (KeyValuePair) identities
						.elementAt(i);
				
				if (identity.key.equals("automation")
						&& identity.value.equals("command-node"))
				{
					appendItem(new MenuItem("execute", Lang
							.getString(301), Icons
							.get(32)));
					break;
				}
			}
		}
		
		// Adds a single join entry if any identity is the pair conference and text.
		for (int i = identities.size() - 1; i >= 0; --i)
		{
			final KeyValuePair identity = (KeyValuePair) identities.elementAt(i);
			
			if (identity.key.equals("conference") && identity.value.equals("text"))
			{
				appendItem(new MenuItem("join", Lang.getString(303), Icons
						.get(32)));
				break;
			}
		}
		
		if (features.containsKey("jabber:iq:search"))
		{
			appendItem(new MenuItem("search", Lang.getString(302),
					Icons.get(32)));
		}
		
		// First pass: only detects clashes. For two items both named "Chat", the second put finds
		// the key, so the flag is set and the scan stops.
		final Hashtable names = new Hashtable();
		int i;
		
		for (i = 0; i < items.size(); ++i)
		{
			final DiscoItem item = (DiscoItem) items.elementAt(i);
			final String t = buildLabel(item.jid, item.name, false);
			
			if (names.containsKey(t))
			{
				hasDuplicateNames = true;
				break;
			}
			
			names.put(t, "");
		}
		
		for (i = 0; i < items.size(); ++i)
		{
			final DiscoItem item = (DiscoItem) items.elementAt(i);
			// The entry name is the item's index as text, e.g. "3", which is how getSelectedItem
			// finds the item again; action names such as "register" fail to parse.
			appendItem(new MenuItem(("" + i), buildLabel(item.jid, item.name,
					hasDuplicateNames), Icons.get(32)));
		}
		
		setSelectedIndex(0);
	}
	
	private DiscoItem getSelectedItem()
	{
		final String name = getSelectedName();
		int index = -1;
		
		try
		{
			// A non-numeric name leaves index at -1, so the method returns null.
			index = Integer.parseInt(name);
		}
		catch (final Throwable t)
		{}
		
		if ((index >= 0) && (index < items.size()))
		{
			return (DiscoItem) items.elementAt(index);
		}
		
		return null;
	}
	
	public final String getSelectedJid()
	{
		final DiscoItem item = getSelectedItem();
		
		if (item != null)
		{
			return item.jid;
		}
		
		return "";
	}
	
	public final String getSelectedLabel()
	{
		final DiscoItem item = getSelectedItem();
		
		if (item != null)
		{
			// Rebuilt with the same suffix flag used for the list, so the label matches the text
			// shown on screen.
			return buildLabel(item.jid, item.name, hasDuplicateNames);
		}
		
		return "";
	}
	
	public final String getSelectedNode()
	{
		final DiscoItem item = getSelectedItem();
		
		if (item != null)
		{
			return item.node;
		}
		
		return "";
	}
	
	
	public final Displayable getNextDisplayable()
	{
		return nextDisplayable;
	}
	
	public final void commandAction(final Command c, final Displayable d)
	{
		// Back is not handled here; the listener receives backResultCommand and decides where to
		// go.
		if (c == backCommand)
		{
			targetListener.commandAction(backResultCommand, d);
		}
		else
		{
			super.commandAction(c, d);
		}
	}
	
	public final String getNode()
	{
		return node;
	}
	
	/**
	 * Returns the name, with " (jid)" appended when suffix is set, or just the jid when the name
	 * is empty. For example ("a@x", "Chat", true) gives "Chat (a@x)", and ("a@x", "", true) gives
	 * "a@x".
	 */
	private static String buildLabel(final String jid, final String name,
			final boolean suffix)
	{
		String label = null;
		
		if (name.length() > 0)
		{
			label = name + (suffix ? (" (" + jid + ")") : "");
		}
		else
		{
			label = jid;
		}
		
		return label;
	}
}
