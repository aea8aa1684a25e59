/*
 * Lets the user edit Settings.mode, two boolean options and three key settings. Each choice group
 * is filled from localized labels and set to the label matching the stored number. On save, the
 * selected label text is mapped back to its number, so the label-to-number pairs in the
 * constructor and in commandAction must stay in step. Save writes Settings, refreshes chat
 * statuses on the main form and opens the settings menu. Cancel restores the earlier screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class OptionsScreen3 extends MainCanvas {
  /**
   * Save and cancel take their priorities from Talk's shared fields, not fixed command types.
   */
  private Command saveCommand = new Command(Lang.getString(6), Talk.altCommandPriority, 0);
  private Command cancelCommand = new Command(Lang.getString(4), Talk.commandPriority, 0);
  private EditableItem modeGroup, firstKeyGroup, secondKeyGroup, thirdKeyGroup;
  private CheckItem primaryField, secondaryField;

  public OptionsScreen3(Display mDisplay) {
    super(mDisplay);
    
    this.setHeader(Lang.getString(354));
    this.addCommand(this.saveCommand);
    this.addCommand(this.cancelCommand);
    
    this.modeGroup = new EditableItem(this,Lang.getString(350));
    this.modeGroup.addImage(Lang.getString(351),Icons.getIcon(32));
    this.modeGroup.addImage(Lang.getString(352),Icons.getIcon(32));
    this.modeGroup.addImage(Lang.getString(353),Icons.getIcon(32));
    // The labels appear in the order 351, 352, 353, but they map to mode values 1, 3, 2. A stored
    // value outside these three leaves the group's text unset.
    switch (Settings.mode) {
        case 1:
            modeGroup.setText(Lang.getString(351));
            break;
            
       case 3:
            modeGroup.setText(Lang.getString(352));
            break;

       case 2:
            modeGroup.setText(Lang.getString(353));
            break;     
    }
    this.indexOfItem(this.modeGroup);   
    
    this.primaryField = new CheckItem(this,Lang.getString(366), Settings.primaryOption);
    this.indexOfItem(this.primaryField);
    
    this.secondaryField = new CheckItem(this,Lang.getString(368), Settings.secondaryOption);
    this.indexOfItem(this.secondaryField);
    
    this.firstKeyGroup = new EditableItem(this,Lang.getString(358));
    this.firstKeyGroup.addImage(Lang.getString(361),Icons.getIcon(32));
    this.firstKeyGroup.addImage(Lang.getString(362),Icons.getIcon(32));
    this.firstKeyGroup.addImage(Lang.getString(363),Icons.getIcon(32));
    this.firstKeyGroup.addImage(Lang.getString(364),Icons.getIcon(32));
    this.firstKeyGroup.addImage(Lang.getString(365),Icons.getIcon(32));
    // The first two key groups accept the same five values. Any other stored value leaves the text
    // unset.
    switch (Settings.firstKey) {
        case 35:
            firstKeyGroup.setText(Lang.getString(361));
            break;
            
        case 42:
            firstKeyGroup.setText(Lang.getString(362));
            break;
       
        case 48:
            firstKeyGroup.setText(Lang.getString(363));
            break;
       
	    case -100035:
	    	firstKeyGroup.setText(Lang.getString(364));
	    	break;
	    
	    case -100042:
	    	firstKeyGroup.setText(Lang.getString(365));
	    	break;   	    
    }
    this.indexOfItem(this.firstKeyGroup);  
    
    this.secondKeyGroup = new EditableItem(this,Lang.getString(359));
    this.secondKeyGroup.addImage(Lang.getString(361),Icons.getIcon(32));
    this.secondKeyGroup.addImage(Lang.getString(362),Icons.getIcon(32));
    this.secondKeyGroup.addImage(Lang.getString(363),Icons.getIcon(32));
    this.secondKeyGroup.addImage(Lang.getString(364),Icons.getIcon(32));
    this.secondKeyGroup.addImage(Lang.getString(365),Icons.getIcon(32));
    switch (Settings.secondKey) {
        case 35:
            secondKeyGroup.setText(Lang.getString(361));
            break;
            
        case 42:
            secondKeyGroup.setText(Lang.getString(362));
            break;
       
        case 48:
            secondKeyGroup.setText(Lang.getString(363));
            break;
       
	    case -100035:
	    	secondKeyGroup.setText(Lang.getString(364));
	    	break;
	    
	    case -100042:
	    	secondKeyGroup.setText(Lang.getString(365));
	    	break;	    	    
    }
    this.indexOfItem(this.secondKeyGroup);  
    
    this.thirdKeyGroup = new EditableItem(this,Lang.getString(360));
    this.thirdKeyGroup.addImage(Lang.getString(361),Icons.getIcon(32));
    this.thirdKeyGroup.addImage(Lang.getString(362),Icons.getIcon(32));
    this.thirdKeyGroup.addImage(Lang.getString(363),Icons.getIcon(32));
    // The third key group offers only the first three labels, so only 35, 42 and 48 are shown or
    // saved for it.
    switch (Settings.thirdKey) {
        case 35:
            thirdKeyGroup.setText(Lang.getString(361));
            break;
            
        case 42:
            thirdKeyGroup.setText(Lang.getString(362));
            break;
       
        case 48:
            thirdKeyGroup.setText(Lang.getString(363));
            break;      
    }
    this.indexOfItem(this.thirdKeyGroup); 
    
    this.removeItemAt(0);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c == this.saveCommand) {
      // Matching is by label text in the current language. If the text matches none of the labels,
      // Settings.mode keeps its old value. If two labels were equal, the first branch would win.
      if (modeGroup.getText().equals(Lang.getString(351))) {
       Settings.mode=1; } else if (modeGroup.getText().equals(Lang.getString(352))) {
       Settings.mode=3;} else if (modeGroup.getText().equals(Lang.getString(353))) {
       Settings.mode=2;}
      Settings.primaryOption = primaryField.isChecked();
      Settings.secondaryOption = secondaryField.isChecked();
      // The first and second keys use the same five-way label-to-number mapping as the
      // constructor. The third key uses only the first three branches.
      if (firstKeyGroup.getText().equals(Lang.getString(361))) {
       Settings.firstKey=35; } else if (firstKeyGroup.getText().equals(Lang.getString(362))) {
       Settings.firstKey=42;} else if (firstKeyGroup.getText().equals(Lang.getString(363))) {
       Settings.firstKey=48;} else if (firstKeyGroup.getText().equals(Lang.getString(364))) {
       Settings.firstKey=-100035;} else if (firstKeyGroup.getText().equals(Lang.getString(365))) {
       Settings.firstKey=-100042;}      
      if (secondKeyGroup.getText().equals(Lang.getString(361))) {
       Settings.secondKey=35; } else if (secondKeyGroup.getText().equals(Lang.getString(362))) {
       Settings.secondKey=42;} else if (secondKeyGroup.getText().equals(Lang.getString(363))) {
       Settings.secondKey=48;} else if (secondKeyGroup.getText().equals(Lang.getString(364))) {
       Settings.secondKey=-100035;} else if (secondKeyGroup.getText().equals(Lang.getString(365))) {
       Settings.secondKey=-100042;}        
      if (thirdKeyGroup.getText().equals(Lang.getString(361))) {
        Settings.thirdKey=35;
      } else if (thirdKeyGroup.getText().equals(Lang.getString(362))) {
        Settings.thirdKey=42;
      } else if (thirdKeyGroup.getText().equals(Lang.getString(363))) {
        Settings.thirdKey=48;
      }
      
      // Settings are written to storage before the main form is refreshed and the menu is shown.
      Settings.save();
      Talk.mainForm.refreshChatStatuses();
      // A new SettingsMenu is built on each save and shown over Talk.mainForm.
      new SettingsMenu(this.getDisplay()).showScreen(Talk.mainForm);
      return;
    }
    if(c == this.cancelCommand) {
        // Cancel leaves Settings untouched, because only the save branch assigns to it.
        this.restoreScreen();
      return;
    }
    super.commandAction(c,d);
  }
}
// CLASS END.
