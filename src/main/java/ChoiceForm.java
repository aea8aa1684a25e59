/*
 * Builds a pick list with one entry for each key of the given Hashtable, all with the same icon,
 * followed by one extra "..." entry. The caller's listener and command are attached, and the first
 * entry starts selected.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

final class ChoiceForm extends EntryListForm {
    
    public ChoiceForm(Display display, CommandListener listener, 
            Command command, Hashtable list) {
        super(display);
        
        setListener(listener, command);
        
        setHeaderText(Lang.getString(297));
        
        // Keys appear in the table's enumeration order. The table's values are not used, and an
        // empty table still yields the "..." entry.
        Enumeration keys = list.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            appendItem(new MenuItem(key, Icons.get(32)));
        }
        
        appendItem(new MenuItem(
                "...", Lang.getString(298) + " ...", Icons.get(32)));
        
        setSelectedIndex(0);
    }
}
