/*
 * Shows a chat conversation as a scrolling list of formatted messages, with a text input strip
 * that can be opened below the list. addMessage turns prefix, nick and body into styled text
 * spans, turns detected links into numbered targets, adds time notices and appends the result to
 * the inherited list. When expanded, the list is shortened by inputHeight pixels, and paint, key
 * and pointer handling route to the lazily created editor there and, on touch devices, to a pad at
 * the strip's right end. While the status label has text, it is drawn with an image over the list
 * area until the next message or item arrives.
 */
package bridano;

/**
 * A ContactListBox with a message editor for the bottom.
 */
final class MessageView extends ContactListBox {

	private String title;
	private String subtitle;
	/**
	 * Status label drawn with inputHandler's image as an overlay on the list area while its text
	 * is non-empty.
	 */
	private LabelField textField;
	private TextInputHandler inputHandler;
	private boolean isOutgoing;
	/**
	 * Created by initInputEditor on first use, so key routing checks it for null.
	 */
	private TextField inputEditor;
	private boolean isExpanded;
	/**
	 * Height of the input strip: the editor height plus one row for the separator line drawn above
	 * it.
	 */
	private int inputHeight;
	/**
	 * Full height last given to sizeChanged, before the strip is subtracted. It is reused to
	 * relayout when expanding or collapsing.
	 */
	private int lastHeight;
	private boolean isSelecting;
	private int highlightColor;
	private int textSize;
	/**
	 * Width kept for the touch pad at the right of the strip. It stays 0 when there is no pad.
	 */
	private int scrollOffset;
	private TextItem touchPad;
	/**
	 * Time of the last notice shown. Starting at 0 makes the first notice show the date as well as
	 * the time.
	 */
	private Timestamp lastTimestamp;

	public MessageView(ScreenHost parent, int w, int h, boolean acceptOp,
			int threadFieldHeight, int focusColor) {
		super(parent, w, h);
		this.title = "";
		this.subtitle = "";
		enableSkip(true);
		top(true);
		highlightColor = focusColor;
		textSize = threadFieldHeight;
		lastTimestamp = new Timestamp(0);
		isOutgoing = true;
		isExpanded = false;
		lastHeight = h;
		isOutgoing = acceptOp;
		setFont(ColorUtil.fontFor(AppSettings.fontSetting));
		inputHandler = new TextInputHandler(this, null);
		textField = new LabelField(this, "", new TextFont(0, 0, 8), 1);
		textField.setMaxWidth(10066329);
		setBackgroundColor(16777215);
		setPanelColor(14080485);
		inputHeight = 0;
		isSelecting = false;
		setOptions(false, true);
		// Applies the initial layout so textField and inputHandler are sized before the first
		// paint.
		sizeChanged(width, height);
	}

	public final void setListener(Image listener) {
		inputHandler.setImage(listener);
	}

	public final void setText(String text) {
		textField.setText(text);
		textField.setMaxWidth(10066329);
	}

	public final void paint(GraphicsWrapper g, boolean hasFocus) {
		super.paint(g, hasFocus);
		int i;
		// The strip lies just below the list, whose height sizeChanged shortened by inputHeight.
		if (isExpanded) {
			g.setColor(getPanelColor());
			g.fillRect(0, height, width, inputHeight);
			g.setColor(lineColor);
			g.setStrokeStyle(0);
			g.drawLine(0, height, width - 1, height);
			int offsetX = g.getOffsetX();
			int offsetY = g.getOffsetY();
			// Centers the editor vertically in the strip, starting one row below the separator
			// line.
			g.translate(leftMargin, height + 1 + (inputHeight - inputEditor.getHeight()) / 2);
			inputEditor.paint(g, hasFocus && isSelecting);
			// Restores the translation saved above, whatever the editor left behind.
			g.translate(offsetX - g.getOffsetX(), offsetY - g.getOffsetY());
			if (hasFocus && isSelecting) {
				g.setStrokeStyle(0);
				g.setColor(2250171);
				i = 0;
				// Draws a two-pixel focus frame as two rectangles nested one pixel apart.
				for (int k = 0; k < 2; k++)
					g.drawRectangle(k, height + k, width - k * 2 - 1, inputHeight
							- k * 2 - 1);
			}
			if (touchPad != null) {
				g.translate(width - scrollOffset, height + 1);
				touchPad.paint(g, false);
				g.translate(offsetX - g.getOffsetX(), offsetY - g.getOffsetY());
			}
		}
		// The overlay covers only the list area (0 to height), not the input strip.
		i = textField.getText().length();
		if (i > 0) {
			g.setColor(16777215);
			g.fillRect(0, 0, width, height);
			int offsetX = g.getOffsetX();
			int offsetY = g.getOffsetY();
			int top;
			// Centers the image and label as one block. A list height of 200 and a block of 80
			// give top 60; a block taller than the list starts at 0.
			if ((top = inputHandler.getHeight() + textField.getHeight()) > height)
				top = 0;
			else
				top = (height - top) / 2;

			g.translate(0, top);
			inputHandler.paint(g, false);
			g.translate(0, inputHandler.getHeight());

			textField.paint(g, false);
			g.translate(offsetX - g.getOffsetX(), offsetY - g.getOffsetY());
		}
	}

	public final void sizeChanged(int newWidth, int newHeight) {
		lastHeight = newHeight;
		if (inputEditor != null) {
			if (touchPad != null) {
				touchPad.setSize(getControlWidth(), getControlHeight());
				scrollOffset = touchPad.getPreferredWidth();
			}
			// The editor width leaves scrollOffset pixels for the pad, plus one more.
			inputEditor.setSize(width - scrollOffset - 1, getControlHeight());
			inputHeight = inputEditor.getHeight() + 1;
			if (touchPad != null) {
				touchPad.setFixedSize(scrollOffset, inputHeight);
			}
		}

		// When expanded, the inherited list gets only the area above the strip.
		super.sizeChanged(newWidth, newHeight - (isExpanded ? inputHeight : 0));
		textField.setSize(newWidth, newHeight);
		inputHandler.setSize(newWidth, newHeight);
	}

	/**
	 * Builds spans in the order prefix, nick, nick suffix, body, adding a space span after a
	 * non-empty prefix or nick. linkMode 0 keeps the body as one plain span; any other value
	 * splits out links.
	 */
	public final void addMessage(String nick, String nickSuffix,
			int nickColor, TextFont nickFont, String prefix,
			int prefixColor, TextFont prefixFont, String text,
			int textColor, TextFont textFont, boolean selectNew,
			int linkMode) {
		ItemList newList = new ItemList();
		if (prefix.length() > 0) {
			newList.addElement(new TextSpan(prefix, prefixFont,
					prefixColor, prefixColor, null));
			newList.addElement(new TextSpan(" ", prefixFont, prefixColor,
					prefixColor, null));
		}
		if (nick.length() > 0) {
			newList.addElement(new TextSpan(nick, nickFont, nickColor,
					nickColor, null));
			if (nickSuffix.length() > 0) {
				newList.addElement(new TextSpan(nickSuffix, nickFont, nickColor,
						nickColor, null));
			}
			newList.addElement(new TextSpan(" ", nickFont, nickColor,
					nickColor, null));
		}
		// targets of the links found in the text
		ItemList itemList = new ItemList();
		if (linkMode == 0) {
			newList.addElement(new TextSpan(text, textFont,
					textColor, textColor));
		} else {
			ItemList segments = TextLayout
					.findLinks(new TextSpan(text, textFont,
							textColor, textColor));
			for (int i = 0; i < segments.size(); i++) {
				TextSpan segment;
				if ((segment = ((TextSpan) segments.elementAt(i))).linkType != 0) {
					String baseUrl = (segment.text).trim();
					if (baseUrl.endsWith(".") || baseUrl.endsWith(","))
						baseUrl = baseUrl.substring(0, baseUrl
								.length() - 1);
					if (segment.linkType == 2)
						baseUrl = (new StringBuffer()).append("conference://")
								.append(baseUrl).toString();
					else if (segment.linkType == 1
							&& (!(baseUrl.toLowerCase()
									.startsWith("http://")) && !(baseUrl
									.toLowerCase().startsWith("https://"))))
						baseUrl = (new StringBuffer()).append("http://")
								.append(baseUrl).toString();
					// Numbers targets in order of appearance, so the first link's span gets color
					// 0x010000FF and the second 0x020000FF.
					int baseUrlIndex = itemList.size();
					itemList.insertElementAt(baseUrl, baseUrlIndex);
					// the link number is kept in the top byte of the color
					segment.color = (baseUrlIndex + 1 & 0xff) << 24 | 0xff;
					segment.focusColor = 255;
					newList.addElement(segment);
				} else {
					// Splits non-link segments further. Parts that are not simple are expanded
					// into several spans before being added.
					ItemList parts = TextLayout.splitSegments(segment);
					for (int l = 0; l < parts.size(); l++) {
						TextSpan part;
						if ((part = ((TextSpan) parts
								.elementAt(l))).isSimple()) {
							newList.addElement(part);
						} else {
							ItemList pieces = TextLayout.expandSegment(part);
							int m = 0;
							while (m < pieces.size()) {
								newList
										.addElement(((TextSpan) pieces
												.elementAt(m)));
								m++;
							}
						}
					}
				}
			}
		}
		TextLayout textLayout = new TextLayout(newList);
		ItemListView listView = new ItemListView(this, textLayout, isOutgoing);
		int i = AppSettings.indentMessages ? 2 : 0;
		listView.setAlignment(i);
		listView.setMargin(5);
		Timestamp timestamp;
		// Adds a notice only when timestamps are shown and the gap since the last notice exceeds
		// 120 in getTime() units. lastTimestamp moves only when a notice is added.
		if (!AppSettings.hideTimestamps
				&& (timestamp = new Timestamp()).getTime()
						- lastTimestamp.getTime() > 120) {
			// Only the view's first notice includes the date.
			if (lastTimestamp.getTime() == 0) {
				lastTimestamp = timestamp;
				showNotice((new StringBuffer())
						.append(lastTimestamp.formatDate()).append(" ").append(
								lastTimestamp.formatTime()).toString());
			} else {
				lastTimestamp = timestamp;
				showNotice(lastTimestamp.formatTime());
			}
		}
		// append returns the new entry's index, which the selection below uses.
		i = append(listView);
		// Link targets and the optional size and highlight properties are set only on messages
		// that contain links.
		if (itemList.size() > 0) {
			listView.setItems(itemList);
			if (textSize > 0)
				listView.setProperty(22, textSize);
			if (highlightColor > 0) {
				listView.setProperty(4, highlightColor);
				listView.setProperty(5, highlightColor);
			}
		}
		if (selectNew)
			select(i);
		else
			refresh();
		// Any arriving message clears the status overlay.
		inputHandler.setImage(null);
		textField.setText("");
	}

	/**
	 * Creates a timestamp line with the specified text.
	 */
	private void showNotice(String text) {
		BaseItem format;
		(format = new BaseItem(this, new TextLayout(text,
				getFont(), 10066329), null,
				false)).setAlignment(1);
		append(format);
	}

	public final void addItem(Item item) {
		select(append((item)));
		inputHandler.setImage(null);
		textField.setText("");
	}

	/**
	 * Returns the selected entry's Message only when the entry has type 8, which is cast to
	 * ChatMessage. With no selection or any other entry, it returns null.
	 */
	public final Message getSelectedItem() {
		int index;
		if ((index = getSelectedIndex()) >= 0) {
			Item item;
			if ((item = ((Item) items
					.elementAt(index))).hasType(8))
				return ((ChatMessage) item).getMessage();
		}
		return null;
	}

	/**
	 * Only keys 1, 6 and 8 reach the list. Every other key goes to the editor once it exists and
	 * is dropped before that.
	 */
	public final void keyPressed(int key) {
		if (key != 1 && key != 6 && key != 8) {
			if (inputEditor != null)
				inputEditor.keyPressed(key);
			return;
		}
		setKeyReleased(false);
		super.keyPressed(key);
	}

	public final void keyReleased(int key) {
		if (key != 1 && key != 6 && key != 8) {
			if (inputEditor != null)
				inputEditor.keyReleased(key);
			return;
		}
		setKeyReleased(true);
		super.keyReleased(key);
	}

	/**
	 * Creates the editor on first use. Only a real change of state relayouts with the full
	 * lastHeight, fires event 15 on opening or 16 on closing, and clears the editor text when
	 * closing. Repeating the current state changes nothing else.
	 */
	final void setExpanded(boolean expanded) {
		boolean origExpanded = isExpanded;
		if (inputEditor == null)
			initInputEditor();
		isExpanded = expanded;
		if (!isExpanded)
			isSelecting = false;
		if (!origExpanded && isExpanded) {
			sizeChanged(width, lastHeight);
			inputEditor.fireEvent(15);
			invalidate();
		} else if (origExpanded && !isExpanded) {
			sizeChanged(width, lastHeight);
			inputEditor.setText("");
			inputEditor.fireEvent(16);
			invalidate();
		}
	}

	/**
	 * While expanded, points inside the strip and left of the pad go to the editor in
	 * strip-relative coordinates and mark the strip as selected. Points on the list deselect it
	 * and go to the list. Event types 9, 10 and 11 map to press, drag and release.
	 */
	public final void handlePointer(int type, int x, int y) {
		if (isExpanded) {
			if (y > height) {
				if (y - height <= inputHeight) {
					int editorX = x;
					int editorY = y - height;
					if (editorX >= 0 && editorX < width - scrollOffset) {
						setSelecting(true);
						if (type == 9)
							inputEditor.handlePress(editorX, editorY);
						else if (type == 10)
							inputEditor.handleDrag(editorX, editorY);
						else if (type == 11)
							inputEditor.handleRelease(editorX, editorY);
					}
				}
			} else {
				setSelecting(false);
				super.handlePointer(type, x, y);
			}
			// The pad receives every event while expanded, shifted to its own origin, so its
			// coordinates may be negative or lie outside it.
			if (touchPad != null) {
				int padX = x - (width - scrollOffset);
				int padY = y - height;
				if (type == 9)
					touchPad.handlePress(padX, padY);
				else if (type == 10)
					touchPad.handleDrag(padX, padY);
				else if (type == 11)
					touchPad.handleRelease(padX, padY);
			}
		} else
			super.handlePointer(type, x, y);
	}

	public final TextField getInputEditor() {
		if (inputEditor == null)
			initInputEditor();
		return inputEditor;
	}

	/**
	 * Claims key 16 in addition to the keys the list handles.
	 */
	public final boolean handlesKey(int key) {
		if (16 == key)
			return true;
		else
			return super.handlesKey(key);
	}

	/**
	 * The editor's fill, border and highlight all use the panel color. The pad is created only
	 * when the canvas reports pointer events, and scrollOffset is set later by sizeChanged.
	 */
	private void initInputEditor() {
		inputEditor = new TextField(getCanvas(), "", "", 0,
				1);
		inputEditor.setFillColor(getPanelColor());
		inputEditor.setBorderColor(getPanelColor());
		inputEditor.setHighlightColor(getPanelColor());
		inputEditor.setFont(ColorUtil.fontFor(AppSettings.fontSetting));
		inputHeight = inputEditor.getHeight() + 1;
		if (getCanvas().hasPointerEvents()) {
			touchPad = new TextItem(this, Messages.get(98));
			touchPad.setCentered(false);
		}
	}

	public final boolean isSelecting() {
		return isSelecting;
	}

	public final void setSelecting(boolean selecting) {
		isSelecting = selecting;
	}

	public final String getTitle() {
		return title;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final TextItem getTouchPad() {
		return touchPad;
	}
}
