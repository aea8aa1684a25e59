/*
 * Check box item built on BaseItem that draws a framed box over its layout area, filled with a
 * solid color when unchecked. Keys 8 and -13, or a press inside the box, flip the state,
 * invalidate the screen and send event 12. The font and maximum width are kept so that setLabel
 * can rebuild the text layout and let the screen resize the item.
 */
package bridano;

// Form item with a check box that toggles its state

final class ToggleItem extends BaseItem
{
    public ToggleItem(ScreenHost host, String label, boolean checked)
    {
        // The base gets the check box image from ResourceStrings and a layout of the label at the
        // host's maximum width.
        super(host, new TextLayout(
                  label, host.getFont(), host.getMaxWidth()), ResourceStrings.getImage(29), true, null);
        alignment = 1;
        this.checked = checked;
        this.label = label;
        focusable = true;

        // copy style info
        style = host.getFont();
        // The font and width are kept for setLabel, and setWidth updates the width.
        sourceWidth = host.getMaxWidth();

        // don't wrap text
        wrapText = false;

        rightPad = host.getPadding();

        // set default size
        setSize(width, height);
    }

    protected TextFont style = null;
    protected int sourceWidth;

    // state info

    protected boolean checked;

    protected String label;

    // box coloring

    protected int onColor = 2250171;

    protected int offColor = 14080485;

    protected int rightPad;
    protected boolean focused = false;

    // Paint content of item using graphics at this location

    public final void paint(GraphicsWrapper graphics, boolean hilite)
    {
        // support item hilite for base class
        if (hilite)
        {
            // The highlight box is drawn before the base paint, so the base content lies on top of
            // it.
            Painter.drawBox(graphics, 0, 0, width, getHeight(), offColor, 60);
        }
        super.paint(graphics, hilite);
        if (layout != null)
        {
            int x = 0;
            int y = 0;

            // Alignment 0 centers the box vertically in areaHeight; any other value, such as the 1
            // set in the constructor, uses yPos.
            y = alignment == 0
                      ? areaHeight / 2 - layout.getHeight() / 2
                      : yPos;
            x = xPos;
            int w = layout.getWidth();
            int h = layout.getHeight();

            if (!checked)
            {
                graphics.setColor(16777215);
                graphics.fillRect(x, y, w, h);
            }
            graphics.setColor(hilite ? onColor : rightPad);
            graphics.setStrokeStyle(0);
            // Two nested rectangles form a 2-pixel frame.
            graphics.drawRectangle(x, y, w - 1, h - 1);
            graphics.drawRectangle(x + 1, y + 1, w - 2 - 1, h - 2 - 1);
        }

        // special cases
        if (hilite && focused)
        {
            // full box highlight
            graphics.setColor(onColor);
            // The full outline appears only when the item is both highlighted and focused.
            graphics.setStrokeStyle(1);
            graphics.drawRectangle(0, 0, width - 1, areaHeight - 1);
        }
    }

    public final boolean isChecked()
    {
        return checked;
    }

    /**
     * Invalidates the screen so the new state is repainted.
     */
    private void setChecked(boolean check)
    {
        checked = check;
        getScreen().invalidate();
    }

    public final void setLabel(String label)
    {
        // The old height is measured so the screen can shift the items that follow by the
        // difference; no resize call is made when the height does not change.
        int oldHeight = getHeight();
        this.label = label;
        textLayout = new TextLayout(this.label, style, sourceWidth);

        setSize(width, height);

        int delta = getHeight() - oldHeight;
        if (delta != 0)
        {
            getScreen().resizeItem(this, delta);
        }
        getScreen().invalidate();
    }

    public final void setWidth(int w)
    {
        sourceWidth = w;

        super.setWidth(w);
    }

    // Message processing

    public final void handleKey(int key)
    {
        if (key == 8 || key == -13)
        {
            setChecked(!checked);

            sendEvent(12);
        }
    }

    public final void handlePress(int x, int y)
    {
        int capx = 0;
        int capy = 0;

        // The hit box matches the one paint draws; with no layout it is empty, so only the base
        // press handling runs.
        capy = alignment == 0
                 ? areaHeight / 2 - (layout != null ? layout.getHeight() / 2 : 0)
                 : yPos;
        capx = xPos;
        int w = layout != null ? layout.getWidth() : 0;
        int h = layout != null ? layout.getHeight() : 0;

        // check if pointer is over check box
        if (x >= capx && x < capx + w)
            if (y >= capy && y < capy + h)
            {
                setChecked(!checked);

                sendEvent(12);
            }

        // The base handler runs on every press, whether inside the box or not.
        super.handlePress(x, y);
    }

    public final int getHeight()
    {
        // Adds a quarter of the font height, for example 3 pixels for a 12-pixel font.
        return super.getHeight() + style.getHeight() / 4;
    }

    // Check if this form item supports key

    public final boolean supportsKey(int key)
    {
        // Key 5 marks check boxes; ChatScreen.syncItems uses it to find the items whose state it
        // reads.
        if (5 == key)
            return true;

        return super.supportsKey(key);
    }
}
