import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A list of entries from which the user picks one, can add new ones or toggle checkbox entries.
 */
class EntryListForm extends CanvasForm {

  /** The currently active dialog */
  protected static InputTextBox dialog;

  /** The listener that is notified when entries are selected */
  protected CommandListener targetListener;

  /** The command that is triggered when entries are selected. */
  protected Command targetCommand;

  /** Select command */
  protected Command selectCommand = new Command(Lang.getString(5), Command.SCREEN, 0);

  /** Back command */
  protected Command backCommand = new Command(Lang.getString(1), Command.BACK, 0);

  /** Adds the entered text as a new entry */
  private Command confirmAddCommand = new Command(Lang.getString(6), Command.OK, 0);

  /** Closes the input dialog */
  private Command cancelDialogCommand = new Command(Lang.getString(4), Command.BACK, 0);

  /** Adds the entered text as a new checkbox entry */
  protected Command confirmCheckedCommand = new Command(Lang.getString(6), Command.OK, 0);

  /** Stores the entries data, initially and if an entry is added manually */
  protected Vector entries = new Vector();



  /**
   * Creates a new entry list form.
   *
   * @param d The display
   */
  public EntryListForm(Display d) {
    // Without a listener, selecting an entry notifies no one.
    this(d, null, null);
  }



  /**
   * Creates a new entry list form.
   *
   * @param d The display
   * @param l The listener that is notified when entries are selected
   * @param c The target command that is used through commandAction()
   */
  public EntryListForm(Display d, CommandListener l, Command c) {
    super(d);

    setListener(l, c);

    addCommand(selectCommand);
    addCommand(backCommand);
  }



  /**
   * Sets the target listener that is notified when an entry is selected.
   *
   * @param l the listener to notify when entries are selected
   * @param c The target command to trigger on <strong>l</strong> when entries are selected.
   */
  public final void setListener(CommandListener l, Command c) {
    targetListener = l;
    targetCommand = c;

    // Set the target command for all entries
    for (int i = getComponentCount()-1; i >= 0; i--) {
      // Every component must be a BaseItem or this cast fails. A null target command leaves the
      // commands already set on items as they are.
      BaseItem item = (BaseItem)getComponentAt(i);
      if (targetCommand != null) {
        item.setCommand("pointerClick", targetCommand);
      }
      if (targetCommand != null) {
        item.setCommand("fireKeyPressed", targetCommand);
      }
      if (targetCommand != null) {
        item.setCommand("enterKeyPressed", targetCommand);
      }
    }
  }

  
  /**
   * Resets the header if its text is wider than the screen, then sets the next displayable.
   *
   * @param parent The parent form
   */
  public final void setNextDisplayable(Displayable parent) {
    // When the header text is wider than the screen, its alignment is set to 0.
    if(getSmallFont().stringWidth(headerBar.getText()) > getWidth()) headerBar.setTextAlign(0);
    super.setNextDisplayable(parent);
  }



  public void commandAction(Command command, Displayable parent) {

    if (command == backCommand) {
      showNextDisplayable();

    } else if (command == selectCommand || command == targetCommand) {
      // Execute the target command
      int p = getSelectedIndex();

      // Both values are "" when nothing is selected, so the p check below guards their use.
      String title = getSelectedName();
      String value = getSelectedValue();

      if (p >= 0) {

        // Show the system input dialog?
        if (title.equals("...")) {
            // The marker entry's value, minus " ...", becomes the dialog title. For example, "Add
            // name ..." becomes "Add name".
            String vTitle = Utils.replaceAll(value, " ...", "");
            // dialog is static, so it is shared by every open EntryListForm.
            dialog = new InputTextBox(this, getDisplay(), vTitle, "", confirmAddCommand, cancelDialogCommand);
            dialog.show(this);
              return;
          }

        // Show the system input dialog?
        if (title.equals(">...")) {
            String vTitle = Utils.replaceAll(value, " ...", "");
            dialog = new InputTextBox(this, getDisplay(), vTitle, "", confirmCheckedCommand, cancelDialogCommand);
            dialog.show(this);
              return;
          }
        
        // Or are we done?
        else {
            // Notify the listener
            if (targetListener != null && targetCommand != null) {
              targetListener.commandAction(targetCommand, this);
          }
        }

      }

    // Hide the input dialog
    } else if (command == cancelDialogCommand) {
        dialog = null;
        getDisplay().setCurrent(this);
        return;

    // Add the entered text as an entry
    } else if (command == confirmAddCommand) {
      // The new entry goes at the selected index, so the selected marker entry moves down one
      // place.
      insertItem(getSelectedIndex(), new MenuItem(dialog.getString(), Icons.get(32)));

      dialog = null;

        // Notify the listener
        if (targetListener != null && targetCommand != null) {
          targetListener.commandAction(targetCommand, this);
      }



    // Add the entered text as a checkbox entry, unless it exists
    } else if (command == confirmCheckedCommand) {

      // Duplicates are detected by title only. An existing name leaves the list unchanged.
      if(indexOfName(dialog.getString()) == -1) {
        insertItem(getSelectedIndex(), new MenuItem(dialog.getString(), dialog.getString(), true));
      }

      dialog = null;
      getDisplay().setCurrent(this);
      return;

    } else {
      super.commandAction(command, parent);
    }
  }



  /**
    * Adds a new item to this menu.
    *
    * @param item the new item (must not be <strong>null</strong>)
    */
  public final void appendItem(MenuItem item) {
    insertItem(contentArea.getItemCount(), item);
  }



  /**
    * Inserts a new item in this menu at the specified position.
    *
    * @param idx the index to insert the item at
    * @param item the new item
    */
  public final void insertItem(int idx, MenuItem item) {
    // Components and entries are kept index-parallel: the same idx is used for both inserts.
    // getItems and removeComponentAt depend on this.
    InteractiveComponent it = null;

    // Checkbox items get no target commands, so selecting one does not notify the listener through
    // the item itself.
    if(item.highlighted) it = new CheckBoxItem(this, item.subtitle, item.checked);

    else {
      // Create the menu item
      it = new BaseItem(this, new StyledText2(item.subtitle, font, 0xFFFFFF, 0), item.icon, true);

      // Add the target command
      if (targetCommand != null) {
        it.setCommand("pointerClick", targetCommand);
        }
      if (targetCommand != null) {
        it.setCommand("fireKeyPressed", targetCommand);
        }
      if (targetCommand != null) {
        it.setCommand("enterKeyPressed", targetCommand);
        }
      }

    insertComponent(idx, it);
    entries.insertElementAt(item, idx);
  }



  /**
   * Removes the specified item from this menu.
   *
   * @param idx the index of the entry to remove
   */
  public final void removeComponentAt(int idx) {
    // An out-of-range idx leaves entries untouched, but super is still called with it.
    if (idx >= 0 && idx < entries.size()) {
       entries.removeElementAt(idx);
    }
    super.removeComponentAt(idx);
  }



  /**
    * Removes all components from this layout.
    */
  public final void clearComponents() {
     entries.removeAllElements();
    super.clearComponents();
  }



  /**
   * Gets the entries, with the checkbox states updated.
   *
   * @return the entries
   */
  public final Vector getItems() {
    // Go through the components
    for (int i = contentArea.getItemCount()-1; i >= 0; i--) {
      // Component i is assumed to pair with entries element i.
      InteractiveComponent it = contentArea.getItem(i);
      // Is it a checkbox item?
      if (it instanceof CheckBoxItem) {
        CheckBoxItem cb = (CheckBoxItem)it;
        MenuItem item = (MenuItem)entries.elementAt(i);
        // The stored MenuItem is updated in place. The vector returned is the live list, not a
        // copy.
        item.checked = cb.isChecked();
      }
    }
    return entries;
  }


  
  /**
    * Returns the currently selected value.
    *
    * @return the selected value or an empty string if none selected
    */
  public final String getSelectedValue() {
    // Returns "" rather than null when nothing is selected or the entry is null.
    int p = getSelectedIndex();

    if (p >= 0 && p < entries.size()) {
      MenuItem item = (MenuItem)entries.elementAt(p);

      if (item != null) {
        return item.subtitle;
      }
    }
    return "";
  }



  public final String getSelectedName() {
    int p = getSelectedIndex();

    if (p >= 0 && p < entries.size()) {
      MenuItem item = (MenuItem)entries.elementAt(p);

      if (item != null) {
        return item.title;
      }
    }
    return "";
  }


  
  /**
   * Returns the index of the first menu item whose value matches the specified string.
   *
   * @param value the value to match
   * @return the index of the first matching menu item, or -1 if no match was found
   */
  public final int indexOfValue(String value) {
    // Null entries are skipped, and the first match wins.
    for (int i = 0; i < entries.size(); i++) {
      MenuItem item = (MenuItem)entries.elementAt(i);
      if (item != null && item.subtitle.equals(value)) {
        return i;
      }
    }
    return -1;
  }


  
  /**
   * Returns the index of the first menu item whose title matches the specified string.
   *
   * @param value the value to match
   * @return the index of the first matching menu item, or -1 if no match was found
   */
  public final int indexOfName(String value) {
    for (int i = 0; i < entries.size(); i++) {
      MenuItem item = (MenuItem)entries.elementAt(i);
      if (item != null && item.title.equals(value)) {
        return i;
      }
    }
    return -1;
  }
  

}
