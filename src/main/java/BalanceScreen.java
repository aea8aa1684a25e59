/*
 * Shows an account balance screen built from stacked text items: labels, the balance in USD, a
 * fixed billing address and a balance number. A close command returns to the previous screen. A
 * caller-supplied action command is handed back to the caller's listener. Any other command goes
 * to the base canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class BalanceScreen extends MainCanvas {
    private CommandListener commandListener;

    /**
     * Label comes from string index 1 of Lang, at the shared Talk.commandPriority.
     */
    private Command closeCommand = new Command(Lang.getString(1),Talk.commandPriority, 0);
    private Command actionCommand;

    public BalanceScreen(Display display, CommandListener commandListener, Command actionCommand, String balance, String balanceNumber) {
        super(display);

        this.commandListener = commandListener;
        this.actionCommand = actionCommand;

        setHeader("Balance");
        addCommand(closeCommand);
        addCommand(actionCommand);

        indexOfItem(new TextItem(this, Lang.getString(51), getBoldFont(),1));
        // The trailing newline and space add a blank line below the amount before the next label.
        indexOfItem(new TextItem(this, balance + " USD\n ", getBoldFont(),1));
        indexOfItem(new TextItem(this, Lang.getString(52), getSmallFont(),1));
        indexOfItem(new TextItem(this, "pay.billing.example", getBoldFont(),1));
        indexOfItem(new TextItem(this, Lang.getString(53), getSmallFont(),1));
        indexOfItem(new TextItem(this, balanceNumber + "\n ", getBoldFont(),1));
        indexOfItem(new TextItem(this, Lang.getString(54), getSmallFont(),1));
    }


	// CommandListener
	public final void commandAction(Command command, Displayable d) {
		if (command == closeCommand) {
			restoreScreen();
		}
		else if (command == actionCommand) {
			// With no listener supplied, the action command does nothing.
			if (commandListener != null) {
				commandListener.commandAction(command, d);
			}
		}
		else
			super.commandAction(command,d);
	}


}
