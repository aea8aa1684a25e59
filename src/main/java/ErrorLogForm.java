/*
 * Shows logged error messages with a time stamp. It registers itself with Utils as the error sink
 * when built and keeps at most eleven entries, dropping the oldest first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ErrorLogForm extends CanvasForm {
    private Command backCommand = new Command(Lang.getString(1), Command.BACK, 0);
    
    public ErrorLogForm(Display display) {
        super(display);
        
        setHeaderText(Lang.getString(8));
        
        addCommand(backCommand);
        
        Utils.setErrorSink(this);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            showNextDisplayable();
            return;
        }
        
        super.commandAction(c, d);
    }
    
    public final void logMessage(String msg) {
        appendEntry(Utils.currentTimeWithSeconds() + ": " + msg);
        
        // On an out-of-memory message, the screen showing at that moment becomes this form's next
        // displayable, the one Back returns to.
        if (msg.indexOf("OutOfMemoryError") != -1) {
            setNextDisplayable(Talk.display.getCurrent());
        }
    }

    private void appendEntry(String msg) {
        // No sink is registered while the entry is added, and the form registers itself again
        // afterwards.
        Utils.setErrorSink((ErrorLogForm) null);
        
        if (getComponentCount() > 10) {
            removeComponentAt(0);
        }
        addComponent(new BaseItem(this, new StyledText2(msg, getFont(), 0), null, true));
        
        Utils.setErrorSink(this);
    }
}
