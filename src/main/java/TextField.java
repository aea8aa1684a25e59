/*
 * A labelled text box drawn on a canvas, with an optional icon, a subtitle under the box, asterisk
 * masking when flag 65536 is set, and a caret. Text is not typed into the box directly. A tap
 * release, key 8 or a digit in mode 1 opens an InputDialog, or fires event 13 instead when that is
 * enabled, and onDialogResult copies the result back. setString and setSize rebuild the wrapped
 * TextLayout used when painting several lines, and ask the container to scroll by any change in
 * preferred height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextField extends CanvasItem implements Focusable, TextEditable, Listener {
    /**
     * Must not be null: setString, paint and insert all call length on it.
     */
    private String text;
    protected TextLabel label;
    /**
     * -1 means no selection; the caret is painted only while it is -1.
     */
    private int selectionStart;
    /**
     * Index into text; setString moves it to the end and insert moves it past the inserted text.
     */
    private int caretPosition;
    private int caretColor;
    private int inputMode;
    private int inputType;
    private int inputFlags;
    private int fillColor;
    private int textColor;
    private int normalBorderColor;
    private int focusBorderColor;
    private int backgroundColor;
    private int borderWidth;
    private int focusBorderWidth;
    private boolean clearPending;
    private int orderCount;
    /**
     * Up to ten input modes; buildOrder fills it and makes the first entry the current mode.
     */
    private int[] order;
    private Image icon;
    protected Font font;
    private Font labelFont;
    protected int spacing;
    protected int lineMode;
    private TextLayout layout;
    /**
     * Static, so all fields share one open dialog; onDialogResult reads its string.
     */
    private static InputDialog activeDialog;
    private TextLabel subtitleLabel;

    public TextField(Host host, String labelText, String text) {
        // Defaults are flags 0, inputType 500 and a single line.
        this(host, labelText, text, 0, 500, 1);
    }

    public TextField(Host host, String labelText, String text, int flags, int inputType) {
        this(host, labelText, text, flags, inputType, 1);
    }

    public TextField(Host host, String labelText, String text, int flags, int inputType, int lineMode) {
        super(host);
        String[] emptyStrings = new String[]{"", "", "", "", "", "", "", "", "", ""};
        this.selectionStart = -1;
        this.caretPosition = -1;
        this.caretColor = 0;
        this.orderCount = 0;
        this.order = new int[10];
        // Colors are packed RGB ints, as Graphics.setColor expects.
        this.focusBorderColor = 2250171;
        this.backgroundColor = 14080485;
        this.borderWidth = 1;
        this.focusBorderWidth = 2;
        this.lineMode = 1;
        this.inputType = inputType;
        this.font = host.getDefaultFont();
        this.labelFont = host.getLabelFont();
        this.fillColor = host.getFillColor();
        this.normalBorderColor = host.getNormalBorderColor();
        this.textColor = host.getTextColor();
        this.label = new TextLabel(host, labelText, this.labelFont);
        this.lineMode = lineMode;
        // Small plain system font (face 0, style 0, size 8) for the subtitle.
        this.subtitleLabel = new TextLabel(host, "", Font.getFont(0, 0, 8));
        // Must come after both labels are created, because setString calls setSize, which sizes
        // them and reads their heights.
        this.initFlags(flags);
        this.setString(text);
    }

    private void initFlags(int flags) {
        this.buildOrder(flags, Settings.keyOrder);
    }

    /**
     * If flag bit 1 or 2 is set, mode 5 comes first; otherwise keyOrder 2 or 3 gives modes
     * 2,3,4,5. Mode 1 is always appended last. For example, flags 0 with keyOrder 2 gives order
     * 2,3,4,5,1 and mode 2, while keyOrder 0 gives just 1.
     */
    private void buildOrder(int flags, int keyOrder) {
        this.inputFlags = flags;
        this.orderCount = 0;
        if ((flags & 2) != 0 || (flags & 3) != 0) {
            this.order[this.orderCount++] = 5;
        } else if (keyOrder == 3 || keyOrder == 2) {
            this.order[this.orderCount++] = 2;
            this.order[this.orderCount++] = 3;
            this.order[this.orderCount++] = 4;
            this.order[this.orderCount++] = 5;
        }

        this.order[this.orderCount++] = 1;
        this.setMode(this.order[0]);
    }

    public final void setMode(int mode) {
        this.inputMode = mode;
    }

    public final int getMode() {
        return this.inputMode;
    }

    public final String getString() {
        return this.text;
    }

    /**
     * Moves the caret to the end, fires event 12, then relayouts at the current size so layout and
     * height follow the new text.
     */
    public final void setString(String text) {
        this.text = text;
        this.caretPosition = this.text.length();
        this.fireEvent(12);
        this.setSize(this.width, this.height);
    }

    public final void setLabel(String labelText) {
        this.label.setText(labelText);
    }

    public final void paint(Graphics graphics, boolean focused) {
        if (focused) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, 0, this.width, this.getPreferredHeight());
        }

        this.label.paint(graphics, false);
        int labelHeight = this.label.getPreferredHeight();
        // The box is as tall as lineMode lines of the font or the icon plus 2, whichever is
        // larger. For example, a 16 px font with lineMode 2 gives 32.
        int boxHeight = Math.max(this.font.getHeight() * this.lineMode, this.icon != null ? this.icon.getHeight() + 2 : 0);
        graphics.setColor(this.fillColor);
        graphics.fillRect(this.getPadding(), labelHeight + this.getPadding(), this.width - 2 * this.getPadding(), boxHeight);
        graphics.setStrokeStyle(0);
        graphics.setColor(focused ? this.focusBorderColor : this.normalBorderColor);

        // Border thickness is drawn as nested rectangles, one per inset from thickness minus 1
        // down to 0.
        for(int inset = (focused ? this.focusBorderWidth : this.borderWidth) - 1; inset >= 0; --inset) {
            graphics.drawRect(inset, labelHeight + inset, this.width - inset * 2 - 1, boxHeight + 2 * (this.getPadding() - inset) - 1);
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Narrows the clip to the inside of the box so text cannot spill over the border; it is
        // restored afterwards.
        graphics.setClip(Math.max(clipX, this.getPadding() + 1), Math.max(clipY, labelHeight + this.getPadding()), Math.min(clipWidth, this.width - this.getPadding() * 2 - 2), Math.min(Math.max(clipHeight - labelHeight - 2 * this.getPadding(), 0), boxHeight));
        int fontHeight = this.font.getHeight();
        int textY = labelHeight + this.getPadding() + ErrorLog.centerOffset(fontHeight, this.font.getBaselinePosition());
        int textX = this.getPadding() + 1;
        if (this.icon != null) {
            // Anchor 20 is TOP|LEFT; the text then starts one pixel right of the icon.
            graphics.drawImage(this.icon, this.getPadding() + 1, labelHeight + this.getPadding() + 1, 20);
            textX = this.getPadding() + 1 + this.icon.getWidth() + 1;
        }

        graphics.setColor(this.textColor);
        graphics.setFont(this.font);
        if (this.lineMode == 1) {
            String shown = this.text;
            // The shown string is one asterisk per character, so the caret offset below is
            // measured on the masked text.
            if ((this.inputFlags & 65536) != 0 && this.text.length() > 0) {
                StringBuffer masked = new StringBuffer();

                for(int i = 0; i < this.text.length(); ++i) {
                    masked.append("*");
                }

                shown = masked.toString();
            }

            graphics.drawString(shown, textX, textY, 20);
            // The caret is drawn only outside mode 1, while focused and with no selection. In
            // touch mode the container must also have focus.
            if (this.inputMode != 1 && focused && (!Settings.touchMode || this.getContainer().hasFocus()) && this.selectionStart == -1 && this.caretPosition >= 0 && this.caretPosition <= shown.length()) {
                // The caret's x is the pixel width of the shown text before the caret position.
                int caretX = textX + this.font.substringWidth(shown, 0, this.caretPosition);
                graphics.setColor(this.caretColor);
                graphics.drawLine(caretX, labelHeight + this.getPadding() + 1, caretX, labelHeight + this.getPadding() + fontHeight - 2);
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            // Multi-line text is drawn from layout, using this field's font for every run, with
            // each line one font height lower.
            for(int lineIndex = 0; lineIndex < this.layout.lines.length; ++lineIndex) {
                TextRun[] line = this.layout.lines[lineIndex];
                int x = textX;

                for(int runIndex = 0; runIndex < line.length; ++runIndex) {
                    TextRun run = line[runIndex];
                    graphics.drawChars(this.layout.chars, run.start, run.length, x, textY, 20);
                    x += this.font.charsWidth(this.layout.chars, run.start, run.length);
                }

                textY += fontHeight;
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        // The subtitle is painted just below the box. MIDP translate is relative, so the next
        // translate moves back by the difference to the saved origin.
        graphics.translate(0, labelHeight + boxHeight + this.getPadding() * 2);
        this.subtitleLabel.paint(graphics, false);
        graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
    }

    public final int getPreferredHeight() {
        // Label, box, padding above and below, spacing and subtitle stacked vertically.
        return this.label.getPreferredHeight() + Math.max(this.font.getHeight() * this.lineMode, this.icon != null ? this.icon.getHeight() + 2 : 0) + this.getPadding() * 2 + this.spacing + this.subtitleLabel.getPreferredHeight();
    }

    /**
     * Records the old height first so the scroll delta can be computed afterwards.
     */
    public final void setSize(int newWidth, int newHeight) {
        int oldHeight = this.getPreferredHeight();
        this.width = newWidth;
        this.height = newHeight;
        // Spacing is a quarter of the font height.
        this.spacing = this.font.getHeight() / 4;
        this.label.setSize(newWidth, newHeight);
        this.layout = new TextLayout(this.text, this.font, this.textColor, this.textColor);
        // Wrap width leaves padding plus one pixel on each side and the icon's width plus 1; for
        // example, width 100 with padding 2 and no icon gives 94.
        this.layout.layout(this.width - 2 * (this.getPadding() + 1) - (this.icon != null ? this.icon.getWidth() + 1 : 0), true);
        if (this.subtitleLabel != null) {
            this.subtitleLabel.setSize(newWidth, newHeight);
        }

        if (this.getPreferredHeight() - oldHeight != 0) {
            // Needs a container; it scrolls by the height change, which may be negative.
            this.getContainer().scroll(this.getPreferredHeight() - oldHeight);
        }

    }

    public final void pressAt(int x, int y) {
        // Only presses inside the box area below the label count; others set the pointer to -1 so
        // the matching release is ignored.
        if (x >= 0 && x < this.width && y >= 0 && y < this.getPreferredHeight() && y >= this.label.getPreferredHeight()) {
            this.pointerX = x;
            this.pointerY = y;
            this.fireEvent(9);
        } else {
            this.pointerX = -1;
            this.pointerY = -1;
        }

    }

    public final void holdAt(int x, int y) {
        if (x >= 0 && x < this.width && y >= 0 && y < this.getPreferredHeight() && y >= this.label.getPreferredHeight()) {
            this.fireEvent(10);
        }

    }

    public final void releaseAt(int x, int y) {
        // pointerY of 0 or more shows that the press started inside the box.
        if (x >= 0 && x < this.width && y >= 0 && y < this.getPreferredHeight() && y >= this.label.getPreferredHeight() && this.pointerY >= 0) {
            this.fireEvent(11);
            // Opens the editor when event 1 is not enabled; otherwise reports event 1 instead.
            if (this.isEnabled(1) == 0) {
                this.openEditor();
            } else {
                this.fireEvent(1);
            }
        }

        this.pointerX = -1;
        this.pointerY = -1;
    }

    private void openEditor() {
        // When event 13 is enabled, the built-in dialog is replaced by that event.
        if (this.isEnabled(13) != 0) {
            this.fireEvent(13);
        } else {
            // The dialog is titled with the label and starts from the current text; onDialogResult
            // handles 255 as confirm and 254 as cancel.
            activeDialog = new InputDialog(this, this.getContainer().getDisplay(), this.label.getText(), this.text, this.inputFlags, this.inputType);
            activeDialog.setCommand(255, 2, 4);
            activeDialog.setCommand(254, 4, 3);
            activeDialog.show(this.getContainer().getDisplayable());
        }
    }

    public final void handleKey(int keyCode) {
        // -50 is forwarded only while clearPending is set, and clears it; 35 ('#') and 42 ('*')
        // are always forwarded.
        if (this.clearPending && keyCode == -50) {
            this.handleKeyCode(-50);
            this.clearPending = false;
        } else if (keyCode == 35) {
            this.handleKeyCode(35);
        } else if (keyCode == 42) {
            this.handleKeyCode(42);
        }
    }

    public final void handleKeyCode(int keyCode) {
        // Key code 8, or a digit '0' to '9' (48 to 57) while in mode 1, opens the editor; other
        // codes do nothing.
        if (keyCode == 8 || this.inputMode == 1 && keyCode >= 48 && keyCode <= 57) {
            this.openEditor();
        }
    }

    public final void onDialogResult(int command) {
        if (command == 255) {
            // setString already fires event 12; the event fires a second time after the screen is
            // shown again.
            this.setString(activeDialog.getString());
            this.getContainer().getDisplay().setCurrent(this.getContainer().getDisplayable());
            this.fireEvent(12);
        } else if (command == 254) {
            this.getContainer().getDisplay().setCurrent(this.getContainer().getDisplayable());
        }

    }

    public final void setSubtitle(String subtitle) {
        this.subtitleLabel.setText(subtitle);
    }

    public final void setSubtitleOffset(int offset) {
        this.subtitleLabel.setOffset(offset);
    }

    public final void handleTimeout(int id) {
    }

    public final int getCaretPosition() {
        return this.caretPosition;
    }

    private int getPadding() {
        // Uses the thicker of the two borders, so the text position does not move when focus
        // changes the border width.
        return Math.max(this.focusBorderWidth, this.borderWidth);
    }

    public final void setFocusBorderColor(int color) {
        this.focusBorderColor = color;
    }

    public final void setFocusBorderWidth(int borderWidth) {
        this.focusBorderWidth = borderWidth;
        // Relayouts because the padding, and so the wrap width and height, may change.
        this.setSize(this.width, this.height);
    }

    public final void insert(String insertion, int position) {
        // Out-of-range positions are ignored. For example, "abc" with "X" at 1 gives "aXbc" and
        // caret 2. The layout is rebuilt at the current size afterwards.
        if (position >= 0 && position <= this.text.length()) {
            StringBuffer buffer = new StringBuffer(this.text);
            this.text = buffer.insert(position, insertion).toString();
            this.caretPosition = position + insertion.length();
            this.fireEvent(12);
            this.setSize(this.width, this.height);
        }

    }
}
