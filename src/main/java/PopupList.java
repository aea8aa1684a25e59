/*
 * Holds PopupMessageItem items, keeping only the newest few and removing each one 15 seconds after it
 * is added. Each added message gets an increasing number. A Timer task reports 16777216 plus that
 * number to onSelect, which removes that message and any older ones. Every removal path
 * reselects the previously selected index afterwards.
 */
import java.util.Timer;

class PopupList extends ContainerItem implements SelectionListener {
    private Timer timer;
    /**
     * Number given to the newest message; it starts at 0 and is incremented before use, so the
     * first message is 1.
     */
    private int messageCounter;

    public PopupList(FormHost host, int width, int height) {
        super(host, width, height);
        this.messageCounter = 0;
    }

    public final void addPopupMessage(String text, javax.microedition.lcdui.Command option, ContactInfo contact, boolean flag) {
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
            PopupMessageItem message;
            (message = new PopupMessageItem(this, contact, text, this.messageCounter, flag)).setCommand("pointerClick", option);
            message.setCommand("fireKeyPressed", option);
            this.insertItem(selected, message);
            // One Timer is created on first use and shared by every message.
            if (this.timer == null) {
                this.timer = new Timer();
            }
            // Fires after 15000 ms carrying this message's number offset by 16777216, which
            // onSelect decodes.
            this.timer.schedule(new OwnerTimerTask(this, 16777216 + this.messageCounter), 15000L);
            // selected was clamped to 0 or above, so the same index is reselected, and it now
            // holds the new message.
            if (selected >= 0) {
                this.selectItem(selected);
            }

            this.refresh();
        } catch (Throwable e) {
            Utils.logError(e, "PopupList::addPopupMessage");
        }
    }

    public final void removePopupMessage(ContactInfo contact) {
        try {
            int selected = this.getSelectedIndex();

            // Walks backwards so removing an item does not shift the indexes still to be visited.
            for(int index = this.items.size() - 1; index >= 0; --index) {
                InteractiveComponent item;
                PopupMessageItem message;
                // Contacts are compared by reference; items that are not PopupMessageItem are left
                // alone.
                if ((item = (InteractiveComponent)this.items.elementAt(index)) instanceof PopupMessageItem && (message = (PopupMessageItem)item).getContact() == contact) {
                    this.removeItem(index);
                }
            }

            if (selected >= 0) {
                this.selectItem(selected);
            }
        } catch (Throwable e) {
            Utils.logError(e, "PopupList::removePopupMessage::2");
        }
    }

    public final void removeOldMessages(int maxId) {
        try {
            boolean removed = false;
            int selected = this.getSelectedIndex();

            for(int index = this.items.size() - 1; index >= 0; --index) {
                InteractiveComponent item;
                PopupMessageItem message;
                // Every PopupMessageItem numbered at or below maxId is removed, not just the one whose
                // timer fired.
                if ((item = (InteractiveComponent)this.items.elementAt(index)) instanceof PopupMessageItem && (message = (PopupMessageItem)item).getType() <= maxId) {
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
            Utils.logError(e, "PopupList::removeOldPopupMessage");
        }
    }

    public final void onSelect(int id) {
        // Message timers report 16777216 plus the message number.
        if (id >= 16777216) {
            // Ids below the offset are ignored; for example, 16777219 removes every message
            // numbered 3 or less.
            this.removeOldMessages(id - 16777216);
        }
    }
}
