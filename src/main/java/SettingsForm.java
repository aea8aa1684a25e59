/*
 * Edits six values of the static Settings: three timeouts on sliders and three flags on check
 * boxes, each seeded from its current value. OK copies all six back, saves them and leaves the
 * form. Cancel leaves without copying, so changes made on the form are dropped.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SettingsForm extends CanvasForm {
	
	private SliderItem requestTimeoutItem;
	private SliderItem fileTransferTimeoutItem;
	private SliderItem keepAliveTimeoutItem;
	
	private CheckBoxItem advancedRosterModeItem;
	private CheckBoxItem phoneNumberUtilityItem;
	private CheckBoxItem advancedMessageHistoryModeItem;

	private Command okCommand;
	private Command cancelCommand;
	
    public SettingsForm(Display display) {
        super(display);
        
        okCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
        cancelCommand = new Command(Lang.getString(4), Command.BACK, 0);

        setHeaderText(Lang.getString(89));
        
        addCommand(okCommand);
        addCommand(cancelCommand);
        
        // Sliders and check boxes alternate in display order. SliderItem clamps its value into
        // 0..100 when constructed, so a stored timeout outside that range comes back clamped once
        // OK is chosen.
        requestTimeoutItem = new SliderItem(this, 
                Lang.getString(90), Settings.requestTimeout);
        addComponent(requestTimeoutItem);
        advancedRosterModeItem = 
                new CheckBoxItem(this, 
                Lang.getString(91), Settings.advancedRosterMode);
        addComponent(advancedRosterModeItem);
        
    	fileTransferTimeoutItem = new SliderItem(this, 
                Lang.getString(92), Settings.fileTransferTimeout);
        addComponent(fileTransferTimeoutItem);
        phoneNumberUtilityItem = 
                new CheckBoxItem(this, 
                Lang.getString(93), Settings.phoneNumberUtility);
        addComponent(phoneNumberUtilityItem);
        
        keepAliveTimeoutItem = new SliderItem(this, 
                Lang.getString(94), Settings.keepAliveTimeout);
        addComponent(keepAliveTimeoutItem);
        advancedMessageHistoryModeItem = 
                new CheckBoxItem(this, 
                Lang.getString(95), Settings.advancedMessageHistoryMode);
        addComponent(advancedMessageHistoryModeItem);

        // Focus starts on the request timeout slider.
        setSelectedIndex(0);
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        
        if (command == okCommand) {
        	
            // All six values are read from the items even if the user did not touch them.
            Settings.requestTimeout = requestTimeoutItem.getValue();
            Settings.fileTransferTimeout = fileTransferTimeoutItem.getValue();
            Settings.keepAliveTimeout = keepAliveTimeoutItem.getValue();
            
            Settings.advancedRosterMode = advancedRosterModeItem.isChecked();
            Settings.phoneNumberUtility = phoneNumberUtilityItem.isChecked();
            Settings.advancedMessageHistoryMode = advancedMessageHistoryModeItem.isChecked();
        	
            // Settings.save runs only after every field has been written, so the saved state holds
            // the full new set of values.
            Settings.save();
            showNextDisplayable();
            
        } else if (command == cancelCommand) {
            
        	// Cancel writes nothing back.
        	showNextDisplayable();
        	
        } else {
            // Other commands, such as those from the base menu, are handled by the base class.
            super.commandAction(command, displayable);
        }
    }
}
