/*
 * Lists the language overrides that Lang provides, with the current Settings.language preselected.
 * Choosing one saves it, loads that language, rebuilds the main form's commands and creates an
 * AppearanceScreen that leads back to the main form.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class LanguageForm extends EntryListForm
{
	private Command selectCommand = new Command("", Command.ITEM, 0);
	
	public LanguageForm(final Display display)
	{
		super(display);
		setListener(this, selectCommand);
		setHeaderText(Lang.getString(187));
		
		final Enumeration names = Lang.getOverrides().keys();
		
		while (names.hasMoreElements())
		{
			final String name = (String) names.nextElement();
			// Each key becomes the entry name and its mapped value becomes the displayed text.
			appendItem(new MenuItem(name, (String) Lang.getOverrides().get(name),
					Icons.get(32)));
		}
		
		setSelectedIndex(indexOfName(Settings.language));
	}
	
	public final void commandAction(final Command c, final Displayable d)
	{
		if (c == selectCommand)
		{
			String name = getSelectedName();
			
			// An empty selected name is ignored and the settings stay unchanged.
			if (name.length() > 0)
			{
				Settings.language = name;
				Settings.save();
				Lang.loadLang(name);
				// Runs after loadLang, so any strings it fetches come from the newly loaded
				// language.
				Talk.mainForm.initCommands();
				new AppearanceScreen(getDisplay()).setNextDisplayable(Talk.mainForm.getDisplayable());
			}
		}
		else
		{
			super.commandAction(c, d);
		}
	}
}
