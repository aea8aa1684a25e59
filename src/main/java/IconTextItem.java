/*
 * Draws a tab-shaped item with an optional icon and a label cut to fit one third of the item's
 * width. When a TabGroupInfo is attached, the icon is chosen from it in the constructor and again
 * on every paint, so a change to its hidden flag or flags shows on the next repaint. Margins scale
 * with the owner's normal font height, and computeWidth feeds both painting and getContentHeight.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IconTextItem extends ComponentBase {

    private Image icon;
    private String text;
    private String label;
    /**
     * When non-null, this overrides the icon passed to the constructor.
     */
    private TabGroupInfo data;
    private int itemId;
    private String hint = "";
    /**
     * Body color of unselected tabs; a selected tab uses the owner's focus color instead.
     */
    private int fillColor = 0xE9E9E9;
    
    /**
     * Font-derived margins fixed at construction: paddingX is the gap on each side of the tab
     * body, and bottomInset is how far below a selected tab an unselected one starts.
     */
    private final int paddingX, textOffset, iconPadding, bottomInset;

    public IconTextItem(final FormContainer container, final String text, Image icon, TabGroupInfo data, final int itemId, final String hint) {
        super(container);
        this.hint = hint;
        this.itemId = itemId;
        this.data = data;
        this.text = text;
        this.label = truncateText(text);
        if(this.data != null) {
            this.icon = this.data.hidden ? Icons.getIcon(5) : ContactItem.getStatusIcon(this.data.flags);
        } else {
            this.icon = icon;
        }
        // One eighth of the font height with a floor of 2: a 24 px font gives 3, a 12 px font
        // gives 2.
        paddingX = (getOwner().getNormalFont().getHeight() / 8 > 2)? (getOwner().getNormalFont().getHeight() / 8) : 2;
        textOffset = 1;
        // Same scale with a floor of 3, so a 12 px font still lowers unselected tabs by 3 px.
        bottomInset = (getOwner().getNormalFont().getHeight() / 8 > 3)? (getOwner().getNormalFont().getHeight() / 8) : 3;
        iconPadding = 1;
        // Goes through setSize so the label is truncated against the stored dimensions before the
        // first paint.
        setSize(width, height);
    }

    public final void paint(Graphics g, boolean selected) {

        // Refreshed on each paint so status changes in data appear without rebuilding the item.
        if(this.data != null) {
            this.icon = this.data.hidden ? Icons.getIcon(5) : ContactItem.getStatusIcon(this.data.flags);
        }

        Font font = getOwner().getNormalFont();
        int w = computeWidth() - 2 * paddingX;
        int h = height;
        int x = paddingX;
        // unselected tabs start lower
        int y = (selected ? 0 : bottomInset);

        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(getOwner().getBackgroundColor());
        // Clears the whole cell, side padding included, before the tab is drawn over it.
        g.fillRect(0, 0, w + paddingX * 2, h);

        g.setColor(selected ? getOwner().getFocusColor() : fillColor);
        // An unselected tab is shorter by bottomInset because its top sits at bottomInset.
        g.fillRect(x, y, w, h - (selected ? 0 : bottomInset));

        g.setColor(getOwner().getBorderColor());
        g.drawLine(0, h, x, h);

        if(selected) {
            // A selected tab gets a bevel: its left and top edges lighter than the border color,
            // its right edge darker.
            g.setColor(Utils.adjustColor(getOwner().getBorderColor(), +96));
        }

        g.drawLine(x, h - 1, paddingX, y);
        g.drawLine(paddingX, y, w + paddingX, y);

        if(selected) {
            g.setColor(Utils.adjustColor(getOwner().getBorderColor(), -96));
        }

        g.drawLine(w + paddingX, y, w + paddingX, h - 1);

        g.setColor(getOwner().getBorderColor());

        g.drawLine(w + paddingX, h, w + paddingX * 2, h);

        // Under a selected tab the bottom edge takes the background color, opening the tab into
        // the area below; unselected tabs keep a closed border.
        g.setColor(selected ? getOwner().getBackgroundColor() : getOwner().getBorderColor());

        g.drawLine(x + 1, h, w + paddingX - 1, h);

        if(selected) {
            g.setColor(getOwner().getBorderColor());
            g.drawLine(0, h - 1, x, h - 1);
            g.drawLine(w + paddingX + 1, h - 1, w + paddingX * 2, h - 1);

            // Inner second line of the bevel, one pixel inside the outer edges.
            g.drawLine(x + 1, h, paddingX + 1, y + 1);
            g.drawLine(paddingX + 1, y + 1, w + paddingX - 1, y + 1);
            g.drawLine(w + paddingX - 1, y, w + paddingX - 1, h);
        } else {
            g.setColor(getOwner().getBorderColor());
            // Unselected tabs get one border line across the whole cell just above the bottom.
            g.drawLine(0, h - 1, w + paddingX * 2, h - 1);
        }

        int iconX = x + 2;
        
        if(icon != null) {
            iconX += iconPadding;
            // The icon starts iconPadding past x + 2 and is centered on h / 2 + 1; the label then
            // begins just after it.
            g.drawImage(icon, iconX, h / 2 + 1, Graphics.LEFT | Graphics.VCENTER);
            iconX += icon.getWidth();
        }

        g.setFont(font);
        g.setColor(selected ? getOwner().getFocusedTextColor() : getOwner().getTextColor());

        int topGap = 1;
        if(h > font.getHeight()) {
            // Centers the font box vertically: h 23 with a 14 px font gives topGap 1 + 4 = 5.
            topGap += (h - font.getHeight()) / 2;
        }

        int topUpAmount = Utils.computeTopUpAmount(font.getHeight(), font.getBaselinePosition());

        g.drawString(label, iconX + textOffset, topGap + topUpAmount, Graphics.TOP | Graphics.LEFT);
    }

    private int computeWidth() {
        int imageWidth = icon != null ? (icon.getWidth() + iconPadding) : 0;
        // Example: paddingX 2, a 40 px label and a 16 px icon give 4 + 40 + 2 + 17 + 3 = 66.
        return 2 * paddingX + getOwner().getNormalFont().stringWidth(label) + 2 * textOffset + imageWidth + 3;
    }

    public final int getPreferredHeight() {
        // Counts 16 px when there is no icon, so text-only tabs are as tall as iconed ones: font
        // 14 and icon 16 give max(14, 18) + 3 + 2 = 23 with bottomInset 3.
        int topPadding = Math.max(getOwner().getNormalFont().getHeight(), (icon != null ? icon.getHeight() : 16) + 2 * iconPadding);
        return topPadding + bottomInset + 2;
    }

    public final int getContentHeight() {
        return computeWidth();
    }

    public final void setSize(int width, int height) {
        // Stores the height argument as width and the width argument as height, then truncates the
        // label again against the new width.
        this.width = height;
        this.height = width;
        this.label = this.truncateText(this.text);
    }

    public final String getText() {
        return text;
    }

    public final TabGroupInfo getData() {
        return data;
    }

    public final int getItemId() {
        return itemId;
    }

    public final String getHint() {
        return hint;
    }

    private String truncateText(String str) {
        String result = str;
        // Tries prefixes from the full text down to empty and keeps the first whose width is at
        // most width / 3 in integer division; the ellipsis is not counted, an untouched text gets
        // none, and since the empty prefix always fits, a very narrow item shows only "...".
        for(int length = str.length(); length >= 0; --length) {
            if(getOwner().getNormalFont().stringWidth(str.substring(0, length)) <= width * 1 / 3) {
                result = str.substring(0, length) + (length != str.length() ? "..." : "");
                break;
            }
        }

        return result;
    }
    
}
