/*
 * Top settings menu: a list of keyed entries, each opening its own settings screen. The
 * constructor registers this menu as the listener for selectCommand. commandAction reads the
 * selected entry's key, builds the matching screen and calls its showScreen with this menu as the
 * argument.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SettingsMenu
    extends ListScreen
{
    /**
     * The empty-labelled command the list issues on selection, registered through
     * setCommandListener2.
     */
    private Command selectCommand = new Command ("", Talk.listPriority, 0);

    public SettingsMenu (Display owner)
    {
        super (owner);
        setCommandListener2 (this, selectCommand);
        setHeader (Texts.getString (44));

        // Each key here must match a string compared in commandAction; a key with no branch opens
        // nothing when selected.
        appendKeyedItem ("account",
                         Texts.getString (344),
                         Icons.getIcon (32));

        appendKeyedItem ("connection",
                         Texts.getString (345),
                         Icons.getIcon (32));
        appendKeyedItem ("fonts",
                         Texts.getString (84),
                         Icons.getIcon (32));
        appendKeyedItem ("sounds",
                         Texts.getString (89),
                         Icons.getIcon (32));
        appendKeyedItem ("language",
                         Texts.getString (187),
                         Icons.getIcon (32));
        appendKeyedItem ("contacts",
                         Texts.getString (141),
                         Icons.getIcon (32));
        appendKeyedItem ("chat",
                         Texts.getString (143),
                         Icons.getIcon (32));
        appendKeyedItem ("display",
                         Texts.getString (348),
                         Icons.getIcon (32));
        appendKeyedItem ("input",
                         Texts.getString (354),
                         Icons.getIcon (32));

        removeItemAt (0);
    }

    public final void commandAction (Command cmd, Displayable d)
    {
        if (cmd == selectCommand)
        {
            // Branches on the key, not the label, so translated labels don't change which screen
            // opens.
            String k = getSelectedKey ();

            if (k.equals ("account"))
            {
                // Each selection builds a new screen instead of reusing an earlier one, so every
                // screen starts from the current Settings.
                PromptForm2 pf = new PromptForm2 (getDisplay (), "", true);
                // The cast selects the showScreen overload that takes a Displayable, passing this
                // menu.
                pf.showScreen ((Displayable) this);
            }
            else if (k.equals ("connection"))
            {
                // Only the connection screen is given a settings object,
                // Settings.connectionSettings.
                SettingsScreen ss = new SettingsScreen (getDisplay (), Settings.connectionSettings);
                ss.showScreen ((Displayable) this);
            }
            else if (k.equals ("fonts"))
            {
                OptionsScreen2 os = new OptionsScreen2 (getDisplay ());
                os.showScreen ((Displayable) this);
            }
            else if (k.equals ("sounds"))
            {
                SoundSettings ss = new SoundSettings (getDisplay ());
                ss.showScreen ((Displayable) this);
            }
            else if (k.equals ("language"))
            {
                LanguageMenu lm = new LanguageMenu (getDisplay ());
                lm.showScreen ((Displayable) this);
            }
            else if (k.equals ("contacts"))
            {
                PreferencesScreen ps = new PreferencesScreen (getDisplay ());
                ps.showScreen ((Displayable) this);
            }
            else if (k.equals ("chat"))
            {
                OptionsScreen os = new OptionsScreen (getDisplay ());
                os.showScreen ((Displayable) this);
            }
            else if (k.equals ("display"))
            {
                SettingsScreen2 ss = new SettingsScreen2 (getDisplay ());
                ss.showScreen ((Displayable) this);
            }
            else if (k.equals ("input"))
            {
                OptionsScreen3 os = new OptionsScreen3 (getDisplay ());
                os.showScreen ((Displayable) this);
            }
        }
        else
        {
            // Commands other than selectCommand go to ListScreen.
            super.commandAction (cmd, d);
        }
    }
}
