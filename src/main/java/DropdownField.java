/*
 * Draws a labelled single-choice field on a canvas form: a label, a bordered box showing the
 * current text beside an arrow icon, and a hint line underneath. Each entry is a MenuItem whose
 * title is listed in the chooser and whose subtitle is the value kept in text. A completed tap on
 * the box, or either of two key codes, fires a registered "pointerClick" command or else builds an
 * EntryListForm popup. The pick returns through commandAction, which updates selectedIndex and
 * text and fires "change".
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class DropdownField extends InteractiveComponent implements CommandListener {
	private TextItem label; private TextItem hintLabel;
	private int borderColor = 2250171; private int idleBorderColor;
	private int textColor; private int arrowBackColor;private Font font; private Font boldFont;
	protected String text;
	/**
	 * Static, so one popup slot is shared by every field; commandAction reads it and then clears
	 * it.
	 */
	protected static EntryListForm popup;
	protected Vector items = new Vector(); protected int selectedIndex = -1;
	/**
	 * Selection command given to each popup; commandAction recognises the popup's answer by
	 * identity with it.
	 */
	private Image arrowImage; private int arrowGap; private Command popupCommand = new Command("", Command.ITEM, 0);
	public DropdownField(FormHost host, String fieldLabel) {
		super(host);font = host.getFont();boldFont = host.getSmallFont(); idleBorderColor = host.getShadowColor();textColor = host.getBorderColor();
		arrowBackColor = host.getBgColor(); label = new TextItem(host, fieldLabel, boldFont); text = "";
		arrowImage = Icons.get(29); hintLabel = new TextItem(host, "", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		resize(width, height);
	}
	public final void setFont(Font value) {
		// The label switches to a bold font of the new face and size, and resizing recomputes
		// arrowGap from the new font height.
		font = value; boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());label.setFont(boldFont);
		resize(width, height);
	}
	public final String getText() {return text;}
	/**
	 * Returns the title, not the subtitle, of the selected item, or an empty string when nothing
	 * valid is selected.
	 */
	public final String getSelectedValue() {
		String value = ""; if (selectedIndex >= 0 && selectedIndex < items.size())
			value = ((MenuItem) items.elementAt(selectedIndex)).title;return value;
	}
	public final void setText(String value) {text = value; selectedIndex = indexOfValue(value);}
	public final void selectByLabel(String value) {
		selectedIndex = indexOfLabel(value);
		if (selectedIndex >= 0) text = ((MenuItem) items.elementAt(selectedIndex)).subtitle;
	}
	public final void paint(Graphics g, boolean selected) {
		// The box is as tall as the larger of font and arrow image, plus 4 pixels of border; a
		// 16-pixel font gives rows top to top+19.
		label.paint(g, false); int top = label.getContentHeight(); int height = Math.max(font.getHeight(), arrowImage.getHeight());
		g.setColor(arrowBackColor); g.fillRect(2, top + 2, width - 4, height); g.setStrokeStyle(Graphics.SOLID);
		if (selected) {
			g.setColor(borderColor);
			g.drawRect(0, top, width - 1, height + 4 - 1);
			// Selected: an outer and an inner frame plus a two-pixel divider that marks off a
			// square arrow area at the right edge.
			g.drawRect(1, top + 1, width - 2 - 1, height + 2 - 1); g.drawLine(width - 2 - height, top + 1, width - 2 - height, top + 1 + height + 2 - 1);
			g.drawLine(width - 2 - height + 1, top + 1, width - 2 - height + 1, top + 1 + height + 2 - 1);
		} else {
			g.setColor(idleBorderColor);
			g.drawRect(1, top + 1, width - 2 - 1, height + 2 - 1);
			g.drawLine(width - 2 - height, top + 1, width - 2 - height, top + 1 + height + 2 - 1);
		}
		g.drawImage(arrowImage, width - 2 - height / 2, top + 2 + height / 2, Graphics.VCENTER | Graphics.HCENTER);
		int priorX = g.getClipX(); int priorY = g.getClipY(); int priorWidth = g.getClipWidth(); int priorHeight = g.getClipHeight();
		// Limits drawing to the inside of the box left of the divider, so long text cannot run
		// over the border or the arrow.
		g.setClip(Math.max(priorX, 3), Math.max(priorY, top + 2), Math.min(priorWidth, width - 4 - 2 - height),
		Math.min(Math.max(priorHeight - top - 2, 0), height)); g.setColor(textColor); g.setFont(font);
		int totalHeight = font.getHeight(); int baseline = font.getBaselinePosition();
		// On the flagged device the reported baseline is replaced by three quarters of the font
		// height, e.g. 12 for a 16-pixel font.
		if (Talk.isNokia6230) baseline = totalHeight * 3 / 4;
		int centerOffset = Utils.computeTopUpAmount(totalHeight, baseline); g.drawString(text, 3, top + 2 + centerOffset, Graphics.LEFT | Graphics.TOP);
		g.setClip(priorX, priorY, priorWidth, priorHeight); int translateX = g.getTranslateX(); int translateY = g.getTranslateY();
		// The hint is painted below the box by shifting the origin; the next line undoes the shift
		// by translating back to the saved origin.
		g.translate(0, label.getContentHeight() + height + 4); hintLabel.paint(g, false);
		g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
	}
	/**
	 * arrowGap is a quarter of the font height, e.g. 4 for a 16-pixel font, and is added to the
	 * reported height.
	 */
	public final int getContentHeight() {return label.getContentHeight() + Math.max(font.getHeight(), arrowImage.getHeight()) + 4 + arrowGap + hintLabel.getContentHeight();}
	public final void resize(int width, int height) {
		this.width = width; this.height = height; arrowGap = font.getHeight() / 4; label.resize(width, height);
		if (hintLabel != null) hintLabel.resize(width, height);
	}
	public final void pressAt(int x, int y) {
		// Only presses inside the box below the label are recorded; any other press resets the
		// stored position so the matching release does nothing.
		if (x >= 0 && x < width && y >= 0 && y < getContentHeight() && y >= label.getContentHeight()) {
			pressedX = x; pressedY = y; fireCommand("pointerPressed");
		} else {pressedX = -1; pressedY = -1;}
	}
	public final void releaseAt(int x, int y) {
		if (x >= 0 && x < width && y >= 0 && y < getContentHeight() && y >= label.getContentHeight() && pressedY >= 0) {
			// A registered "pointerClick" command takes priority; without one a popup is built
			// with the host's screen as its next screen.
			fireCommand("pointerReleased");if (getCommand("pointerClick") != null)fireCommand("pointerClick");
			else {popup = buildPopup(); popup.setNextDisplayable(getHost().getDisplayable());}
		}
		pressedX = -1; pressedY = -1;
	}
	public final void onKeyPressed(int keyCode) {
		if (keyCode == 8 || keyCode == -13)
			if (getCommand("pointerClick") != null)fireCommand("pointerClick");
			else {popup = buildPopup(); popup.setNextDisplayable(getHost().getDisplayable());}
	}
	/**
	 * Adds the label entry first, then inserts items at index 0 from last to first: items A, B
	 * give A, B, label, so the label entry's index equals items.size().
	 */
	private EntryListForm buildPopup() {
		EntryListForm form = new EntryListForm(getHost().getDisplay());form.setListener(this, popupCommand);
		form.appendItem(new MenuItem(label.getText(), Icons.get(32)));
		for (int index = items.size() - 1; index >= 0; index--) {
			MenuItem item = (MenuItem) items.elementAt(index);form.insertItem(0, item);
		}
		form.setSelectedIndex(selectedIndex);
		return form;
	}
	public void commandAction(Command command, Displayable displayable) {
		if (command == popupCommand) {
			selectedIndex = popup.getSelectedIndex(); popup = null;
			// Picking an item stores its subtitle, returns to the host screen and fires "change";
			// any other index stays in selectedIndex, but text and the display are left unchanged.
			if (selectedIndex >= 0 && selectedIndex < items.size()) {
				text = ((MenuItem) items.elementAt(selectedIndex)).subtitle;getHost().getDisplay().setCurrent(getHost().getDisplayable());
				fireCommand("change");
			} else if (selectedIndex == items.size()) {
				// The label's own entry, after the items, returns to the field unchanged.
				selectedIndex = indexOfValue(text); getHost().getDisplay().setCurrent(getHost().getDisplayable());
			}
		}
	}
	public final void insertItem(int position, String title, String value) {items.insertElementAt(new MenuItem(title, value), position);}
	public final void addItem(String title, Image image) {items.addElement(new MenuItem(title, image));}
	public final void addItemWithImage(String title, String value, Image image) {items.addElement(new MenuItem(title, value, image));}
	public final void setHint(String value) {hintLabel.setText(value);}
	public final void setHintWidth(int value) {hintLabel.setTextColor(value);}
	public final int indexOfValue(String value) {
		int index = 0;
		while (index < items.size()) {
			MenuItem current = (MenuItem) items.elementAt(index); if (current != null && current.subtitle.equals(value))return index;
			index++;
		}
		return -1;
	}
	public final int indexOfLabel(String search) {
		int index = 0;
		while (index < items.size()) {
			MenuItem current = (MenuItem) items.elementAt(index); if (current != null && current.title.equals(search))return index;
			index++;
		}
		return -1;
	}
}
