/*
 * Shows name/value pairs as a two-column table under a header row, one row per NamePair. When a
 * pointer command is given, a click, fire key or enter key on a row issues it. The two constructor
 * commands, the pointer command and any command carried by a menu panel row are passed to the
 * caller's listener, with this form as the source. Any other command goes to CanvasForm.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class MenuForm extends CanvasForm {
  private TableItem itemList;
  private int[] columnWidths;
  protected Command pointerCommand;
  /**
   * These initial commands are replaced by the constructor arguments, even when those are null.
   */
  protected Command firstCommand = new Command(Lang.getString(5), Command.SCREEN, 0);
  protected Command secondCommand = new Command(Lang.getString(1), Command.BACK, 0);
  protected CommandListener listener;

  public MenuForm(Display display, Vector entries, CommandListener listener, Command firstCommand, Command secondCommand ,Command pointerCommand) {
    super(display);
    this.listener = listener;
    this.pointerCommand = pointerCommand;

    // create our table
    columnWidths = new int[2];
    columnWidths[0] = 40;
    columnWidths[1] = 60;

    String[] header = new String[2];
    header[0] = Lang.getString(128);
    header[1] = Lang.getString(392);

    ColumnRow p = new ColumnRow(this, header, columnWidths);
    // The table height leaves room for the header bar and, in full-screen mode, for the soft-key
    // bar.
    itemList = new TableItem(this, super.getWidth(), super.getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0), columnWidths, p );

    contentArea = itemList;

    this.firstCommand = firstCommand;
    this.secondCommand = secondCommand;
    addCommand(this.firstCommand);
    addCommand(this.secondCommand);

    setHeaderText(Lang.getString(390));
    for (int i = 0; i < entries.size(); i++) {
      NamePair fe = (NamePair)entries.elementAt(i);
      // Only the first two cells are filled; the third stays null.
      String[] item = new String[3];
      item[0] = fe.name;
      item[1] = fe.value;
      addItem(item);
    }

    setSelectedIndex(0);
  }

  public final void addItem(String[] item) {
    ColumnRow p = new ColumnRow(this, item, columnWidths);
    if (pointerCommand != null) p.setCommand("pointerClick", pointerCommand);
    if (pointerCommand != null) p.setCommand("fireKeyPressed", pointerCommand);
    if (pointerCommand != null) p.setCommand("enterKeyPressed", pointerCommand);
    super.addComponent(p);
  }

  public final void commandAction(Command c, Displayable source) {
    new StringBuffer().append("COMMAND PRESSED c=").append(c.getLabel()).toString();

    if ((c == firstCommand) || (c == secondCommand) || (c == pointerCommand) ) {
      listener.commandAction(c, this);
    } else {
      // let's search for command listeners
      for (int i = menuPanel.getItemCount() - 1; i >= 0; i--) {
        CommandItem container = (CommandItem)menuPanel.getItem(i);
        if (container != null && container.getCommand() == c) {
        listener.commandAction(c, this);
        return;
        }
      }

      super.commandAction(c, source);
    }
  }

  public final MenuBar getMenuBar() {
    return menuPanel;
  }
}
