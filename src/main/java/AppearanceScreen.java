/*
 * Builds a two-entry menu screen whose entries, Sounds and Fonts, each open a settings screen. The
 * constructor adds both entries through addMenuItem, and each entry is bound to selectCommand4.
 * commandAction then reads the selected entry's caption to decide which screen to create.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class AppearanceScreen extends CanvasForm {
  
  private Command selectCommand4 = new Command("Select", Command.OK, 0);
  private Command backCommand = new Command("Back", Command.CANCEL, 0);
  
  public AppearanceScreen(Display display) {
    super(display);
    setHeaderText("Appearance");
    addCommand(selectCommand4);
    addCommand(backCommand);
    // The captions given here are matched literally in commandAction, so renaming one means
    // changing the string comparison there too.
    addMenuItem("Sounds", Icons.get(32));
    addMenuItem("Fonts", Icons.get(32));
    setScrollPosition(-1);
  }
  
  public final void commandAction(Command cmd, Displayable nextScreen) {
    if (cmd == selectCommand4) {
      int selectedIndex = getSelectedIndex();
      // A negative index means nothing is selected, so Select does nothing in that case.
      if (selectedIndex >= 0) {
        BaseItem selectedItem = (BaseItem)getComponentAt(selectedIndex);
        String text = selectedItem.getText();
        if (text.equals("Sounds")) {
          // The new screen is passed this screen through setNextDisplayable, which ties it back to
          // this menu.
          SettingsForm settings = new SettingsForm(getDisplay());
          settings.setNextDisplayable(this);
        } else if (text.equals("Fonts")) {
          SettingsScreen fonts = new SettingsScreen(getDisplay());
          fonts.setNextDisplayable(this);
        }
      }
    } else if (cmd == backCommand) {
      showNextDisplayable();
    } else {
      // Any other command goes to the base class, so soft keys and commands it adds keep working.
      super.commandAction(cmd, nextScreen);
    }
  }
  
  private void addMenuItem(String caption, Image image) {
    Vector parts = new Vector();
    // Each caption is a single white styled run in the body font.
    parts.addElement(new StyledText(caption, font, 0xffffff, 0));
    BaseItem command = new BaseItem(this, new StyledText2(parts), image, true);
    // A pointer click and the fire key both raise selectCommand4, so tapping an entry and pressing
    // select reach the same branch in commandAction.
    command.setCommand("pointerClick", selectCommand4);
    command.setCommand("fireKeyPressed", selectCommand4);
    addComponent(command);
  }
  
}
