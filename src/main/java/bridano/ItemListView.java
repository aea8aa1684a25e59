/*
 * Paints laid-out text in which each cell may be tagged with an item index, and records the screen
 * rectangles each tagged index covers. Pointer presses and releases on those rectangles become a
 * highlight and command 22. paint rebuilds itemsByPage on every pass and findItemAt searches it,
 * so hits match only what the latest paint covered. The pressed and selectedIndex fields are
 * shared between the pointer handlers and paint.
 */
package bridano;

final class ItemListView extends BaseItem {
	private ItemList items = new ItemList();
	/**
	 * Maps an Integer item index to an ItemList of Rect, with one Rect per cell painted for that
	 * item.
	 */
	private ObjectMap itemsByPage = new ObjectMap();
	private boolean pressed = false;
	private int selectedIndex = -1;

	private static boolean containsPoint(Rect rect, Point point) {
		// The right and bottom edges are exclusive: a rect at x 10 with width 5 contains x 10
		// through 14.
		if (point.x >= rect.x && point.x < rect.x + rect.width && point.y >= rect.y && point.y < rect.y + rect.height) {
			return true;
		}
		return false;
	}
	
	public ItemListView(ScreenHost host, TextLayout layout, boolean autoResize) {
		super(host, layout, null, true, null, autoResize);
	}
	
	public final boolean hasItems() {
		if (this.items.size() > 0) {
			return true;
		}
		return false;
	}
	
	public final ItemList getItems() {
		return this.items;
	}
	
	public final void setItems(ItemList items) {
		this.items = items;
	}
	
	public final boolean isKindOf(int kind) {
		if (32 == kind) {
			return true;
		}
		return super.isKindOf(kind);
	}
	
	public final int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	public final void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		// Command 22 fires only when the release lands on an item, the item was focused at the
		// last paint, and the host still reports it focused.
		this.selectedIndex = findItemAt(new Point(x, y));
		if (this.focused && this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
			if (getHost().isFocused(this, false)) {
				fireCommand(22);
			}
		}
		// Clears the press highlight left by pointerPressed and repaints.
		if (this.pressed) {
			this.pressed = false;
			getHost().requestRepaint();
		}
	}
	
	public final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		this.selectedIndex = findItemAt(new Point(x, y));
		// A press only highlights; the repaint fills the hit item's rects with 16776960.
		if (!this.pressed && this.selectedIndex >= 0) {
			this.pressed = true;
			getHost().requestRepaint();
		}
	}
	
	private int findItemAt(Point point) {
		int index = -1;
		if (hasItems()) {
			// selectedIndex is reset here as a side effect, even though the caller assigns the
			// returned index afterwards.
			this.selectedIndex = -1;
			ItemList keys = this.itemsByPage.keys();
			// The first rect containing the point wins, with keys searched in itemsByPage's own
			// key order.
			for (int i = 0; i < keys.size(); i++) {
				int key = ((Integer) keys.elementAt(i)).intValue();
				ItemList rects = (ItemList) this.itemsByPage.get(new Integer(key));
				for (int j = 0; j < rects.size(); j++) {
					Rect rect = (Rect) ((Rect) rects.elementAt(j));
					if (containsPoint(rect, point)) {
						index = key;
						break;
					}
				}
				if (index >= 0) {
					break;
				}
			}
		}
		return index;
	}
	
	public final void paint(GraphicsWrapper graphics, boolean focused) {
		this.focused = focused;
		if (!this.transparent) {
			// When focused and shorter than preferredHeight, the background is a gradient;
			// otherwise it is a flat fill.
			if (focused) {
				int fill = 0;
				fill = focused ? getHost().getFocusColor() : getHost().getBackgroundColor();
				if (this.height < this.preferredHeight) {
					this.gradient.fill(graphics, 0, 0, this.width, this.height, fill, 60, this.gradientStyle);
				} else {
					graphics.setColor(fill);
					graphics.fillRect(0, 0, this.width, this.height);
				}
			} else {
				int fill = 0;
				// focused is false in this branch, so the fill is always the background color.
				fill = focused ? getHost().getFocusColor() : getHost().getBackgroundColor();
				graphics.setColor(fill);
				graphics.fillRect(0, 0, this.width, this.height);
			}
		}
		int itemY = this.textTop;
		int clipY = graphics.getClipY();
		int clipBottom = graphics.getClipY() + graphics.getClipHeight();
		if (hasItems()) {
			// Rects are rebuilt from scratch on each paint.
			this.itemsByPage.clear();
		}
		// Draws lines while they start above the clip bottom, and only the first line unless the
		// item is multiline.
		for (int i = 0; i < this.layout.getLineCount() && (this.multiline || i < 1) && itemY < clipBottom; i++) {
			ItemList line = this.layout.getLine(i);
			int lineHeight = TextLayout.lineHeight(line);
			// Lines that lie wholly above the clip are not drawn but still advance itemY, so later
			// lines stay in place.
			if (itemY + lineHeight < clipY) {
				itemY += lineHeight;
				continue;
			}
			int baseline = TextLayout.lineAscent(line);
			int anchor;
			int itemX;
			// Alignment 1 centres from width/2, 2 draws right to left from width - margin, and any
			// other value draws left to right from margin; indent is added only in the non-centred
			// cases.
			if (this.alignment == 1) {
				anchor = 1;
				itemX = this.width / 2;
			} else {
				if (this.alignment == 2) {
					anchor = 8;
					itemX = this.width - this.margin;
				} else {
					anchor = 4;
					itemX = this.margin;
				}
				itemX += this.indent;
			}
			for (int j = 0; j < line.size(); j++) {
				ListCell cell = (ListCell) line.elementAt(j);
				if (cell.isImage()) {
					graphics.drawImage(cell.image, itemX, itemY + lineHeight / 2, anchor | 2);
				} else {
					if (hasItems()) {
						// the top byte of the cell style holds the 1-based item index
						int idx = ((cell.style & 0xFF000000) >>> 24) - 1;
						// A top byte of 0 gives -1 and marks an untagged cell; a top byte of 3
						// gives item 2.
						if (idx >= 0 && idx < this.items.size()) {
							ItemList rects = this.itemsByPage.containsKey(new Integer(idx)) ? (ItemList) this.itemsByPage.get(new Integer(idx)) : new ItemList();
							// The rect's left edge follows the anchor: right-anchored cells extend
							// left of itemX, and centred cells extend half their width to each
							// side.
							Rect r = new Rect(anchor == 8 ? itemX - this.layout.getCellWidth(cell) : (anchor == 1 ? itemX - this.layout.getCellWidth(cell) / 2 : itemX), itemY, this.layout.getCellWidth(cell), lineHeight);
							rects.addElement(r);
							this.itemsByPage.put(new Integer(idx), rects);
							if (this.focused && this.pressed && this.selectedIndex == idx) {
								graphics.setColor(16776960);
								graphics.fillRect(r.x, r.y, r.width, r.height);
							}
						}
					}
					graphics.setColor(cell.color);
					graphics.setFont(cell.font);
					graphics.drawSubstring(this.layout.getText(), cell.offset, cell.length, itemX, itemY + baseline, anchor | 64);
				}
				// Right-aligned lines step leftward by the cell width, and all others step
				// rightward.
				itemX = this.alignment == 2 ? itemX - this.layout.getCellWidth(cell) : itemX + this.layout.getCellWidth(cell);
			}
			itemY += lineHeight;
		}
		if (this.icon != null) {
			// The icon sits flush against the right margin at half the item's height.
			graphics.drawImage(this.icon, this.width - this.margin - this.icon.getWidth(), this.height / 2, 6);
		}
		
	}
}
