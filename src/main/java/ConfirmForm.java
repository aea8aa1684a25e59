/*
 * Shows a confirmation form with a warning icon, a contact's address and a fixed question,
 * offering two commands supplied by the caller. Both commands go back to the caller's listener,
 * which tells them apart by identity and can read the contact back through getTextItem. Any other
 * command takes the base-class path.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class ConfirmForm
    extends CanvasForm
{
    ContactInfo textItem;

    CommandListener listener;

    Command yesCommand;

    Command noCommand;

    public ConfirmForm (Display display, CommandListener listener,
                        String title, String text, ContactInfo textItem,
                        Command noCmd, Command yesCmd)
    {
        super (display);
        setScrollPosition (1);

        this.listener = listener;
        this.textItem = textItem;

        setHeaderText (Lang.getString (82));

        Image exc = Icons.get (31);
        addComponent (new ImagePanel (this, exc));

        yesCommand = yesCmd;
        noCommand = noCmd;

        addCommand (noCmd);
        addCommand (yesCmd);

        // Shows the contact's address in bold, then a fixed question.
        addComponent (new TextItem (this, textItem.jid, getSmallFont (), 1));
        addComponent (new TextItem (this, Lang.getString (83), 1));

        // Raises the alert as soon as the form is built, before it is shown.
        Talk.alertError ();
    }

    public final void commandAction (Command cmd, Displayable d)
    {
        // The yes and no commands reach the listener unchanged; with a null listener they do
        // nothing and the form stays up.
        if (cmd == noCommand)
        {
            if (listener != null)
                listener.commandAction (cmd, d);
        }
        else if (cmd == yesCommand)
        {
            if (listener != null)
                listener.commandAction (cmd, d);
        }
        else
        {
            super.commandAction (cmd, d);
        }
    }

    /**
     * Lets the listener find out which contact was being confirmed.
     */
    public final ContactInfo getTextItem ()
    {
        return textItem;
    }
}
