/*
 * Builds a message dialog on AlertScreen that shows a caption over a single body text item and,
 * while shown, animates through icons 49 to 52. An optional command can be set in the constructor
 * or replaced later with setListenerAndCommand. When that command fires, the dialog dismisses
 * itself and then hands the command to the stored listener. Every other command goes to the
 * superclass. Construction also sets the shared CanvasForm.welcomeShown flag.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class MessageForm2
extends AlertScreen {
    private TextItem textBox;
    private CommandListener listener;
    private Command command;

    /**
     * The caption comes from string and the body from string2. A null command adds no soft key.
     */
    public MessageForm2(Display display, String string, String string2, CommandListener commandListener, Command command) {
        super(display);
        // Sets the dialog flag shared in CanvasForm. Nothing in this class clears it.
        CanvasForm.welcomeShown = true;
        this.listener = commandListener;
        this.setCaption(string);
        this.headerBar.setTextAlign(0);
        this.command = command;
        if (this.command != null) {
            this.addCommand(this.command);
        }
        this.textBox = new TextItem(this, string2, 1, false);
        this.addComponent(this.textBox);
        this.setSelectedIndex(0);
    }

    public final void setText(String string) {
        this.textBox.setText(string);
    }

    /**
     * Replaces both the listener and the command that commandAction matches against, and adds the
     * new command to the screen.
     */
    public final void setListenerAndCommand(CommandListener commandListener, Command command) {
        this.listener = commandListener;
        this.command = command;
        this.addCommand(this.command);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Dismissal happens before the listener runs, so anything the listener does comes after
        // the dialog has closed. With a null listener the command just closes the dialog.
        if (command == this.command) {
            this.dismiss();
            if (this.listener != null) {
                this.listener.commandAction(command, displayable);
            }
        } else {
            super.commandAction(command, displayable);
        }
    }

    public final void onShow(Displayable displayable) {
        super.onShow(displayable);
        // The four frames play in order 49, 50, 51, 52. Frame 49 is also set directly as the image
        // before the animation starts.
        Vector vector = new Vector();
        vector.addElement(Icons.get(49));
        vector.addElement(Icons.get(50));
        vector.addElement(Icons.get(51));
        vector.addElement(Icons.get(52));
        this.setImage(Icons.get(49));
        this.startAnimation(vector, 200);
    }
}
