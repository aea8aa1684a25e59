/*
 * Button item that draws its text or, when the text is empty, an image, inside a beveled box
 * unless iconOnly is set. The content size comes from the font or the image unless setFixedSize
 * pins it. When centered, the content box sits in the middle of the item's width and height.
 * Press, drag and release are tested against that box: a press inside sets pressed and sends 9, a
 * drag inside sends 10, and a release inside sends 11, followed by 1 when the press also began
 * inside.
 */
package bridano;

// Button-like item showing a text or an image

final class TextItem extends Item
{
    /**
     * Creates a text item with no images.
     */
    public TextItem(ScreenHost host, String str)
    {
        this(host, str, null, null, null, false);
    }

    private TextItem(ScreenHost host, String str, Image bitmap, Image rollover, Image pressed, boolean icon)
    {
        super(host);

        this.text = str;
        normalImage = bitmap;
        focusImage = rollover;
        pressedImage = pressed;

        // Missing focus or pressed images fall back to the normal image, but only when a normal
        // image exists.
        if (normalImage != null)
        {
            if (focusImage == null)
                focusImage = normalImage;
            if (pressedImage == null)
                pressedImage = normalImage;
        }
        iconOnly = icon;
        // The font must be set before setSize, which measures the text with it.
        font = host.getLabelFont();

        setSize(width, height);
    }

    // box coloring

    protected int borderColor = 5609983;
    protected int textColor = 16777215;
    protected int shadowColor = 2250171;

    // item style

    protected TextFont font;

    // preferred size if given

    protected int contentWidth;
    /**
     * Size of the drawn box; the item's own width and height only decide where that box is placed.
     */
    protected int contentHeight;

    // flags

    protected boolean sizeFixed;
    /**
     * Suppresses the box and its font-based padding around the content.
     */
    protected boolean iconOnly;

    // Display text and three image states
    protected String text;
    protected Image normalImage;
    protected Image focusImage;
    protected Image pressedImage;

    /**
     * Set by a press inside the box and cleared on any release or on a press or drag outside it.
     */
    protected boolean pressed;
    protected boolean centered = true;

    // Paint content of item using graphics at this location

    public final void paint(GraphicsWrapper graphics, boolean selected)
    {
        // save translate
        int x = graphics.getOffsetX();
        // The offset is saved so that the centering translate can be undone exactly at the end.
        int y = graphics.getOffsetY();

        // Example: width 100 and contentWidth 60 shift the box 20 to the right; getHeight adds 4,
        // so contentHeight 30 gives a 2-pixel vertical shift.
        if (centered)
            graphics.translate((width - contentWidth) / 2,
                               (getHeight() - contentHeight) / 2);
        if (!iconOnly)
        {
            // border and background
            graphics.setStrokeStyle(0);
            // The pressed state changes the box color and fill value. The top and left edges use
            // shadowColor shaded by 96 and the bottom and right edges use it shaded by -96.
            Painter.drawBox(graphics, 0, 0, contentWidth, contentHeight, pressed ? 14540253 : borderColor, pressed ? 0 : 60);
            graphics.setColor(ColorUtil.shade(shadowColor, 96));
            graphics.drawLine(0, 0, 0, contentHeight - 1);
            graphics.drawLine(0, 0, contentWidth - 1, 0);
            graphics.setColor(ColorUtil.shade(shadowColor, -96));
            graphics.drawLine(contentWidth - 1, 0, contentWidth - 1, contentHeight - 1);
            graphics.drawLine(contentWidth - 1, contentHeight - 1, 0, contentHeight - 1);
        }
        if (text.length() > 0)
        {
            // text
            graphics.setColor(pressed ? 0 : textColor);

            int tx = 0;
            int ty = 0;
            int w = font.getStringWidth(text);
            int h = font.getHeight();

            // Text wider or taller than the box is drawn from the box corner instead of centered.
            tx = (w < contentWidth) ? ((contentWidth - w) / 2) : 0;
            ty = (h < contentHeight) ? ((contentHeight - h) / 2) : 0;
            graphics.setFont(font);
            graphics.drawText(text, tx, ty, 20);
        }
        else
        {
            // image
            Image image = null;

            // The state image picked here (pressed first, then selected, then normal) decides
            // whether anything is drawn and how it is centered.
            image = pressed
                            ? pressedImage
                            : (selected ? focusImage : normalImage);

            if (image != null)
            {
                int ix = 0;
                int iy = 0;
                int w = image.getWidth();
                int h = image.getHeight();

                ix = (w < contentWidth) ? ((contentWidth - w) / 2) : 0;
                iy = (h < contentHeight) ? ((contentHeight - h) / 2) : 0;
                graphics.drawImage(normalImage, ix, iy, 20);
            }
        }

        // restore translate
        graphics.translate(x - graphics.getOffsetX(),
                           y - graphics.getOffsetY());

        // support item hilite
        if (centered && selected && getHeight() > 0)
        {
            // The selection outline covers the whole item and is drawn after the offset is
            // restored, so it does not move with the content.
            graphics.setColor(shadowColor);
            graphics.setStrokeStyle(1);
            graphics.drawRectangle(0, 0, width - 1, getHeight() - 1);
        }
    }

    // Item height with a margin around the content

    public final int getHeight()
    {
        // Adds a 2-pixel margin on each side; an empty content height stays 0, so an empty item
        // takes no room.
        if (contentHeight > 0)
            return contentHeight + 4;
        return contentHeight;
    }

    // Set fixed or auto size for formatting text

    public final void setSize(int w, int h)
    {
        // The given size is kept for placement; the content size is recomputed from the text or
        // image unless it is fixed.
        width = w;
        height = h;

        if (!sizeFixed)
        {
            contentWidth = getPreferredWidth();
            contentHeight = getPreferredHeight();
        }
    }

    // Check if this form item supports key

    public final boolean supportsKey(int key)
    {
        // Claims key 34 on top of whatever the base item supports.
        if (34 == key)
            return true;

        return super.supportsKey(key);
    }

    // Preferred width of the content

    public final int getPreferredWidth()
    {
        // Text gets its width plus one font height of padding on each side; an image gets its
        // width plus the same padding unless iconOnly. Example: text 40 pixels wide in a 12-pixel
        // font gives 64.
        return (text.length() > 0)
                ? (font.getStringWidth(text) + 2 * font.getHeight())
                : ((normalImage != null) ? normalImage.getWidth() : 0)
                + (iconOnly ? 0 : 2 * font.getHeight());
    }

    // Preferred height of the content

    private int getPreferredHeight()
    {
        // Text gets twice the font height; an image gets its height plus one font height unless
        // iconOnly.
        return (text.length() > 0)
                ? 2 * font.getHeight()
                : ((normalImage != null) ? normalImage.getHeight() : 0)
                + (iconOnly ? 0 : font.getHeight());
    }

    // Set fixed content size

    public final void setFixedSize(int w, int h)
    {
        // Pins the content size so that later setSize calls no longer recompute it.
        contentWidth = w;
        contentHeight = h;
        sizeFixed = true;
    }

    // Message processing

    public final void handlePress(int x, int y)
    {
        int capx = 0;
        int capy = 0;

        // The hit box is computed the same way paint centers the content.
        if (centered)
        {
            capx = (width - contentWidth) / 2;
            capy = (getHeight() - contentHeight) / 2;
        }

        // pressed action is only for capture area
        if (x >= capx && x < capx + contentWidth)
            if (y >= capy && y < capy + contentHeight)
            {
                // update state
                pressed = true;

                // Event 9 reports a press inside the box.
                sendEvent(9);
            }
            else
                pressed = false;
        else
            pressed = false;
    }

    public final void handleRelease(int x, int y)
    {
        int capx = 0;
        int capy = 0;

        if (centered)
        {
            capx = (width - contentWidth) / 2;
            capy = (getHeight() - contentHeight) / 2;
        }

        // released action is only for capture area
        if (x >= capx && x < capx + contentWidth)
            if (y >= capy && y < capy + contentHeight)
            {
                // Event 11 is sent for any release inside the box. The click event 1 follows only
                // if the press also landed inside, and pressed is cleared in every case.
                sendEvent(11);

                if (pressed)
                {
                    // click action
                    sendEvent(1);
                }
            }
        pressed = false;
    }

    public final void handleDrag(int x, int y)
    {
        int capx = 0;
        int capy = 0;

        if (centered)
        {
            capx = (width - contentWidth) / 2;
            capy = (getHeight() - contentHeight) / 2;
        }

        // drag press action is only for capture area
        if (x >= capx && x < capx + contentWidth)
        {
            // A drag inside keeps pressed and sends 10; leaving the box cancels the pending click.
            if (y >= capy && y < capy + contentHeight)
                sendEvent(10);
            else
                pressed = false;
        }
        else
            pressed = false;
    }

    public final void setCentered(boolean center)
    {
        // With centering off, the content and hit box start at the item's top-left, and no
        // selection outline is drawn.
        centered = center;
    }
}
