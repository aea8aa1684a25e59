/*
 * Keeps a scrolling chat transcript on top of PopupList. Each message becomes one BaseItem whose
 * styled text is a title run followed by the parsed body runs. Adding a message or canvas item
 * clears the avatar and header and stamps lastSentTime. While the header has text, paint covers
 * the list area with the avatar and the centred header. A MultiTapTextField input strip, created
 * lazily, can be shown below the list; viewHeight keeps the full height so setSize can split it
 * between the list and the strip whenever visibility changes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ChatList extends PopupList {

    /**
     * Milliseconds from System.currentTimeMillis at the last addMessage or addCanvasItem, unless
     * setLastSentTime overwrites it.
     */
    private long lastSentTime = 0;
    private TextItem header;
    private ImagePanel avatar;
    /**
     * Passed to every new BaseItem; setWordWrap pushes changes to the items already in the list.
     */
    private boolean wordWrap = true;

    /**
     * Stays null until createMenu runs from setMenuVisible or getMenu.
     */
    private MultiTapTextField menu;
    private boolean menuVisible;
    /**
     * Menu content height plus one row for the separator line drawn at the top of the strip.
     */
    private int menuHeight;

    private InputField listener;

    /**
     * Full height including the menu strip; the list's own height is viewHeight minus menuHeight
     * while the menu is visible.
     */
    private int viewHeight;

    public ChatList(FormHost host, int width, int height, Command command, boolean wordWrap) {
        super(host, width, height);
        viewHeight = height;

        this.wordWrap = wordWrap;

        // Message text uses the chat font size chosen in Settings.chatFontSize.
        setFont(Talk.getFont(Settings.chatFontSize));

        avatar = new ImagePanel(this, null);
        header = new TextItem(this, "", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Graphics.HCENTER);
        header.setTextColor(0x999999);

        setBgColor(0xffffff);
        setHighlightColor(0xd6d9e5);
    }

    public void setAvatar(Image image) {
        avatar.setImage(image);
    }

    public void setHeader(String text) {
        header.setText(text);
        header.setTextColor(0x999999);
    }

    /**
     * Non-empty text is drawn red, and an empty string falls back to the normal grey.
     */
    public void setHeaderAlert (String text) {
        header.setText(text);
        header.setTextColor(text.length() > 0 ? 0xff0000 : 0x999999);
    }

    public void paint(Graphics g, boolean paintMarker) {
        super.paint(g, paintMarker);

        if(menuVisible) {
            g.setColor(getBgColor());
            // The strip starts at the list's reduced height and spans menuHeight rows, with the
            // separator on its first row.
            g.fillRect(0, height, width, menuHeight);
            g.setColor(borderColor);
            g.setStrokeStyle(Graphics.SOLID);
            g.drawLine(0, height, width-1, height);

            int x = g.getTranslateX();
            int y = g.getTranslateY();

            // Centres the menu under the separator, e.g. menuHeight 21 with content height 20
            // gives (21 - 20) / 2 = 0, so the menu starts at height + 1.
            g.translate(marginLeft, height + 1 + (menuHeight - menu.getContentHeight()) / 2);
            menu.paint(g, true);
            // Translating by the difference restores the translation that was in effect before the
            // menu was drawn.
            g.translate(x - g.getTranslateX(), y - g.getTranslateY());
        }

        // The header covers the list area while it has text
        if(header.getText().length() > 0) {
            // Only the list area is covered, so the menu strip painted above stays visible under
            // the overlay.
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);

            int x = g.getTranslateX();
            int y = g.getTranslateY();

            int contentHeight = avatar.getContentHeight() + header.getContentHeight();
            // Centres avatar plus header vertically, e.g. height 200 and content 60 give an offset
            // of 70; content taller than the area starts at the top.
            g.translate(0, contentHeight > height ? 0 : (height - contentHeight) / 2);

            avatar.paint(g, false);

            g.translate(0, avatar.getContentHeight());

            header.paint(g, false);

            g.translate(x - g.getTranslateX(), y - g.getTranslateY());
        }
    }

    /**
     * The height argument is the full view height; the menu is resized and menuHeight recomputed
     * before it is subtracted, e.g. 300 with a 20-row menu leaves the list 279.
     */
    public void setSize(int width, int height) {
        this.viewHeight = height;

        if(menu != null) {
            menu.resize(getContentExtent(), getViewLength());
            menuHeight = menu.getContentHeight() + 1;
        }
        super.setSize(width, height - (menuVisible ? menuHeight : 0));
        scrollBar.resize(width, height - (menuVisible ? menuHeight : 0));

        // Header and avatar get the full width and height, not the reduced list height.
        if(header != null) header.resize(width, height);
        if(avatar != null) avatar.resize(width, height);
    }

    /**
     * The title run comes first with the title font and colour, then the body is split into runs
     * by StyledTextParser; failures are logged rather than thrown.
     */
    public void addMessage(String header, String body, boolean autoScroll,
            int titleColor, Font titleFont,
            int bodyColor, Font bodyFont) {
        try {
            Vector styles = new Vector();

            styles.addElement(new StyledText(header, titleFont, titleColor, titleColor));
            StyledText bodyStyle = new StyledText(body, bodyFont, bodyColor, bodyColor);
            Vector parsedBodyStyles = StyledTextParser.parse(bodyStyle);
            for(int i = 0; i < parsedBodyStyles.size(); i++) {
                styles.addElement(parsedBodyStyles.elementAt(i));
            }

            int index = addItem(new BaseItem(this, new StyledText2(styles), null, true, null, wordWrap));

            // Without autoScroll the selection stays where it is and the list is only repainted.
            if (autoScroll) selectItem(index);
            else refresh();
            avatar.setImage(null);
            // Emptying the header stops paint from drawing the avatar and header overlay over the
            // messages.
            this.header.setText("");
            lastSentTime = System.currentTimeMillis();
        } catch (Throwable t) {
            Utils.logError(t, "ChatList::addMessage");
        }
    }

    /**
     * Auto-scrolls only when the selection is already on the last item, e.g. with 5 items a
     * selected index of 4 passes 4 >= 4, while index 2 leaves the view in place.
     */
    public void addTimestamp(long timestamp) {
        addMessage("", "Sent at " + Utils.formatTime(timestamp) + ", "
                + Utils.formatDate(timestamp),
                getSelectedIndex() >= items.size() - 1,
                0x999999, font, 0x999999, font);
    }

    /**
     * Unlike addMessage, the new item is always selected.
     */
    public void addCanvasItem(InteractiveComponent item) {
        try {
            int index = addItem(item);
            selectItem(index);
            avatar.setImage(null);
            this.header.setText("");
            lastSentTime = System.currentTimeMillis();
        } catch (Throwable t) {
            Utils.logError(t, "ChatList::addCanvasItem");
        }
    }

    /**
     * Returns the contact only when the selected item is a PopupMessageItem; any other item, or no
     * selection, gives null.
     */
    public ContactInfo getSelectedBubble() {
        int index = getSelectedIndex();
        if(index >= 0) {
            InteractiveComponent item = (InteractiveComponent)items.elementAt(index);
            if (item instanceof PopupMessageItem) {
                return ((PopupMessageItem) item).getContact();
            }
        }
        return null;
    }

    private boolean isFocusedDivider () {
        int index = getSelectedIndex();
        if(index >= 0) {
            InteractiveComponent item = (InteractiveComponent)items.elementAt(index);
            if (item instanceof DividerItem) {
                return true;
            }
        }
        return false;
    }

    public long getLastSentTime() {
        return lastSentTime;
    }

    public void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }

    /**
     * Does nothing when the value is unchanged; otherwise it updates each BaseItem and re-lays out
     * the list at its current size.
     */
    public void setWordWrap(boolean wordWrap) {
        try {
            if (this.wordWrap != wordWrap) {
                this.wordWrap = wordWrap;
                for (int i = items.size() - 1; i >= 0; --i) {
                    InteractiveComponent item = (InteractiveComponent) items.elementAt(i);
                    if (item instanceof BaseItem) {
                        ((BaseItem) item).setWordWrap(wordWrap);
                    }
                }
                super.resize(width, height);
            }
        } catch (Throwable t) {
            Utils.logError(t, "ChatList::setWordWrap");
        }
    }

    // Navigation keys go to the list, all others to the input menu
    public void onKeyPressed(int keyCode) {
        // FIRE reaches the list only when a message bubble or a divider is selected; otherwise it
        // goes to the input menu.
        if(keyCode == Canvas.UP ||
                keyCode == Canvas.DOWN ||
		(keyCode == Canvas.FIRE && (getSelectedBubble() != null || isFocusedDivider()))) {
            super.onKeyPressed(keyCode);
        }
        else {
            menu.onKeyPressed(keyCode);
        }
    }

    public void onSelect2(int keyCode) {
        // Same routing as onKeyPressed, applied to the selection callback.
        if(keyCode == Canvas.UP ||
                keyCode == Canvas.DOWN ||
		(keyCode == Canvas.FIRE && (getSelectedBubble() != null || isFocusedDivider()))) {
            super.onSelect2(keyCode);
        }
        else {
            menu.onSelect2(keyCode);
        }
    }

    public void onKey(int keyCode) {
        // Same routing as onKeyPressed, applied to this key callback.
        if(keyCode == Canvas.UP ||
                keyCode == Canvas.DOWN ||
		(keyCode == Canvas.FIRE && (getSelectedBubble() != null || isFocusedDivider()))) {
            super.onKey(keyCode);
        }
        else {
            menu.onKey(keyCode);
        }
    }

    public void setMenuVisible(boolean menuVisible) {
        boolean was_visible = this.menuVisible;

        if(menu == null) createMenu();
        // Must be set before setSize below, because setSize reads menuVisible to decide how much
        // height the list gets.
        this.menuVisible = menuVisible;

        // Only a change of visibility re-splits the height and fires a command; hiding also clears
        // the typed text.
        if(!was_visible && menuVisible) {
            setSize(width, viewHeight);
            menu.fireCommand("show");
        } else if(was_visible && !menuVisible) {
            setSize(width, viewHeight);
            menu.setString("");
            menu.fireCommand("hide");
        } else {
            return;
        }
        refresh();
    }

    public void pointerProcess2(int method, int x, int y) {
        if(menuVisible) {
            // Events below the list are shifted into menu coordinates; codes 9, 10 and 11 are
            // routed to pressAt, dragAt and releaseAt.
            if(y > height) {
                y -= height;
                if(method == 9) {
                    menu.pressAt(x, y);
                }
                else if(method == 10) {
                    menu.dragAt(x, y);
                }
                else if(method == 11) {
                    menu.releaseAt(x, y);
                }
            }
        }
        // Runs for every event, with y already shifted when the point fell inside the menu strip.
        super.pointerProcess2(method, x, y);
    }

    public MultiTapTextField getMenu() {
        if(menu == null) createMenu();
        return menu;
    }

    private void createMenu() {
        menu = new MultiTapTextField(getHost(), "", "");
        menu.setFocusBorderWidth(0);
        // The menu uses the list's highlight colour and no focus border, so it matches the list's
        // focused rows.
        menu.setFocusColor(getHighlightColor());
        menuHeight = menu.getContentHeight() + 1;
    }

    public void addCommandItem(String message, Command command, ContactInfo contact) {
        // Delegates to addPopupMessage with its flag set to false.
        addPopupMessage(message, command, contact, false);
    }

    public void setListener(InputField listener) {
        this.listener = listener;
    }

    public InputField getListener() {
        return listener;
    }

}
