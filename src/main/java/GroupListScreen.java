/*
 * Lists the given group names as menu entries and skips empty names. After them come a no-group
 * entry keyed NOGROUP and a "..." entry. The screen then selects selectedGroup's entry, with an
 * empty selectedGroup meaning NOGROUP.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

final class GroupListScreen
		extends EntryListForm {

	public GroupListScreen(Display display, CommandListener listener, Command backCommand, Vector groups, String selectedGroup) {
		super(display, listener, backCommand);
		setHeaderText(Lang.getString(247));
		for (int i = 0; i < groups.size(); ++i) {
			String groupName = (String) groups.elementAt(i);
			if (groupName.length() <= 0) continue;
			appendItem(new MenuItem(groupName, Icons.get(32)));
		}
		appendItem(new MenuItem("NOGROUP", Lang.getString(250), Icons.get(32)));
		appendItem(new MenuItem("...", Lang.getString(248), Icons.get(32)));
		this.setSelectedIndex(this.indexOfName(selectedGroup.length() > 0 ? selectedGroup : "NOGROUP"));
	}
}
