/*
 * Lists the settings sections as named menu entries and registers itself, with selectCommand, as
 * their listener. When an entry is chosen, commandAction maps its name to a settings screen and
 * creates that screen. It gives the new screen this menu as its next displayable, the one
 * showNextDisplayable returns to, as the forms in this document use it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SettingsMenuForm extends EntryListForm {
    private Command selectCommand;
    
    public SettingsMenuForm(Display d) {
        super(d);
        selectCommand = new Command("", Command.ITEM, 0);
        
        contentArea.showHeader = true;
        setListener(this, selectCommand);
        
        setHeaderText(Lang.getString(44));
        
        // The first argument is the key commandAction matches, while the label comes from Lang and
        // can differ; the "contacts" entry, for instance, opens PreferencesForm.
        appendItem(new MenuItem("account", Lang.getString(344), Icons.get(32)));
        appendItem(new MenuItem("connection", Lang.getString(345), Icons.get(32)));
        appendItem(new MenuItem("fonts", Lang.getString(84), Icons.get(32)));
        appendItem(new MenuItem("sounds", Lang.getString(89), Icons.get(32)));
        appendItem(new MenuItem("language", Lang.getString(187), Icons.get(32)));
        appendItem(new MenuItem("contacts", Lang.getString(141), Icons.get(32)));
        appendItem(new MenuItem("chat", Lang.getString(143), Icons.get(32)));
        appendItem(new MenuItem("input", Lang.getString(377), Icons.get(32)));
        
        setSelectedIndex(0);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if(c == selectCommand) {
            final String name;
            
            // A name with no matching branch opens nothing, and the command is not passed on.
            name = getSelectedName();
            
            if (name.equals("account")) {
                // A new screen is built on each selection.
                new LoginScreen(getDisplay(), "", true).setNextDisplayable(this);
            } else if (name.equals("connection")) {
                new TalkSettingsForm(getDisplay(), Settings.accountType).setNextDisplayable(this);
            } else if (name.equals("fonts")) {
                new SettingsScreen(getDisplay()).setNextDisplayable(this);
            } else if (name.equals("sounds")) {
                new SettingsForm(getDisplay()).setNextDisplayable(this);
            } else if (name.equals("language")) {
                new LanguageForm(getDisplay()).setNextDisplayable(this);
            } else if (name.equals("contacts")) {
                new PreferencesForm(getDisplay()).setNextDisplayable(this);
            } else if (name.equals("chat")) {
                new OptionsForm(getDisplay()).setNextDisplayable(this);
            } else if (name.equals("input")) {
                new OptionsScreen(getDisplay()).setNextDisplayable(this);
            }
            return;
        }
        
        super.commandAction(c, d);
    }
}
