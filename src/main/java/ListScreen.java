/*
 * Shows a list of rows, keeping a Vector of ListItem data beside the canvas items that BaseScreen
 * draws so the selected row's title and text can be looked up by index. Choosing a row titled
 * "..." or ">..." opens an InputDialog, and the dialog's confirm command inserts a new row at the
 * selection. Choosing any other row reports callbackId to the Listener. The static activeDialog
 * holds the open dialog from the command that opens it until the command that reads its string.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ListScreen extends BaseScreen  {
    /**
     * One ListItem per row, at the same index as its canvas item; insertItem and removeItem change
     * both lists together so the indexes stay aligned.
     */
    protected Vector items;
    protected Listener callback;
    protected int callbackId;
    /**
     * Static, so it is shared by every ListScreen; it is set when a dialog opens and cleared by
     * commands 222, 223 and 221.
     */
    protected static InputDialog activeDialog;

    public ListScreen(Display display) {
        // With no listener and id 0, rows get no options and choosing a row reports nothing until
        // setCallback is called.
        this(display, (Listener)null, 0);
    }

    private ListScreen(Display display, Listener listener, int id) {
        super(display);
        this.items = new Vector();
        this.setCallback(listener, id);
        // Command 225 is the select command and 224 is back; handleCommand dispatches on these
        // values.
        this.setCommand(225, 5, 1);
        this.setCommand(224, 1, 2);
    }

    /**
     * Stores the listener and id, then copies the id into options 1, 4 and 5 of every existing
     * row; id 0 leaves existing options unchanged. Every row is cast to MessageItem.
     */
    public final void setCallback(Listener listener, int id) {
        this.callback = listener;
        this.callbackId = id;

        for(int index = this.getItemCount() - 1; index >= 0; --index) {
            MessageItem item = (MessageItem)this.getItem(index);
            if (this.callbackId != 0) {
                item.setOption(1, this.callbackId);
            }

            if (this.callbackId != 0) {
                item.setOption(4, this.callbackId);
            }

            if (this.callbackId != 0) {
                item.setOption(5, this.callbackId);
            }
        }

    }

    public final void showScreen(Displayable previous) {
        // When the shared title text is wider than the screen, ContainerItem's scroll is reset to
        // 0 before the screen is shown.
        if (this.getFont().stringWidth(ContainerItem.getTitleText()) > this.getWidth()) {
            ContainerItem.resetScroll(0);
        }

        super.showScreen(previous);
    }

    public final void handleCommand(int command) {
        if (command == 224) {
            this.goBack();
        } else {
            // A row's own callbackId command is handled the same way as the select command 225.
            if (command == 225 || command == this.callbackId) {
                int selectedIndex = this.getSelectedIndex();
                // A negative index means nothing is selected, so the command does nothing.
                if (selectedIndex >= 0) {
                    String title = this.getSelectedTitle();
                    String text = this.getSelectedText();
                    // For "..." the row text minus " ..." becomes the prompt, e.g. "Add note ..."
                    // gives "Add note"; 223 confirms and 222 cancels.
                    if (title.equals("...")) {
                        text = ErrorLog.replace(text, " ...", "");
                        activeDialog = new InputDialog(this, this.getDisplay(), text, "");
                        activeDialog.setCommand(223, 6, 4);
                        activeDialog.setCommand(222, 4, 2);
                        activeDialog.show(this);
                        return;
                    }

                    // Same as above, but confirming with 221 adds a choice row instead of a plain
                    // row.
                    if (title.equals(">...")) {
                        text = ErrorLog.replace(text, " ...", "");
                        activeDialog = new InputDialog(this, this.getDisplay(), text, "");
                        activeDialog.setCommand(221, 6, 4);
                        activeDialog.setCommand(222, 4, 2);
                        activeDialog.show(this);
                        return;
                    }

                    // An ordinary row is reported only when both a listener and a non-zero id are
                    // set.
                    if (this.callback != null && this.callbackId != 0) {
                        this.callback.onDialogResult(this.callbackId);
                    }
                }

                return;
            }

            // Cancel drops the dialog and shows this screen again.
            if (command == 222) {
                activeDialog = null;
                this.getDisplay().setCurrent(this);
                return;
            }

            if (command == 223) {
                // Inserts a plain row with a blank status at the selected index, then notifies the
                // listener, or shows this screen again when there is none.
                this.insertItem(this.getSelectedIndex(), new ListItem(activeDialog.getString(), StatusText.fromChar(' ')));
                activeDialog = null;
                if (this.callback != null && this.callbackId != 0) {
                    this.callback.onDialogResult(this.callbackId);
                } else {
                    this.getDisplay().setCurrent(this);
                }
                return;
            }

            if (command == 221) {
                // Adds a choice row only if no row already has this title; the entered text
                // becomes both title and value.
                if (this.indexOfTitle(activeDialog.getString()) == -1) {
                    this.insertItem(this.getSelectedIndex(), new ListItem(activeDialog.getString(), activeDialog.getString(), true));
                }

                activeDialog = null;
                this.getDisplay().setCurrent(this);
                return;
            }

            // Commands not handled above go to BaseScreen.
            super.handleCommand(command);
        }

    }

    /**
     * Builds a ChoiceItem for choice rows, otherwise a MessageItem laid out in this screen's font.
     * Then inserts the canvas item and the ListItem at the same index.
     */
    public final void insertItem(int index, ListItem listItem) {
        Object unused = null;
        Object item;
        if (listItem.choice) {
            item = new ChoiceItem(this, listItem.text, listItem.value);
        } else {
            item = new MessageItem(this, new TextLayout(listItem.text, this.font, 0, 0), listItem.highlight, true);
            // Plain rows get options 1, 4 and 5 set to callbackId, matching what setCallback does
            // for existing rows.
            if (this.callbackId != 0) {
                ((CanvasItem)item).setOption(1, this.callbackId);
            }

            if (this.callbackId != 0) {
                ((CanvasItem)item).setOption(4, this.callbackId);
            }

            if (this.callbackId != 0) {
                ((CanvasItem)item).setOption(5, this.callbackId);
            }
        }

        this.insertItem(index, (CanvasItem)item);
        this.items.insertElementAt(listItem, index);
    }

    /**
     * Only the parallel Vector is bounds-checked here; the call always reaches BaseScreen.
     */
    public final void removeItem(int index) {
        if (index >= 0 && index < this.items.size()) {
            this.items.removeElementAt(index);
        }

        super.removeItem(index);
    }

    /**
     * Returns an empty string rather than null when nothing is selected, the index is past the
     * data, or the entry is null, so the equals calls in handleCommand get a string.
     */
    private String getSelectedText() {
        int index;
        ListItem item;
        return (index = this.getSelectedIndex()) >= 0 && index < this.items.size() && (item = (ListItem)this.items.elementAt(index)) != null ? item.text : "";
    }

    private String getSelectedTitle() {
        int index;
        ListItem item;
        return (index = this.getSelectedIndex()) >= 0 && index < this.items.size() && (item = (ListItem)this.items.elementAt(index)) != null ? item.title : "";
    }

    /**
     * Returns the first index whose title equals the argument, skipping null entries, or -1 if
     * there is none.
     */
    private int indexOfTitle(String title) {
        for(int index = 0; index < this.items.size(); ++index) {
            ListItem item;
            if ((item = (ListItem)this.items.elementAt(index)) != null && item.title.equals(title)) {
                return index;
            }
        }

        return -1;
    }

}
