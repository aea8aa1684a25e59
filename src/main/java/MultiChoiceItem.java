/*
 * Edits a set of check options held in the editor. The change command rebuilds the displayed text
 * from the checked labels, returns to the owner's current screen and then fires "change".
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class MultiChoiceItem extends EditableItem {

  private Command changeCommand=new Command(Lang.getString(2), Talk.altCommandPriority, 0);

  public MultiChoiceItem(FormContainer fc, String label) {
    super(fc, label);
    editor.addCommand(changeCommand);
  }

  /*
   * Inserts a check item into the editor at the given index.
   */
  public final void addOption(int index, String name, String value, boolean checked) {
    editor.insertCheckItem(index, name, value, checked);
  }

  /*
   * Return a hashtable mapping option values to their checked state.
   */
  public final Hashtable getSelected() {
    return editor.getCheckStates();
  }

  /*
   * Changes displayed text to selected values.
   */
  public final void updateValue() {
    ComponentBase cc;
    CheckItem cb;
    String buffer="";
    for(int i=0;i<editor.getItemCount();i++) {
      cc=editor.getItem(i);
      // The editor may hold other components; only check items add to the text.
      if(!(cc instanceof CheckItem)) continue;
      cb=(CheckItem)cc;
      if(cb.isChecked()==true) {
        buffer=new StringBuffer().append(buffer).append(cb.getLabel()).append(", ").toString();
      }
    }
    // Strips the trailing separator, e.g. "a, b, " becomes "a, b"; with nothing checked the text
    // stays empty.
    if(buffer.length()>2) {
      buffer=buffer.substring(0, buffer.length()-2);
    }
    text=buffer;
  }

  public final void commandAction(Command c, Displayable d) {
    if(c==changeCommand) {
      // The text is refreshed before "change" fires, so handlers already see the new value.
      updateValue();
      getOwner().getDisplay().setCurrent(getOwner().getCurrentDisplayable());
      fireCommand("change");
    }
    else {
      super.commandAction(c,d);
    }
  }

}
