/*
 * Lists the known groups plus "no group" and "new group" entries, each keyed for lookup, then
 * removes the entry for the current group so only other choices remain.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

final class GroupSelectScreen extends ListScreen {

  public GroupSelectScreen(Display display, CommandListener listener, Command cmdListener,
                           Vector groups, String selected) {
    super(display, listener, cmdListener);
    setHeader(Lang.getString(247));

    //add groups
    String group;
    for(int i=0;i<groups.size();i++) {
      group=(String)groups.elementAt(i);
      // Empty names are skipped because having no group is shown by the NOGROUP entry, which an
      // empty selection removes.
      if(group.length()>0) {
        appendKeyedItem(group, group, Icons.getIcon(32));
      }
    }

    //add no group & new group options
    appendKeyedItem("NOGROUP", Lang.getString(250), Icons.getIcon(32));
    appendKeyedItem("...", Lang.getString(248), Icons.getIcon(32));

    //remove selected group
    removeItemAt(indexOfKey((selected.length()>0)?selected:"NOGROUP"));
  }

}
