/*
 * Edits five preferences held in Settings. The constructor copies each current value into a check
 * box or the encoding dropdown. Save writes them all back, persists them with Settings.save and
 * lays out the main form again before returning to the next displayable. Cancel returns without
 * touching Settings.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class PreferencesForm extends CanvasForm {
    private Command saveCommand, cancelCommand;
    private CheckBoxItem soundOption;
    private CheckBoxItem vibrateOption;
    private CheckBoxItem logOption;
    private CheckBoxItem extraOption;
    private DropdownField encodingChoice;
    
    public PreferencesForm(Display display) {
        super(display);
        
        saveCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
        cancelCommand = new Command(Lang.getString(4), Command.BACK, 0);
        
        setHeaderText(Lang.getString(141));
        
        addCommand(saveCommand);
        addCommand(cancelCommand);
        
        soundOption = new CheckBoxItem(this, Lang.getString(152), Settings.sound);
        addComponent(soundOption);
        
        encodingChoice = new DropdownField(this, Lang.getString(346));
        encodingChoice.addItem(Lang.getString(154), Icons.get(32));
        encodingChoice.addItem(Lang.getString(155), Icons.get(32));
        // The dropdown shows one of two Lang texts, and on save utf8 is true only when its text
        // equals Lang.getString(154), so both places must use the same ids.
        encodingChoice.setText(Lang.getString(Settings.utf8 ? 154 : 155));
        addComponent(encodingChoice);
        
        vibrateOption = new CheckBoxItem(this, Lang.getString(183), Settings.vibrate);
        addComponent(vibrateOption);
        
        logOption = new CheckBoxItem(this, Lang.getString(243), Settings.log);
        addComponent(logOption);
        
        extraOption = new CheckBoxItem(this, Lang.getString(245), Settings.extra);
        addComponent(extraOption);
        
        setSelectedIndex(0);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            Settings.sound = soundOption.isChecked();
            Settings.utf8 = encodingChoice.getText().equals(Lang.getString(154));
            Settings.vibrate = vibrateOption.isChecked();
            Settings.log = logOption.isChecked();
            Settings.extra = extraOption.isChecked();
            
            // The fields are assigned first so that Settings.save stores the new values.
            Settings.save();
            
            // The main form is laid out again before this form returns.
            Talk.mainForm.relayout();
            
            showNextDisplayable();
            return;
        } else if (c == cancelCommand) {
            showNextDisplayable();
            return;
        }
        
        super.commandAction(c, d);
    }
}
