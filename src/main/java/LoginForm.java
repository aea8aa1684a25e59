/*
 * Login screen with a red status line and username and password fields, run through its own menu
 * commands. Save checks that both fields are non-empty and writes a prompt into the first empty
 * one. Unregister clears both fields. Either then forwards the constructor's OK command to the
 * outside listener, which reads the fields back through getUsername and getPassword. Cancel
 * returns to the previous screen and Menu opens the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class LoginForm extends NavigableCanvas {
  private Command menuCommand;
  private Command saveCommand;
  private Command unregisterCommand;
  private Command cancelCommand;
  private CommandListener listener;
  private Command forwardCommand;
  private WrappedText statusLabel;
  private InfoItem usernameField;
  private InfoItem passwordField;

  public LoginForm(Display display, CommandListener listener, Command commandOk, String title, String label1, String value1, String label2, String value2, String infoText) {
    super(display);
    this.menuCommand = new Command("Menu", Command.OK, 0);
    this.saveCommand = new Command("Save", Command.ITEM, 0);
    this.unregisterCommand = new Command("Unregister", Command.ITEM, 0);
    this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    this.listener = listener;
    setTitle(title);
    this.forwardCommand = commandOk;
    statusLabel = new WrappedText(this, infoText, Talk.getFont("Small"), 1);
    statusLabel.setColor(0xFF0000);
    addItem(statusLabel);
    addCommand(menuCommand);
    addCommand(cancelCommand);
    // Save and Unregister are never added as commands; Menu and Cancel are the only ones added
    // directly.
    removeMenuCommand(saveCommand);
    removeMenuCommand(unregisterCommand);
    usernameField = new InfoItem(this, label1, value1);
    passwordField = new InfoItem(this, label2, value2, 65536, 100);
    addItem(usernameField);
    addItem(passwordField);
    setScrollPosition(0);
  }

  public final void commandAction(Command command, Displayable display) {
    if (command == saveCommand) {
      if (usernameField.getBodyText().length() == 0) {
        usernameField.setBodyText("Enter username!");
        usernameField.setBodyLimit(0xFF0000);
        // Returning here means the listener is not notified while a field is empty.
        return;
      } else if (passwordField.getBodyText().length() == 0) {
        passwordField.setBodyText("Enter password!");
        passwordField.setBodyLimit(0xFF0000);
        return;
      }
    } else if (command == cancelCommand) {
      returnToPrevious();
      return;
    }	else if (command == menuCommand) {
      setMenuVisibleAt(true, 0);
      return;
    } else if (command == unregisterCommand) {
      usernameField.setValue("");
      passwordField.setValue("");
    } else
      return;
    // The listener always gets forwardCommand rather than the triggering command, so Save and
    // Unregister can only be told apart by the cleared fields.
    listener.commandAction(forwardCommand, display);
  }
  
  public final String getUsername() {
    return usernameField.getBodyText();
  }

  public final String getPassword() {
    return passwordField.getBodyText();
  }
}
