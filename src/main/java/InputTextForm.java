/*
 * Full-screen TextBox that serves as a text input screen through the TextField interface. It
 * registers itself as its own command listener and hands every command on to the listener given at
 * construction. Text insertions catch and log any failure rather than throwing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class InputTextForm extends javax.microedition.lcdui.TextBox
    implements javax.microedition.lcdui.CommandListener, TextField {

    private CommandListener listener;
    private Display display;

    public InputTextForm(CommandListener commandlistener, Display display1, String s, String s1, Command command, Command command1) {
        // Defaults to constraints 0, meaning any text, and a maximum size of 500 characters.
        this(commandlistener, display1, s, s1, command, command1, 0, 500);
    }

    public InputTextForm(CommandListener commandlistener, Display display1, String s, String s1, Command command, Command command1, int i, int j) {

        // TextBox takes the maximum size before the constraints, so j and i go in that swapped
        // order.
        super(s, s1, j, i);
        listener = commandlistener;
        display = display1;
        if(command != null) {
            addCommand(command);
        }
        if(command1 != null) {
            addCommand(command1);
        }
        setCommandListener(this);
    }

    /**
     * Ignores s and makes this box the current screen on the stored display.
     */
    public final void showOn(Displayable s) {
        display.setCurrent(this);
    }

    public final int getMaxLength() {
        return 3;
    }

    public final int getCaretPosition2() {
        return getCaretPosition();
    }

    public final void setTitle(String s) {
        
    }

    /**
     * Inserts s at the caret position; a failure, such as text that would exceed the maximum size,
     * is logged rather than thrown.
     */
    public final void setLabel(String s) {
        try{
            insert(s, getCaretPosition());
        }catch(Throwable ex){
            Utils.logError(ex,"InputTextForm::insertString::1");
        }
    }

    public final void insertText(String s, int i) {
        try{
            insert(s, i);
        }catch(Throwable ex){
            Utils.logError(ex,"InputTextForm::insertString::2");
        }
    }

    public final void commandAction(Command c, Displayable s) {
        listener.commandAction(c, s);
    }

    public final Displayable getDisplayable() {
        return this;
    }
}
