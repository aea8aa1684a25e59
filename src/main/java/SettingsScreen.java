/*
 * Lets the user set four Settings font sizes with dropdowns that each offer the same three
 * localized choices, mapped to Font.SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE. The constructor
 * presets each dropdown from its Settings field (fontIndex, listFontSize, chatFontSize,
 * menuFontIndex). On OK, commandAction maps the chosen text back to those fields by comparing it
 * against the same strings. It then saves, refreshes the main form's theme and opens
 * AppearanceScreen. Back leaves Settings untouched, and other commands go to the superclass.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

final class SettingsScreen extends CanvasForm {

    /**
     * Labels are looked up through Lang by numeric index.
     */
    private Command okCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
    private Command backCommand = new Command(Lang.getString(4), Command.BACK, 0);

    private DropdownField boldChoice;
    private DropdownField italicChoice;
    private DropdownField fontSizeChoice;
    private DropdownField extraChoice;

    public SettingsScreen(Display display) {
        super(display);
        setHeaderText(Lang.getString(84));
        addCommand(okCommand);
        addCommand(backCommand);

        fontSizeChoice = new DropdownField (this, Lang.getString(85));
        fontSizeChoice.addItem (Lang.getString(239), Icons.get (32));
        fontSizeChoice.addItem(Lang.getString(240), Icons.get (32));
        fontSizeChoice.addItem(Lang.getString(241), Icons.get (32));
        // A stored value matching none of the three sizes leaves the text empty, and OK then keeps
        // that setting unchanged because no comparison matches.
        String fontSize = "";
        if(Settings.fontIndex == Font.SIZE_SMALL) fontSize = Lang.getString(239);
        else if (Settings.fontIndex == Font.SIZE_MEDIUM) fontSize = Lang.getString(240);
        else if (Settings.fontIndex == Font.SIZE_LARGE) fontSize = Lang.getString(241);
        fontSizeChoice.setText(fontSize);
        addComponent(fontSizeChoice);

        boldChoice = new DropdownField (this, Lang.getString(86));
        boldChoice.addItem (Lang.getString(239), Icons.get (32));
        boldChoice.addItem(Lang.getString(240), Icons.get (32));
        boldChoice.addItem(Lang.getString(241), Icons.get (32));
        String bold = "";
        if(Settings.listFontSize == Font.SIZE_SMALL) bold = Lang.getString(239);
        else if (Settings.listFontSize == Font.SIZE_MEDIUM) bold = Lang.getString(240);
        else if (Settings.listFontSize == Font.SIZE_LARGE) bold = Lang.getString(241);
        boldChoice.setText(bold);
        addComponent(boldChoice);

        italicChoice = new DropdownField (this, Lang.getString(87));
        italicChoice.addItem (Lang.getString(239), Icons.get (32));
        italicChoice.addItem(Lang.getString(240), Icons.get (32));
        italicChoice.addItem(Lang.getString(241), Icons.get (32));
        String italic = "";
        if(Settings.chatFontSize == Font.SIZE_SMALL) italic = Lang.getString(239);
        else if (Settings.chatFontSize == Font.SIZE_MEDIUM) italic = Lang.getString(240);
        else if (Settings.chatFontSize == Font.SIZE_LARGE) italic = Lang.getString(241);
        italicChoice.setText(italic);
        addComponent(italicChoice);

        extraChoice = new DropdownField (this, Lang.getString(88));
        extraChoice.addItem (Lang.getString(239), Icons.get (32));
        extraChoice.addItem(Lang.getString(240), Icons.get (32));
        extraChoice.addItem(Lang.getString(241), Icons.get (32));
        String extra = "";
        if(Settings.menuFontIndex == Font.SIZE_SMALL) extra = Lang.getString(239);
        else if (Settings.menuFontIndex == Font.SIZE_MEDIUM) extra = Lang.getString(240);
        else if (Settings.menuFontIndex == Font.SIZE_LARGE) extra = Lang.getString(241);
        extraChoice.setText(extra);
        addComponent(extraChoice);

        // Starts with focus on the first dropdown.
        setSelectedIndex(0);
    }

    public void commandAction (Command command, Displayable screen) {
        if(command == okCommand) {
            // Each setting is chosen by comparing the dropdown text with the same Lang strings
            // used for the items, so any other text leaves the field as it was.
            String sizeText = fontSizeChoice.getText();
            if (sizeText.equals(Lang.getString(239))) Settings.fontIndex = Font.SIZE_SMALL;
            else if (sizeText.equals(Lang.getString(240))) Settings.fontIndex = Font.SIZE_MEDIUM;
            else if (sizeText.equals(Lang.getString(241))) Settings.fontIndex = Font.SIZE_LARGE;

            String boldText = boldChoice.getText();
            if (boldText.equals(Lang.getString(239))) Settings.listFontSize = Font.SIZE_SMALL;
            else if (boldText.equals(Lang.getString(240))) Settings.listFontSize = Font.SIZE_MEDIUM;
            else if (boldText.equals(Lang.getString(241))) Settings.listFontSize = Font.SIZE_LARGE;

            String italicText = italicChoice.getText();
            if (italicText.equals(Lang.getString(239))) Settings.chatFontSize = Font.SIZE_SMALL;
            else if (italicText.equals(Lang.getString(240))) Settings.chatFontSize = Font.SIZE_MEDIUM;
            else if (italicText.equals(Lang.getString(241))) Settings.chatFontSize = Font.SIZE_LARGE;

            String extraText = extraChoice.getText();
            if (extraText.equals(Lang.getString(239))) Settings.menuFontIndex = Font.SIZE_SMALL;
            else if (extraText.equals(Lang.getString(240))) Settings.menuFontIndex = Font.SIZE_MEDIUM;
            else if (extraText.equals(Lang.getString(241))) Settings.menuFontIndex = Font.SIZE_LARGE;

            // Saving comes before the theme refresh, so the new sizes are already persisted if a
            // refresh throws.
            Settings.save ();

            // Applies the new sizes to the main form after they are stored.
            Talk.mainForm.refreshTheme();

            // OK moves on to the settings menu (AppearanceScreen) with mainForm passed to its
            // setNextDisplayable call.
            new AppearanceScreen(getDisplay()).setNextDisplayable((Displayable) Talk.mainForm);

        } else if (command == backCommand) {
            // Choices made in the dropdowns are discarded, because Settings is written only on OK.
            showNextDisplayable();
        } else {
            // Any other command is handled by CanvasForm.
            super.commandAction(command, screen);
        }
    }
}
