/*
 * Collects error messages in a list. The constructor registers this screen as the error sink with
 * Utils, and each showError adds a time-stamped entry. The list is kept short by dropping the
 * first entry once it holds more than ten.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ErrorScreen
    extends BaseScreen
{
    private Command backCommand11 = new Command (Texts.getString (1), Talk.commandPriority, 0);

    public ErrorScreen (Display owner)
    {
        super (owner);

        setHeader (Texts.getString (8));
        addCommand (backCommand11);

        // From here on, errors reported through Utils land in this screen's list.
        Utils.setErrorSink (this);
    }

    public final void commandAction (Command cmd, Displayable d)
    {
        if (cmd == backCommand11)
        {
            restoreScreen ();
        }
        else
        {
            super.commandAction (cmd, d);
        }
    }

    public final void showError (String msg)
    {
        showErrorDialog (Utils.currentTimeWithSeconds ()
                         + ": " + msg);


        // A message mentioning OutOfMemoryError also brings this screen up, passing the
        // displayable that is current at that moment.
        if (msg.indexOf ("OutOfMemoryError") != -1)
            showScreen (Talk.display.getCurrent ());
    }

    private void showErrorDialog (String text)
    {
        // detach while the list is changed
        Utils.setErrorSink ((ErrorScreen) null);

        // With 11 or more items, item 0 is dropped before the new entry goes in.
        if (getItemCount () > 10)
            removeItem (0);

        ListItem item = new ListItem
            (this, new WrappedText (text, getNormalFont (), getFocusedTextColor ()), null, true);

        removeItemAt (indexOfItem (item));

        Utils.setErrorSink (this);
    }
}
