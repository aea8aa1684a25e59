/*
 * A dropdown whose popup lets several items be checked. Items carry a checked flag, and the popup
 * gets an extra commit command. On commit, the popup's edited items replace the field's list and
 * the summary text is rebuilt from the subtitles of checked items. The host's screen is then shown
 * again and a "change" command is fired.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class MultiSelectField
		extends DropdownField {

	private Command commitCommand = new Command(Lang.getString(2), 1, 0);

	public MultiSelectField(FormHost host, String title) {
		super(host, title);
		this.popup.addCommand(this.commitCommand);
	}

	public void insertItem(int index, String item, String subitem, boolean checked) {
		this.items.insertElementAt(new MenuItem(item, subitem, checked), index);
	}

	public Hashtable getSelection() {
		Hashtable result = new Hashtable();
		for (int i = this.items.size() - 1; i >= 0; --i) {
			MenuItem item = (MenuItem) this.items.elementAt(i);
			// Only highlighted items are reported, mapped from title to checked state, so a
			// highlighted but unchecked item maps to false.
			if (!item.highlighted) continue;
			result.put(item.title, new Boolean(item.checked));
		}
		return result;
	}

	public void updateSummary() {
		String selected = "";
		for (int i = 0; i < this.items.size(); ++i) {
			MenuItem item = (MenuItem) this.items.elementAt(i);
			if (!item.highlighted || !item.checked) continue;
			selected = selected + item.subtitle + ", ";
		}
		// The trailing ", " is removed, so "A, B, " becomes "A, B". If nothing is checked, the
		// summary stays empty.
		if (selected.length() > 2) {
			selected = selected.substring(0, selected.length() - 2);
		}
		this.text = selected;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == this.commitCommand) {
			this.items = this.popup.getItems();
			this.popup = null;
			this.updateSummary();
			this.getHost().getDisplay().setCurrent(this.getHost().getDisplayable());
			this.fireCommand("change");
		} else {
			super.commandAction(command, displayable);
		}
	}
}
