/*
 * A TextLabel drawn over a solid band, using the host's label font, offset and popup fill color,
 * with wrapMode 1. The band height is recomputed on every resize as the label's preferred height
 * but never below 16 pixels. setIcon triggers that resize so the band follows the icon.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FilledLabel extends TextLabel {
    protected int fillColor;

    public FilledLabel(Host host, String text) {
        super(host, text, host.getLabelFont(), 1, false);
        super.setOffset(host.getOffset());
        this.fillColor = host.getPopupFillColor();
        this.wrapMode = 1;
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
        this.setSize(this.width, this.height);
    }

    public final void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public final void paint(Graphics graphics, boolean focused) {
        graphics.setColor(this.fillColor);
        // The band is filled first and the text drawn on top, always in the unfocused style.
        graphics.fillRect(0, 0, this.width, this.fillHeight);
        super.paint(graphics, false);
    }

    public final void setSize(int newWidth, int newHeight) {
        super.setSize(newWidth, newHeight);
        // Taken after super.setSize so the preferred height reflects the new width and icon.
        this.fillHeight = Math.max(super.getPreferredHeight(), 16);
    }
}
