/*
 * A TextBox that shows itself on a given Display and passes every command it receives on to a
 * separate listener, with itself as the screen. The short constructor uses constraint flags 0 and
 * a 200-character limit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class PromptBox extends TextBox implements CommandListener {
    private Display display;
    private CommandListener listener;

    public PromptBox(
            CommandListener listener,
            Display display,
            String title,
            String caption,
            Command leftCommand,
            Command rightCommand) {
        this(listener, display, title, caption, leftCommand, rightCommand, 0, 200);
    }

    public PromptBox(
            CommandListener listener,
            Display display,
            String title,
            String caption,
            Command leftCommand,
            Command rightCommand,
            int flags,
            int maxLength) {
        // caption becomes the initial text. TextBox throws IllegalArgumentException if the text is
        // longer than maxLength or if maxLength is not positive.
        super(title, caption, maxLength, flags);
        this.listener = listener;
        this.display = display;
        if (leftCommand != null) {
            addCommand(leftCommand);
        }
        if (rightCommand != null) {
            addCommand(rightCommand);
        }
        setCommandListener(this);
    }

    public final void show(Displayable from) {
        // The from argument is ignored; switching back to another screen is left to the listener.
        this.display.setCurrent(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        this.listener.commandAction(command, screen);
    }
}
