/*
 * Shows a read-only balance screen whose seven text items alternate localized captions with the
 * amount (suffixed " USD"), a fixed billing address and the account. Back leaves the screen
 * through showNextDisplayable. Confirm goes to the caller's listener. Every other command falls
 * through to CanvasForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class BalanceForm extends CanvasForm {

    private CommandListener listener;
    private Command backCommand = new Command(Lang.getString(1), Command.BACK, 0);
    private Command confirmCommand;

    public BalanceForm(Display display, CommandListener listener, Command confirmCmd, String amount, String account) {
        super(display);
        // Sets a static flag that is shared by every CanvasForm, not only by this one.
        CanvasForm.welcomeShown = true;
        this.listener = listener;
        this.confirmCommand = confirmCmd;
        
        setHeaderText("Balance");
        addCommand(this.backCommand);
        addCommand(this.confirmCommand);
        
        addComponent(new TextItem(this, Lang.getString(51), 1, false));
        // The amount is written as given, with " USD" and a line break appended; it is not parsed
        // or formatted here.
        addComponent(new TextItem(this, new StringBuffer().append(amount).append(" USD\n ").toString(), 1, false));
        addComponent(new TextItem(this, Lang.getString(52), 1, false));
        addComponent(new TextItem(this, "billing.example", 1, false));
        addComponent(new TextItem(this, Lang.getString(53), 1, false));
        addComponent(new TextItem(this, new StringBuffer().append(account).append("\n ").toString(), 1, false));
        addComponent(new TextItem(this, Lang.getString(54), 1, false));
        
        setSelectedIndex(0);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            showNextDisplayable();
        } else if (command == this.confirmCommand) {
            // The confirm command is passed on unchanged, so the listener can recognise it by
            // comparing it with the confirmCmd it supplied. A null listener makes confirm do
            // nothing.
            if (this.listener != null) {
                this.listener.commandAction(command, displayable);
            }
        } else {
            super.commandAction(command, displayable);
        }
    }
}
