/*
 * Lists names from several groups as selectable items so the user can pick one or enter a new one,
 * then reports the choice to the caller's listener through the caller's result command. Every item
 * is an IndexedItem that carries its group index and name, and pointer click, fire and enter all
 * trigger the select command. Choosing a group's add entry opens an InputTextBox. Saving inserts
 * the typed name into the list and reports it at once, while cancel just returns to this list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ContactListForm extends CanvasForm {
    private Command backCommand;
    private Command selectCommand;
    private Command saveCommand;
    private Command cancelCommand3;
    private CommandListener listener;
    private Command resultCommand;
    /**
     * Group of the add entry that opened the editor; the saved name is inserted into that group.
     */
    private int editIndex;
    /**
     * Editor opened from an add entry; its text is read when save is chosen.
     */
    private InputTextBox editor;

    public ContactListForm(Display display, Vector[] groups,
                           CommandListener listener, Command resultCommand, int type,
                           String sourceValue) {
        // groups[0] is never listed. Each later group gets its names, then any special entry, then
        // an add entry labelled Lang.getString(96) plus " ...". Type 1 makes group 2 active and type 2
        // makes group 1 active.
        super(display);
        this.backCommand = new Command(Lang.getString(1), Command.BACK, 0);
        this.selectCommand = new Command(Lang.getString(5), Command.SCREEN, 0);
        this.saveCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
        this.cancelCommand3 = new Command(Lang.getString(4), Command.BACK, 0);

        this.listener = listener;
        this.resultCommand = resultCommand;
        setHeaderText(Lang.getString(108));

        addCommand(selectCommand);
        addCommand(backCommand);

        int activeGroup = 0;
        if (type == 1) {
            activeGroup = 2;
        } else if (type == 2) {
            activeGroup = 1;
        }

        // Set once sourceValue appears among the active group's names. It can only be set while i
        // is the active group, so it is accurate when that group's check below runs.
        boolean found = false;
        for (int i = 1; i < groups.length; i++) {
            for (int j = 0; j < groups[i].size(); j++) {
                String name = (String)
                        groups[i].elementAt(j);
                addItem(getComponentCount(), i, name);
                if ((activeGroup == i) && (sourceValue.equals(name))) {
                    found = true;
                }
            }

            // A source value missing from the active group is listed after that group's names,
            // unless it equals either special entry, which is added just below anyway. Example:
            // with type 2, group 1 holding "A" and "B" and sourceValue "C", group 1 lists A, B, C,
            // the special entry, then the add entry.
            if ((i == activeGroup) && (!found) &&
                    (!sourceValue.equals(Lang.getString(388))) &&
                    (!sourceValue.equals(Lang.getString(389)))) {
                addItem(getComponentCount(), activeGroup, sourceValue);
            }

            // Only groups 1 and 2 get a special entry; any later group gets its names and the add
            // entry only.
            if (i == 1) {
                addItem(getComponentCount(), 1,
                        Lang.getString(388));
            } else if (i == 2) {
                addItem(getComponentCount(), 2,
                        Lang.getString(389));
            }

            addItem(getComponentCount(), i,
                    new StringBuffer().append(Lang.getString(96)).append(" ...").toString());
        }

        // Preselects the active group's item whose name equals sourceValue. If several match, the
        // last one wins. With a type other than 1 or 2 the active group is 0, which is never
        // listed, so nothing is preselected.
        for (int i = 0; i < getComponentCount(); i++) {
            IndexedItem item = (IndexedItem) getComponentAt(i);
            if (activeGroup == item.getIndex()) {
                if (sourceValue.equals(item.getName())) {
                    setSelectedIndex(i);
                }
            }
        }
    }

    /**
     * Puts a selectable entry of the given group at the given position
     */
    private void addItem(int index, int groupIndex, String name) {
        StyledText2 listView = new StyledText2(name, getFont(),
                0xffffff, 0);
        IndexedItem contactItem = new IndexedItem(this, groupIndex, name,
                listView, ContactItem.getTypeIcon(groupIndex));
        contactItem.setCommand("pointerClick", selectCommand);
        contactItem.setCommand("fireKeyPressed", selectCommand);
        contactItem.setCommand("enterKeyPressed", selectCommand);

        insertComponent(index, contactItem);
    }


    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            showNextDisplayable();
        } else if (c == selectCommand) {
            int index = getSelectedIndex();
            if (index >= 0) {
                IndexedItem contactItem =
                        (IndexedItem) getComponentAt(index);

                // The add entry is recognised only by its label text, so an ordinary name equal to
                // that label would also open the editor.
                if (contactItem.getName().equals(
                        new StringBuffer().append(Lang.getString(96)).append(" ...").toString())) {
                    editIndex = contactItem.getIndex();
                    editor = new InputTextBox(this,
                            this.getDisplay(),
                            Lang.getString(96),
                            "", saveCommand, cancelCommand3);
                    editor.show(this);
                } else {
                    // Any other item is reported at once, with this form passed as the
                    // displayable.
                    listener.commandAction(resultCommand, this);
                }
            }
        } else if (c == cancelCommand3) {
            // Cancel from the editor shows this list again, unchanged.
            this.getDisplay().setCurrent(this);
        } else if (c == saveCommand) {
            // The selection still points at the add entry, so the new name is inserted in front of
            // it, in the same group, and the add entry moves down one place. The listener is then
            // told, just as for a picked item.
            addItem(getSelectedIndex(), editIndex,
                    editor.getString());
            listener.commandAction(resultCommand, this);
        } else {
            super.commandAction(c, d);
        }
    }

}
