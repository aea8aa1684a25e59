import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A screen telling the user that the program needs permission to access the network.
 */
final class NetworkPermissionScreen extends NavigableCanvas {

 private Command exitCommand = new Command("Exit", Command.CANCEL, 0);

 /**
  * Create a new prompt for network access permission.
  *
  * @param display	a navigable display
  */

 public NetworkPermissionScreen(Display display) {
  super(display);
  setSelectedIndex(1);
  setSubtitle("Need Network Access");
  addCommand(exitCommand);
  addItem(new WrappedText(this, "This program can't do anything until you " +
    "grant it permission to send and " +
    "receive the data over the network.", 1));
 }

 /**
  * Exit the application when the exit command is chosen.
  *
  * @param c	the chosen command
  * @param d	this screen
  */
 public final void commandAction(Command c, Displayable d) {
  if (c == exitCommand) {
   try {
    // Ends the application. Any error while doing so is ignored, and other commands do nothing.
    Talk.instance.notifyDestroyed();
   } catch (Throwable t) {  }
   return;
	}
 }
}
