/*
 * A bevelled list used as a button whose entries are menu items, each built from a Command's
 * label. Every entry fires the button's own command on pointer click or key press, while the entry
 * keeps its source Command. Digit keys jump to the entry whose hotkey matches. measureWidth
 * reports the width the widest entry needs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CommandButton extends ScrollableList {
    private Command command;

    public CommandButton(UiContext parent, int width, int height, Command command2) {
        super(parent, width, height);
        setPadding(2, 2, 2, 2);
        this.cyclic = true;
        this.command = command2;
        setSize(width, height);
        setBackgroundColor(14080485);
        setGapRight(0);
        setGapLeft(0);
    }

    public final void paint(Graphics g, boolean selected) {
        super.paint(g, selected);
        g.setStrokeStyle(0);
        g.setColor(this.gapBottom);
        // Top and left edges use the background adjusted by +64, and right and bottom edges use it
        // adjusted by -64, which gives the button its bevel.
        g.setColor(Util.adjustBrightness(this.backgroundColor, 64));
        g.drawLine(0, 0, 0, this.height - 1);
        g.drawLine(0, 0, this.width - 1, 0);
        g.setColor(Util.adjustBrightness(this.backgroundColor, -64));
        g.drawLine(this.width - 1, 0, this.width - 1, this.height - 1);
        g.drawLine(this.width - 1, this.height - 1, 0, this.height - 1);
    }

    /**
     * Each overload below fills in one more default: not small, maxImageHeight 0, no visible
     * background, and an image (resource 101) only for small entries.
     */
    public final void addCommandSimple(Command menuItem) {
        addCommand(menuItem, false);
    }

    public final void addCommand(Command menuItem, boolean small) {
        addCommandAt(menuItem, small, 0);
    }

    public final void addCommandAt(Command menuItem, boolean small, int maxImageHeight) {
        addCommandOptional(menuItem, small, maxImageHeight, false);
    }

    public final void addCommandOptional(Command menuItem, boolean small, int maxImageHeight, boolean backgroundVisible) {
        addCommandWithImage(menuItem, small, maxImageHeight, backgroundVisible, small ? Talk.loadImage(101) : null);
    }

    public final void addCommandWithImage(Command menuItem, boolean small, int maxImageHeight, boolean backgroundVisible, Image image) {
        Vector spans = new Vector();
        spans.addElement(new TextSpan(menuItem.getLabel(), getBodyFont(), getForegroundColor(), getBackgroundColor()));
        MenuItem item = new MenuItem(this, spans, (Object) null, image, menuItem, small, maxImageHeight, backgroundVisible);
        // Both activation events fire this button's command rather than menuItem, so a single
        // listener handles every entry.
        item.setCommand("pointerClick", this.command);
        item.setCommand("fireKeyPressed", this.command);
        // Inserting at size() appends, so entries keep the order in which they were added.
        insertItem(size(), item);
    }

    public final synchronized int measureWidth() {
        int width;
        width = 0;
        for (int x = 0; x < size(); x++) {
            width = Math.max(width, ((MenuItem) getItem(x)).getItemWidth());
        }
        // Widest entry plus left and right padding plus scroll bar width. For example, entries 60
        // and 80 wide, padding 2 and 2, and an 8-pixel bar give 92.
        return width + this.paddingLeft + this.paddingRight + this.scrollBar.getDrawnWidth();
    }

    public final void handleKey(int key) {
        // Key codes 48 to 57 are the '0' to '9' keys, and any other key goes to the list's own
        // handling. A digit that matches no entry's hotkey does nothing.
        if (key < 48 || key > 57) {
            super.handleKey(key);
            return;
        }
        // Digit keys select the item bound to that hotkey
        for (int x = 0; x < size(); x++) {
            MenuItem item = (MenuItem) getItem(x);
            if (item.getHotkey() == key) {
                setSelectedIndex(x);
                item.fireEvent("fireKeyPressed");
                return;
            }
        }
    }
}
