/*
 * A vertically scrolling container that stacks Widget items, paints only the visible ones beside a
 * ScrollBar and moves a selection through them by key and pointer input. The selection
 * (selectedIndex) and scroll position (scrollOffset) are pixel offsets into the stacked content,
 * not item indices; findSelectedIndex maps the selection offset back to an item. Layout flows
 * through setSize, which gives every item the inner size and sums their heights into
 * contentHeight. Input goes through normalizeSelectionUp/Down, then computeScrollOffset, then
 * updateScrollBar, and paint later reads the resulting offsets. Colours, spacing and fonts are
 * copied from the container and served back to items through the UiContext getters.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ScrollableList extends Widget implements UiContext, CommandHandler {

	/**
	 * When true, stepping past the last item wraps the selection to offset 0, and stepping back
	 * from offset 0 or less wraps to the last pixel.
	 */
	protected boolean cyclic = false;

	protected int backgroundColor;
	protected int gapTop;
	protected int gapLeft;
	protected int gapRight;
	protected int gapBottom;
	protected int gapSide;
	protected int spacing;
	protected Font font;

	/**
	 * Items in top-to-bottom order; each one's vertical range starts at the sum of the content
	 * heights before it.
	 */
	private Vector items = new Vector();

	/**
	 * Pixel offset of the content row shown at the top of the viewport.
	 */
	protected int scrollOffset = 0;
	/**
	 * Pixel offset into the content, or -1 for no selection; paint marks as selected the item
	 * whose range contains it.
	 */
	protected int selectedIndex = -1;
	/**
	 * Sum of item content heights, excluding padding; insertItem and removeItem keep it current,
	 * and setSize recomputes it.
	 */
	protected int contentHeight = 0;

	// Padding
	protected int paddingTop = 2;
	protected int paddingBottom = 2;
	protected int paddingLeft = 2;
	protected int paddingRight = 2;

	protected ScrollBar scrollBar;
	protected int scrollBarWidth;

	private int alignment = 0;

	public ScrollableList(UiContext container, int width, int height) {
		super(container);
		this.width = width;
		this.height = height;

		// The fields are filled from the container's UiContext getters and returned under the same
		// getter names, so items laid out in this list see the container's values unless a setter
		// overrides them.
		this.backgroundColor = container.getNormalColor();
		this.gapTop = container.getSelectedColor();
		this.gapRight = container.getBackgroundColor();
		this.gapLeft = container.getForegroundColor();
		this.gapBottom = container.getSpacing();
		this.gapSide = container.getOffset();
		this.spacing = container.getLineHeight();
		this.font = container.getBodyFont();

		// Created before the first setSize call because setSize reads its drawn width.
		this.scrollBar = new ScrollBar(container, hasPointerEvents());
		this.scrollBar.setSize(this.width, this.height);

		setSize(this.width, this.height);
	}

	public final int getCanvasWidth() {
		// Vertical space for items: the height minus top and bottom padding; scrolling, paging and
		// clipping all measure against it.
		return height - paddingTop - paddingBottom;
	}

	public final int getCanvasHeight() {
		// Horizontal space for items: the width minus side padding and the scroll bar's drawn
		// width.
		return width - paddingLeft - paddingRight - scrollBar.getDrawnWidth();
	}

	public final Displayable getCurrentDisplayable() {
		return getContainer().getCurrentDisplayable();
	}

	public final Display getDisplay() {
		return getContainer().getDisplay();
	}

	public final int getContentHeight() {
		// Reports the stacked item heights plus vertical padding, which lets this list be nested
		// as an item in another list.
		return contentHeight + paddingTop + paddingBottom;
	}

	public final void setFont(Font font) {
		this.font = font;
		// Update layout in case font changed
		setSize(width, height);
	}

	public final Font getBodyFont() {
		return font;
	}

	public final Font getBoldFont() {
		return Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
	}

	public final void setAlignment(int a) {
		alignment = a;
	}

	public final void setGapTop(int value) {
		gapTop = value;
	}

	public final void setBackgroundColor(int value) {
		backgroundColor = value;
	}

	public final void setGapLeft(int value) {
		gapLeft = value;
	}

	public final void setGapRight(int value) {
		gapRight = value;
	}

	public final int getSelectedColor() {
		return gapTop;
	}

	public final int getNormalColor() {
		return backgroundColor;
	}

	public final int getForegroundColor() {
		return gapLeft;
	}

	public final int getBackgroundColor() {
		return gapRight;
	}

	public final int getSpacing() {
		return gapBottom;
	}

	public final int getOffset() {
		return gapSide;
	}

	public final int getLineHeight() {
		return spacing;
	}

	public final void setPadding(int left, int right, int top, int bottom) {
		paddingLeft = left;
		paddingRight = right;
		paddingTop = top;
		paddingBottom = bottom;

		setSize(width, height);
	}

	public boolean hasPointerEvents() {
		return getContainer().hasPointerEvents();
	}

	public synchronized void setSize(int width, int height) {
		this.width = width;
		this.height = height;

		this.scrollBar.setSize(this.width, this.height);
		this.scrollBarWidth = scrollBar.getDrawnWidth();

		// Set new width to each item. Let the items compute their own heights.
		int totalHeight = 0;
		// Each item gets the inner horizontal extent and the visible vertical extent; its content
		// height is read only after this call, because it may depend on that width.
		int canvasWidth = getCanvasHeight();
		int canvasHeight = getCanvasWidth();
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			item.setSize(canvasWidth, canvasHeight);
			totalHeight += item.getContentHeight();
			items.setElementAt(item, i);
		}
		// Replaces the incremental total kept by insertItem and removeItem with a fresh sum.
		contentHeight = totalHeight;
	}

	public final void scrollTo(int pos) {
		contentHeight += pos;
	}

	public synchronized void paint(Graphics g, boolean selected) {
		// Save clipping region
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		// Save translation offset
		int oldTranslateX = g.getTranslateX();
		int oldTranslateY = g.getTranslateY();

		// Draw background first
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);

		// Move the origin past the padding
		int x = 0;
		int y = 0;
		x += paddingLeft;
		y += paddingTop;

		g.translate(x, y);

		// Adjust scroll offset if necessary
		int index = findSelectedIndex();
		if (index >= 0) {
			Widget selectedItem = (Widget) items.elementAt(index);
			int selectedHeight = selectedItem.getContentHeight();
			if (selectedHeight <= getCanvasWidth()) {
				if ((selectedIndex + selectedHeight - scrollOffset) > getCanvasWidth()) {
					scrollOffset = selectedIndex + selectedHeight
							- getCanvasWidth();
				} else if (selectedIndex < scrollOffset) {
					scrollOffset = selectedIndex;
				}
			} else {
				scrollOffset = selectedIndex;
			}
		}

		// Calculate "alignment" offset: center short content when alignment is 1
		int alignOffset = 0;
		// Centring applies only when every item fits; for example a viewport of 100 with 60 pixels
		// of content and alignment 1 shifts items down by 20.
		if (contentHeight <= getCanvasWidth()) {
			if (alignment == 1) {
				alignOffset = (getCanvasWidth() - contentHeight) / 2;
			}
		}

		// Paint items
		y = 0;

		// Items wholly past this offset stop the loop; items ending above scrollOffset are skipped
		// by the check below.
		int end = scrollOffset + getCanvasWidth();
		for (int i = 0; (i < items.size()) && (y < end); i++) {
			Widget item = (Widget) items.elementAt(i);
			int itemHeight = item.getContentHeight();

			if ((y + itemHeight) >= scrollOffset) {
				int clipY = Math.max(y - scrollOffset + alignOffset, 0);
				// Clip height is capped by the item height, the space left before end, and the
				// viewport height, so a tall item cannot draw over the scroll bar area below the
				// viewport.
				g.setClip(0, clipY, getCanvasHeight(), Math.min(Math.min(itemHeight,
						end - y), getCanvasWidth()));
				int saveX = g.getTranslateX();
				int saveY = g.getTranslateY();
				g.translate(0, y - scrollOffset + alignOffset);
				// An item is drawn selected when the selection offset lies in its range, for
				// example offset 25 with heights 20 and 30 selects the second item.
				item.paint(g, selectedIndex >= y && selectedIndex < (y + itemHeight));
				// Translating by the difference returns exactly to the saved origin, since
				// Graphics has only relative translate.
				g.translate(saveX - g.getTranslateX(), saveY - g.getTranslateY());
			}
			y += itemHeight;
		}

		// The origin and clip are reset before the scroll bar is drawn, so it is placed relative
		// to the list's own corner and not limited by the last item's clip.
		g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY
				- g.getTranslateY());

		// Restore clip area
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		// The scroll bar is drawn at the right edge, its full drawn width in from the list width.
		g.translate(width - scrollBar.getDrawnWidth(), 0);

		// Draw scroll bar
		scrollBar.paint(g, false);

		g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY
				- g.getTranslateY());
	}

	public void repaint() {
		getContainer().repaint();
	}

	public final synchronized void insertItem(int i, Widget item)
	{
		items.insertElementAt(item, i);
		// Adds the item's current height without calling setSize on it, so the item keeps whatever
		// size it had until the next setSize.
		contentHeight += item.getContentHeight();
	}

	public final synchronized int addItem(Widget item)
	{
		int count = items.size();

		// Appending is an insert at the end; the returned value is the new item's index.
		insertItem(count, item);

		return count;
	}

	public final synchronized void removeItem(int i)
	{
		Widget oldItem = (Widget) items.elementAt(i);
		// The height is read before removal so contentHeight drops by exactly what the item added.
		contentHeight -= oldItem.getContentHeight();
		items.removeElementAt(i);
	}

	public final synchronized void clear()
	{
		items.removeAllElements();
		selectedIndex = -1;
		scrollOffset = 0;
		// With no items, this recomputes contentHeight to 0 and resizes the scroll bar.
		setSize(width, height);
	}

	public final synchronized Widget getItem(int i)
	{
		if (i >= 0 && i < items.size())
		{
			return (Widget)items.elementAt(i);
		}
		return null;
	}

	public final synchronized int size()
	{
		return items.size();
	}

	public final synchronized void setSelectedIndex(int i)
	{
		int unitOffset = 0;
		// Converts an item index into the pixel offset of its top, for example index 2 with
		// heights 20 and 30 gives 50.
		for(int j = 0; j <= i - 1; j++)
		{
			Widget item = (Widget)items.elementAt(j);
			unitOffset += item.getContentHeight();
		}
		selectedIndex = unitOffset;
		// Check for scrolling
		scrollOffset = computeScrollOffset(i);
		updateScrollBar();
		// Updating the scroll bar can change its drawn width; if it did, items are laid out again
		// for the new inner width.
		if(scrollBarWidth != scrollBar.getDrawnWidth())
		{
			setSize(width, height);
		}

		// Registers this list with the container through addChild.
		addChild((UiContext)this);
	}

	public final synchronized int findSelectedIndex()
	{
		int itemIndex = -1;
		// An offset outside the content (including -1) gives -1.
		if(selectedIndex >= 0 && selectedIndex < contentHeight)
		{
			// Determine item index for given offset
			int mark = 0;
			// Walks item ends until one passes the offset; for example offset 25 with heights 20
			// and 30 stops after the second item and returns 1.
			for(int j = 0; j < items.size() && mark <= selectedIndex; j++)
			{
				Widget item = (Widget)items.elementAt(j);
				mark += item.getContentHeight();
				itemIndex = j;
			}
		}
		return itemIndex;
	}

	private synchronized int computeScrollOffset(int i)
	{
		// Function used to check whether selected index is visible and
		// return the scroll position (if needed)
		int newScrollOffset = scrollOffset;
		if(i >= 0)
		{
			// Calculate scroll position
			Widget item = (Widget)items.elementAt(i);
			int selectedHeight = item.getContentHeight();

			// An item taller than the viewport is aligned by its selection point instead of being
			// fitted whole.
			if(selectedHeight > getCanvasWidth())
			{
				newScrollOffset = selectedIndex;
			}
			else if((selectedIndex + selectedHeight - newScrollOffset) > getCanvasWidth())
			{
				// If the selected item ends below the visible area
				newScrollOffset = selectedIndex + selectedHeight - getCanvasWidth();
			}
			else if(selectedIndex < newScrollOffset)
			{
				// If the selected item was above last scroll position
				newScrollOffset = selectedIndex;
			}
		}
		return newScrollOffset;
	}

	public final void moveUp()
	{
		normalizeSelectionUp();
		// Scroll follows the item holding the new selection offset, so the scroll bar is updated
		// after both steps.
		scrollOffset = computeScrollOffset(findSelectedIndex());
		updateScrollBar();
	}

	public final void moveDown()
	{
		normalizeSelectionDown();
		scrollOffset = computeScrollOffset(findSelectedIndex());
		updateScrollBar();
	}

	protected final synchronized void normalizeSelectionUp()
	{
		// An empty list has contentHeight 0, so any selection falls here; it is pulled inside the
		// range and the call stops without a step.
		if(selectedIndex < 0 || selectedIndex >= contentHeight)
		{
			// Check for empty list or out of bounds
			if(selectedIndex >= contentHeight)
			{
				selectedIndex = contentHeight - 1;
			}
			else if(selectedIndex < 0)
			{
				selectedIndex = 0;
			}
			return;
		}

		// Determine best position to jump to
		int mark = 0;
		// Finds the end of the item holding the selection; heights 20, 30, 40 and selection 25
		// give mark 50.
		for(int j = 0; mark <= selectedIndex && j < items.size(); j++)
		{
			Widget item = (Widget)items.elementAt(j);
			mark += item.getContentHeight();
		}

		int diff = mark - selectedIndex;
		// If the rest of the current item fits in the viewport, jump to the next item's top (25
		// goes to 50 above); otherwise page through the item by four fifths of the viewport.
		if(diff <= getCanvasWidth())
		{
			// Select top of the next item
			if(mark < contentHeight)
				selectedIndex = mark;
			else
			{
				if(cyclic)
				{
					// List is cyclic, jump to top of list
					selectedIndex = 0;
				}
				else
				{
					// List is not cyclic, stay put
					return;
				}
			}
		}
		else
		{
			// Scroll within the current item
			selectedIndex += (getCanvasWidth() * 4) / 5;
		}
	}

	protected final synchronized void normalizeSelectionDown()
	{
		// Wrapping runs before the bounds check, so a selection at 0 or below becomes the last
		// pixel and then takes a normal backward step from there.
		if(cyclic)
		{
			// Jump to end if selection is already at top
			if(selectedIndex <= 0)
			{
				selectedIndex = contentHeight - 1;
			}
		}

		if(selectedIndex < 0 || selectedIndex >= contentHeight)
		{
			// Check for empty list or out of bounds
			if(selectedIndex >= contentHeight)
			{
				selectedIndex = contentHeight - 1;
			}
			else if(selectedIndex < 0)
			{
				selectedIndex = 0;
			}
			return;
		}

		// Determine best position to jump to
		int prevMark = 0;
		int mark = 0;
		int nextMark = 0;
		// Tracks three item starts: prevMark for the item before, mark for the item holding the
		// selection, and nextMark for its end. Heights 20, 30, 40 and selection 50 give 20, 50,
		// 90.
		for(int j = 0; nextMark <= selectedIndex && j < items.size(); j++)
		{
			Widget item = (Widget)items.elementAt(j);
			prevMark = mark;
			mark = nextMark;
			nextMark += item.getContentHeight();
		}

		// Inside an item, the step goes to that item's top when it is within a viewport of the
		// current offset (60 goes to 50); at an item's top it goes to the previous item's top (50
		// goes to 20) if that item fits the viewport.
		if(selectedIndex > mark)
		{
			if(selectedIndex - mark <= getCanvasWidth())
			{
				selectedIndex = mark;
			}
			else
			{
				selectedIndex -= (getCanvasWidth() * 4) / 5;
			}
		}
		else if(mark - prevMark <= getCanvasWidth())
		{
			selectedIndex = prevMark;
		}
		else
		{
			selectedIndex -= (getCanvasWidth() * 4) / 5;
		}
	}

	protected final void updateScrollBar()
	{
		// The scroll bar receives the total content height, the top offset and the visible height.
		scrollBar.setScroll(contentHeight, scrollOffset, getCanvasWidth());
	}

	public final void handleCommand(Command cmd)
	{
		// Commands are passed to the container only when it handles commands itself, otherwise
		// they are dropped.
		if(getContainer() instanceof CommandHandler)
			((CommandHandler)getContainer()).handleCommand(cmd);
	}


	public synchronized void handlePointer(String eventType, int x, int y)
	{
		if(x < 0 || x >= width || y < 0 || y >= height)
		{
			// Pointer outside widget region
			return;
		}

		// The scroll bar's position is recorded before it sees the event, so a drag or press on it
		// can be detected as a change afterwards.
		int scrollBarPos = scrollBar.offsetFor(contentHeight);

		// Forward any pointer events to the scroll bar
		if(eventType.equals("pointerPressed"))
		{
			// Scroll bar coordinates are relative to its left edge at width minus its drawn width.
			scrollBar.handlePointerPressed(x - (width - scrollBar.getDrawnWidth()), y);
		}
		else if(eventType.equals("pointerDragged"))
		{
			scrollBar.handlePointerDragged(x - (width - scrollBar.getDrawnWidth()), y);
		}
		else if(eventType.equals("pointerReleased"))
		{
			scrollBar.handlePointerReleased(x - (width - scrollBar.getDrawnWidth()), y);
		}

		int unitOffset = 0;

		// Translate to logical coordinates
		int localY = y - paddingTop;

		// Forward the event to the visible items
		int end = scrollOffset + getCanvasWidth();
		for(int j = 0; j < items.size() && unitOffset <= end; j++)
		{
			Widget item = (Widget)items.elementAt(j);
			int itemHeight = item.getContentHeight();
			if((unitOffset + itemHeight) >= scrollOffset)
			{
				if(eventType.equals("pointerPressed"))
				{
					// Items receive x relative to the inner left edge plus one, and y relative to
					// their own top within the content.
					item.handlePointerPressed(x - (paddingLeft + 1), scrollOffset + localY - unitOffset);
				}
				else if(eventType.equals("pointerDragged"))
				{
					item.handlePointerDragged(x - (paddingLeft + 1), scrollOffset + localY - unitOffset);
				}
				else if(eventType.equals("pointerReleased"))
				{
					item.handlePointerReleased(x - (paddingLeft + 1), scrollOffset + localY - unitOffset);
				}
			}
			unitOffset += itemHeight;
		}

		// Handle scrolling here
		if(x >= width - scrollBar.getDrawnWidth())
		{
			int newScrollBarPos = scrollBar.offsetFor(contentHeight);
			if(scrollBarPos != newScrollBarPos)
			{
				// A changed scroll bar position becomes the selection offset; the upward then
				// downward steps move it onto an item's top.
				selectedIndex = newScrollBarPos;
				normalizeSelectionUp();
				normalizeSelectionDown();
			}
		}
		else if((x >=  paddingLeft + 1) &&
				(x < paddingLeft + 1 + getCanvasHeight()) &&
				(y >= paddingTop + 1) &&
				(y < paddingTop + 1 + getCanvasWidth()))
		{
			// The pointer row becomes a content offset; heights 20 and 30 with a tap at offset 25
			// go up to 50 and then down to 20, the top of the tapped item.
			selectedIndex = scrollOffset + localY;
			normalizeSelectionUp();
			normalizeSelectionDown();
			updateScrollBar();
		}
	}

	public final void handlePointerPressed(int x, int y)
	{
		handlePointer("pointerPressed", x, y);
	}

	public final void handlePointerDragged(int x, int y)
	{
		handlePointer("pointerDragged", x, y);
	}

	public final void handlePointerReleased(int x, int y)
	{
		handlePointer("pointerReleased", x, y);
	}

	protected final synchronized void handleKey(String eventType, int keyCode)
	{
		// Forward key to the selected item
		int index = findSelectedIndex();
		if(index >= 0)
		{
			Widget item = (Widget)items.elementAt(index);

			if(eventType.equals("keyPressed"))
			{
				item.handleKey(keyCode);
			}
			else if(eventType.equals("keyRepeated"))
			{
				// Repeated keys reach the item as handleKeyPressed, and first presses as
				// handleKey.
				item.handleKeyPressed(keyCode);
			}
			else if(eventType.equals("keyReleased"))
			{
				item.handleKeyReleased(keyCode);
			}
		}
	}

	public void handleKey(int key) {
		// Keys 6 and 1 move the selection; other keys go to the selected item
		if (key == 6)
			moveUp();
		else if (key == 1)
			moveDown();
		else
			handleKey("keyPressed", key);
	}

	public final void handleKeyPressed(int key) {
		// The same key codes as handleKey move the selection; any other repeated key goes to the
		// selected item.
		if (key == 6)
			moveUp();
		else if (key == 1)
			moveDown();
		else
			handleKey("keyRepeated", key);
	}

	public final void handleKeyReleased(int key) {
		handleKey("keyReleased", key);
	}

	public final void addChild(UiContext w)
	{
		// Child registration is handed to the container; this list keeps no child list of its own.
		getContainer().addChild(w);
	}
}
