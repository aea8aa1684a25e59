/*
 * A keypad text field that draws a bold label, a bordered input box and a small hint line beneath
 * it. Digit keys cycle through per-key character strings (labels) for the current mode. The
 * pending character (activeRow/activeIndex) is committed by the next key or by an 800 ms timer
 * that calls back into onValue. Other keys move the caret, delete, switch modes or open a
 * full-screen editor whose OK/Cancel return through commandAction. Any change to the text or font
 * goes through setSize, which re-wraps the text and reports the height change to the owner before
 * paint draws it.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextInputItem extends ComponentBase implements CommandListener, IntCallback, TextField {
	/**
	 * Upper bound checked by insertChar and cycleKeyChar, and passed to the full-screen editor.
	 */
	private int maxLength;
	private boolean showModeHint;
	/**
	 * In NUMBERS_MODE (shown as "SYS") digit keys open the editor instead of typing; the other
	 * modes type in place.
	 */
	private static final int NUMBERS_MODE = 1;
	private static final int LOWER_CASE_MODE = 2;
	private static final int UPPER_CASE_MODE = 3;
	private static final int CAPS_WITH_NUMBERS_MODE = 4;
	private static final int NUMBERS_ONLY_MODE = 5;
	/**
	 * Tokens handed to TimedTask and received back in onValue to tell the two timers apart.
	 */
	private static final int TIMER_KEY_PRESSED = 101;
	private static final int HIDE_SOFT_KEY_HINT = 102;
	private int mode;
	private int cursorColor;
	/**
	 * White text drawn over the highlight-coloured mode hint box.
	 */
	private static final int INVERSED_COLOR = 0xffffff;
	/**
	 * Both tables are meant to be read by index: inputKeyCode maps a character at position i in
	 * one table to position i in the other.
	 */
	private static final String lettersRu = "йцукенгшщзфывапролдячсмитьжэбюх" + "ЙЦУКЕНГШЩЗФЫВАПРОЛДЯЧСМИТЬЖЭБЮХ";
	private static final String lettersEn = "qwertyuiopasdfghjklzxcvbnm.,,./" + "QWERTYUIOPASDFGHJKLZXCVBNM;:<>?";
	/**
	 * True when the previous key was -50, so a second -50 in a row (pressed or repeated) acts as
	 * the right soft key.
	 */
	private boolean softKeyPressed;
	/**
	 * Horizontal scroll state for single-line mode, in pixels of text before the caret; paint
	 * keeps the caret within the visible width.
	 */
	private int offsetX;
	private String text;
	private int highlightColor;
	private int minBorderWidth;
	private int borderWidth;
	private int borderColor;
	private int textColor;
	private int backgroundColor;
	/**
	 * Insertion index into text, from 0 to text.length(); setString moves it to the end.
	 */
	private int cursorPos = -1;

// ------ ComponentBase --------------------------

	public final void paint(Graphics graphics, boolean focused) {
		textItem.paint(graphics, false);

		int top  = textItem.getContentHeight();
		// Box inner height is the taller of the text lines and the icon plus 2, e.g. one 14 px
		// line with a 16 px icon gives 18.
		int height = Math.max(font.getHeight() * lineCount,
							  icon != null ? icon.getHeight() + 2 : 0);

		// Box background / target area
		graphics.setColor(backgroundColor);
		graphics.fillRect(getPadding(),
						  top + getPadding(),
						  width - 2 * getPadding(),
						  height);

		// Borders
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.setColor(focused ? highlightColor : borderColor);
		int borderThickness = focused ? borderWidth : minBorderWidth;
		// Draws nested one-pixel rectangles from the inside out, so a thickness of 2 gives a
		// border two pixels wide; focus switches between borderWidth and minBorderWidth.
		for (int inset = borderThickness - 1; inset >= 0; inset--) {
			graphics.drawRect(inset,
							  top + inset,
							  width - inset * 2 - 1,
							  height + 2 * (getPadding() - inset) - 1);
		}

		// Saved so the mode hint and the hint item below can draw outside the box once the text is
		// done.
		int initialClipX = graphics.getClipX();
		int initialClipY = graphics.getClipY();
		int initialClipWidth = graphics.getClipWidth();
		int initialClipHeight = graphics.getClipHeight();

		// Bound the drawing area
		graphics.setClip(Math.max(initialClipX, getPadding() + 1),
						 Math.max(initialClipY, top + getPadding()),
						 Math.min(initialClipWidth, width - getPadding() * 2 - 2),
						 Math.min(Math.max(initialClipHeight - top - 2 * getPadding(), 0), height));

		int lineHeight = font.getHeight();
		int baseline = font.getBaselinePosition();
		int topUpAmount = Utils.computeTopUpAmount(lineHeight, baseline);

		int textY = top + getPadding() + topUpAmount;
		int textX = getPadding() + 1;

		if (icon != null) {
			graphics.drawImage(icon, textX, top + getPadding() + 1, Graphics.TOP | Graphics.LEFT);
			textX += icon.getWidth() + 1;
		}
		graphics.setColor(textColor);
		graphics.setFont(font);

		if (lineCount == 1) {

			// If the text field is single-line.

			// Draw text field contents, masked for password fields.
			String content = text;
			// Bit 16 of flags masks the field: each character is shown as '*'.
			if ((flags & (1 << 16)) != 0 && text.length() > 0) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < text.length(); i++)
					buf.append("*");
				content = buf.toString();
			}

			// Show the pending key character at the caret position
			char varChar = '\0';
			int caretPosDiff = 0;
			// The pending multi-tap character is shown at the caret before it is committed;
			// caretPosDiff makes the scroll include it.
			if (activeRow != -1) {
				varChar = getKeyChar(activeRow,activeIndex);
				if (varChar != '\0' && cursorPos >= 0 && cursorPos <= content.length()) {
					content = new StringBuffer(content).insert(cursorPos, varChar).toString();
					caretPosDiff = 1;
				}
			}

			// Display one line of text based on the scroll position. The scroll position
			// should be at the caret position at this point.
			int availWidth = width - (getPadding() + 1) * 2 - 1 - (icon != null ? icon.getWidth() + 1 : 0);
			// Example with availWidth 100: caret text 130 px raises offsetX to 130 and shifts text
			// left 30. Moving the caret back to 20 px gives 130-20 > 100, so offsetX drops to 120
			// and the shift becomes 20, putting the caret at the left edge.
			int textWidth = font.stringWidth(content.substring(0,cursorPos >= 0 && cursorPos + caretPosDiff <= content.length() ? cursorPos+caretPosDiff : 0));
			if (textWidth > offsetX)
				offsetX = textWidth;
			if (offsetX - textWidth > availWidth)
				offsetX -= offsetX - textWidth - availWidth;
			if (offsetX > availWidth)
				textX -= offsetX - availWidth;

			graphics.drawString(content, textX, textY, Graphics.TOP | Graphics.LEFT);

			// Draw the caret if focused.
			if (focused && (!Settings.hideCaret || Talk.isRepaintFlag()) && activeRow == -1 && cursorPos >= 0 && cursorPos <= content.length()) {
				int strWidth = font.substringWidth(content,0,cursorPos);
				graphics.setColor(cursorColor);

				int caretX1 = textX + strWidth;
				graphics.drawLine(caretX1,top + getPadding() + 1, caretX1, top + getPadding() + lineHeight - 2);
			}

			// Reset clipping area to maxHeight
			graphics.setClip(initialClipX,initialClipY,initialClipWidth,initialClipHeight);

			// Show the current input mode hint if needed
			if (focused && showModeHint) {
				String hint = modeName(mode);
				// At least five 'W' wide, so the box keeps its size when the mode name changes.
				int hintWidth = Math.max(font.stringWidth("W" + "W" + "W" + "W" + "W"),
										 font.stringWidth(hint));
				int startX = width - (getPadding() + 1) - hintWidth;

				graphics.setColor(highlightColor);
				graphics.fillRect(startX, textY, hintWidth + 1, lineHeight);
				graphics.setColor(INVERSED_COLOR);
				graphics.drawString(hint, startX + hintWidth / 2, textY,
									Graphics.TOP | Graphics.HCENTER);
			}
		}
		else {
			// Draw the wrapped lines span by span.
			for (int i = 0; i < layout.lines.length; i++) {
				TextSpan[] line = layout.lines[i];
				int x = textX;
				for (int j = 0; j < line.length; j++) {
					TextSpan span = line[j];
					graphics.drawChars(layout.chars,
									   span.start,
									   span.length,
									   x,
									   textY,
									   Graphics.TOP | Graphics.LEFT);
					x += font.charsWidth(layout.chars, span.start, span.length);
				}
				textY += lineHeight;
			}
		}

		// Show text field hint string
		graphics.setClip(initialClipX,initialClipY,initialClipWidth,initialClipHeight);
		int dx = graphics.getTranslateX();
		int dy = graphics.getTranslateY();
		// Moves the origin to just below the box (label height + box height + both paddings) so
		// the hint item paints at its own top.
		graphics.translate(0,top + height + getPadding() * 2);
		hintItem.paint(graphics,false);
		// translate is relative, so passing the difference from the current origin restores the
		// saved one.
		graphics.translate(dx - graphics.getTranslateX(),dy - graphics.getTranslateY());
	}

	/**
	 * Must match the geometry in paint, because the pointer handlers use it to bound hits.
	 */
	public final int getContentHeight() {
		return textItem.getContentHeight() +
			   Math.max(font.getHeight() * lineCount,
						icon != null ? icon.getHeight() + 2 : 0) +
			   getPadding() * 2 + lineGap + hintItem.getContentHeight();
	}

	/**
	 * Measures height before and after the re-layout; a non-zero difference is passed to the
	 * owner's addItem so it can adjust.
	 */
	public final void setSize(int width, int height) {
		int contentHeight = getContentHeight();
		this.width = width;
		this.height = height;
		// A quarter of the font height, e.g. 4 px for a 16 px font.
		this.lineGap = font.getHeight() / 4;
		textItem.setSize(width,height);
		layout = new WrappedText(text,font,textColor,textColor);
		// Wraps to the same inner width the box leaves for text, minus the icon and its one-pixel
		// gap.
		layout.wrap(this.width - 2 * (getPadding() + 1) - (icon != null ? icon.getWidth() + 1 : 0),true);

		if (hintItem != null)
			hintItem.setSize(width,height);
		if (getContentHeight() - contentHeight != 0)
			getOwner().addItem(this,getContentHeight() - contentHeight);
	}

	public final void pointerPressed(int x, int y) {
		// Hits on the label or outside the box clear pointerX/pointerY to -1, which makes
		// pointerReleased ignore the matching release.
		if (x < 0 || x >= width || y < 0 || y >= getContentHeight() || y < textItem.getContentHeight()) {
			pointerX = pointerY = -1;
			return;
		}

		pointerX = x;
		pointerY = y;
		fireCommand("pointerPressed");
	}

	public final void pointerDragged(int x, int y) {
		// Ignore events outside of the component box.
		if (x < 0 || x >= width || y < 0 || y >= getContentHeight() || y < textItem.getContentHeight())
			return;
		else
			fireCommand("pointerDragged");
	}

	public final void pointerReleased(int x, int y) {
		if ((x < 0 || x >= width || y < 0 || y >= getContentHeight() || y < textItem.getContentHeight()) || pointerY < 0) {
			pointerX = pointerY = -1;
			return;
		}
		else
			fireCommand("pointerReleased");

		// A click goes to a registered "pointerClick" command; otherwise it opens the editor.
		if (getCommand("pointerClick") != null)
			fireCommand("pointerClick");
		else
			openEditor();

		pointerX = pointerY = -1;
	}

	private InputTextForm editorScreen;

	// CommandListener
	public final void commandAction(Command command, Displayable d) {
		// OK copies the editor text through setString (caret to end, re-layout), returns to the
		// owner's screen and fires "change". Cancel only returns.
		if (command == okCommand) {
			setString(editorScreen.getString());
			getOwner().getDisplay().setCurrent(getOwner().getCurrentDisplayable());
			fireCommand("change");
		} else if (command == cancelCommand) {
			getOwner().getDisplay().setCurrent(getOwner().getCurrentDisplayable());
		}
	}

	private TextItem hintItem;
	private Font boldFont;
	protected int lineGap;
	private Image icon;
	private Timer hintTimeout;

	/**
	 * Room for ten modes; applyFlags adds at most five.
	 */
	private int[] modeList = new int[10];
	private int modeCount = 0;

	protected TextItem textItem;

	public TextInputItem(BaseScreen form, String label, String text) {
		// Defaults: no flags, up to 500 characters, one line.
		this(form, label, text, 0, 500, 1);
	}

	public TextInputItem(BaseScreen form, String label, String text, int flags, int maxSize) {
		this(form, label, text, flags, maxSize, 1);
	}

	public TextInputItem(BaseScreen form, String label, String text, int flags, int maxSize, int numLines) {
		super(form);
		// With these widths getPadding() is 2.
		this.highlightColor = 0x2255BB;
		this.minBorderWidth = 1;
		this.borderWidth = 2;
		this.offsetX = 0;

		maxLength = maxSize;

		font = form.getNormalFont();
		boldFont = form.getBoldFont();
		borderColor = form.getBorderColor();
		textColor = form.getTextColor();
		backgroundColor = form.getBackgroundColor();
		textItem = new TextItem(form, label, boldFont);

		this.lineCount = numLines;

		hintItem = new TextItem(form, "", Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL));

		// setFlags must run first so mode and labels exist before any key arrives.
		setFlags(flags);
		setString(text);
	}

	/**
	 * Get input modes
	 */
	public final int getFlags() {
		return flags;
	}

	/**
	 * Set input modes
	 */
	public final void setFlags(int flags) {
		applyFlags(flags,Settings.inputMode);
	}

	/**
	 * Transform modes to list
	 */
	public final void applyFlags(int flags, int inputMode) {
		// Example: with bit 0 or 1 set the list is [NUMBERS_ONLY, NUMBERS]. With no such bits and
		// input mode 2 or 3 it is the four letter modes plus digits-only, then NUMBERS. Otherwise
		// it is only [NUMBERS]. Resetting modeCount keeps repeated calls from growing the list.
		this.flags = flags;

		// Fills the list of input modes
		modeCount = 0;

		// Fill the structures used to display the list of characters for a key
		// depending on the list of available modes
		if ((flags & (1 << 1)) != 0 ||
			(flags & (1 << 0)) != 0)
		{
			modeList[modeCount++] = NUMBERS_ONLY_MODE;
		} else if (inputMode == 3 ||
			inputMode == 2) {
			modeList[modeCount++] = LOWER_CASE_MODE;
			modeList[modeCount++] = UPPER_CASE_MODE;
			modeList[modeCount++] = CAPS_WITH_NUMBERS_MODE;
			modeList[modeCount++] = NUMBERS_ONLY_MODE;
		}
		modeList[modeCount++] = NUMBERS_MODE;

		// Set the initial mode
		fillLabels(modeList[0]);
	}

	// The input language we're using
	private String inputLanguage = "standart";

	// Language we are using while input, when applying keyCodes
	public final void setTitle(String title) {
		// Refills labels so the keymap is looked up again in the new language.
		inputLanguage = title;
		fillLabels(mode);
	}

	/**
	 * Calculate keypad layout
	 */
	private void fillLabels(int mode) {
		// labels[i] lists the characters digit key i cycles through. NUMBERS_MODE matches no
		// branch, so it keeps the previous mode's labels.
		this.mode = mode;

		// Holds only when Talk reports platform type 0, the platform name contains that model
		// string and the input language is "ru".
		boolean needSwapLanguage = Talk.platformType == 0 &&
				Talk.platformName.indexOf("NokiaE61") != -1 &&
				inputLanguage.equals("ru");
		if (Settings.inputMode == 2 && needSwapLanguage && mode == LOWER_CASE_MODE) {
			// Rows 0-7 here are the rows inputKeyCode reaches from the eight punctuation keys it
			// intercepts in the "ru" language.
			labels[0] = "жю.";
			labels[1] = "бэ,";
			labels[2] = "х/";
			labels[3] = "х?";
			labels[4] = "ю>";
			labels[5] = "б<";
			labels[6] = "ж;";
			labels[7] = "э:";
			labels[8] = "";
			labels[9] = "";
		} else if (Settings.inputMode == 2 && needSwapLanguage && mode == CAPS_WITH_NUMBERS_MODE) {
			labels[0] = "ЖЮ.";
			labels[1] = "БЭ,";
			labels[2] = "Х/";
			labels[3] = "Х?";
			labels[4] = "Ю>";
			labels[5] = "Б<";
			labels[6] = "Ж;";
			labels[7] = "Э:";
			labels[8] = "";
			labels[9] = "";
		} else if (Settings.inputMode == 2 && needSwapLanguage && mode == UPPER_CASE_MODE) {
			labels[0] = "жю.";
			labels[1] = "бэ,";
			labels[2] = "х/";
			labels[3] = "Х?";
			labels[4] = "Ю>";
			labels[5] = "Б<";
			labels[6] = "Ж;";
			labels[7] = "Э:";
			labels[8] = "";
			labels[9] = "";
		} else if (mode == NUMBERS_ONLY_MODE) {
			labels[0] = "0";
			labels[1] = "1";
			labels[2] = "2";
			labels[3] = "3";
			labels[4] = "4";
			labels[5] = "5";
			labels[6] = "6";
			labels[7] = "7";
			labels[8] = "8";
			labels[9] = "9";
		} else if (mode == LOWER_CASE_MODE) {
			labels[0] = Keymap.lookup(inputLanguage, "LOWER_CASE", 0);
			labels[1] = Keymap.lookup(inputLanguage, "LOWER_CASE", 1);
			labels[2] = Keymap.lookup(inputLanguage, "LOWER_CASE", 2);
			labels[3] = Keymap.lookup(inputLanguage, "LOWER_CASE", 3);
			labels[4] = Keymap.lookup(inputLanguage, "LOWER_CASE", 4);
			labels[5] = Keymap.lookup(inputLanguage, "LOWER_CASE", 5);
			labels[6] = Keymap.lookup(inputLanguage, "LOWER_CASE", 6);
			labels[7] = Keymap.lookup(inputLanguage, "LOWER_CASE", 7);
			labels[8] = Keymap.lookup(inputLanguage, "LOWER_CASE", 8);
			labels[9] = Keymap.lookup(inputLanguage, "LOWER_CASE", 9);
			// When the space key setting is '0', key 0 yields a space first.
			if (Settings.spaceKey == '0') {
				labels[0] = " " + labels[0];
			}
		} else if (mode == UPPER_CASE_MODE || mode == CAPS_WITH_NUMBERS_MODE) {
			labels[0] = Keymap.lookup(inputLanguage, "UPPER_CASE", 0);
			labels[1] = Keymap.lookup(inputLanguage, "UPPER_CASE", 1);
			labels[2] = Keymap.lookup(inputLanguage, "UPPER_CASE", 2);
			labels[3] = Keymap.lookup(inputLanguage, "UPPER_CASE", 3);
			labels[4] = Keymap.lookup(inputLanguage, "UPPER_CASE", 4);
			labels[5] = Keymap.lookup(inputLanguage, "UPPER_CASE", 5);
			labels[6] = Keymap.lookup(inputLanguage, "UPPER_CASE", 6);
			labels[7] = Keymap.lookup(inputLanguage, "UPPER_CASE", 7);
			labels[8] = Keymap.lookup(inputLanguage, "UPPER_CASE", 8);
			labels[9] = Keymap.lookup(inputLanguage, "UPPER_CASE", 9);
			if (Settings.spaceKey == '0') {
				labels[0] = " " + labels[0];
			}
		}
	}

	private void startHintTimer() {
		// Show hint and set timer
		showModeHint = true;
		// Cancels any earlier timer, so only the latest two-second timer hides the hint.
		if (hintTimeout != null) {
			try {
				hintTimeout.cancel();
			} catch (Throwable e) {
			}
			hintTimeout = null;
		}
		hintTimeout = new Timer();
		hintTimeout.schedule(new TimedTask(this, HIDE_SOFT_KEY_HINT), 2000);
	}

	/**
	 * Return the mode string
	 */
	private static String modeName(int mode) {
		// Unknown modes return an empty string, which paint still boxes.
		String name = "";
		switch (mode) {
			case CAPS_WITH_NUMBERS_MODE:
				name = "AB 1";
				break;
			case UPPER_CASE_MODE:
				name = "Ab 1";
				break;
			case LOWER_CASE_MODE:
				name = "ab 1";
				break;
			case NUMBERS_MODE:
				name = "SYS";
				break;
			case NUMBERS_ONLY_MODE:
				name = "123";
		}
		return name;
	}

	public final int getMaxLength() {
		return mode;
	}

	public final void setFont(Font font) {
		this.font = font;
		// Bold variant with the same face and size for the label; setSize re-wraps with the new
		// metrics.
		this.boldFont = Font.getFont(font.getFace(),Font.STYLE_BOLD,font.getSize());
		textItem.setFont(boldFont);
		setSize(width,height);
	}

	public final String getString() {
		// Commits the pending character first, so the returned text includes it.
		if (activeRow != -1) commitPendingChar();
		return text;
	}

	public final void setString(String text) {
		this.text = text;
		// A null text throws here; the caret moves to the end.
		cursorPos = this.text.length();

		setSize(width,height);
	}

	/**
	 * Set the field label.
	 */
	public final void setLabel2(String label) {
		textItem.setText(label);
	}

	public final String getLabel() {
		return textItem.getText2();
	}

	private Command okCommand;
	private Command cancelCommand;

	/**
	 * Called when a timer has fired, causing a callback.
	 */
	public final void onValue(int value) {
		if (value == TIMER_KEY_PRESSED) {
			// Fires 800 ms after the last multi-tap key and commits the pending character.
			commitPendingChar();
		}
		else if (value == HIDE_SOFT_KEY_HINT) {
			showModeHint = false;
			hintTimeout = null;
		}
	}

	public final int getCursorPosition() {
		return cursorPos;
	}

	public final void keyReleased(int keyCode) {
		// '#' and '*' become the codes -100035 and -100042 when a soft key is configured to use
		// them.
		if ((keyCode == 35) &&
			(Settings.leftSoftKey == -100035 ||
			 Settings.rightSoftKey == -100035)) {
			keyPressed(-100035);
		} else if ((keyCode == 42) &&
				(Settings.leftSoftKey == -100042 ||
				 Settings.rightSoftKey == -100042)) {
			keyPressed(-100042);
		} else {
			// In input mode 3, releasing a digit picks that digit from the active row and commits
			// it. In every other mode the release is handled as a press.
			if (Settings.inputMode == 3) {
				// Select the character for the digit and commit it.
				if (keyCode >= '0' && keyCode <= '9' && activeRow >= 0) {
					int position = labels[activeRow].indexOf((char) keyCode);
					if (position >= 0) {
						activeIndex = position;
						commitPendingChar();
					}
				}
			} else
				keyPressed(keyCode);
		}
	}

	public final void keyRepeated(int keyCode) {
		// A held -50 is handled once as the right soft key, then cleared so further repeats do
		// nothing.
		if (softKeyPressed && keyCode == -50) {
			keyPressed(keyCode);
			softKeyPressed = false;
		}
	}

	/**
	 * Common key processing code.
	 */
	public final void keyPressed(int keyCode) {
		// A repeated -50 key acts as the right soft key
		final boolean spCR = softKeyPressed && keyCode == -50;
		// spCR is computed from the previous value before this update.
		softKeyPressed = keyCode == -50;

		// While "pointerClick" is registered, every key only fires that command.
		if (getCommand("pointerClick") != null) {
			fireCommand("pointerClick");
			return;
		}

		// If the timer exists, ensure it's canceled and garbage collected.
		if (this.repeatTimer != null) {
			try {
				this.repeatTimer.cancel();
			} catch (Throwable e) {
			}

			this.repeatTimer = null;
		}
		// Backspace, outside NUMBERS_MODE: commits any pending character, then deletes the one
		// before the caret, e.g. "abc" with caret 3 becomes "ab" with caret 2.
		if (mode != NUMBERS_MODE && keyCode == -8) {
			if (activeRow != -1) {
				commitPendingChar();
			}

			if (cursorPos >= 1 && cursorPos <= text.length() && text.length()>0) {
				text = new StringBuffer(text).deleteCharAt(cursorPos-1).toString();
				--cursorPos;
				fireCommand("change");
				if (lineCount != 1)
					setSize(width,height);
			}

			// Ensure the window doesn't scroll more than necessary
			int availWidth = width - (getPadding() + 1) * 2 - 1 - (icon != null ? icon.getWidth() + 1 : 0);
			int fontWidth = font.stringWidth(text.substring(0,cursorPos >= 0 && cursorPos <= text.length() ? cursorPos : 0));
			// Example: availWidth 100, offsetX 150 and caret text 40 px gives 40 ≤ 50, so offsetX
			// becomes 40 and the text is no longer shifted.
			if (fontWidth <= offsetX - availWidth)
				offsetX = fontWidth;
		} else
		if (keyCode == -13) {
			if (getCommand("enterKeyPressed") != null) {
				fireCommand("enterKeyPressed");
				return;
			}
		} else
		if (keyCode == 2) {
			if (activeRow != -1)
				commitPendingChar();

			// Moves the caret left, stopping at 0.
			if (--cursorPos < 0) {
				cursorPos = 0;
				return;
			}
		} else if (keyCode == 5) {
			if (activeRow != -1)
				commitPendingChar();

			// Don't go too far right
			if (++cursorPos > text.length()) {
				cursorPos = text.length();
				return;
			}
		} else
		if (Settings.inputMode != 2 && keyCode == Settings.leftSoftKey) {
			if (activeRow != -1)
				commitPendingChar();

			// Change the current keyboard mode.
			for (int i = 0; i < modeCount; ++i) {
				if (mode == modeList[i]) {
					i++;
					if (i >= modeCount)
						i = 0;
					fillLabels(modeList[i]);
					this.startHintTimer();
					break;
				}
			}

		}
		else if (keyCode == Settings.rightSoftKey || (spCR)) {
			// Commits and asks the owner to lay out again.
			if (activeRow != -1) commitPendingChar();
				getOwner().relayout();
		}
		else if (Settings.inputMode == 3 && keyCode == Settings.spaceKey && keyCode != '0') {
			if (activeRow != -1)
				commitPendingChar();
			insertChar(' ');
		}
	    else if (keyCode == 8 || (mode == NUMBERS_MODE && (keyCode >= '0' && keyCode <= '9'))) {
			if (activeRow != -1)
				commitPendingChar();
			openEditor();
		}
		else if (Settings.inputMode == 2 && keyCode >= ' ') {
			if ((this.flags & (1 << 1)) == 0 && (this.flags & (1 << 0)) == 0)
				inputKeyCode(keyCode);
			else {
				if (keyCode >= '0' && keyCode <= '9')
					inputKeyCode(keyCode);
			}
		} else {
			if (mode == NUMBERS_MODE && keyCode >= '0' && keyCode <= '9') {
				if (activeRow != -1)
					commitPendingChar();
			    openEditor();
			}
			else if (Settings.inputMode == 3 && mode == NUMBERS_ONLY_MODE &&
					(keyCode >= '0' && keyCode <= '9'))
				inputKeyCode(keyCode);
			else if (keyCode >= '0' && keyCode <= '9')
				cycleKeyChar(keyCode - '0');
			else if (activeRow != -1)
				commitPendingChar();
		}
	}

	private void openEditor() {
		// A registered "systemInput" command replaces the built-in editor.
		if (getCommand("systemInput") != null) {
			fireCommand("systemInput");
		} else {
			// New commands each time, so commandAction matches only the editor just opened.
			okCommand = new Command(Lang.getString(2), Talk.altCommandPriority, 0);
			cancelCommand = new Command(Lang.getString(4), Talk.commandPriority, 1);
			editorScreen = new InputTextForm(this, getOwner().getDisplay(), textItem.getText2(), text, okCommand, cancelCommand, flags, maxLength);
			editorScreen.showOn(getOwner().getCurrentDisplayable());
		}
	}

	/**
     * Sets the hint text shown below the field.
     */
	public final void setHintText(String hintText) {
		hintItem.setText(hintText);

	}

	public final void setHintStyle(int hintStyle) {
		hintItem.setColor(hintStyle);
	}

	/**
	 * Insert the pending key character, if any.
	 */
	private void commitPendingChar() {
		// insertChar clears activeRow; a row or index out of range yields '\0', and nothing is
		// inserted.
		if (activeRow != -1 && activeIndex != -1) {
			char key = getKeyChar(activeRow,activeIndex);
			if (key != '\0') {
				insertChar(key);
			}
		}
	}

	/**
	 * Sets the character given in the edited text item.
	 */
	private void insertChar(char key) {
		// Clears the pending state first, so a pending character is dropped even when the text is
		// full and the insert is skipped.
		activeRow = -1;
		if (cursorPos >= 0 && cursorPos <= text.length() && text.length() < maxLength) {
			text = new StringBuffer(text).insert(cursorPos, key).toString();
			cursorPos++;
			// UPPER_CASE_MODE capitalises a single character ("Ab 1") and then falls back to lower
			// case; input mode 2 keeps it.
			if (Settings.inputMode != 2 && mode == UPPER_CASE_MODE)
				fillLabels(LOWER_CASE_MODE);

			fireCommand("change");
			if (lineCount != 1)
				setSize(width,height);
			getOwner().repaint();
		}
	}

	/**
	 * @return key character
	 */
	private char getKeyChar(int row, int index) {
		// Returns '\0' for an out-of-range row or index, which callers treat as no character.
		if (row >= 0 && row < labels.length) {
			String labelStr = labels[row];
			if (index >= 0 && index < labelStr.length()) {
				return labelStr.charAt(index);
			}
		}
		return '\0';
	}

	/**
	 * Sets the character given.
	 */
	private void inputKeyCode(int keyCode) {
		// Character to input = pressed key
		char key = (char) keyCode;

		// Translate special keys
		int index;
		// With language "standart" and locale "ru" on that platform, a non-ASCII key found in
		// lettersRu becomes the lettersEn character at the same index.
		if (Talk.platformType == 0 && Talk.platformName.indexOf("NokiaE61") != -1 &&
			inputLanguage.equals("standart") && Settings.locale.equals("ru") && keyCode >= 128) {
			if ((index = lettersRu.indexOf((char) keyCode)) != -1) {
				keyCode = (key = lettersEn.charAt(index));
			}
		}

		// With language "ru", the eight punctuation keys feed multi-tap rows 0-7. Other ASCII
		// characters found in lettersEn become the matching lettersRu character.
		if (Talk.platformType == 0 && Talk.platformName.indexOf("NokiaE61") != -1 &&
			  inputLanguage.equals("ru") && keyCode >= 32 && keyCode < 128) {
			if (key == '.') {
				cycleKeyChar(0);
				return;
			} else if (key == ',') {
				cycleKeyChar(1);
				return;
			} else if (key == '/') {
				cycleKeyChar(2);
				return;
			} else if (key == '?') {
				cycleKeyChar(3);
				return;
			} else if (key == '>') {
				cycleKeyChar(4);
				return;
			} else if (key == '<') {
				cycleKeyChar(5);
				return;
			} else if (key == ';') {
				cycleKeyChar(6);
				return;
			} else if (key == ':') {
				cycleKeyChar(7);
				return;
			} else {
				if ((index = lettersEn.indexOf(key)) != -1)
					key = lettersRu.charAt(index);
			}
		}

		// Commit any pending key, then insert the character
		if (activeRow != -1)
			commitPendingChar();
		insertChar(key);
	}

	/**
	 * Cycles through the characters associated with the key.
	 */
	private void cycleKeyChar(int row) {
		// No new pending character once the text is at maxLength.
		if (text.length() >= maxLength)
			return;

		// Another key was pressed: commit the pending character and start on the new key,
		// otherwise advance to the next character of the same key.
		if (row != activeRow && activeRow != -1) {
			commitPendingChar();
			activeIndex = 0;
			activeRow = row;
		}
		else {
			// Example: labels[2] = "abc2". Pressing 2 three times gives indexes 0, 1, 2 ('c'); a
			// fourth press gives 3 and a fifth wraps to 0.
			activeIndex = activeRow == -1 ? 0 : activeIndex + 1;
			activeRow = activeRow == -1 ? row : activeRow;
			if (activeRow >= 0 && activeRow < labels.length && activeIndex >= labels[activeRow].length()) activeIndex = 0;
		}

		// keyPressed has already cancelled the previous timer, so only this one can commit.
		repeatTimer = new Timer();
		repeatTimer.schedule(new TimedTask(this, TIMER_KEY_PRESSED), 800);
	}

	protected int lineCount = 1;
	/**
	 * Digit key whose character is pending, or -1 for none; activeIndex is the position in that
	 * key's label.
	 */
	private int activeRow = -1;		// nbr key code
	private int activeIndex = -1; 	// current key offset
	private String[] labels = { "", "", "", "", "", "", "", "", "", "" } ;
	private Timer repeatTimer = null;
	private int flags;
	protected Font font;
	private WrappedText layout;

    public final void setIcon(Image icon) {
        this.icon = icon;
        setSize(width,height);
    }

	/**
	 * Space reserved for the thicker border, so focus does not move the content.
	 */
	private int getPadding() {
		return Math.max(borderWidth, minBorderWidth);
	}

	public final void setHighlightColor(int color) {
		highlightColor = color;
	}

	public final void setBorderWidth(int width) {
		borderWidth = width;
		// Padding depends on the border width, so the layout is redone.
		setSize(this.width,height);
	}

	// Inserts the text at the cursor position.
	public final void setLabel(String string) {
		// Inserts the string at the caret through insertText.
		insertText(string,cursorPos);
	}

	// Insert text at the specified position if the position is valid.
	public final void insertText(String string, int position) {
		// An out-of-range position leaves the text unchanged. Unlike insertChar, this neither
		// fires "change" nor re-wraps.
		if (position >= 0 && position <= text.length()) {
			text = new StringBuffer(text).insert(position, string).toString();
			cursorPos = position + string.length();
		}
	}

	public final Displayable getDisplayable() {
		return getOwner().getCurrentDisplayable();
	}

}
