/*
 * Keeps a list screen whose displayed items stay index-aligned with a parallel ItemList of
 * ListEntry records. insertItem, removeItem and clearItems change both lists together, and
 * selectedValue, selectedLabel and the indexOf lookups read only the records. An entry is shown
 * either as a ToggleItem check box or as a plain BaseItem, and syncItems copies each check box
 * state back into its record before returning the list. handleCommand opens an InputDialog when
 * the selected entry's label is "..." or ">...", and the dialog's commands 223 and 221 insert the
 * typed text at the selected position. Other selections are passed to the listener as backCode
 * when both are set.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

// Screen showing a list of entries, some of which may be check boxes

class ChatScreen extends BaseScreen
{
    /**
     * With no listener and backCode 0, no item gets the back-code attributes and selections are
     * not forwarded.
     */
    public ChatScreen(AppContext appContext)
    {
        this(appContext, null, 0);
    }

    public ChatScreen(AppContext appContext, ChangeListener listener, int _backCmd)
    {
        super(appContext);

        display.setFullScreen(true);

        // colors
        setBackgroundColor(16777215);
        setBorderWidth(0);
        setForegroundColor(14080485);
        setPadding(0);

        display.setSelectionBackground(16777215);
        display.setSelectionStyle(0);
        display.setSelectionForeground(14080485);
        display.setSelectionBorder(0);
        // Runs after the styling so the tagging loop in setCallback sees whatever items already
        // exist.
        setCallback(listener, _backCmd);
        // handleCommand treats 225 as the select command and 224 as the back command.
        addCommand(225, 4, 1);
        addCommand(224, 1, 2);
    }

    /**
     * Set only when a prompt is opened; the 221 and 223 handlers read its text, so they depend on
     * a prompt having been shown first.
     */
    protected InputDialog dialog = null;
    protected ChangeListener listener;
    protected int backCode;
    /**
     * Index n here describes display item n, and every insert, remove and clear keeps the two in
     * step.
     */
    protected ItemList items = new ItemList();

    /**
     * Walks the existing items from last to first and tags attributes 1, 4 and 5 with the code. A
     * zero code leaves the items untouched. Every item is cast to BaseItem.
     */
    public final void setCallback(ChangeListener _listener, int _backCode)
    {
        listener = _listener;
        backCode = _backCode;
        for (int n = itemCount() - 1; n >= 0; --n)
        {
            BaseItem bi = (BaseItem) itemAt(n);
            if (backCode != 0)
                bi.setAttribute(1, backCode);
            if (backCode != 0)
                bi.setAttribute(4, backCode);
            if (backCode != 0)
                bi.setAttribute(5, backCode);
        }
    }

    public final void show(Displayable prevScreen)
    {
        TextFont f = getFont();
        boolean wide = f.getStringWidth(EditForm.getText()) > getWidth();

        if (wide)
        {
            EditForm.setMode(0);
        }
        super.show(prevScreen);
    }

    public void handleCommand(int cmd)
    {
        if (cmd == 224)
        {
            // go back
            goBack();
        }
        else if (cmd == 225 || cmd == backCode)
        {
            // A negative index means nothing is selected, so the command does nothing.
            int index = selectedIndex();
            if (index >= 0)
            {
                String label = selectedLabel();
                String value = selectedValue();

                // The dialog title is derived from the entry's value by ColorUtil.replace with "
                // ...". Commands 223 and 222 are then attached.
                if (label.equals("..."))
                {
                    // prompt for the text of a new entry
                    dialog = new InputDialog(this, getNavigator(), ColorUtil.replace(value, " ...", ""), "");
                    dialog.addCommand(223, 5, 4);
                    dialog.addCommand(222, 3, 2);
                    dialog.show(this);
                }
                else if (label.equals(">..."))
                {
                    // prompt for the text of a new check box entry
                    dialog = new InputDialog(this, getNavigator(), ColorUtil.replace(value, " ...", ""), "");
                    // Command 221 inserts a check box entry instead of a plain one, and 222
                    // returns to this screen.
                    dialog.addCommand(221, 5, 4);
                    dialog.addCommand(222, 3, 2);
                    dialog.show(this);
                }
                else
                {
                    // notify listener about the selected entry
                    if (listener != null && backCode != 0)
                        listener.handleCommand(backCode);
                }
            }
        }
        else if (cmd == 222)
        {
            // return to this screen
            getNavigator().show(this);
        }
        else if (cmd == 223)
        {
            // insert the entered text as a new entry
            insertItem(selectedIndex(), new ListEntry(dialog.getString(), ResourceStrings.getImage(27)));

            // After the insert, the listener is notified when one is registered with a non-zero
            // code; otherwise this screen is shown again.
            if (listener != null && backCode != 0)
                listener.handleCommand(backCode);
            else
                getNavigator().show(this);
        }
        else if (cmd == 221)
        {
            // The typed text is passed for two of the entry's fields, and it is inserted only when
            // no existing entry already has that label, so duplicate check boxes are skipped.
            if (indexOfLabel(dialog.getString()) == -1)
                insertItem(selectedIndex(), new ListEntry(dialog.getString(), dialog.getString(), true));

            // return to this screen
            getNavigator().show(this);
        }
        else
            super.handleCommand(cmd);
    }

    // Set entries in generic list

    public final void addItem(ListEntry item)
    {
        // Appending is an insert at the current display count.
        insertItem(display.count(), item);
    }

    /**
     * Toggle entries become a ToggleItem, and other entries become a BaseItem with the entry's
     * icon. Only the BaseItem gets the back-code attributes. The display item is inserted before
     * the record, so both lists grow at the same index.
     */
    public final void insertItem(int index, ListEntry item)
    {
        Item noun;
        if (item.toggle)
        {
            noun = new ToggleItem(this, item.value, item.checked);
        }
        else
        {
            noun = new BaseItem(this, new TextLayout(item.value, width, 0, 0), item.icon, true);

            if (backCode != 0)
                noun.setAttribute(1, backCode);
            if (backCode != 0)
                noun.setAttribute(4, backCode);
            if (backCode != 0)
                noun.setAttribute(5, backCode);
        }
        super.insertItem(index, noun);
        items.insertElementAt(item, index);
    }

    public final void removeItem(int index)
    {
        // The record is removed only for an in-range index, but the display removal is attempted
        // for any index.
        if (0 <= index && index < items.size())
            items.removeElementAt(index);
        super.removeItem(index);
    }

    public final void clearItems()
    {
        items.removeAllElements();
        super.clearItems();
    }

    /**
     * Walks from last to first and copies the checked state of each item that reports key 5 into
     * the record at the same index. ToggleItem answers true for key 5, which is why the cast to
     * ToggleItem is expected to hold.
     */
    public final ItemList syncItems()
    {
        int n = display.count();
        --n;
        for (; n >= 0; --n)
        {
            Item noun = display.getItem(n);
            if (!noun.supportsKey(5))
                continue;

            ToggleItem item = (ToggleItem) noun;
            ListEntry entry = (ListEntry) items.elementAt(n);
            entry.checked = item.isChecked();
        }
        return items;
    }

    /**
     * Returns "" when nothing is selected or the index lies past the records.
     */
    public final String selectedValue()
    {
        int index = selectedIndex();

        if (0 <= index && index < items.size())
        {
            ListEntry item = (ListEntry) items.elementAt(index);
            return item.value;
        }
        return "";
    }

    public final String selectedLabel()
    {
        int index = selectedIndex();

        if (0 <= index && index < items.size())
        {
            ListEntry item = (ListEntry) items.elementAt(index);
            return item.label;
        }
        return "";
    }

    /**
     * Linear search that returns the first match or -1. indexOfLabel works the same way on labels.
     */
    public final int indexOfValue(String value)
    {
        for (int n = 0; n < items.size(); ++n)
        {
            ListEntry item = (ListEntry) items.elementAt(n);
            if (item.value.equals(value))
                return n;
        }
        return -1;
    }

    public final int indexOfLabel(String value)
    {
        for (int n = 0; n < items.size(); ++n)
        {
            ListEntry item = (ListEntry) items.elementAt(n);
            if (item.label.equals(value))
                return n;
        }
        return -1;
    }

    public void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
    }
}
