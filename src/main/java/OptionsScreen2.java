/*
 * Shows four choice items, each offering three localized labels for the small, medium and large
 * font sizes, and stores the results in Settings.align1 to Settings.align4. The constructor maps
 * each stored Font size constant to its label so the item starts with the current value. When the
 * save command arrives, commandAction maps each label back to a constant, saves the settings,
 * refreshes the main form and theme, and opens a settings menu. Labels are matched by string
 * equality, so the same Localization entries must be used in both directions.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * Settings screen with four font size choices.
 */
final class OptionsScreen2 extends MainCanvas
{
    /**
     * One choice item per setting, in order: alignChoice1 reads and writes Settings.align1,
     * alignChoice2 reads and writes Settings.align2, and so on.
     */
    private EditableItem alignChoice1;
    private EditableItem alignChoice2;
    private EditableItem alignChoice3;
    private EditableItem alignChoice4;
    
    /**
     * Both commands are compared by identity in commandAction, so these exact instances must be
     * the ones added to the screen.
     */
    private Command
            saveCommand = new Command(Localization.getString(6), Talk.altCommandPriority, 0),
            backCommand3 = new Command(Localization.getString(4), Talk.commandPriority, 0);
            
    /**
     * Creates a new instance of OptionsScreen2
     */
    public OptionsScreen2(Display display)
    {
        super(display);
        
        setHeader(Localization.getString(84));
        addCommand(saveCommand);
        addCommand(backCommand3);
        
        alignChoice1 = new EditableItem(this, Localization.getString(85));
        alignChoice1.addImage(Localization.getString(239), Icons.getIcon(32));
        alignChoice1.addImage(Localization.getString(240), Icons.getIcon(32));
        alignChoice1.addImage(Localization.getString(241), Icons.getIcon(32));
        // A stored value matching none of the three Font size constants leaves the item text
        // empty.
        String value1 = "";
        if (Settings.align1 == Font.SIZE_SMALL)
            value1 = Localization.getString(239);
        else if (Settings.align1 == Font.SIZE_MEDIUM)
            value1 = Localization.getString(240);
        else if (Settings.align1 == Font.SIZE_LARGE)
            value1 = Localization.getString(241);
        alignChoice1.setText(value1);
        addItem(alignChoice1);
        
        alignChoice2 = new EditableItem(this, Localization.getString(86));
        alignChoice2.addImage(Localization.getString(239), Icons.getIcon(32));
        alignChoice2.addImage(Localization.getString(240), Icons.getIcon(32));
        alignChoice2.addImage(Localization.getString(241), Icons.getIcon(32));
        String value2 = "";
        if (Settings.align2 == Font.SIZE_SMALL)
            value2 = Localization.getString(239);
        else if (Settings.align2 == Font.SIZE_MEDIUM)
            value2 = Localization.getString(240);
        else if (Settings.align2 == Font.SIZE_LARGE)
            value2 = Localization.getString(241);
        alignChoice2.setText(value2);
        addItem(alignChoice2);
        
        alignChoice3 = new EditableItem(this, Localization.getString(87));
        alignChoice3.addImage(Localization.getString(239), Icons.getIcon(32));
        alignChoice3.addImage(Localization.getString(240), Icons.getIcon(32));
        alignChoice3.addImage(Localization.getString(241), Icons.getIcon(32));
        String value3 = "";
        if (Settings.align3 == Font.SIZE_SMALL)
            value3 = Localization.getString(239);
        else if (Settings.align3 == Font.SIZE_MEDIUM)
            value3 = Localization.getString(240);
        else if (Settings.align3 == Font.SIZE_LARGE)
            value3 = Localization.getString(241);
        alignChoice3.setText(value3);
        addItem(alignChoice3);
        
        alignChoice4 = new EditableItem(this, Localization.getString(88));
        alignChoice4.addImage(Localization.getString(239), Icons.getIcon(32));
        alignChoice4.addImage(Localization.getString(240), Icons.getIcon(32));
        alignChoice4.addImage(Localization.getString(241), Icons.getIcon(32));
        String value4 = "";
        if (Settings.align4 == Font.SIZE_SMALL)
            value4 = Localization.getString(239);
        else if (Settings.align4 == Font.SIZE_MEDIUM)
            value4 = Localization.getString(240);
        else if (Settings.align4 == Font.SIZE_LARGE)
            value4 = Localization.getString(241);
        alignChoice4.setText(value4);
        addItem(alignChoice4);
        
        // Runs after all four items are added, so it removes whichever item is then at index 0 of
        // the form.
        removeItemAt(0);
    }
    
    public final void commandAction(Command c, Displayable s)
    {
        if (c == saveCommand)
        {
            String value1 = alignChoice1.getText();
            // A label matching none of the three strings, such as an empty one, leaves that
            // setting unchanged.
            if (value1.equals(Localization.getString(239)))
                Settings.align1 = Font.SIZE_SMALL;
            else if (value1.equals(Localization.getString(240)))
                Settings.align1 = Font.SIZE_MEDIUM;
            else if (value1.equals(Localization.getString(241)))
                Settings.align1 = Font.SIZE_LARGE;
                
            String value2 = alignChoice2.getText();
            if (value2.equals(Localization.getString(239)))
                Settings.align2 = Font.SIZE_SMALL;
            else if (value2.equals(Localization.getString(240)))
                Settings.align2 = Font.SIZE_MEDIUM;
            else if (value2.equals(Localization.getString(241)))
                Settings.align2 = Font.SIZE_LARGE;
                
            String value3 = alignChoice3.getText();
            if (value3.equals(Localization.getString(239)))
                Settings.align3 = Font.SIZE_SMALL;
            else if (value3.equals(Localization.getString(240)))
                Settings.align3 = Font.SIZE_MEDIUM;
            else if (value3.equals(Localization.getString(241)))
                Settings.align3 = Font.SIZE_LARGE;
                
            String value4 = alignChoice4.getText();
            if (value4.equals(Localization.getString(239)))
                Settings.align4 = Font.SIZE_SMALL;
            else if (value4.equals(Localization.getString(240)))
                Settings.align4 = Font.SIZE_MEDIUM;
            else if (value4.equals(Localization.getString(241)))
                Settings.align4 = Font.SIZE_LARGE;
                
            // The settings are saved before the main form and theme are refreshed and the settings
            // menu is shown over the main form.
            Settings.save();
            Talk.mainForm.checkForUpdate();
            Talk.screenManager.refreshTheme();
            new SettingsMenu(getDisplay()).showScreen((Displayable) Talk.mainForm);
        }
        else if (c == backCommand3)
        {
            // Returns without touching Settings, so choices made on this screen are discarded.
            restoreScreen();
        }
        else
            super.commandAction(c, s);
    }
}
