/*
 * One roster row: the contact's name in bold, then " - " and a status message. The text is wrapped
 * to the row width, cut to two lines and drawn inside a rounded frame. setSize rebuilds the
 * wrapped lines and the content height that paint relies on. The row also carries its list index
 * and contact for callers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ContactRow extends Widget {
    private String statusMessage;
    private ContactInfo contact;
    private Image icon;
    /**
     * Used as both the normal and the focused colour of the spans built in setSize.
     */
    private int color = 0;
    private int contentHeight;
    private int index;
    private Vector lines;

    public ContactRow(UiContext parent, ContactInfo contact2, String statusMessage2, int index2) {
        super(parent);
        this.contact = contact2;
        this.statusMessage = statusMessage2;
        this.index = index2;
        setSize(this.width, this.height);
    }

    public final void paint(Graphics g, boolean selected) {
        g.setColor(getContainer().getNormalColor());
        // The whole row is cleared to the normal colour first, so pixels outside the rounded shape
        // do not keep old content.
        g.fillRect(0, 0, this.width, getContentHeight());
        g.setColor(selected ? getContainer().getSelectedColor() : getContainer().getNormalColor());
        g.fillRoundRect(2, 2, this.width - 4, getContentHeight() - 4, 8, 8);
        int savedX = g.getTranslateX();
        int savedY = g.getTranslateY();
        // Text is inset 4 pixels, matching the 8 pixels subtracted from the width and added to
        // contentHeight in setSize.
        g.translate(4, 4);
        int y = 0;
        int textX = (this.icon != null ? this.icon.getWidth() : 0) + 2;
        for (int x = 0; x < this.lines.size(); x++) {
            Vector spans2 = (Vector) this.lines.elementAt(x);
            int textOffset = 0;
            int lineHeight = 0;
            // Spans on one line share the largest baseline, and anchor 68 is BASELINE|LEFT, so
            // text in mixed fonts lines up.
            int baseline = TextLayout.maxBaseline(spans2);
            for (int x2 = 0; x2 < spans2.size(); x2++) {
                TextSpan span = (TextSpan) spans2.elementAt(x2);
                lineHeight = Math.max(lineHeight, span.font.getHeight());
                g.setFont(span.font);
                g.setColor(selected ? span.focusedColor : span.normalColor);
                g.drawString(span.text, textOffset + textX, y + baseline, 68);
                textOffset += span.font.stringWidth(span.text);
            }
            y += lineHeight;
        }
        // Translating by the difference from the saved origin undoes the 4,4 shift.
        g.translate(savedX - g.getTranslateX(), savedY - g.getTranslateY());
        g.setStrokeStyle(0);
        g.setColor(255);
        g.drawRoundRect(2, 2, (this.width - 4) - 1, (getContentHeight() - 4) - 1, 8, 8);
    }

    public final void setSize(int width2, int height2) {
        this.width = width2;
        this.height = height2;
        // Lines are built only when both contact and status message are set; otherwise lines and
        // contentHeight keep their previous values.
        if (this.contact != null && this.statusMessage != null) {
            // For example, a width of 176 with no icon leaves 168 pixels for text.
            int availableWidth = width2 - (this.icon != null ? this.icon.getWidth() : 0) - 8;
            Vector spans = new Vector();
            spans.addElement(new TextSpan(this.contact.name, getContainer().getBoldFont(), this.color, this.color));
            spans.addElement(new TextSpan(new StringBuffer().append(" - ").append(this.statusMessage).toString(), getContainer().getBodyFont(), this.color, this.color));
            Vector tmpLines = TextLayout.wrapLines(spans, availableWidth);
            // At most two wrapped lines are shown
            this.lines = new Vector();
            for (int x = 0; x < tmpLines.size() && x < 2; x++) {
                this.lines.addElement(tmpLines.elementAt(x));
            }
            // The height is the taller of the two text lines and the icon, plus 8 pixels of inset.
            this.contentHeight = Math.max(TextLayout.totalHeight(this.lines), this.icon != null ? this.icon.getHeight() : 0) + 8;
        }
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    public final int getIndex() {
        return this.index;
    }

    public final ContactInfo getContact() {
        return this.contact;
    }
}
