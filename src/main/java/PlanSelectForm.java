import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Lets the user choose a number and a rate.
 */

final class PlanSelectForm extends CanvasForm {


  /** Command */
  private Command backCommand = new Command(Lang.getString(1), Command.SCREEN, 0);
  
  /** Command */
  private Command okCommand;


  /** Dropdown list */
  private DropdownField numberChoice, rateChoice;

  private CommandListener listener;
  
  

  /**
   * Creates a new selection screen
   *
   * @param d the display
   * @param l the listener notified by the OK command
   * @param c the OK command
   */
  public PlanSelectForm(Display d, CommandListener l, Command c, String number, String rate, Vector numbers, Vector rates) {
    super(d);

    listener = l;

    setHeaderText(Lang.getString(57));

    okCommand = c;
    addCommand(okCommand);
    addCommand(backCommand);

    String stmpString = "";

    // Item text has the form "<label59> name  <label60> $value". getSelectedRate takes the text
    // between "<label59> " and the next space, so a name must contain no spaces.
    rateChoice = new DropdownField(this, Lang.getString(58) + " " + rate);
    for(int n=0; n<rates.size(); n++) {
      NamePair ts = (NamePair)rates.elementAt(n);
      String rateString = Lang.getString(59) + " " + ts.name + "  " + Lang.getString(60) + " $" + ts.value;
      rateChoice.addItem(rateString, Icons.get(32));
      // The first entry is preselected. An empty vector leaves the text "".
      if(n == 0) stmpString = rateString;
      }

    rateChoice.setText(stmpString);


    stmpString = "";
    numberChoice = new DropdownField(this, Lang.getString(61) + " " + number);
    for(int n=0; n<numbers.size(); n++) {
      NamePair ts = (NamePair)numbers.elementAt(n);
      String numberString;
      
      // For the service account the price is left out, but the trailing space is kept so
      // getSelectedNumber can still find where the name ends.
      if(!rate.equals("service@callbridge.example")) numberString = Lang.getString(59) + " " + ts.name + " " + Lang.getString(60) + " $" + ts.value;
      else numberString = Lang.getString(59) + " " + ts.name + " ";
      
      numberChoice.addItem(numberString, Icons.get(32));
      if(n == 0) stmpString = numberString;
    }

    numberChoice.setText(stmpString);


    
    // The rate choice is not shown for the service account
    if(!rate.equals("service@callbridge.example")) addComponent(rateChoice);

    // When the rate choice is hidden, getSelectedRate still reads it and returns the preset first
    // rate.
    addComponent(numberChoice);

    setSelectedIndex(0);

	}



  /**
   * Handles events for this component.
   *
   * @param c the command to handle
   * @param d the displayable on which the command occurred
   */
  public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
      showNextDisplayable();

    }else if(c == okCommand) {
      // listener is not null-checked. The constructor must be given one.
      listener.commandAction(c, d);

    } else {
      super.commandAction(c, d);
    }
  }



  /**
   * Gets the number
   */
  public final String getSelectedNumber() {
    String numberString = Utils.substringBetween(numberChoice.getText(), Lang.getString(59) + " ", " ");
    // This literal marker name is turned into an empty number.
    if(numberString.equals("CALLBRIDGE")) numberString = "";
    return numberString;
  }



  /**
   * Gets the rate
   */
  public final String getSelectedRate() {
    String rateString = Utils.substringBetween(rateChoice.getText(), Lang.getString(59) + " ", " ");
    if(rateString.equals("CALLBRIDGE")) rateString = "";
    return rateString;
  }



  /**
   * Returns to the next displayable.
   */
  public final void resetSoftKeys() {
    // Any soft-key reset leaves this form.
    showNextDisplayable();
  }

  

}
