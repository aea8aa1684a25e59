/*
 * Draws one popup message as a rounded box. With a contact, the box shows the contact name in the
 * small font followed by " - " and the message text in the normal font, cut to two lines. The box
 * is filled with the host's label colour when focused and with the background colour otherwise,
 * then outlined in the border colour. An optional separator line runs along the bottom pixel row
 * that resize reserves. Errors while painting or resizing are logged and swallowed, and the type
 * is only stored for the caller to read back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class PopupMessageItem extends BaseItem {
    private ContactInfo contact;
    private String text;
    private int type;
    private int padding;
    private int borderColor;
    private int separatorColor;
    private int cornerRadius;
    private boolean showSeparator;
    private boolean border, shadow;
    private int arcWidth, arcHeight;


    public PopupMessageItem(FormHost host, ContactInfo contact,
                            String text, int type, boolean showSeparator) {
        // The public constructor always uses zero padding, a border colour of 255 and a light grey
        // separator.
        this(host, contact, text, type,
                0, 255, 0xc0c0c0, showSeparator);
    }

    private PopupMessageItem(FormHost host, ContactInfo contact,
                             String text, int type, int padding, int borderColor,
                             int separatorColor, boolean showSeparator) {
        super(host, null, null, true, null);
        this.contact = contact;
        this.showSeparator = showSeparator;
        this.padding = padding;
        this.borderColor = borderColor;
        this.separatorColor = separatorColor;
        this.text = text;
        this.type = type;

        border = false;
        cornerRadius = 3;
        marginX = 2;
        marginY = 2;
        arcWidth = arcHeight = cornerRadius;
        shadow = true;
        // Lays out the text now, from the current width and height fields, so the item has a
        // height before its first paint.
        resize(width, height);
    }


    public final void paint(Graphics g, boolean hasFocus) {
        try {
            g.setColor(getHost().getBgColor());
            // Clears the whole item area first, so the corners outside the rounded box show the
            // background.
            g.fillRect(0, 0, width, getContentHeight());

            g.setColor(hasFocus ? getHost().getLabelColor()
                    : getHost().getBgColor());
            int x = marginX;
            int y = marginY;
            int w = width - 2 * marginX;
            // The extra pixel keeps the box off the last row, where the separator goes. Example: a
            // content height of 20 with 2-pixel margins gives a box 15 pixels high, starting at
            // y=2.
            int h = getContentHeight() - 2 * marginY - 1;
            Utils.fillRoundedRect(g, x, y, w, h, cornerRadius);
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(borderColor);
            // The outline is one pixel smaller than the fill, so its right and bottom edges land
            // on the fill's last pixels.
            Utils.drawRoundedRectOutline(g, x, y, w - 1, h - 1, cornerRadius);
            // Text is drawn after the box so it lies on top of it.
            super.paint(g, hasFocus);
            if (showSeparator) {
                g.setStrokeStyle(Graphics.SOLID);
                g.setColor(separatorColor);
                g.drawLine(0, getContentHeight() - 1,
                        width - 1, getContentHeight() - 1);
            }
        } catch (Throwable e) {
            Utils.logError(e, "PopupMessageItem::paint");
        }
    }

    /**
     * @param width
     * @param height
     */
    public final void resize(int width, int height) {
        // Builds a title of the contact name in the small font, followed by " - " and the text in
        // the normal font, capped at two lines. With no contact the current textView is kept. The
        // separator adds one pixel to the height.
        try {
            if (contact != null) {
                Vector title = new
                        Vector();

                title.addElement(new
                        StyledText(contact.name, getHost().getSmallFont(),
                        padding, padding));

                title.addElement(new
                        StyledText(new StringBuffer().append(" - ").append(text).toString(), getHost().getFont(),
                        padding, padding));

                textView = new StyledText2(title);
                textView.maxLines = 2;
            }
            super.resize(width, height);
            if (showSeparator) {
                // Reserves one more pixel row for the separator line that paint draws.
                itemHeight++;
            }
        } catch (Throwable e) {
            Utils.logError(e, "PopupMessageItem::resize");
        }
    }

    public final int getType() {
        return type;
    }

    public final ContactInfo getContact() {
        return contact;
    }
}
