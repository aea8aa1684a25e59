/*
 * Edits four boolean settings through checkboxes that start from the current Settings values. OK
 * copies all four back, saves them, updates the main form and leaves the screen. Cancel leaves
 * without writing anything, so the checkbox states are simply dropped.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class OptionsForm extends CanvasForm
{
	private CheckBoxItem sortOption;
	
	private CheckBoxItem soundOption;
	
	private CheckBoxItem vibrateOption;
	
	private CheckBoxItem extraOption;
	
	
	private Command okCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
	private Command cancelCommand = new Command(Lang.getString(4), Command.BACK, 0);
	
	public OptionsForm(Display display)
	{
		super(display);
		setBlinkEnabled(true);
		setHeaderText(Lang.getString(143));
		addCommand(okCommand);
		addCommand(cancelCommand);
		
		sortOption = new CheckBoxItem(this,
				Lang.getString(347), Settings.sortOption);
		addComponent(sortOption);
		soundOption = new CheckBoxItem(this,
				Lang.getString(371), Settings.soundOption);
		addComponent(soundOption);
		vibrateOption = new CheckBoxItem(this,
				Lang.getString(383), Settings.vibrateOption);
		addComponent(vibrateOption);
		extraOption = new CheckBoxItem(this,
				Lang.getString(384), Settings.extraOption);
		addComponent(extraOption);
		setSelectedIndex(0);
	}
	
	public final void commandAction(final Command c, final Displayable d)
	{
		if (c == okCommand)
		{
			Settings.sortOption = sortOption.isChecked();
			Settings.soundOption = soundOption.isChecked();
			Settings.vibrateOption = vibrateOption.isChecked();
			Settings.extraOption = extraOption.isChecked();
			// Saved before the main form is updated, so the stored values already match what the
			// main form is given.
			Settings.save();
			// The main form's chat visibility follows the first checkbox, sortOption.
			Talk.mainForm.setChatsVisible(Settings.sortOption);
			showNextDisplayable();
		}
		
		else if (c == cancelCommand)
		{
			showNextDisplayable();
		}
		
		else
		{
			super.commandAction(c, d);
		}
	}
}
