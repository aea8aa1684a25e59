/*
 * A form with a fixed header, an image panel and a text field with hint text. It hands one
 * command, given by the caller, to an outside listener. The caller can then read the text it
 * passed in with getText and what the user typed with getInputText.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class PromptForm extends MainCanvas {
    private TextInputItem textField;
    private String text;
    private CommandListener listener;
    private Command command;

    public PromptForm(Display display, String text, Image image, CommandListener listener, Command command) {
        super(display);
        this.text = text;
        this.listener = listener;
        this.command = command;
        this.setHeader(Lang.getString(62));
        this.addCommand(this.command);
        this.indexOfItem(new ImagePanel(this, image));
        this.textField = new TextInputItem(this, "", "");
        this.textField.setHintText(Lang.getString(63));
        this.indexOfItem(this.textField);
        this.removeItemAt(1);
    }

    /**
     * Empty body, so the back key does nothing on this form.
     */
    public final void handleBackKey() {
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The command is matched by identity. Any other command goes to the base form's handling.
        if(command == this.command) {
            this.listener.commandAction(command, displayable);
        } else {
            super.commandAction(command, displayable);
        }

    }

    public final String getText() {
        return this.text;
    }

    public final String getInputText() {
        // Read from the field each time it is called, so it returns what is currently typed.
        return this.textField.getString();
    }
}
