/*
 * A list screen offering each language from a table that maps a language code to its title, each
 * row shown with the same icon and keyed by its code; the observer and command are registered
 * through setCommandListener2.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

final class LanguageList extends ListScreen
{
	public LanguageList(Display aDisplay, Hashtable languages,
			CommandListener observer, Command command)
	{
		super(aDisplay);
		
		this.setCommandListener2(observer, command);
		setTitle(Lang.getString(357));
		
		for(Enumeration en = languages.keys(); en.hasMoreElements(); )
		{
			String otherLang = (String)en.nextElement();
			String otherTitle = (String)languages.get(otherLang);
			
			// on Nokia E61 list only the standard language and, with Russian settings, Russian
			if(Talk.platformName.indexOf("NokiaE61")!=-1 && !otherLang.equals("standart"))
				if(!Settings.language.equals("ru") || (!otherLang.equals("ru")) )
					continue;
						
			appendKeyedItem(otherLang, otherTitle,Icons.getIcon(32));
		}
		// Hashtable enumeration order is unspecified, so the initially selected row is whichever
		// language came out of the table first.
		setSelectedIndex(0);
	}
}
