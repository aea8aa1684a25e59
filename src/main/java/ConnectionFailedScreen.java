/*
 * Error screen shown after a failed connection, with a short explanation. Reconnect starts over
 * through the splash screen, and Menu opens the panel holding Bug report, Settings and Exit.
 * Commands it does not match go to the superclass.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ConnectionFailedScreen extends CanvasForm {
    private Command reconnectCommand = new Command("Reconnect", 3, 0);
    private Command menuCommand = new Command("Menu", 4, 0);
    private Command settingsCommand = new Command("Settings", 8, 0);
    private Command bugReportCommand = new Command("Bug report", 8, 0);
    private Command exitCommand = new Command("Exit", 8, 0);

    public ConnectionFailedScreen(Display display) {
        super(display);
        setScrollPosition(1);
        setHeaderText("Connection failed");
        addCommand(this.reconnectCommand);
        addCommand(this.menuCommand);
        // These three commands sit in the menu panel, not on the screen's own command set.
        menuPanel.addMenuCommand(this.bugReportCommand);
        menuPanel.addMenuCommand(this.settingsCommand);
        menuPanel.addMenuCommand(this.exitCommand);
        addComponent(new TextItem(this, "Connection to the server has failed.\nThis might be caused by (temporary) insufficient network coverage or incorrect network settings on your phone.", 1));
    }

    public final void commandAction(Command command, Displayable from) {
        if (command == this.reconnectCommand) {
            // Reconnecting goes back through Talk's splash screen instead of opening a connection
            // here.
            Talk.showSplash();
        } else if (command == this.menuCommand) {
            openMenu(true, 0);
        } else if (command == this.settingsCommand) {
            new LoginScreen(getDisplay(), "", false).setNextDisplayable((Displayable) this);
        } else if (command == this.bugReportCommand) {
            showNextDisplayable();
        } else if (command == this.exitCommand) {
            try {
                // Any failure while ending the MIDlet is swallowed, which leaves this screen in
                // place.
                Talk.instance.notifyDestroyed();
            } catch (Throwable th) {
            }
        } else {
            super.commandAction(command, from);
        }
    }
}
