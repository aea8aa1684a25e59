/*
 * Edits two boolean settings, optionOne and optionTwo, through check items. Save copies both check
 * states into Settings and stores them. It then updates command priorities, rebuilds the main
 * form's commands and passes the new optionOne to the main form and the screen manager, before
 * opening the settings menu. Cancel restores the earlier screen without changing Settings.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SettingsScreen2 extends MainCanvas {
  private Command saveCommand = new Command(Lang.getString(6), Talk.altCommandPriority, 0);
  private Command cancelCommand = new Command(Lang.getString(4), Talk.commandPriority, 0);
  private CheckItem primaryField, secondaryField;

  public SettingsScreen2(Display mDisplay) {
    super(mDisplay);
    
    this.setHeader(Lang.getString(348));
    this.addCommand(this.saveCommand);
    this.addCommand(this.cancelCommand);
    
    this.primaryField = new CheckItem(this,Lang.getString(349), Settings.optionOne);
    this.indexOfItem(this.primaryField);
    
    this.secondaryField = new CheckItem(this,Lang.getString(355), Settings.optionTwo);
    this.indexOfItem(this.secondaryField);     
    
    this.removeItemAt(0);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c == this.saveCommand) {
      // Until save, the check items alone hold the edits.
      Settings.optionOne = primaryField.isChecked();
      Settings.optionTwo = secondaryField.isChecked();
      Settings.save();
      
      Talk.updateCommandPriorities();
      Talk.mainForm.buildCommands();
      // This reads the field assigned just above, so both receivers get the value that was saved.
      Talk.mainForm.setOptionOne(Settings.optionOne);
      Talk.screenManager.setOptionOne(Settings.optionOne);
      new SettingsMenu(this.getDisplay()).showScreen(Talk.mainForm);
      return;
    }
    if(c == this.cancelCommand) {
      this.restoreScreen();
      return;
    }
    super.commandAction(c,d);
  }
}
// CLASS END.
