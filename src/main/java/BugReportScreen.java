/*
 * Shows a rolling log of timestamped messages. The constructor registers the screen with Util as
 * its log target, and each appendMessage call adds one line and scrolls to it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class BugReportScreen extends ListScreen {
    private Command backCommand = new Command("Back", 3, 0);

    public BugReportScreen(Display display) {
        super(display);
        setTitle("Bug report");
        addCommand(this.backCommand);
        Util.setLogScreen(this);
    }

    public final void commandAction(Command command, Displayable from) {
        if (command == this.backCommand) {
            returnToPrevious();
        }
    }

    public final void appendMessage(String message) {
        addMessage(new StringBuffer().append(Util.timestamp()).append(": ").append(message).toString());
    }

    private void addMessage(String message) {
        // The screen is unregistered as log target while the line is built and added, and
        // registered again afterwards.
        Util.setLogScreen((BugReportScreen) null);
        Vector spans = new Vector();
        spans.addElement(new TextSpan(message, getBodyFont(), getForegroundColor(), getBackgroundColor()));
        // Removing the oldest line only when more than 50 are held caps the list at 51 lines.
        if (getItemCount() > 50) {
            removeItem(0);
        }
        int idx = addItem(new RichTextLine(this, spans, (Object) null, true));
        setScrollPosition(idx);
        Util.setLogScreen(this);
    }
}
