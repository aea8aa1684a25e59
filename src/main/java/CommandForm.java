/*
 * Builds a confirmation screen about one contact: a header, an icon, the contact's jid in the
 * small font and a fixed message, with the caller's OK and Cancel commands. Both commands go
 * unchanged to the caller's listener along with this screen, which can then return the contact
 * through getOwner.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class CommandForm extends CanvasForm {
    private Command okCommand; private Command cancelCommand;private ContactInfo owner;
    private CommandListener listener;
    public CommandForm(Display display, CommandListener listener, ContactInfo contact, Command ok, Command cancel) {
        super(display); setScrollPosition(1); owner = contact; this.listener = listener;
        okCommand = ok; cancelCommand = cancel; setHeaderText(Lang.getString(74)); addCommand(okCommand); addCommand(cancelCommand);
        addComponent(new ImagePanel(this, Icons.get(44)));
        addComponent(new TextItem(this, contact.jid, getSmallFont(), 1));
        addComponent(new TextItem(this, Lang.getString(75), 1));
    }
    /**
     * Commands other than the two given ones keep the base form's handling.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand)listener.commandAction(command, displayable);
        else if (command == cancelCommand)listener.commandAction(command, displayable);
        else super.commandAction(command, displayable);
    }
    public final ContactInfo getOwner() {return owner;}
}
