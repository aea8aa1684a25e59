import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Menu screen with one row each for sounds and fonts; choosing a row opens its settings form.
 */
final class AppearanceScreen extends NavigableCanvas {
  
  private Command selectCommand4 = new Command("Select", Command.OK, 0);
  private Command backCommand = new Command("Back", Command.CANCEL, 0);
  
  public AppearanceScreen(Display display) {
    super(display);
    setTitle("Appearance");
    // The OK command lands on the left soft key and the CANCEL one on the right.
    addCommand(selectCommand4);
    addCommand(backCommand);
    addMenuItem("Sounds", Talk.getIcon(108));
    addMenuItem("Fonts", Talk.getIcon(108));
    setScrollPosition(-1);
  }
  
  public final void commandAction(Command cmd, Displayable nextScreen) {
    if (cmd == selectCommand4) {
      int selectedIndex = getSelectedIndex();
      if (selectedIndex >= 0) {
        // Rows are identified by their caption. The cast holds because every row is added through
        // addMenuItem.
        RichTextLine selectedItem = (RichTextLine)getItem(selectedIndex);
        String text = selectedItem.getText();
        if (text.equals("Sounds")) {
          SettingsForm settings = new SettingsForm(getDisplay());
          settings.show(this);
        } else if (text.equals("Fonts")) {
          FontSettingsForm fonts = new FontSettingsForm(this);
          fonts.show(this);
        }
      }
    } else if (cmd == backCommand) {
      returnToPrevious();
    }
  }
  
  private void addMenuItem(String caption, Image image) {
    Vector parts = new Vector();
    parts.addElement(new TextSpan(caption, font, 0xffffff, 0));
    RichTextLine command = new RichTextLine(this, parts, image, true);
    // A tap or fire on a row sends the same command as the soft key, so all three paths meet in
    // commandAction.
    command.addAction("pointerClick", selectCommand4);
    command.addAction("fireKeyPressed", selectCommand4);
    addItem(command);
  }
  
}
