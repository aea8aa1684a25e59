/*
 * Implements a single- or multi-line text field for phone keypads with multi-tap entry. A digit
 * key picks a character from that key's label string, further presses of the same key cycle
 * through it, and an 800 ms timer or another key commits it at the caret. The label strings come
 * from updateKeyLabels, driven by the input mode; modes rotate through modeCycle, which is built
 * from the input flags and Settings.keyboardMode. onKeyPressed routes the editing, caret, mode and
 * exit keys, and leaves full editing to an InputTextBox or to a registered "systemInput" command.
 * Every text change fires "change", and resize rewraps the text and reports any height change to
 * the host.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MultiTapTextField extends InteractiveComponent implements CommandListener, SelectionListener, TextInput {

    /**
     * Holds one label string per digit key 0–9; the character at pendingIndex of
     * keyLabels[pendingKey] is the one being typed. An empty label makes its key produce nothing.
     */
    private String[] keyLabels = {"", "", "", "", "", "", "", "", "", ""};
    private Timer keyTimer = null;
    /**
     * Digit of the key whose character is still uncommitted, or -1 when there is none;
     * pendingIndex is the position within that key's label.
     */
    private int pendingKey = -1;
    private int pendingIndex = -1;
    /**
     * Insertion point in text, from 0 to text.length(); it is -1 only until the constructor calls
     * setString.
     */
    private int caretPosition = -1;
    private int cursorColor = 0x000000;
    private int inputMode;
    /**
     * True while the mode name box is drawn; startModeHintTimer sets it and onSelect(102) clears
     * it.
     */
    private boolean modeHintVisible;
    private Timer modeHintTimer;
    /**
     * Pixel width, in single-line mode, of the text lying left of the visible area's right edge;
     * paint shifts the text left by whatever exceeds the available width.
     */
    private int scrollOffset;
    /**
     * Each of these three flags is set when the previous key seen by onKeyPressed or onSelect2 was
     * the same key (soft key, '*' or '#'), so a second consecutive press counts as held.
     */
    private boolean softKeyHeld;
    private boolean starHeld;
    private boolean hashHeld;
    private Image icon;

    /**
     * modeCycle[0..modeCount) is the order in which the mode key rotates input modes, wrapping at
     * the end.
     */
    private int modeCount = 0;
    private int[] modeCycle = new int[10];
    private TextItem footer;
    protected TextItem textField;
    private int focusColor = 0x2255bb;
    private int borderWidth = 1;
    private int focusBorderWidth = 2;
    private int borderColor;
    private int textColor;
    private int backgroundColor;
    protected Font font;
    private Font textFont;
    private String text;
    private int maxLength;
    private int inputFlags;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Static, so the most recently opened InputTextBox is shared by all instances; commandAction
     * reads the edited text from it.
     */
    private static InputTextBox menu;
    protected int lineSpacing;
    /**
     * Number of visible text lines: 1 uses the scrolling single-line painter, and more uses the
     * wrapped layout.
     */
    protected int lineCount = 1;
    /**
     * Word-wrapped copy of text, rebuilt by every resize and read only by the multi-line painter.
     */
    private StyledText2 layout;
    private String layoutName = "standart";

    public MultiTapTextField(FormHost host, String label, String text) {
        this(host, label, text, 0, 500, 1);
    }

    public MultiTapTextField(FormHost host, String label, String text, int flags, int maxLen) {
        this(host, label, text, flags, maxLen, 1);
    }

    public MultiTapTextField(FormHost host, String label, String text, int flags, int maxLen, int lines) {
        super(host);
        this.maxLength = maxLen;
        this.font = host.getFont();
        this.textFont = host.getSmallFont();
        this.borderColor = host.getShadowColor();
        this.textColor = host.getBorderColor();
        this.backgroundColor = host.getBgColor();
        this.textField = new TextItem(host, label, this.textFont);
        this.lineCount = lines;
        this.footer = new TextItem(host, "", Font.getFont(0, 0, 8));
        // font, textField and footer are assigned before setString runs, because setString calls
        // resize, which reads all of them; setInputFlags also chooses the starting mode.
        setInputFlags(flags);
        setString(text);
    }

    public final int getInputFlags() {
        return this.inputFlags;
    }

    public final void setInputFlags(int newFlags) {
        updateModeCycle(newFlags, Settings.keyboardMode);
    }

    /**
     * Builds the mode rotation. Either of the two lowest flag bits restricts it to numeric (5)
     * plus system input (1). Otherwise keyboard modes 2 and 3 get lowercase, capitalized, all caps
     * and numeric before system input, and other keyboard modes get system input alone. For
     * example, flags 0 with keyboard mode 2 give [2,3,4,5,1], modeCount 5, and start in mode 2.
     */
    private void updateModeCycle(int flags, int mode) {
        this.inputFlags = flags;
        this.modeCount = 0;
        if ((flags & 2) != 0 || (flags & 3) != 0) {
            this.modeCycle[this.modeCount++] = 5;
        } else if (mode == 3 || mode == 2) {
            this.modeCycle[this.modeCount++] = 2; // lowercase
            this.modeCycle[this.modeCount++] = 3; // capitalized
            this.modeCycle[this.modeCount++] = 4; // all caps
            this.modeCycle[this.modeCount++] = 5; // numeric
        }
        // System input is always appended last, so the cycle is never empty and modeCycle[0]
        // always exists.
        this.modeCycle[this.modeCount++] = 1; // system input
        updateKeyLabels(this.modeCycle[0]);
    }

    public final void setKeyboardLayout(String name) {
        this.layoutName = name;
        // Reloads the labels for the current mode so a new layout takes effect at once.
        updateKeyLabels(this.inputMode);
    }

    /**
     * Fills keyLabels for a mode and records it as inputMode. Modes 2–4 read ten labels from
     * Keymap for the layout, with modes 3 and 4 sharing the upper-case set. Mode 5 gives each
     * digit key its own digit. Any other mode, including system input 1, keeps the previous
     * labels.
     */
    public final void updateKeyLabels(int mode) {
        this.inputMode = mode;
        // The alternate label sets below apply only when the platform id is 0, the platform name
        // contains a fixed device string and the layout is "ru".
        boolean useNokiaMap = Talk.platformId == 0 && Talk.platformName.indexOf("NokiaE61") != -1 && this.layoutName.equals("ru");
        
        String space;
        // In these three alternate branches only keys 0–7 carry characters; key 8 gets an empty
        // label, and key 9 gets an empty one through space.
        if (Settings.keyboardMode == 2 && useNokiaMap && mode == 2) {
            this.keyLabels[0] = "жю.";
            this.keyLabels[1] = "бэ,";
            this.keyLabels[2] = "х/";
            this.keyLabels[3] = "х?";
            this.keyLabels[4] = "ю>";
            this.keyLabels[5] = "б<";
            this.keyLabels[6] = "ж;";
            this.keyLabels[7] = "э:";
            this.keyLabels[8] = "";
            space = "";
        } else if (Settings.keyboardMode == 2 && useNokiaMap && mode == 4) {
            this.keyLabels[0] = "ЖЮ.";
            this.keyLabels[1] = "БЭ,";
            this.keyLabels[2] = "Х/";
            this.keyLabels[3] = "Х?";
            this.keyLabels[4] = "Ю>";
            this.keyLabels[5] = "Б<";
            this.keyLabels[6] = "Ж;";
            this.keyLabels[7] = "Э:";
            this.keyLabels[8] = "";
            space = "";
        } else if (Settings.keyboardMode == 2 && useNokiaMap && mode == 3) {
            this.keyLabels[0] = "жю.";
            this.keyLabels[1] = "бэ,";
            this.keyLabels[2] = "х/";
            this.keyLabels[3] = "Х?";
            this.keyLabels[4] = "Ю>";
            this.keyLabels[5] = "Б<";
            this.keyLabels[6] = "Ж;";
            this.keyLabels[7] = "Э:";
            this.keyLabels[8] = "";
            space = "";
        } else if (mode == 5) {
            this.keyLabels[6] = "6";
            this.keyLabels[3] = "3";
            this.keyLabels[7] = "7";
            this.keyLabels[0] = "0";
            this.keyLabels[1] = "1";
            this.keyLabels[4] = "4";
            this.keyLabels[8] = "8";
            this.keyLabels[2] = "2";
            this.keyLabels[5] = "5";
            space = "9";
        } else if (mode == 2) {
            this.keyLabels[0] = Keymap.lookup(this.layoutName, "LOWER_CASE", 0);
            this.keyLabels[1] = Keymap.lookup(this.layoutName, "LOWER_CASE", 1);
            this.keyLabels[2] = Keymap.lookup(this.layoutName, "LOWER_CASE", 2);
            this.keyLabels[3] = Keymap.lookup(this.layoutName, "LOWER_CASE", 3);
            this.keyLabels[4] = Keymap.lookup(this.layoutName, "LOWER_CASE", 4);
            this.keyLabels[5] = Keymap.lookup(this.layoutName, "LOWER_CASE", 5);
            this.keyLabels[6] = Keymap.lookup(this.layoutName, "LOWER_CASE", 6);
            this.keyLabels[7] = Keymap.lookup(this.layoutName, "LOWER_CASE", 7);
            this.keyLabels[8] = Keymap.lookup(this.layoutName, "LOWER_CASE", 8);
            this.keyLabels[9] = Keymap.lookup(this.layoutName, "LOWER_CASE", 9);
            // When Settings.spaceKey is 48 (the '0' key), a space is prepended to key 0's label so
            // the first tap of 0 gives a space. The early return skips the key 9 assignment at the
            // end, since Keymap has already set it.
            if (Settings.spaceKey != 48) {
                return;
            }
            this.keyLabels[0] = new StringBuffer().append(" ").append(this.keyLabels[0]).toString();
            return;
        } else if (mode == 3 || mode == 4) {
            this.keyLabels[0] = Keymap.lookup(this.layoutName, "UPPER_CASE", 0);
            this.keyLabels[1] = Keymap.lookup(this.layoutName, "UPPER_CASE", 1);
            this.keyLabels[2] = Keymap.lookup(this.layoutName, "UPPER_CASE", 2);
            this.keyLabels[3] = Keymap.lookup(this.layoutName, "UPPER_CASE", 3);
            this.keyLabels[4] = Keymap.lookup(this.layoutName, "UPPER_CASE", 4);
            this.keyLabels[5] = Keymap.lookup(this.layoutName, "UPPER_CASE", 5);
            this.keyLabels[6] = Keymap.lookup(this.layoutName, "UPPER_CASE", 6);
            this.keyLabels[7] = Keymap.lookup(this.layoutName, "UPPER_CASE", 7);
            this.keyLabels[8] = Keymap.lookup(this.layoutName, "UPPER_CASE", 8);
            this.keyLabels[9] = Keymap.lookup(this.layoutName, "UPPER_CASE", 9);
            if (Settings.spaceKey != 48) {
                return;
            }
            this.keyLabels[0] = new StringBuffer().append(" ").append(this.keyLabels[0]).toString();
            return;
        } else {
            return;
        }
        this.keyLabels[9] = space;
    }

    /**
     * Restarts the two-second hint timer so rapid mode changes keep the hint visible. The previous
     * timer is cancelled first so its task cannot hide the hint early; onSelect handles the id
     * 102.
     */
    private void startModeHintTimer() {
        this.modeHintVisible = true;
        if (modeHintTimer != null) {
            try { modeHintTimer.cancel(); } catch (Throwable t) {}
            modeHintTimer = null;
        }
        modeHintTimer = new Timer();
        modeHintTimer.schedule(new OwnerTimerTask(this, 102), 2000L);
    }

    private static String modeName(int mode) {
        String name = "";
        switch (mode) {
            case 1: name = "SYS"; break;
            case 2: name = "ab 1"; break;
            case 3: name = "Ab 1"; break;
            case 4: name = "AB 1"; break;
            case 5: name = "123"; break;
        }
        return name;
    }

    public final int getInputMode() {
        return this.inputMode;
    }

    public final void setFont(Font newFont) {
        this.font = newFont;
        // The label font becomes the bold variant (style 1) of the new font at the same size;
        // resize then recomputes heights and wrapping.
        this.textFont = Font.getFont(this.font.getFace(), 1, this.font.getSize());
        this.textField.setFont(this.textFont);
        resize(this.width, this.height);
    }

    public final String getString() {
        // Commits a pending multi-tap character first, so callers see it as part of the text; this
        // also ends the pending state.
        if (this.pendingKey != -1) {
            commitPendingChar();
        }
        return this.text;
    }

    public final void setString(String newText) {
        // newText must be non-null. The caret moves to its end, and listeners get "change" before
        // the layout is rebuilt.
        this.text = newText;
        this.caretPosition = this.text.length();
        fireCommand("change");
        resize(this.width, this.height);
    }

    public final void setLabelText(String label) {
        this.textField.setText(label);
    }

    public final String getLabelText() {
        return this.textField.getText();
    }

    public final void paint(Graphics g, boolean isFocused) {
        // The label is painted at the top, and everything below it is offset by labelHeight.
        this.textField.paint(g, false);
        int labelHeight = this.textField.getContentHeight();
        // The field box is tall enough for lineCount lines of the main font or the icon plus 2
        // pixels, whichever is larger; getContentHeight uses the same formula.
        int fieldHeight = Math.max(this.font.getHeight() * this.lineCount, this.icon != null ? this.icon.getHeight() + 2 : 0);
        
        g.setColor(this.backgroundColor);
        g.fillRect(getBorderWidth(), getBorderWidth() + labelHeight, this.width - 2 * getBorderWidth(), fieldHeight);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(isFocused ? this.focusColor : this.borderColor);
        
        // Draws borderThickness nested rectangles moving outward; a focused width of 2 draws at
        // inset 1, then at inset 0. Because getBorderWidth is the larger of both widths, the box
        // keeps one size whether or not it is focused.
        int borderThickness = isFocused ? this.focusBorderWidth : this.borderWidth;
        for (int i = borderThickness - 1; i >= 0; i--) {
            g.drawRect(i, i + labelHeight, this.width - i * 2 - 1, 2 * (getBorderWidth() - i) + fieldHeight - 1);
        }
        
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        
        // Narrows the clip to the field interior, within the caller's clip, so long text cannot
        // overwrite the border. The old clip is restored before the mode hint and the footer are
        // drawn.
        g.setClip(Math.max(oldClipX, getBorderWidth() + 1), Math.max(oldClipY, getBorderWidth() + labelHeight), 
                  Math.min(oldClipW, this.width - getBorderWidth() * 2 - 2), 
                  Math.min(Math.max(oldClipH - labelHeight - 2 * getBorderWidth(), 0), fieldHeight));
        
        int itemHeight = this.font.getHeight();
        int baseline = this.font.getBaselinePosition();
        int y1 = labelHeight + getBorderWidth() + Utils.computeTopUpAmount(itemHeight, baseline);
        int x1 = getBorderWidth() + 1;
        
        if (this.icon != null) {
            g.drawImage(this.icon, x1, labelHeight + getBorderWidth() + 1, Graphics.LEFT | Graphics.TOP);
            x1 += this.icon.getWidth() + 1;
        }
        
        g.setColor(this.textColor);
        g.setFont(this.font);
        
        if (this.lineCount == 1) {
            String displayText = this.text;
            // When bit 65536 of inputFlags is set, each committed character is drawn as '*'.
            if ((this.inputFlags & 65536) != 0 && this.text.length() > 0) {
                StringBuffer stars = new StringBuffer();
                for (int i = 0; i < this.text.length(); i++) {
                    stars.append("*");
                }
                displayText = stars.toString();
            }
            
            int pendingOffset = 0;
            char pendingChar;
            // The uncommitted multi-tap character is shown inline at the caret, and pendingOffset
            // makes the scroll calculation include it.
            if (this.pendingKey != -1 && (pendingChar = getPendingChar(this.pendingKey, this.pendingIndex)) != 0 && this.caretPosition >= 0 && this.caretPosition <= displayText.length()) {
                displayText = new StringBuffer(displayText).insert(this.caretPosition, pendingChar).toString();
                pendingOffset = 1;
            }
            
            // For example, width 100 and border width 2 give availableWidth 100 − 6 − 1 = 93. With
            // 120 px of text before the caret and scrollOffset 0, scrollOffset becomes 120 and x1
            // moves 27 px left, putting the caret at the right edge. If the caret later falls more
            // than availableWidth left of scrollOffset, scrollOffset is pulled back so the caret
            // sits at the left edge.
            int availableWidth = this.width - (getBorderWidth() + 1) * 2 - 1 - (this.icon != null ? this.icon.getWidth() + 1 : 0);
            String beforeCaret = displayText.substring(0, this.caretPosition >= 0 && this.caretPosition + pendingOffset <= displayText.length() ? this.caretPosition + pendingOffset : 0);
            int caretWidth = this.font.stringWidth(beforeCaret);
            
            if (caretWidth > this.scrollOffset) {
                this.scrollOffset = caretWidth;
            }
            if (this.scrollOffset - caretWidth > availableWidth) {
                this.scrollOffset -= this.scrollOffset - caretWidth - availableWidth;
            }
            if (this.scrollOffset > availableWidth) {
                x1 -= this.scrollOffset - availableWidth;
            }
            
            g.drawString(displayText, x1, y1, Graphics.LEFT | Graphics.TOP);
            
            // Draw cursor
            if (this.inputMode != 1 && isFocused && (!Settings.caretNeedsActive || getHost().isActive()) && this.pendingKey == -1 && this.caretPosition >= 0 && this.caretPosition <= displayText.length()) {
                int caretX = x1 + this.font.substringWidth(displayText, 0, this.caretPosition);
                g.setColor(this.cursorColor);
                g.drawLine(caretX, labelHeight + getBorderWidth() + 1, caretX, labelHeight + getBorderWidth() + itemHeight - 2);
            }
            
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            
            // Draw mode indicator
            if (isFocused && this.modeHintVisible) {
                String modeText = modeName(this.inputMode);
                // The hint box is at least as wide as "WWWWW", so its size stays fixed across mode
                // names, and it sits right-aligned on the text line.
                int hintWidth = Math.max(this.font.stringWidth("WWWWW"), this.font.stringWidth(modeText));
                int hintX = this.width - (getBorderWidth() + 1) - hintWidth;
                g.setColor(this.focusColor);
                g.fillRect(hintX, y1, hintWidth + 1, itemHeight);
                g.setColor(0xFFFFFF);
                g.drawString(modeText, hintX + hintWidth / 2, y1, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            // Multi-line rendering
            for (int lineIdx = 0; lineIdx < this.layout.lines.length; lineIdx++) {
                Glyph[] line = this.layout.lines[lineIdx];
                int xPos = x1;
                for (int charIdx = 0; charIdx < line.length; charIdx++) {
                    Glyph glyph = line[charIdx];
                    g.drawChars(this.layout.chars, glyph.width, glyph.height, xPos, y1, Graphics.LEFT | Graphics.TOP);
                    xPos += this.font.charsWidth(this.layout.chars, glyph.width, glyph.height);
                }
                y1 += itemHeight;
            }
        }
        
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        
        int oldTranslateX = g.getTranslateX();
        int oldTranslateY = g.getTranslateY();
        g.translate(0, labelHeight + fieldHeight + getBorderWidth() * 2);
        this.footer.paint(g, false);
        // translate is cumulative, so translating by the difference restores the caller's origin
        // after painting the footer just below the field box.
        g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY - g.getTranslateY());
    }

    public final int getContentHeight() {
        // Must match the layout used by paint: label, field box, both borders, line spacing and
        // footer.
        return this.textField.getContentHeight() 
            + Math.max(this.font.getHeight() * this.lineCount, this.icon != null ? this.icon.getHeight() + 2 : 0) 
            + getBorderWidth() * 2 + this.lineSpacing + this.footer.getContentHeight();
    }

    public final void resize(int newWidth, int newHeight) {
        // The height is measured before anything changes, so the host is told the signed
        // difference, and only when it is nonzero.
        int oldHeight = getContentHeight();
        this.width = newWidth;
        this.height = newHeight;
        // Line spacing is a quarter of the font height, rounded down by integer division; a
        // 13-pixel font gives 3.
        this.lineSpacing = this.font.getHeight() / 4;
        this.textField.resize(newWidth, newHeight);
        
        this.layout = new StyledText2(this.text, this.font, this.textColor, this.textColor);
        // The wrap width is the inner width minus the icon, matching where paint starts drawing
        // text.
        this.layout.wrap(this.width - 2 * (getBorderWidth() + 1) - (this.icon != null ? this.icon.getWidth() + 1 : 0), true);
        
        if (this.footer != null) {
            this.footer.resize(newWidth, newHeight);
        }
        
        if (getContentHeight() - oldHeight != 0) {
            getHost().setItem(this, getContentHeight() - oldHeight);
        }
    }

    public final void pressAt(int x, int y) {
        // Only presses inside the field box below the label count; any other press clears pressedX
        // and pressedY, which releaseAt checks so that a release acts only after a valid press.
        if (x >= 0 && x < this.width && y >= 0 && y < getContentHeight() && y >= this.textField.getContentHeight()) {
            this.pressedX = x;
            this.pressedY = y;
            fireCommand("pointerPressed");
        } else {
            this.pressedX = -1;
            this.pressedY = -1;
        }
    }

    public final void dragAt(int x, int y) {
        if (x >= 0 && x < this.width && y >= 0 && y < getContentHeight() && y >= this.textField.getContentHeight()) {
            fireCommand("pointerDragged");
        }
    }

    public final void releaseAt(int x, int y) {
        if (x >= 0 && x < this.width && y >= 0 && y < getContentHeight() && y >= this.textField.getContentHeight() && this.pressedY >= 0) {
            fireCommand("pointerReleased");
            // A registered "pointerClick" command replaces the default tap action of opening the
            // input screen.
            if (getCommand("pointerClick") != null) {
                fireCommand("pointerClick");
            } else {
                openInputMenu();
            }
        }
        this.pressedX = -1;
        this.pressedY = -1;
    }

    private void openInputMenu() {
        // A registered "systemInput" command takes over entirely. Otherwise a new InputTextBox
        // receives the label, text, flags and maxLength, and the new commands are stored so
        // commandAction can recognise them.
        if (getCommand("systemInput") != null) {
            fireCommand("systemInput");
        } else {
            this.okCommand = new Command(Lang.getString(2), 4, 0); // OK
            this.cancelCommand = new Command(Lang.getString(4), 2, 1); // BACK
            menu = new InputTextBox(this, getHost().getDisplay(), this.textField.getText(), this.text, this.okCommand, this.cancelCommand, this.inputFlags, this.maxLength);
            menu.show(getHost().getDisplayable());
        }
    }

    public final void onSelect2(int key) {
        // Marks the key as held before dispatching, so onKeyPressed treats '*' or '#' as held and
        // lets it act as a mode, exit or space key. The soft key -50 is dispatched only if the
        // previous press already held it.
        this.starHeld = key == 42; // '*'
        this.hashHeld = key == 35; // '#'
        
        if (this.softKeyHeld && key == -50) {
            onKeyPressed(-50);
            this.softKeyHeld = false;
        } else if (key == 35) { // '#'
            onKeyPressed(35);
            this.hashHeld = false;
        } else if (key == 42) { // '*'
            onKeyPressed(42);
            this.starHeld = false;
        }
    }

    public final void onKey(int key) {
        int mappedKey = key;
        // '#' and '*' are remapped to -100035 and -100042 when Settings uses those codes for the
        // mode or exit key. In keyboard mode 3 nothing else reaches onKeyPressed: a digit only
        // selects that digit within the pending key's label, if it is there, and commits it.
        if (key == 35 && (Settings.modeKey == -100035 || Settings.exitKey == -100035)) {
            mappedKey = -100035;
        } else if (key == 42 && (Settings.modeKey == -100042 || Settings.exitKey == -100042)) {
            mappedKey = -100042;
        } else if (Settings.keyboardMode == 3) {
            if (key >= 48 && key <= 57 && this.pendingKey >= 0) {
                int charIdx = this.keyLabels[this.pendingKey].indexOf((char) key);
                if (charIdx >= 0) {
                    this.pendingIndex = charIdx;
                    commitPendingChar();
                }
            }
            return;
        }
        onKeyPressed(mappedKey);
    }

    public final void onKeyPressed(int key) {
        // Handle key holding logic
        boolean isSoftHeld = this.softKeyHeld && key == -50;
        boolean isStarHeld = this.starHeld && key == 42;
        boolean isHashHeld = this.hashHeld && key == 35;
        
        this.softKeyHeld = key == -50;
        this.starHeld = key == 42;
        this.hashHeld = key == 35;
        
        // A registered "pointerClick" command absorbs every key.
        if (getCommand("pointerClick") != null) {
            fireCommand("pointerClick");
        } else {
            // Every key cancels the multi-tap timer, and handleDigitKey starts a fresh one, so a
            // pending character waits until 800 ms after the last digit press.
            if (this.keyTimer != null) {
                try { this.keyTimer.cancel(); } catch (Throwable t) {}
                this.keyTimer = null;
            }
            
            if (this.inputMode != 1 && key == -8) { // BACKSPACE
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                // Deletes the character before the caret; at position 0 nothing is removed.
                // Backspace is ignored in system input mode.
                if (this.caretPosition >= 1 && this.caretPosition <= this.text.length() && this.text.length() > 0) {
                    this.text = new StringBuffer(this.text).deleteCharAt(this.caretPosition - 1).toString();
                    this.caretPosition--;
                    fireCommand("change");
                    if (this.lineCount > 1) {
                        resize(this.width, this.height);
                    }
                }
                int availableWidth = this.width - (getBorderWidth() + 1) * 2 - 1 - (this.icon != null ? this.icon.getWidth() + 1 : 0);
                String beforeCaret = this.text.substring(0, this.caretPosition >= 0 && this.caretPosition <= this.text.length() ? this.caretPosition : 0);
                int caretWidth = this.font.stringWidth(beforeCaret);
                // If the caret is now at or left of the visible window's left edge, scrollOffset
                // is moved back to it so the text scrolls back.
                if (caretWidth <= this.scrollOffset - availableWidth) {
                    this.scrollOffset = caretWidth;
                }
            } else if (key == -13 && Settings.keyboardMode != 1) { // ENTER
                if (getCommand("enterKeyPressed") != null) {
                    fireCommand("enterKeyPressed");
                }
            } else if (key == 2 && Settings.keyboardMode != 1) { // LEFT
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                // Caret moves are clamped to 0..text.length(), and a pending character is
                // committed first so the caret moves past it.
                this.caretPosition--;
                if (this.caretPosition < 0) {
                    this.caretPosition = 0;
                }
            } else if (key == 5 && Settings.keyboardMode != 1) { // RIGHT
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                this.caretPosition++;
                if (this.caretPosition > this.text.length()) {
                    this.caretPosition = this.text.length();
                }
            } else if (Settings.keyboardMode != 2 && key == Settings.modeKey && (key != 42 || isStarHeld) && (key != 35 || isHashHeld)) {
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                for (int i = 0; i < this.modeCount; i++) {
                    if (this.inputMode == this.modeCycle[i]) {
                        int nextIdx = i + 1;
                        if (nextIdx >= this.modeCount) {
                            nextIdx = 0;
                        }
                        updateKeyLabels(this.modeCycle[nextIdx]);
                        startModeHintTimer();
                        return;
                    }
                }
            } else if ((key == Settings.exitKey || isSoftHeld) && (key != 42 || isStarHeld) && (key != 35 || isHashHeld)) {
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                getHost().close3();
            } else if (Settings.keyboardMode == 3 && key == Settings.spaceKey && key != 48 && (key != 42 || isStarHeld) && (key != 35 || isHashHeld)) {
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                insertChar(' ');
            } else if (key == 8 || this.inputMode == 1 && key >= 48 && key <= 57) { // FIRE
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                openInputMenu();
            } else if (Settings.keyboardMode == 2 && key >= 32) {
                // Keyboard mode 2 inserts printable key codes directly; either of the two lowest
                // flag bits limits this to digits.
                if ((this.inputFlags & 2) == 0 && (this.inputFlags & 3) == 0) {
                    insertKeyChar(key);
                } else if (key >= 48 && key <= 57) {
                    insertKeyChar(key);
                }
            } else if (this.inputMode == 1 && key >= 48 && key <= 57) {
                if (this.pendingKey != -1) {
                    commitPendingChar();
                }
                openInputMenu();
            } else if (Settings.keyboardMode == 3 && this.inputMode == 5 && key >= 48 && key <= 57) {
                insertKeyChar(key);
            } else if (key >= 48 && key <= 57) { // '0'-'9'
                handleDigitKey(key - 48);
            } else if (this.pendingKey != -1) {
                commitPendingChar();
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // OK copies the edited text from the shared menu into the field and returns to the host's
        // screen; cancel returns without any change.
        if (command == this.okCommand) {
            setString(menu.getString());
            getHost().getDisplay().setCurrent(getHost().getDisplayable());
            fireCommand("change");
        } else if (command == this.cancelCommand) {
            getHost().getDisplay().setCurrent(getHost().getDisplayable());
        }
    }

    public final void setFooterText(String text) {
        this.footer.setText(text);
    }

    public final void setFooterMode(int mode) {
        this.footer.setTextColor(mode);
    }

    private void commitPendingChar() {
        char ch;
        // Inserts the current multi-tap choice, and insertChar clears pendingKey. An empty label
        // yields char 0, and then nothing is inserted.
        if (this.pendingKey != -1 && this.pendingIndex != -1 && (ch = getPendingChar(this.pendingKey, this.pendingIndex)) != 0) {
            insertChar(ch);
        }
    }

    private void insertChar(char ch) {
        // pendingKey is cleared even when the insert is refused because text already has maxLength
        // characters. In capitalized mode 3 the field drops to lowercase after one character
        // unless the keyboard mode is 2, so only the first letter is upper case.
        this.pendingKey = -1;
        if (this.caretPosition >= 0 && this.caretPosition <= this.text.length() && this.text.length() < this.maxLength) {
            this.text = new StringBuffer(this.text).insert(this.caretPosition, ch).toString();
            this.caretPosition++;
            if (Settings.keyboardMode != 2 && this.inputMode == 3) {
                updateKeyLabels(2);
            }
            fireCommand("change");
            if (this.lineCount > 1) {
                resize(this.width, this.height);
            }
            getHost().refresh();
        }
    }

    public final void onSelect(int command) {
        // Timer ids: 101 commits the multi-tap character, and 102 hides the mode hint.
        if (command == 101) { // multi-tap timeout
            commitPendingChar();
        } else if (command == 102) { // mode hint timeout
            this.modeHintVisible = false;
            this.modeHintTimer = null;
        }
    }

    public final int getCaretPosition() {
        return this.caretPosition;
    }

    private char getPendingChar(int key, int index) {
        // Returns 0 for an out-of-range key or index, which callers treat as nothing to insert.
        return key >= 0 && key < this.keyLabels.length && index >= 0 && index < this.keyLabels[key].length() ? this.keyLabels[key].charAt(index) : 0;
    }

    private void insertKeyChar(int keyCode) {
        // On the platform with id 0 and the fixed device name, two character tables map characters
        // by position. With the "standart" layout and language "ru", a code of 128 or above that
        // is found in the first table becomes the character at the same position in the second.
        // With the "ru" layout, printable ASCII is mapped the reverse way.
        char ch = (char) keyCode;
        
        // Convert Cyrillic to Latin for Nokia hard keys
        if (Talk.platformId == 0 && Talk.platformName.indexOf("NokiaE61") != -1 && this.layoutName.equals("standart") 
                && Settings.language.equals("ru") && keyCode >= 128) {
            String cyrillic = "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0436\u044d\u0431\u044e\u0445\u0419\u0426\u0423\u041a\u0415\u041d\u0413\u0428\u0429\u0417\u0424\u042b\u0412\u0410\u041f\u0420\u041e\u041b\u0414\u042f\u0427\u0421\u041c\u0418\u0422\u042c\u0416\u042d\u0411\u042e\u0425";
            int cyrillicIdx = cyrillic.indexOf((char) keyCode);
            if (cyrillicIdx != -1) {
                String latin = "qwertyuiopasdfghjklzxcvbnm.,,./QWERTYUIOPASDFGHJKLZXCVBNM;:<>?";
                ch = (char) (keyCode = latin.charAt(cyrillicIdx));
            }
        }
        
        if (Talk.platformId == 0 && Talk.platformName.indexOf("NokiaE61") != -1 && this.layoutName.equals("ru") && keyCode >= 32 && keyCode < 128) {
            // These eight characters are, key by key, the last characters of the alternate labels
            // that updateKeyLabels sets for keys 0–7, so typing one acts like a press of that
            // multi-tap key.
            if (ch == '.') {
                handleDigitKey(0);
                return;
            } else if (ch == ',') {
                handleDigitKey(1);
                return;
            } else if (ch == '/') {
                handleDigitKey(2);
                return;
            } else if (ch == '?') {
                handleDigitKey(3);
                return;
            } else if (ch == '>') {
                handleDigitKey(4);
                return;
            } else if (ch == '<') {
                handleDigitKey(5);
                return;
            } else if (ch == ';') {
                handleDigitKey(6);
                return;
            } else if (ch == ':') {
                handleDigitKey(7);
                return;
            }
            
            String latinChars = "qwertyuiopasdfghjklzxcvbnm.,,./QWERTYUIOPASDFGHJKLZXCVBNM;:<>?";
            int charIdx = latinChars.indexOf(ch);
            if (charIdx != -1) {
                String cyrillicChars = "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0436\u044d\u0431\u044e\u0445\u0419\u0426\u0423\u041a\u0415\u041d\u0413\u0428\u0429\u0417\u0424\u042b\u0412\u0410\u041f\u0420\u041e\u041b\u0414\u042f\u0427\u0421\u041c\u0418\u0422\u042c\u0416\u042d\u0411\u042e\u0425";
                ch = cyrillicChars.charAt(charIdx);
            }
        }
        
        // Any pending multi-tap character is committed first, so it lands before the new one.
        if (this.pendingKey != -1) {
            commitPendingChar();
        }
        insertChar(ch);
    }

    private void handleDigitKey(int digit) {
        // A full field ignores digit keys. A key different from the pending one commits the
        // pending character and starts at index 0. The same key, or a first press, advances the
        // index and wraps at the label length, so a three-character label gives 0, 1, 2, 0. Each
        // press schedules timer id 101 for 800 ms later.
        if (this.text.length() >= this.maxLength) {
            return;
        }
        if (digit != this.pendingKey && this.pendingKey != -1) {
            commitPendingChar();
            this.pendingIndex = 0;
            this.pendingKey = digit;
        } else {
            this.pendingIndex = this.pendingKey == -1 ? 0 : this.pendingIndex + 1;
            this.pendingKey = digit;
            if (this.pendingKey >= 0 && this.pendingKey < this.keyLabels.length && this.pendingIndex >= this.keyLabels[this.pendingKey].length()) {
                this.pendingIndex = 0;
            }
        }
        this.keyTimer = new Timer();
        this.keyTimer.schedule(new OwnerTimerTask(this, 101), 800L);
    }

    private int getBorderWidth() {
        // Always the larger of the two widths, so the layout reserves room for the focused border
        // even while unfocused.
        return Math.max(this.focusBorderWidth, this.borderWidth);
    }

    public final void setFocusColor(int color) {
        this.focusColor = color;
    }

    public final void setFocusBorderWidth(int width) {
        this.focusBorderWidth = width;
        // Resizes because getBorderWidth, and with it the content height, may change.
        resize(this.width, this.height);
    }

    public final void insert(String text, int offset) {
        // An offset outside 0..text.length() is ignored; otherwise the caret lands just after the
        // inserted text.
        if (offset >= 0 && offset <= this.text.length()) {
            this.text = new StringBuffer(this.text).insert(offset, text).toString();
            this.caretPosition = offset + text.length();
            fireCommand("change");
            if (this.lineCount > 1) {
                resize(this.width, this.height);
            }
        }
    }
}
