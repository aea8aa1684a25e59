/*
 * Status picker list. For each status group from messages[1] onward, it lists the preset messages,
 * the fixed Available or Busy entry and a Custom message row, then scrolls to the entry matching
 * the current status. Choosing an entry reports resultCommand to the caller's listener. Choosing
 * Custom message opens a PromptBox, and Save inserts the typed text as a new entry before
 * reporting.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class PresenceScreen extends ListScreen {
    private Command backCommand = new Command("Back", 3, 0);
    private CommandListener listener;
    private PromptBox customMessageBox;
    private Command resultCommand;
    private Command selectCommand2 = new Command("Back", 8, 0);
    private Command saveCommand = new Command("Save", 4, 0);
    private Command cancelCommand3 = new Command("Cancel", 3, 0);
    /**
     * Holds the status group index of the chosen Custom message row, not a list position.
     */
    private int selectedIndex;

    public PresenceScreen(Display display, Vector[] messages, CommandListener commandListener, Command selectCommand, int statusIndex, String statusMessage) {
        super(display);
        // Preload the status icons
        Talk.loadImage("/online.png");
        Talk.loadImage("/busy.png");
        this.listener = commandListener;
        this.resultCommand = selectCommand;
        setTitle("Status");
        addCommand(this.resultCommand);
        addCommand(this.backCommand);
        boolean isCustom = false;
        // Maps the incoming status to a group: 1 gives 2, 2 gives 1, and anything else gives 0, a
        // group that is never listed.
        int effectiveIndex = statusIndex == 1 ? 2 : statusIndex == 2 ? 1 : 0;
        for (int i = 1; i < messages.length; i++) {
            for (int j = 0; j < messages[i].size(); j++) {
                String msg = (String) messages[i].elementAt(j);
                addStatusItem(getItemCount(), i, msg);
                // isCustom becomes true once the current message equals a preset in its own group.
                if (effectiveIndex == i && statusMessage.equals(msg)) {
                    isCustom = true;
                }
            }
            // For example, statusIndex 1 with a message "Out to lunch" that is not in messages[2]
            // gives effectiveIndex 2, so that message is added to group 2 ahead of Busy.
            if (i == effectiveIndex && !isCustom && !statusMessage.equals("Available") && !statusMessage.equals("Busy")) {
                addStatusItem(getItemCount(), effectiveIndex, statusMessage);
            }
            if (i == 1) {
                addStatusItem(getItemCount(), 1, "Available");
            } else if (i == 2) {
                addStatusItem(getItemCount(), 2, "Busy");
            }
            addStatusItem(getItemCount(), i, "Custom message ...");
        }
        // Every match moves the scroll position, so the last match wins; with effectiveIndex 0
        // nothing matches.
        for (int i2 = 0; i2 < getItemCount(); i2++) {
            RosterGroup group = (RosterGroup) getItem(i2);
            if (effectiveIndex == group.getIndex() && statusMessage.equals(group.getLabel())) {
                setScrollPosition(i2);
            }
        }
    }

    private void addStatusItem(int index, int statusIndex, String statusMessage) {
        Vector detailSpans = new Vector();
        detailSpans.addElement(new TextSpan(statusMessage, getBodyFont(), 16777215, 0));
        RosterGroup group = new RosterGroup(this, statusIndex, statusMessage, detailSpans, Talk.loadImage(statusIndex));
        // Every row fires selectCommand2 on both click and key press.
        group.setCommand("pointerClick", this.selectCommand2);
        group.setCommand("fireKeyPressed", this.selectCommand2);
        insertItem(index, group);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            returnToPrevious();
        } else if (command == this.selectCommand2) {
            int x = getSelectedIndex();
            if (x >= 0) {
                RosterGroup group = (RosterGroup) getItem(x);
                if (group.getLabel().equals("Custom message ...")) {
                    this.selectedIndex = group.getIndex();
                    this.customMessageBox = new PromptBox(this, getDisplay(), "Custom message", "", this.saveCommand, this.cancelCommand3);
                    this.customMessageBox.show(this);
                    return;
                }
                // Any row other than Custom message is reported at once.
                this.listener.commandAction(this.resultCommand, this);
            }
        } else if (command == this.cancelCommand3) {
            // Cancel only brings this list back; nothing is added.
            getDisplay().setCurrent(this);
        } else if (command == this.saveCommand) {
            // The new entry goes in at the selected row, ahead of the Custom message row, using
            // the group saved when the prompt was opened.
            addStatusItem(getSelectedIndex(), this.selectedIndex, this.customMessageBox.getString());
            this.listener.commandAction(this.resultCommand, this);
        }
    }
}
