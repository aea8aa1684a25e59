/*
 * Screen for adding a contact: the user picks a protocol, fills in the one input field that
 * protocol needs, optionally a password and a group, and confirms. Changing the protocol swaps the
 * field at position 1 between the phone field and the shared address field, and updates the info
 * text and the confirm command. Confirming checks that field for the chosen protocol and writes a
 * hint onto it when the check fails. On success the listener receives the command given to the
 * constructor, and the caller reads the entries through getProtocol, getUserName, getIdentifier,
 * getPassword and getGroup.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class ContactAddScreen
    extends BaseScreen
{
    /**
     * Holds the protocol as display text. Every branch in commandAction compares getProtocol
     * against these exact strings, so renaming an entry here needs the same change there.
     */
    private EditableItem protocolChoice;

    private TextInputItem phoneField;

    /**
     * Shared by every protocol except phone number; only its label and hint change between them.
     */
    private TextInputItem addressField;

    private TextInputItem passwordField;

    /**
     * Passed to the listener on every successful confirmation, whichever command started it.
     */
    private Command command;

    private Command addContactCommand = new Command (Texts.getString (10),
                                     Talk.altCommandPriority, 0);

    private Command nextCommand = new Command (Texts.getString (6),
                                     Talk.altCommandPriority, 0);

    private Command cancelCommand = new Command (Texts.getString (4),
                                     Talk.commandPriority, 0);

    private TextItem infoText;

    /**
     * Bound to the phone field's "change" event, so the country hint follows the number as it is
     * edited.
     */
    private Command phoneChangedCommand = new Command ("", Talk.listPriority, 0);

    private Command protocolChangedCommand = new Command ("", Talk.listPriority, 0);

    private EditableItem groupChoice;

    private CommandListener listener;

    public ContactAddScreen (Display owner,
                             CommandListener cmdl, Command cmd, Vector groups)
    {
        super (owner);

        new Command ("", Talk.listPriority, 0);

        setDebugMode (Settings.debugMode);

        this.listener = cmdl;
        this.command = cmd;

        setHeader (Texts.getString (11));

        addCommand (cancelCommand);

        protocolChoice = new EditableItem (this, Texts.getString (12));
        protocolChoice.addImage ("Phone number",
                    Icons.getIcon (32));
        protocolChoice.addImage ("Google Talk/Jabber",  Icons.getIcon (32));
        // AOL and ICQ are offered only when their transport setting is non-empty; otherwise their
        // validation and layout branches are never reached.
        if (Settings.aimTransport.length () > 0)
        {
            protocolChoice.addImage ("AOL Instant Messenger", Icons.getIcon (32));
        }
        if (Settings.icqTransport.length () > 0)
        {
            protocolChoice.addImage ("ICQ", Icons.getIcon (32));
        }
        protocolChoice.addImage ("MSN/Live Messenger", Icons.getIcon (32));
        protocolChoice.addImage ("Yahoo! Messenger", Icons.getIcon (32));
        protocolChoice.addImage ("Gizmo Project", Icons.getIcon (32));
        protocolChoice.addImage ("SIP phone", Icons.getIcon (32));
        protocolChoice.setCommand ("change", protocolChangedCommand);
        // Phone number is the initial protocol, so the first layout shows the phone field.
        protocolChoice.setText ("Phone number");
        indexOfItem (protocolChoice);

        // Created without a label; each protocol branch sets one before inserting it.
        addressField = new TextInputItem (this, "", "");
        
        phoneField = new TextInputItem (this,
                               Texts.getString (13),
                               "", TextField.PHONENUMBER, 100);
        phoneField.setCommand ("change", phoneChangedCommand);
        indexOfItem (phoneField);

        passwordField = new TextInputItem (this,
                               Texts.getString (14),
                               "", 0, 200);
        indexOfItem (passwordField);

        groupChoice = new EditableItem (this, Texts.getString (249));
        groupChoice.setText ("");
        // Without a group list the group choice is never added to the screen, and getGroup returns
        // the empty text set just above.
        if (groups != null)
        {
            for (int i = 0; i < groups.size(); ++i)
            {
                String grp = (String) groups.elementAt (i);
                // Empty group names are skipped.
                if (grp.length () > 0)
                    groupChoice.addImage (grp, Icons.getIcon (32));
            }
            // Two fixed entries follow the named groups, each with a key separate from its shown
            // label.
            groupChoice.addLabeledImage ("___NOGROUP___",
                                Texts.getString (250),
                                Icons.getIcon (32));
            groupChoice.addLabeledImage ("...",
                                Texts.getString (248),
                                Icons.getIcon (32));
            indexOfItem (groupChoice);
        }

        infoText = new TextItem (this, "", getSmallFont ());
        indexOfItem (infoText);

        // Runs the protocol-change branch once to put the phone field in place. It must come after
        // infoText, phoneField and addressField exist, because that branch calls methods on all
        // three.
        commandAction (protocolChangedCommand, this);

        removeItemAt (0);
    }

    public final void commandAction (Command cmd, Displayable d)
    {
        if (cmd == addContactCommand
            || cmd == nextCommand)
        {
            // A number is accepted only when some digits survive extraction and normalization; an
            // empty field and an unusable number get different hints.
            if (getProtocol ().equals ("Phone number"))
            {
                if (phoneField.getString ().length () == 0)
                {
                    phoneField.setHintText
                        (Texts.getString (15));
                    phoneField.setHintStyle (0x00ff0000);
                }
                else
                {
                    // Only used for this check; getIdentifier later returns the extracted digits
                    // without this normalization.
                    String s = PhoneNumbers
                        .normalize (Utils
                                    .extractDigits (phoneField
                                                    .getString ()));
                    if (s.length () > 0)
                    {
                        listener.commandAction
                            (command, d);
                    }
                    else
                    {
                        phoneField.setHintText (Texts.getString (16));
                        phoneField.setHintStyle (0x00ff0000);
                    }
                }
            }
            else if (getProtocol ().equals ("AOL Instant Messenger"))
            {
                // AOL, ICQ, Yahoo! and Gizmo only require a non-empty address.
                if (addressField.getString ().length () > 0)
                    listener.commandAction (command, d);
                else
                {
                    addressField.setHintStyle (0x00ff0000);
                    addressField.setHintText
                        (Texts.getString (17));
                }
            }
            else if (getProtocol ().equals ("ICQ"))
            {
                if (addressField.getString ().length () > 0)
                    listener.commandAction (command, d);
                else
                {
                    addressField.setHintStyle (0x00ff0000);
                    addressField.setHintText (Texts.getString (18));
                }
            }
            else if (getProtocol ().equals ("MSN/Live Messenger"))
            {
                // MSN needs an address that passes isValidEmail; empty and malformed input get
                // separate hints.
                if (addressField.getString ().length () > 0)
                {
                    if (Utils.isValidEmail (addressField.getString ()))
                        listener.commandAction (command, d);
                    else
                    {
                        addressField.setHintStyle (0x00ff0000);
                        addressField.setHintText (Texts.getString (19));
                    }
                }
                else
                {
                    addressField.setHintStyle (0x00ff0000);
                    addressField.setHintText (Texts.getString (20));
                }
            }
            else if (getProtocol ().equals ("Yahoo! Messenger"))
            {
                if (addressField.getString ().length () > 0)
                    listener.commandAction (command, d);
                else
                {
                    addressField.setHintStyle (0x00ff0000);
                    addressField.setHintText (Texts.getString (21));
                }
            }
            else if (getProtocol ().equals ("Gizmo Project"))
            {
                if (addressField.getString ().length () > 0)
                    listener.commandAction (command, d);
                else
                {
                    addressField.setHintStyle (0x00ff0000);
                    addressField.setHintText (Texts.getString (22));
                }
            }
            else
            {
                // Reached for Google Talk/Jabber, SIP phone and any other protocol text; a valid
                // email address is accepted as typed.
                if (Utils.isValidEmail (addressField.getString ()))
                {
                    listener.commandAction (command, d);
                }
                else if (Utils.isValidEmail (addressField.getString () + "@gmail.com")
                         && getProtocol ().equals ("Google Talk/Jabber"))
                {
                    addressField.setString (addressField.getString () + "@gmail.com");
                    listener.commandAction (command, d);
                }
                else
                {
                    addressField.setHintStyle (0x00ff0000);

                    // The hint depends on the protocol and on whether the field is empty; for any
                    // other protocol only the style changes and no hint text is set.
                    if (getProtocol ().equals ("Google Talk/Jabber")
                        && addressField.getString ().length () == 0)
                        addressField.setHintText (Texts.getString (23));
                    else if (getProtocol ().equals ("SIP phone")
                             && addressField.getString ().length () == 0)
                        addressField.setHintText
                            (Texts.getString (24));
                    else if (getProtocol ().equals ("Google Talk/Jabber")
                             && addressField.getString ().length () > 0)
                        addressField.setHintText
                            (Texts.getString (25));
                    else if (getProtocol ().equals ("SIP phone")
                             && addressField.getString ().length () > 0)
                        addressField.setHintText (Texts.getString (26));
                }
            }
        }
        else if (cmd == cancelCommand)
        {
            restoreScreen ();
        }
        else if (cmd == phoneChangedCommand)
        {
            // The old hint is cleared first, so an emptied field shows none.
            phoneField.setHintText ("");
            if (phoneField.getString ().length () > 0)
            {
                String t = phoneField.getString ();
                String pn = Utils.extractDigits (t);

                pn = PhoneNumbers.normalize (pn);
                if (pn.length () > 0)
                {
                    String s = PhoneNumbers.countryName (pn);
                    // The hint is text 27, then " (+", the normalized digits, ") " and the country
                    // name; if normalize returned "4930123", it reads "<text 27> (+4930123)
                    // <country>".
                    phoneField.setHintText (Texts.getString (27) + " (+" + pn + ") " + s);
                    phoneField.setHintStyle (0x00000000);
                }
                else
                {
                    phoneField.setHintText (Texts.getString (16));
                    phoneField.setHintStyle (0x00ff0000);
                }
            }
        }
        else if (cmd == protocolChangedCommand)
        {
            // Position 1 is the slot for the protocol-specific field, directly after the protocol
            // choice.
            removeItem (1);

            // Clears hints left by a previous protocol's validation.
            addressField.setHintText ("");
            phoneField.setHintText ("");

            if (getProtocol ().equals ("Phone number"))
            {
                insertItem (1, phoneField);
                infoText.setText (Texts.getString (28));
                // Rebuilds the country hint for a number typed before switching away and back.
                if (phoneField.getString ().length () > 0)
                    commandAction (phoneChangedCommand, this);
                // Phone and most other protocols confirm with nextCommand; only Google Talk/Jabber
                // adds addContactCommand. Both run the same validation.
                addCommand (nextCommand);
            }
            else if (getProtocol ().equals ("Google Talk/Jabber"))
            {
                addressField.setLabel2 (Texts.getString(29));
                insertItem (1, addressField);
                infoText.setText (Texts.getString (30));
                addCommand (addContactCommand);
            }
            else if (getProtocol ().equals ("AOL Instant Messenger"))
            {
                addressField.setLabel2 (Texts.getString (31));
                insertItem (1, addressField);
                infoText.setText (Texts.getString (32));
                addCommand (nextCommand);
            }
            else if (getProtocol ().equals ("ICQ"))
            {
                addressField.setLabel2 (Texts.getString (33));
                insertItem (1, addressField);
                infoText.setText (Texts.getString (34));
                addCommand (nextCommand);
            }
            else if (getProtocol ().equals ("MSN/Live Messenger"))
            {
                addressField.setLabel2 (Texts.getString (35));
                insertItem (1, addressField);
                infoText.setText (Texts.getString (36));
                addCommand (nextCommand);
            }
            else if (getProtocol ().equals ("Yahoo! Messenger"))
            {
                addressField.setLabel2 (Texts.getString (37));
                insertItem (1, addressField);
                infoText.setText (Texts.getString (38));
                addCommand (nextCommand);
            }
            else if (getProtocol ().equals ("Gizmo Project"))
            {
                addressField.setLabel2 (Texts.getString (39));
                insertItem (1, addressField);
                infoText.setText (Texts.getString (40));
                addCommand (nextCommand);
            }
            else if (getProtocol ().equals ("SIP phone"))
            {
                addressField.setLabel2 (Texts.getString (41));
                insertItem (1, addressField);
                infoText.setText (Texts.getString (42));
                addCommand (nextCommand);
            }

            removeItemAt (1);
        }
        else
        {
            super.commandAction (cmd, d);
        }
    }

    public final String getProtocol ()
    {
        return protocolChoice.getText ();
    }

    public final String getUserName ()
    {
        return addressField.getString ();
    }

    /**
     * Returns the phone field passed through Utils.extractDigits, without the normalization used
     * in validation.
     */
    public final String getIdentifier ()
    {
        String s = phoneField.getString ();
        return Utils.extractDigits (s);
    }

    public final String getPassword ()
    {
        return passwordField.getString ();
    }

    public final String getGroup ()
    {
        // Trimmed, so spaces around a typed group name are dropped.
        return groupChoice.getText ().trim ();
    }
}
