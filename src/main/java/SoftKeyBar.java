/*
 * Draws a bar with a left and a right soft-key label and an optional centred icon, and turns
 * pointer and key input into named commands. Labels come from the commands registered under
 * "soft1KeyPressed" and "soft2KeyPressed". paint and keyAt share the same geometry, so what is
 * drawn matches what is hit. Pointer press, drag and release update pressedKey and downKey, paint
 * uses them to highlight the held key, and a completed press fires that key's command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SoftKeyBar extends InteractiveComponent {
    private int backColor;
    private int textColor;
    private int highlightColor;
    private int highlightTextColor;
    private Font font;
    /**
     * Key drawn as held: 0 none, 1 left, 2 right; it is cleared when a drag leaves the key the
     * press began on.
     */
    private int pressedKey = 0;
    /**
     * Key under the pointer when it went down; dragging compares against it, so sliding onto the
     * other key never highlights that key.
     */
    private int downKey   = 0;
    private Image icon;

    public SoftKeyBar(FormHost host) {
        this(host, host.getSmallFont());
    }

    private SoftKeyBar(FormHost host, Font font) {
        super(host);
        this.font           = font;
        backColor           = host.getAccentColor();
        textColor           = host.getFgColor();
        highlightColor      = host.getBgColor();
        highlightTextColor  = host.getBorderColor();
    }

    public final void paint(Graphics g, boolean focused) {
        g.setColor(backColor);
        g.fillRect(0, 0, width, getContentHeight());

        g.setFont(font);
        g.setStrokeStyle(Graphics.SOLID);
        int fontHeight = font.getHeight();
        int baseline   = Utils.computeTopUpAmount(fontHeight, font.getBaselinePosition());
        // Centres the text vertically, e.g. a font height of 12 in the minimum content height of
        // 16 moves the baseline down by 2.
        if (fontHeight < getContentHeight()) {
            baseline += (getContentHeight() - fontHeight) / 2;
        }

        // Soft key 1
        Command key1  = null;
        String  label = null;
        int     w;
        if ((key1 = getCommand("soft1KeyPressed")) != null) {
            label = key1.getLabel();
            w     = font.stringWidth(label);
            g.setColor(pressedKey == 1 ? highlightColor : backColor);
            // The key area is the label plus 2 px padding on each side, the same w + 4 span that
            // keyAt treats as a hit.
            g.fillRect(0, 0, 2 + w + 2, getContentHeight());
            if (pressedKey == 1) {
                // A held key gets lines along its top and left edges in a shifted back colour.
                g.setColor(Utils.adjustColor(backColor, -96));
                g.drawLine(0, 0, 0, getContentHeight());
                g.drawLine(0, 0, 2 + w + 2 - 1, 0);
            }
            g.setColor(pressedKey == 1 ? highlightTextColor : textColor);
            g.drawString(label, 2, baseline, Graphics.TOP | Graphics.LEFT);
        }

        // Soft key 2
        Command key2 = null;
        if ((key2 = getCommand("soft2KeyPressed")) != null) {
            label = key2.getLabel();
            w     = font.stringWidth(label);
            g.setColor(pressedKey == 2 ? highlightColor : backColor);
            // Right-aligned, e.g. width 100 and label width 30 give a rect from x 66 to 99 with
            // the text at x 68.
            g.fillRect(width - 2 - w - 2, 0, 2 + w + 2, getContentHeight());
            if (pressedKey == 2) {
                g.setColor(Utils.adjustColor(backColor, -96));
                g.drawLine(width - 2 - w - 2, 0, width - 2 - w - 2, getContentHeight());
                g.drawLine(width - 2 - w - 2, 0, width - 1 - 1,             0);
            }
            g.setColor(pressedKey == 2 ? highlightTextColor : textColor);
            g.drawString(label, width - 2 - w, baseline, Graphics.TOP | Graphics.LEFT);
        }

        if (icon != null) {
            g.drawImage(icon, width / 2, getContentHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final int getContentHeight() {
        // The bar is as tall as the font or the icon, whichever is taller, but never less than 16
        // px.
        return Math.max(Math.max(font.getHeight(), (icon != null) ? icon.getHeight() : 0), 16);
    }

    public final void resize(int width, int height) {
        this.width  = width;
        this.height = height;
    }

    /** Main version: id of the command in slot 2 (left) or 3 (right); 0 if none. */
    public final int getCommand(int slot) {
        return IdCommand.idOf(getCommand(IdCommand.event(slot)));
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    /**
     * Maps an x position to 1, 2 or 0; the left key is tested first, so it wins where the two
     * areas overlap on a narrow bar.
     */
    private int keyAt(int x) {
        Command key1  = null;
        int w;
        if ((key1 = getCommand("soft1KeyPressed")) != null) {
            w = font.stringWidth(key1.getLabel());
            if (x >= 0 && x < 2 + w + 2)        return 1;
        }
        Command key2  = null;
        if ((key2 = getCommand("soft2KeyPressed")) != null) {
            w = font.stringWidth(key2.getLabel());
            if (x >= width - 2 - w - 2 && x < width) return 2;
        }
        return 0;
    }

    public final void pressAt(int x, int y) {
        // Only the content height counts; a press below it clears all press state.
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            pressedKey = keyAt(x);
            downKey    = pressedKey;
            fireCommand("pointerPressed");
        } else {
            pressedKey = 0;
            downKey    = 0;
        }
    }

    public final void releaseAt(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            fireCommand("pointerReleased");
            // A soft command fires only if the press began on a key. keyAt is evaluated again
            // here, and the release must be over the key the press began on.
            if (pressedKey > 0) {
                pressedKey = keyAt(x) == downKey ? downKey : 0;
                if (pressedKey == 1) {
                    fireCommand("soft1KeyPressed");
                } else if (pressedKey == 2) {
                    fireCommand("soft2KeyPressed");
                }
            }
        }
        pressedKey = 0;
        downKey    = 0;
    }

    public final void dragAt(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            int k = keyAt(x);
            pressedKey = downKey == k && k > 0 ? k : 0;
            fireCommand("pointerDragged");
        } else {
            pressedKey = 0;
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Key code -6 fires the left command and -7 the right one; all other codes are ignored.
        if (keyCode == -6) {
            fireCommand("soft1KeyPressed");
        } else if (keyCode == -7) {
            fireCommand("soft2KeyPressed");
        }
    }

    public final void setFont(Font font) {
        this.font = font;
        // Size is unchanged; getContentHeight reads the new font on each call.
        resize(width, height);
    }

}
