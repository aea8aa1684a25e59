/*
 * A menu panel drawn with a bevelled outline and built from CommandItem rows. Every add method
 * ends in insertCommand, which appends one row and binds its pointer, fire-key and enter-key
 * events to the current default command. The numeric-id variants create ITEM commands through
 * IdCommand.of. Digit, '*' and '#' keys act as row shortcuts; other keys go to the container.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuBar extends ContainerItem {
  private Command defaultCommand;

  public MenuBar(FormHost parent, int width, int height, Command default_) {
    super(parent, width, height);
    setMargins(2, 2, 2, 2);

    defaultCommand = default_;
    resize(width, height);

    setBgColor(0xd6d9e5);
    setBorderColor(0x000000);
    setFgColor(0x000000);
  }

  public final void paint(Graphics g, boolean focusMarker) {
    super.paint(g, focusMarker);
    g.setStrokeStyle(Graphics.SOLID);

    g.setColor(fgColor);

    // Brightening the border colour for the top and left edges and darkening it for the right and
    // bottom gives a raised look.
    g.setColor(Utils.adjustColor(borderColor, 64));
    g.drawLine(0, 0, 0, height - 1);
    g.drawLine(0, 0, width - 1, 0);

    g.setColor(Utils.adjustColor(borderColor, -64));
    g.drawLine(width - 1, 0, width - 1, height - 1);
    g.drawLine(width - 1, height - 1, 0, height - 1);
  }

  /**
   * Only rows added afterwards are affected, because insertCommand binds the default command when
   * each row is created.
   */
  public final void setDefaultCommand(Command defaultCommand) {
    this.defaultCommand = defaultCommand;
  }

  public final void addMenuCommand(Command command) {
    insertCommand(command, false, 0, false, null);
  }

  public final void addMenuCommand(Command command, int shortcut){
    insertCommand(command, false, shortcut, false, null);
  }

  public final void addMenuCommand(Command command, boolean enabled, int shortcut){
    insertCommand(command, enabled, shortcut, false, null);
  }

  public final void addMenuCommand(Command command, int shortcut, Image icon){
    insertCommand(command, false, shortcut, false, icon);
  }

  /**
   * Here the boolean fills insertCommand's visible slot and enabled stays false; the overload that
   * takes the boolean first fills enabled instead.
   */
  public final void addMenuCommand(Command command, int shortcut, boolean enabled){
    insertCommand(command, false, shortcut, enabled, null);
  }

  public final void addMenuCommand(Command command, boolean enabled, int shortcut, boolean visible){
    insertCommand(command, enabled, shortcut, visible, null);
  }

  private void insertCommand(Command command, boolean enabled, int shortcut, boolean visible, Image icon) {
    CommandItem container = new CommandItem(this, command, enabled, shortcut, visible, icon);
    container.setCommand("pointerClick", defaultCommand);
    container.setCommand("fireKeyPressed", defaultCommand);
    container.setCommand("enterKeyPressed", defaultCommand);
    insertItem(items.size(), container);
  }

  // ---- int-coded menu rows of the main version (id carried by IdCommand) ----
  public final void addCommand(int id, int labelId, int shortcut) {
    addMenuCommand(IdCommand.of(id, labelId, Command.ITEM), shortcut);
  }

  public final void addMenuItem(int id, int labelId, boolean checked, int shortcut) {
    insertCommand(IdCommand.of(id, labelId, Command.ITEM), checked, shortcut, false, null);
  }

  /**
   * checked fills insertCommand's enabled slot and separator fills its visible slot.
   */
  public final void addMarkedMenuItem(int id, int labelId, boolean checked, int shortcut, boolean separator) {
    insertCommand(IdCommand.of(id, labelId, Command.ITEM), checked, shortcut, separator, null);
  }

  /**
   * This goes through the int-then-boolean overload, so separator lands in the visible slot.
   */
  public final void addFlaggedCommand(int id, int labelId, int shortcut, boolean separator) {
    addMenuCommand(IdCommand.of(id, labelId, Command.ITEM), shortcut, separator);
  }

  public final void addTextItem(int id, String label, boolean checked, int shortcut, boolean separator, Image icon) {
    insertCommand(IdCommand.of(id, label, Command.ITEM), checked, shortcut, separator, icon);
  }

  public final int getMenuWidth() {
    int width = 0;

    // Every row is measured, and the width of the widest one is kept.
    for (int i = items.size() - 1; i >= 0; i--) {
      width = Math.max(width, ((CommandItem)items.elementAt(i)).getPreferredWidth());
    }

    // Widest item plus top and bottom margins and the scroll bar width.
    return width + marginTop + marginBottom + scrollBar.getDrawnWidth();
  }

  public final void onKeyPressed(int keyCode) {
    try {
    // Digit, '*' and '#' keys select the first item whose shortcut equals the key code before its
    // command fires. Errors are logged, not thrown.
    if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#') {
      // Example: pressing '5' (key code 53) selects and fires the first row created with shortcut
      // 53; later rows with the same shortcut are never reached.
      for (int i = 0; i < items.size(); ++i) {
        CommandItem ci = (CommandItem)items.elementAt(i);
          if (ci != null && ci.getShortcut() == keyCode) {
            setSelectedIndex(i);
            ci.fireCommand("fireKeyPressed");
            break;
          }
        }
      } else
        super.onKeyPressed(keyCode);
    } catch(Throwable t) {
      Utils.logError(t, "MenuBar::onKeyPressed");
    }
  }
}
