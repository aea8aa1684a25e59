/*
 * Lists the two supported languages with the current setting preselected. Choosing one saves it,
 * reloads the strings, rebuilds the main form's commands and opens the settings menu over the main
 * form, so the labels appear in the new language.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class LanguageMenu extends ListScreen {

	private Command selectCommand;

	public LanguageMenu(final Display display) {
		super(display);
		selectCommand = new Command("", Talk.listPriority, 0);

		setCommandListener2(this, selectCommand);

		setHeader(Lang.getString(187));

		appendKeyedItem("en", "English", Icons.getImage(32));
		appendKeyedItem("ru", "Russian", Icons.getImage(32));
		setSelectedIndex(indexOfKey(Settings.language));
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == selectCommand) {
			String key;
			if ((key = getSelectedKey()).length() > 0) {
				Settings.language = key;
				Settings.save();
				Lang.loadLang(key);
				Talk.mainForm.buildCommands();
				new SettingsMenu(getDisplay()).showScreen((Displayable) Talk.mainForm);
			}
		} else {
			super.commandAction(c, d);
		}
	}

}
