/*
 * A scroll list of ContactEntry rows that are inserted at the current selection and pruned either
 * by timestamp or by the ItemData they belong to.
 */
package bridano;

class ContactListBox extends ScrollList{

	public ContactListBox(ScreenHost host, int lines, int selectColor) {
		super(host, lines, selectColor);
	}
	
	public final void addEntry(String text, int color, ItemData data, int timestamp, boolean selectLast) {
		// Before adding, drops every entry stamped at or below timestamp - 2; for example, adding
		// at 10 removes entries stamped 8 or earlier.
		removeExpired(timestamp - 2);
		int index = getSelectedIndex();
		// With no selection (a negative index), the new entry goes to the top and is then
		// selected.
		if (index < 0) {
			index = 0;
		}
		ContactEntry entry = new ContactEntry(this, data, text, timestamp, selectLast);
		entry.setProperty(1, color);
		entry.setProperty(4, color);
		insertItem(index, (Item)entry);
		if (index >= 0) {
			selectItem(index);
		}
	}
	
	public final void removeEntriesFor(ItemData data) {
		int j = getSelectedIndex();
		// Walks backwards so that removing item i does not shift the indexes still to be visited;
		// only items of kind 8 are examined.
		for (int i = this.items.size() - 1; i >= 0; i--) {
			Item item = (Item) this.items.elementAt(i);
			if (item.isKindOf(8)) {
				ContactEntry entry = (ContactEntry)item;
				if (entry.getData() == data) {
					removeItem(i);
				}
			}
		}
		// Re-selects the index held before removal; that index is not adjusted for rows removed
		// above it.
		if (j >= 0) {
			selectItem(j);
		}
	}
	
	public final void removeExpired(int timestamp) {
		int j = getSelectedIndex();
		for (int i = this.items.size() - 1; i >= 0; i--) {
			Item item = (Item) this.items.elementAt(i);
			if (item.isKindOf(8)) {
				ContactEntry entry = (ContactEntry)item;
				if (entry.getTimestamp() <= timestamp) {
					removeItem(i);
				}
			}
		}
		if (j >= 0) {
			selectItem(j);
		}
	}

	public boolean isKindOf(int kind) {
		// Kind 15 identifies this list; other kinds fall through to ScrollList.
		if (15 == kind) {
			return true;
		}
		return super.isKindOf(kind);
	}
}
