/*
 * Screen for contact preferences. Each control starts from its Settings field. OK writes all of
 * them back, saves, reloads the main form's contacts and closes. Cancel closes without touching
 * Settings.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class PreferencesScreen
    extends BaseScreen
{
    private Command okCommand = new Command (Texts.getString (6), Talk.altCommandPriority, 0);
    private Command cancelCommand = new Command (Texts.getString (4), Talk.commandPriority, 0);

    private CheckItem checkA;
    private CheckItem checkB;
    private CheckItem checkC;
    private CheckItem checkD;

    private EditableItem choice;

    public PreferencesScreen (Display owner)
    {
        super (owner);

        setHeader (Texts.getString (141));

        addCommand (okCommand);
        addCommand (cancelCommand);

        checkA = new CheckItem (this,
                                Texts.getString (152),
                                Settings.checkContactChanges);
        indexOfItem (checkA);

        choice = new EditableItem (this, Texts.getString (346));
        choice.addImage (Texts.getString (154), Icons.getIcon (32));
        choice.addImage (Texts.getString (155), Icons.getIcon (32));
        // The boolean picks which of the two texts is shown: true shows text 154, false shows text
        // 155.
        choice.setText (Texts.getString (Settings.newContactsChoice
                                      ? 154
                                      : 155));
        indexOfItem (choice);

        checkB = new CheckItem (this,
                                Texts.getString (183),
                                Settings.autoAcceptRequests);
        indexOfItem (checkB);

        checkC = new CheckItem (this,
                                Texts.getString (243),
                                Settings.suppressMsnStatus);
        indexOfItem (checkC);

        checkD = new CheckItem (this,
                                Texts.getString (245),
                                Settings.contactsOnlyMessages);
        indexOfItem (checkD);


        removeItemAt (0);
    }

    public final void commandAction (Command cmd, Displayable d)
    {
        if (cmd == okCommand)
        {
            Settings.checkContactChanges = checkA.isChecked ();
            // Read back by comparing the shown text with text 154; any other text counts as false.
            Settings.newContactsChoice = choice.getText ().equals (Texts.getString (154));
            Settings.autoAcceptRequests = checkB.isChecked ();
            Settings.suppressMsnStatus = checkC.isChecked ();
            Settings.contactsOnlyMessages = checkD.isChecked ();

            // Saved only after all five fields are assigned, so the stored settings match this
            // screen as a whole.
            Settings.save ();

            // Reloaded after saving, so the contact list is rebuilt with the new values before the
            // screen closes.
            Talk.mainForm.reloadContacts ();

            restoreScreen ();
        }
        else if (cmd == cancelCommand)
        {
            restoreScreen ();
        }
        else
        {
            super.commandAction (cmd, d);
        }
    }
}
