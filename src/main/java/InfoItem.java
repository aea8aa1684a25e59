/*
 * Form item that draws its inherited label and input, then a wrapped text body in the small plain
 * system font beneath them. paint and getContentHeight share one offset (text item height, one
 * font line, 4 pixels), so the body sits where the reported height expects it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class InfoItem
        extends InputField {
    private WrappedText body;

    public InfoItem(UiContext uiContext, String string, String string2) {
        super(uiContext, string, string2);
        this.body = new WrappedText(uiContext, "", Font.getFont(0, 0, 8));
        this.setSize(this.width, this.height);
    }

    public InfoItem(UiContext uiContext, String string, String string2, int n, int n2) {
        super(uiContext, string, string2, n, n2);
        this.body = new WrappedText(uiContext, "", Font.getFont(0, 0, 8));
        this.setSize(this.width, this.height);
    }

    public final void paint(Graphics graphics, boolean bl) {
        super.paint(graphics, bl);
        // Saved so the last translate can return the Graphics to the caller's origin, whatever
        // body.paint leaves behind.
        int n = graphics.getTranslateX();
        int n2 = graphics.getTranslateY();
        graphics.translate(0, this.textItem.getContentHeight() + this.font.getHeight() + 4);
        this.body.paint(graphics, bl);
        graphics.translate(n - graphics.getTranslateX(), n2 - graphics.getTranslateY());
    }

    public final int getContentHeight() {
        return this.textItem.getContentHeight() + this.font.getHeight() + 4 + this.body.getContentHeight() + this.gap;
    }

    public final void setSize(int n, int n2) {
        super.setSize(n, n2);
        // body is null until the constructor assigns it, so calls before then only size the
        // superclass part.
        if (this.body != null) {
            this.body.setSize(n, n2);
        }
    }

    public final void setBodyText(String string) {
        this.body.setText(string);
    }

    public final void setBodyLimit(int n) {
        this.body.setColor(n);
    }
}
