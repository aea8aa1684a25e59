/*
 * Shows a warning alert that stays up with no timeout, and acts as its own command listener so
 * that its Quit command ends the MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Warning shown when the application has no permission to use the network.
 * The only choice offered is to quit.
 */
final class NetworkAccessAlert extends Alert implements CommandListener {
    Display display;
    Command quitCommand = new Command("Quit", Command.CANCEL, 0);

    public NetworkAccessAlert(Display display) {
        super("Need Network Access");
        this.display = display;
        setString("This program can't do anything until you grant it permission to send and receive the data over the network.");
        setType(AlertType.WARNING);
        addCommand(quitCommand);
        setCommandListener(this);
        // FOREVER keeps the alert on screen until the user picks Quit.
        setTimeout(Alert.FOREVER);
    }

    public void show(Displayable nextDisplayable) {
        // Places the alert on the display stored at construction.
        display.setCurrent(this);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == quitCommand) {
            try {
                // Errors from notifyDestroyed are swallowed, so the listener never throws.
                Talk.instance.notifyDestroyed();
            } catch (Throwable e) {}
        }
    }
}
