/*
 * Shows contacts as rows of a popup list kept in sort order, with a text box under the list that
 * opens once the user starts typing. Each row is placed by a binary search on status (when status
 * sorting is on) and then on lower-cased name, so every insert assumes the rows are already in
 * that order. Contacts are found by name prefix, by exact name or by jid. An update removes the
 * row, inserts a new one, and then selects the previously selected contact again. While the box is
 * open the list is shortened by the box's height, and keys and pointer events in that strip go to
 * the box, which is created on first need.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ContactList extends PopupList
{
    private boolean editMode;
    private MultiTapTextField editBox;
    /**
     * This is the box's content height plus one pixel for the separator line drawn above it.
     */
    private int editHeight;
    /**
     * Holds the last second argument given to resize, so that opening or closing the box can
     * subtract editHeight from the full value again.
     */
    private int pendingWidth;
    private TextItem searchField;
    private Command command;

    public ContactList(FormHost host, int x, int width, Command command)
    {
        super(host, x, width);
        
        Font.getFont(0, 1, 16);
        
        pendingWidth = width;
        setFont(Talk.getFont(Settings.listFontSize));
        
        this.command = command;
        setBgColor(0xFFFFFF);
        setHighlightColor(0);
        setBorderColor(0xD6D9E5);
        setFgColor(0);
        new ImagePanel(this, null);
        
        searchField = new TextItem(this, "", Talk.getFont(8), 1);
        searchField.setTextColor(0x999999);
    }
    
    public final void paint(Graphics g, boolean focused)
    {
        try
        {
            super.paint(g, focused);
            
            if (editMode)
            {
                g.setColor(getBgColor());
                // The box is drawn in the strip from height to height + editHeight, below the
                // list's own area.
                g.fillRect(0, height, width, editHeight);
                g.setColor(borderColor);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawLine(0, height, width - 1, height);
                int ox = g.getTranslateX();
                int oy = g.getTranslateY();
                // The box is centred vertically in the strip under the one-pixel line; translate
                // is cumulative, so the next step shifts back by the difference to restore the old
                // origin.
                g.translate(marginLeft, height + 1 + (editHeight - editBox.getContentHeight()) / 2);
                editBox.paint(g, true);
                g.translate(ox - g.getTranslateX(), oy - g.getTranslateY());
            }
        }
        catch (Throwable e) { Utils.logError(e, "ContactList::paint"); }
    }
    
    // While editing, every key except these codes goes to the edit box; a typed key starts editing
    public final void onKeyPressed(int code)
    {
        if (!editMode && code != 1 && code != 2 && code != 5 && code != 6 && code != 8 && code != -13 && code != -6 && code != -7)
            setEditMode(true);
        // Codes 2 and 5 do not open the box, but once it is open they go to it; the other listed
        // codes always reach the list.
        if (editMode && code != 1 && code != 6 && code != 8 && code != -13 && code != -6 && code != -7)
            editBox.onKeyPressed(code);
        else
            super.onKeyPressed(code);
    }
    
    public final void onSelect2(int code)
    {
        // This uses the same exclusion set as onKeyPressed, so every key path routes a code to the
        // same place.
        if (editMode && code != 1 && code != 6 && code != 8 && code != -13 && code != -6 && code != -7)
            editBox.onSelect2(code);
        else
            super.onSelect2(code);
    }
    
    public final void onKey(int code)
    {
        if (editMode && code != 1 && code != 6 && code != 8 && code != -13 && code != -6 && code != -7)
            editBox.onKey(code);
        else
            super.onKey(code);
    }
    
    /**
     * The pattern is matched as a prefix of the lower-cased name (what the row shows), so it must
     * already be lower case; non-contact rows are skipped.
     */
    public final int findContact(String pattern)
    {
        try
        {
            final int size = items.size();
            // The first match in row order wins, and -1 comes back when nothing matches or an
            // error is logged.
            for (int i = 0; i < size; ++i)
            {
                ContactInfo contact;
                if ((contact = getContact(i)) != null && contact.name.toLowerCase().startsWith(pattern))
                    return i;
            }
            return -1;
        }
        catch (Throwable e) { Utils.logError(e, "ContactList::findContact"); return -1; }
    }
    
    public final int getContactIndex(String contact_name)
    {
        try
        {
            final int size = items.size();
            for (int i = 0; i < size; ++i)
            {
                ContactInfo contact;
                // The match is exact and case-sensitive, and the first matching row is returned.
                if ((contact = getContact(i)) != null && contact_name.equals(contact.name))
                    return i;
            }
            return -1;
        }
        catch (Throwable e) { Utils.logError(e, "ContactList::getContactIndex"); return -1; }
    }
    
    public final int indexOfContact(ContactInfo contact) { return indexOfJid(contact.jid); }
    
    /**
     * Rows are matched by jid, so a contact whose name changed is still found.
     */
    public final int indexOfJid(String jid)
    {
        final int size = items.size();
        for (int i = 0; i < size; ++i)
        {
            ContactInfo contact;
            if ((contact = getContact(i)) != null && contact.jid.equals(jid))
                return i;
        }
        return -1;
    }
    
    public final void select(ContactInfo contact)
    {
        int index;
        if ((index = indexOfContact(contact)) >= 0)
            setSelectedIndex(index, true);
    }
    
    public final ContactInfo getContact(int index)
    {                
        InteractiveComponent ii;
        if ((ii = (InteractiveComponent)items.elementAt(index)) instanceof ContactItem)
        {
            ContactInfo contact = ((ContactItem)ii).getContact();
            return contact;
        }
        else
            return null;
    }
    
    public final ContactInfo getSelectedContact()
    {
        int cur_item = getSelectedIndex();
        return (cur_item >= 0 ? getContact(cur_item) : null);
    }
    
    /**
     * Unlike getSelectedContact, this also returns the contact of a PopupMessageItem row.
     */
    public final ContactInfo getSelectedItemContact() 
    {
		final int cur_item = getSelectedIndex();
		if (cur_item >= 0) 
        {
			final InteractiveComponent p2 = (InteractiveComponent) items
					.elementAt(cur_item);

			if (p2 instanceof ContactItem) 
            {
				return ((ContactItem) p2).getContact();
			}
			if (p2 instanceof PopupMessageItem) 
            {
				return ((PopupMessageItem)p2).getContact();
			}
		}
		return null;
	}
    
    private static int compareStatus(int status1, int status2)
    {
        // Status 4 is ranked as 1 and status 5 as 3 before comparing.
        if (status1 == 4) status1 = 1;
        if (status1 == 5) status1 = 3;
        if (status2 == 4) status2 = 1;
        if (status2 == 5) status2 = 3;
        // With status sorting off, every pair ties here, so the names alone decide the order.
        if(!Settings.sortByStatus) return 0;
        if (status1 == status2) return 0;
        if (status1 == 0) return -1;
        if (status2 == 0) return 1;
        // A positive result puts status1 first, so lower numbers sort first; for example 4 against
        // 2 becomes 1 against 2, which returns 1, so the first contact goes first.
        return status2 - status1;
    }
    
    /**
     * Returns 1 when contact1 goes before contact2 and never returns 0; on equal status an equal
     * or smaller lower-cased name goes first.
     */
    private int compareContacts(ContactInfo contact1, ContactInfo contact2)
    {
        int cmp = compareStatus(contact1.show, contact2.show);
        if (cmp > 0)
            return 1;
        else if (cmp == 0 && contact1.name.toLowerCase().compareTo(contact2.name.toLowerCase()) <= 0)
            return 1;
        return -1;
    }
    
    private int findInsertIndex(ContactInfo contact)
    {
        final int size = items.size();
        if (size == 0)
            return 0;
        
        int i1 = 0;
        int i2 = size;
        int i = 0;
        // Rows before i1 stay ahead of the contact and rows from i2 on come after it; non-contact
        // rows count as ahead. For 3 rows with the contact between rows 0 and 1: i is 1, i2
        // becomes 1, the loop ends, and row 0 is not passed, so the result is 1.
        while (Math.abs(i1 - i2) > 1)
        {
            i = (i2 + i1) / 2;
            ContactInfo ci;
            if ((ci = getContact(i)) != null && compareContacts(contact, ci) > 0)
                i2 = i;
            else
                i1 = i;
        }
        ContactInfo ci;
        // With a single row the loop is skipped and only this comparison decides between index 0
        // and 1.
        if ((ci = getContact(i1)) != null && compareContacts(contact, ci) > 0)
            return i1;
        return i1 + 1;
    }
    
    private void insertContact(int index, ContactInfo contact)
    {
		final int oldIndex = getSelectedIndex();
		final ContactItem item = new ContactItem(this, contact);
		item.setCommand("pointerClick", command);
		item.setCommand("fireKeyPressed", command);
		item.setCommand("enterKeyPressed", command);
		insertItem(index, item);
		// Inserting at or before the selection moves the same row down one; for example, with
		// selection 2 and an insert at 1, the selection becomes 3.
		if (index <= oldIndex && oldIndex >= 0)
			setSelectedIndex(oldIndex + 1);
	}
    
    public final void addContact(ContactInfo contact)
    {
        try { insertContact(findInsertIndex(contact), contact); }
        catch (Throwable e) { Utils.logError(e, "ContactList::addContact"); }
    }
    
    public final void removeContact(ContactInfo contact)
    {
        try
        {
            int select = getSelectedIndex();
            int index = indexOfContact(contact);
            if (index >= 0)
                removeItem(index);
            // Removing at or before the selection moves it back one, but a selection of 0 stays at
            // 0.
            if (index >= 0 && index <= select && select > 0)
                setSelectedIndex(select - 1);
        }
        catch (Throwable e) { Utils.logError(e, "ContactList::removeContact"); }
    }
    
    /**
     * Removed and reinserted because a changed status or jid can move the sort position; the
     * previous selection is found again by address.
     */
    public final void updateContact(ContactInfo contact)
    {
        try
        {
            // The selected contact is read before the removal, because removing and inserting
            // change the indices.
            ContactInfo reselect = getSelectedContact();
            
            int index = indexOfContact(contact);
            
            if (index >= 0)
            {
                removeItem(index);
            }
            
            // The insert position is found after the old row is gone, so the contact is never
            // compared with its own old row.
            int insertIndex = findInsertIndex(contact);
            new StringBuffer().append("ContactList::updateContact r.jid=").append(contact.name).append(", unread=" ).append(contact.pending).toString();
    
            ContactItem ci = new ContactItem(this, contact);
            ci.setCommand("pointerClick", command);
            ci.setCommand("fireKeyPressed", command);
            ci.setCommand("enterKeyPressed", command);
            insertItem(insertIndex, ci);
            
            if (reselect != null)
            {
                int ri;
                if ((ri = indexOfContact(reselect)) >= 0)
                    setSelectedIndex(ri, false);
            }
        }
        catch (Throwable e) { Utils.logError(e, "ContactList::updateContact"); }
    }
    
    public final void resize(int x, int width)
    {
        pendingWidth = width;
        if (editBox != null)
        {
            // The box is resized first, so that editHeight is current before it is subtracted
            // below.
            editBox.resize(getContentExtent(), getViewLength());
            editHeight = editBox.getContentHeight() + 1;
        }
        super.resize(x, width - (editMode ? editHeight : 0));
    }

    public final void setEditMode(boolean on)
    {
        boolean oldOn = this.editMode;
        
        // setEditMode can be the first use of the box, so it is created here if needed.
        if (editBox == null)
            createEditBox();
        
        this.editMode = on;
        // Only a real change of state resizes, shows or hides the box and refreshes; repeating the
        // current state returns early.
        if (!oldOn && on)
        {
            resize(width, pendingWidth);
            editBox.fireCommand("show");
        }
        else if (oldOn && !on)
        {
            resize(width, pendingWidth);
            // Text is cleared on closing, so the next time the box opens it starts empty.
            editBox.setString("");
            editBox.fireCommand("hide");
        }
        else
            return;
        refresh();
    }
    
    public final void pointerProcess2(int event, int x, int y)
    {
        if (editMode)
        {
            // A point below the list's height falls in the box strip, so y is made relative to the
            // strip's top before it is given to the box. The list still gets the event afterwards,
            // with that shifted y.
            if (y > height)
            {
                y -= height;
                if (event == 9)
                    editBox.pressAt(x, y);
                else if (event == 10)
                    editBox.dragAt(x, y);
                else if (event == 11)
                    editBox.releaseAt(x, y);
            }
        }
        super.pointerProcess2(event, x, y);
    }
    
    public final MultiTapTextField getEditBox()
    {
        new StringBuffer().append("ContactList::getEditBox::mEditBox==").append(editBox).toString();
        if (editBox == null)
            createEditBox();
        
        return editBox;
    }
    
    private void createEditBox()
    {
        editBox = new MultiTapTextField(getHost(), "", "");
        editBox.setFocusBorderWidth(0);
        editBox.setFocusColor(getHighlightColor());
        editBox.updateKeyLabels(2);
        // editHeight is set here as well, so resize and paint have a height for the box even
        // before it is first resized.
        editHeight = editBox.getContentHeight() + 1;
    }

    public final void addListItem(String text, Command command, ContactInfo contact)
    {
        super.addPopupMessage(text, command, contact, true);
    }
}
