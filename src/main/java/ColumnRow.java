/*
 * Draws one row of text cells side by side inside a host form, with each column's width given as a
 * percentage of the row width. paint fills the row with the accent colour when focused and with
 * the background colour otherwise. It then draws each text clipped to its own column, so long text
 * cannot spill into the next one. The row's height is the host font height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ColumnRow
        extends InteractiveComponent {

    /**
     * columnTexts and columnWidths are read at matching indexes, and paint loops over
     * columnWidths, so columnTexts needs at least as many entries.
     */
    String[] columnTexts;
    int[] columnWidths;

    public ColumnRow(FormHost host, String[] columnTexts, int[] columnWidths) {
        super(host);
        this.columnTexts = columnTexts;
        this.columnWidths = columnWidths;
        resize(this.width, this.height);
    }

    public void paint(Graphics g, boolean focused) {
        int bg = focused ? getHost().getAccentColor() : getHost().getBgColor();
        g.setColor(bg);
        g.fillRect(0, 0, this.width, getContentHeight());
        int fg = focused ? getHost().getFgColor() : getHost().getBorderColor();
        g.setColor(fg);
        int textX = 2;
        Font labelFont = getHost().getFont();
        int baseline = labelFont.getBaselinePosition();
        int textHeight = labelFont.getHeight();
        // On this device the baseline is set to three quarters of the font height instead of the
        // font's reported baseline.
        if (Talk.isNokia6230) {
            baseline = 3 * textHeight / 4;
        }
        int textY = baseline + Utils.computeTopUpAmount(textHeight, baseline);
        g.setFont(labelFont);
        for (int i = 0; i < this.columnWidths.length; ++i) {
            // column widths are percentages of the row width
            int w = this.width * this.columnWidths[i] / 100;
            String text = this.columnTexts[i];
            // The clip is saved and restored for each column because clipRect only narrows it;
            // without this, later columns would stay clipped to the first.
            int origClipX = g.getClipX();
            int origClipY = g.getClipY();
            int origClipW = g.getClipWidth();
            int origClipH = g.getClipHeight();
            g.clipRect(textX, 0, w, this.getContentHeight());
            // Draw the text for the column
            g.drawString(text, textX, textY, 4 | 64);
            g.setClip(origClipX, origClipY, origClipW, origClipH);
            // For example, a width of 200 with widths {30, 70} gives a 60 px column at x=2 and a
            // 140 px column at x=62.
            textX += w;
        }
    }

    public int getContentHeight() {
        Font labelFont = getHost().getFont();
        return labelFont.getHeight();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setColumnTexts(String[] columnTexts) {
        this.columnTexts = columnTexts;
    }

}
