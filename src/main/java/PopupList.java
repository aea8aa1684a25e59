/*
 * Holds PopupMessage items, keeping only the newest few and removing each one 15 seconds after it
 * is added. Each added message gets an increasing number. A Timer task reports 16777216 plus that
 * number to handleTimeout, which removes that message and any older ones. Every removal path
 * reselects the previously selected index afterwards.
 */
import java.util.Timer;

class PopupList extends ContainerItem implements Focusable {
    private Timer timer;
    /**
     * Number given to the newest message; it starts at 0 and is incremented before use, so the
     * first message is 1.
     */
    private int messageCounter;

    public PopupList(Host host, int width, int height) {
        super(host, width, height);
        this.messageCounter = 0;
    }

    public final void addPopupMessage(String text, int option, Contact contact, boolean flag) {
        try {
            // Removes messages numbered up to counter minus 2 before adding, so at most two older
            // ones remain. For example, with counter 5 ids up to 3 are removed, 4 and 5 stay, and
            // the new message is 6.
            this.removeOldMessages(this.messageCounter - 2);
            int selected;
            // With no selection the new message goes to the top.
            if ((selected = this.getSelectedIndex()) < 0) {
                selected = 0;
            }

            ++this.messageCounter;
            PopupMessage message;
            (message = new PopupMessage(this, contact, text, this.messageCounter, flag)).setOption(1, option);
            message.setOption(4, option);
            this.insertItem(selected, message);
            // A new Timer is created for each message; the field keeps only the latest one.
            this.timer = new Timer();
            // Fires after 15000 ms carrying this message's number offset by 16777216, which
            // handleTimeout decodes.
            this.timer.schedule(new StartupTask(this, 16777216 + this.messageCounter), 15000L);
            // selected was clamped to 0 or above, so the same index is reselected, and it now
            // holds the new message.
            if (selected >= 0) {
                this.selectItem(selected);
            }

            this.refresh();
        } catch (Throwable e) {
            ErrorLog.logError(e, "PopupList::addPopupMessage");
        }
    }

    public final void removePopupMessage(Contact contact) {
        try {
            int selected = this.getSelectedIndex();

            // Walks backwards so removing an item does not shift the indexes still to be visited.
            for(int index = this.items.size() - 1; index >= 0; --index) {
                CanvasItem item;
                PopupMessage message;
                // Contacts are compared by reference; items that are not PopupMessage are left
                // alone.
                if ((item = (CanvasItem)this.items.elementAt(index)) instanceof PopupMessage && (message = (PopupMessage)item).getContact() == contact) {
                    this.removeItem(index);
                }
            }

            if (selected >= 0) {
                this.selectItem(selected);
            }
        } catch (Throwable e) {
            ErrorLog.logError(e, "PopupList::removePopupMessage::2");
        }
    }

    public final void removeOldMessages(int maxId) {
        try {
            boolean removed = false;
            int selected = this.getSelectedIndex();

            for(int index = this.items.size() - 1; index >= 0; --index) {
                CanvasItem item;
                PopupMessage message;
                // Every PopupMessage numbered at or below maxId is removed, not just the one whose
                // timer fired.
                if ((item = (CanvasItem)this.items.elementAt(index)) instanceof PopupMessage && (message = (PopupMessage)item).getId() <= maxId) {
                    this.removeItem(index);
                    removed = true;
                }
            }

            if (selected >= 0) {
                this.selectItem(selected);
            }

            // The list is refreshed only when something was actually removed.
            if (removed) {
                this.refresh();
            }
        } catch (Throwable e) {
            ErrorLog.logError(e, "PopupList::removeOldPopupMessage");
        }
    }

    public final void handleTimeout(int id) {
        // Message timers report 16777216 plus the message number.
        if (id >= 16777216) {
            // Ids below the offset are ignored; for example, 16777219 removes every message
            // numbered 3 or less.
            this.removeOldMessages(id - 16777216);
        }
    }
}
