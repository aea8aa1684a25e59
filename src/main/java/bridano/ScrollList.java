/*
 * Lays out child items along one axis, scrolls them, tracks a selection and draws a scrollbar,
 * acting both as an item inside its host and as the host its children call back into. Positions
 * are pixel offsets in the stacked content: firstVisible is the scroll offset and current the
 * selected pixel, from which getSelectedIndex derives an item index by summing item heights.
 * resize sizes every child and rebuilds listHeight. Key, pointer and selection methods move
 * current and firstVisible, then updateScrollbar turns them into the thumb size and offset that
 * paint draws.
 */
package bridano;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

class ScrollList extends Item implements ScreenHost, ChangeListener {
    /**
     * When true the scrollbar width is reserved even when the content fits; otherwise
     * scrollbarSpace decides.
     */
    protected boolean scrollbarShown;

    /**
     * Thumb length in pixels; 0 means the content fits and paint draws no scrollbar.
     */
    protected int thumbSize;

    protected int thumbOffset;

    protected int scrollbarW;

    protected int minThumbSize;

    /**
     * Last pointer y during a thumb drag; -100000 marks that no thumb drag is in progress.
     */
    protected int thumbDragY;

    /**
     * Pointer position of a content drag started by a press in the content area; -1 when there is
     * none.
     */
    protected int lastPX;

    protected int lastPY;

    /**
     * Index of the item hit by the latest pointer event, -1 if none; compared with the previous
     * hit to decide whether a drag clears the selection.
     */
    protected int lastHit;

    protected ItemList items;

    protected TextFont font;

    /**
     * Lets stepUp restart at offset 0 after the last item.
     */
    protected boolean wrapDown;

    /**
     * Lets stepDown jump from the top to the last content pixel.
     */
    protected boolean wrapUp;

    /**
     * Set by setScrollbarMetrics to scrollbarW while the content overflows and to 0 otherwise.
     */
    protected int scrollbarSpace;

    /**
     * Arrow keys page by four fifths of the view instead of stepping item by item.
     */
    protected boolean pageMode;

    /**
     * When set, paint leaves the background unfilled.
     */
    protected boolean skipClip;

    /**
     * 0 stacks items top to bottom; other values stack them left to right, and handleEvent accepts
     * only 1 as the rotated case.
     */
    protected int orientation;

    /**
     * 1 centres content that fits in the view.
     */
    protected int alignment = 0;

    protected int bgColor;

    protected int fgColor;

    protected int outlineColor;

    protected int highlightColor;

    protected int scrollFrameColor;

    protected int scrollThumbColor;

    protected int focusColor;

    /**
     * Scroll offset in content pixels along the main axis.
     */
    protected int firstVisible;

    /**
     * Selected position as a content pixel offset, not an item index; -1 means no selection.
     */
    protected int current;

    /**
     * Sum of item heights, without padding.
     */
    protected int listHeight;

    /**
     * Indicates that the currently selected item must be drawn focused.
     */
    protected boolean forceSelected;

    public int paddingTop;

    public int paddingBottom;

    public int paddingLeft;

    public int paddingRight;

    public ScrollList(ScreenHost dBase, int dControl, int dHost) {
        this(dBase, dControl, dHost, 0);
    }

    public ScrollList(ScreenHost dBase,
            int dControl, int dHost, int controlInfo) {
        super(dBase);

        items = new ItemList();
        wrapDown = false;
        wrapUp = false;
        pageMode = false;
        skipClip = false;

        // Set attributes
        this.orientation = controlInfo;
        bgColor = dBase.getBackgroundColor();
        fgColor = dBase.getForegroundColor();
        highlightColor = dBase.getHighlightColor();
        outlineColor = dBase.getBorderColor();
        scrollFrameColor = dBase.getScrollTrackColor();
        scrollThumbColor = dBase.getScrollThumbColor();
        focusColor = dBase.getFocusColor();
        firstVisible = 0;
        current = -1;
        listHeight = 0;
        forceSelected = false;
        lastPX = -1;
        lastPY = -1;
        lastHit = -1;

        paddingTop = 2;
        paddingBottom = 2;
        paddingLeft = 2;
        paddingRight = 2;

        W = dControl;
        H = dHost;

        font = dBase.getFont();

        // Sentinel meaning no thumb drag.
        thumbDragY = -100000;

        scrollbarShown = false;

        thumbSize = 0;
        thumbOffset = 0;
        scrollbarSpace = 0;

        // Pointer devices get a finger-sized bar. On 240x320 the shorter side gives 240/20 = 12,
        // which is kept at least 12 and then times 3/2 gives 18, and the minimum thumb is 320/10 =
        // 32. Key-only devices use a 6-pixel bar and H/15, at least 10.
        if (dBase.hasPointerEvents()) {
            minThumbSize = H / 10;
            scrollbarW = H < W ? H / 20 : W / 20;
            if (scrollbarW < 12)
                scrollbarW = 12;
            if (minThumbSize < 10)
                minThumbSize = 10;
            scrollbarW = scrollbarW * 3 / 2;
        } else {
            minThumbSize = H / 15;
            scrollbarW = 6;
            if (minThumbSize < 10)
                minThumbSize = 10;
        }

        // The first resize also runs updateScrollbar, so the view sizes account for the bar before
        // any item is added.
        resize(W, H);
    }

    /**
     * Length of the visible main axis inside the padding; in the rotated case it comes from W and
     * also loses the scrollbar space.
     */
    public final int getViewHeight() {
        if (orientation != 0)
            return W - paddingLeft - paddingRight - getScrollbarSpace();
        return H - paddingTop - paddingBottom;
    }

    /**
     * Length of the cross axis inside the padding, the counterpart of getViewHeight.
     */
    public final int getViewWidth() {
        if (orientation != 0)
            return H - paddingTop - paddingBottom;
        return W - paddingLeft - paddingRight - getScrollbarSpace();
    }

    public final Displayable getDisplayable() {
        return getHost().getDisplayable();
    }

    public final AppContext getTheme() {
        return getHost().getTheme();
    }

    /**
     * Content length plus the padding on the main axis.
     */
    public final int getListHeight() {
        if (orientation != 0)
            return listHeight + paddingLeft + paddingRight;
        return listHeight + paddingTop + paddingBottom;
    }

    /**
     * A full resize recomputes the item sizes and listHeight before the redraw.
     */
    public final void setFont(TextFont font) {
        // Update font
        this.font = font;

        // Update dimensions
        resize(W, H);

        // Repaint the list
        getHost().requestRedraw();
    }

    public final TextFont getFont() {
        return font;
    }

    /**
     * Builds a new bold font of the same face and size on each call.
     */
    public final TextFont getBoldFont() {
        return TextFont.createFont(font.getFace(), Font.STYLE_BOLD,
                font.getSize());
    }

    public final void setAlignment(int in) {
        alignment = in;
    }

    public final void setForegroundColor(int color) {
        fgColor = color;
    }

    public final void setBackgroundColor(int color) {
        bgColor = color;
    }

    public final void setBorderColor(int color) {
        outlineColor = color;
    }

    public final void setHighlightColor(int color) {
        highlightColor = color;
    }

    public final int getForegroundColor() {
        return fgColor;
    }

    public final int getBackgroundColor() {
        return bgColor;
    }

    public final int getBorderColor() {
        return outlineColor;
    }

    public final int getHighlightColor() {
        return highlightColor;
    }

    public final int getScrollTrackColor() {
        return scrollFrameColor;
    }

    public final int getScrollThumbColor() {
        return scrollThumbColor;
    }

    public final int getFocusColor() {
        return focusColor;
    }

    /**
     * Applies one flag to both directions.
     */
    public final void setWrap(boolean wrap) {
        setWrapFlags(wrap, wrap);
    }

    public final void setWrapFlags(boolean wrapDown, boolean wrapUp) {
        this.wrapDown = wrapDown;
        this.wrapUp = wrapUp;
    }

    public final void setPageMode(boolean value) {
        pageMode = value;
    }

    /**
     * Argument order is left, right, top, bottom; resize re-lays the items for the new view size.
     */
    public final void setPadding(int left, int right, int top, int bottom) {
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
        resize(W, H);
    }

    // --------------------------------------------- CONTROL handling
    // --------------------------------------------------------------------

    public boolean hasPointerEvents() {
        return getHost().hasPointerEvents();
    }

    /**
     * Sizes every item to the current view, rebuilds listHeight from their heights and keeps the
     * same item selected. The selected index is read before the rebuild, because current is a
     * pixel offset that may point at another item once the heights change. updateScrollbar runs
     * both before and after the rebuild.
     */
    final protected void resize(int cSize, int hSize) {
        W = cSize;
        H = hSize;
        updateScrollbar();
        int oSelect = getSelectedIndex();

        Item currentItem;
        int total = 0;
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();

        for (int i = 0; i < items.size(); i++) {
            currentItem = (Item) items.elementAt(i);
            currentItem.setSize(viewWidth, viewHeight);
            total += currentItem.getListHeight();
        }
        listHeight = total;

        // Content that fits is shown from the top.
        if (listHeight <= viewHeight)
            firstVisible = 0;
        updateScrollbar();
        if (oSelect >= 0)
            setSelection(oSelect, false);
    }

    /**
     * Items are re-sized only when the cross axis changes or orientation is 1. A shrinking main
     * axis just re-runs setSelection so the selected item stays in view; with no selection that
     * scrolls to the top.
     */
    public void setSize(int cSize, int hSize) {
        int oCross = getViewWidth();
        int oMains = getViewHeight();
        W = cSize;
        H = hSize;
        updateScrollbar();

        // Has recalculation of item size been forced?
        if (orientation == 1
                || oCross != getViewWidth()) {
            resize(cSize, hSize);
        } else if (getViewHeight() < oMains) {
            setSelection(getSelectedIndex(), false);
        }
    }

    /**
     * Applies a child's height change without re-sizing every child, and never lets listHeight
     * drop below 0. A full resize runs only when the change makes the scrollbar appear or
     * disappear and so alters the view sizes.
     */
    public final void adjustContentSize(Item changed, int size) {
        int oCross = getViewWidth();
        int oMains = getViewHeight();
        listHeight += size;
        if (listHeight < 0)
            listHeight = 0;
        updateScrollbar();

        // Has recalculation of item size been forced?
        if (oCross != getViewWidth() || oMains != getViewHeight())
            resize(W, H);
    }

    /**
     * Paints only the items that overlap the window from firstVisible to firstVisible plus the
     * view height, each clipped to its visible part and translated to its own origin, then draws
     * the scrollbar at the right edge. Translation and clip are restored from the values saved on
     * entry.
     */
    public void paint(GraphicsWrapper g, boolean focused) {
        Item currentControl;
        int shift;
        int nY = 0;
        int tX = 0, tY = 0;
        int oX = g.getTranslateX();
        int oY = g.getTranslateY();
        int oClipX = g.getClipX();
        int oClipY = g.getClipY();
        int oClipW = g.getClipWidth();
        int oClipH = g.getClipHeight();

        if (!skipClip) {
            // Clear background
            g.setColor(bgColor);
            g.fillRect(0, 0, W, H);
        }

        g.translate(0 + paddingLeft, 0 + paddingTop);

        shift = 0;
        // With alignment 1 and content that fits, everything shifts by half the spare space: a
        // view of 100 and content of 60 give a shift of 20.
        if (listHeight <= getViewHeight() && alignment == 1)
            shift = (getViewHeight() - listHeight) / 2;

        // sum is the content offset of item i; the loop ends once an item starts at or past the
        // bottom of the window.
        for (int i = 0, sum = 0, count = items.size(), fin = firstVisible + getViewHeight(); i < count
                && sum < fin; sum += nY, i++) {
            currentControl = (Item) items.elementAt(i);
            nY = currentControl.getListHeight();
            // Items that end before firstVisible are skipped.
            if (sum + nY >= firstVisible) {
                // pos is the item's top in view coordinates and goes negative for an item partly
                // scrolled off, in which case the clip starts at 0. visible is capped by the
                // window bottom and the view size: an item 40 high at sum 80 with fin 100 gets 20.
                int pos = sum - firstVisible + shift;
                int visible = nY < fin - sum ? nY : fin - sum;
                visible = visible < getViewHeight() ? visible : getViewHeight();
                if (orientation == 0) {
                    g.setClip(0, pos > 0 ? pos : 0, getViewWidth(), visible);
                } else {
                    g.setClip(pos > 0 ? pos : 0, 0, visible, H);
                }

                tX = g.getTranslateX();
                tY = g.getTranslateY();

                // Paint item
                if (orientation == 0)
                    g.translate(0, pos);
                else
                    g.translate(pos, 0);
                // An item paints focused when the list is focused or forceSelected is set, and
                // current lies in its span from sum up to sum + nY.
                currentControl.paint(g, (focused || forceSelected)
                                        && current >= sum
                        && current < sum + nY);

                // Undoes the per-item translation by the difference, so the next item starts from
                // the padded origin again.
                g.translate(tX - g.getTranslateX(), tY - g.getTranslateY());
            }
        }

        // Restore initial position
        g.translate(oX - g.getTranslateX(), oY - g.getTranslateY());

        // Restore initial clip
        g.setClip(oClipX, oClipY, oClipW, oClipH);

        // Draw scrollbar
        g.translate(W - getScrollbarSpace(), 0);
        // The bar is drawn only when setScrollbarMetrics found the content longer than the view;
        // the track is filled with the focus colour and the thumb with a gradient.
        if (thumbSize > 0) {
            // Draw scroll frame
            g.setColor(focusColor);
            g.fillRect(0, 0, scrollbarSpace - 1, H);

            // Draw scroll bar thumb
            Painter.fillGradient(g, 0, thumbOffset, scrollbarSpace - 1,
                    thumbSize, scrollThumbColor, 40, 0);

            // Frame scroll bar thumb
            g.setColor(scrollFrameColor);
            g.setStrokeStyle(0);
            g.drawLine(0, 0, 0, H - 1);
            g.drawLine(scrollbarSpace - 1, 0, scrollbarSpace - 1, H - 1);
            g.drawRect(0, thumbOffset, scrollbarSpace - 1,
                        thumbSize - 1);

            // Bevel effect
            if (thumbSize > 0) {
                // Highlight
                g.setColor(ColorUtil.adjustBrightness(scrollThumbColor,
                        96));
                // Bevel: a lighter line on the thumb's left and top edges and a darker one on its
                // right and bottom, 96 brightness steps either side of the thumb colour.
                g.drawLine(1, thumbOffset + 1, 1, thumbOffset + 1 + thumbSize
                        - 2 - 1);
                g.drawLine(1, thumbOffset + 1, 1 + scrollbarSpace - 2 - 1,
                            thumbOffset + 1);

                // Shadow
                g.setColor(ColorUtil.adjustBrightness(scrollThumbColor,
                        -96));
                g.drawLine(scrollbarSpace - 2, thumbOffset + 1, scrollbarSpace - 2,
                                thumbOffset + 1 + thumbSize - 2 - 1);
                g.drawLine(scrollbarSpace - 2, thumbOffset + 1
                                + thumbSize - 2 - 1, 1,
                                thumbOffset + 1 + thumbSize - 2 - 1);

                // Finger notch
                if (hasPointerEvents()) {
                    // Three grip lines, 3 pixels apart around the thumb's middle, are drawn only
                    // on pointer devices.
                    g.setColor(0);
                    g.drawLine(3, thumbOffset + thumbSize / 2 - 3,
                                scrollbarSpace - 4,
                                thumbOffset + thumbSize / 2 - 3);
                    g.drawLine(3, thumbOffset + thumbSize / 2, scrollbarSpace - 4,
                                thumbOffset + thumbSize / 2);
                    g.drawLine(3, thumbOffset + thumbSize / 2 + 3,
                                scrollbarSpace - 4,
                                thumbOffset + thumbSize / 2 + 3);
                }
            }
        }
        // Restore coordinate system
        g.translate(oX - g.getTranslateX(), oY - g.getTranslateY());
    }

    public final void requestRedraw() {
        getHost().requestRedraw();
    }

    // --------------------------------------------- LIST management
    // ---------------------------------------------------------------------

    public final void insertItem(int index, Item item) {
        // Adds the item's height as it reports it now, rather than re-sizing every item. A full
        // resize runs only when the scrollbar appearing changes the cross-axis view width.
        int oCross = getViewWidth();

        // Insert the item
        items.insertElementAt(item, index);
        listHeight += item.getListHeight();
        updateScrollbar();

        // Has recalculation of item size been forced?
        if (getViewWidth() != oCross)
            resize(W, H);

        // Request redraw
        getHost().requestRedraw();
    }

    /**
     * Appends the item and returns its new index.
     */
    public final int addItem(Item item) {
        int index = items.size();
        insertItem(index, item);
        return index;
    }

    public final void removeItem(int index) {
        // Subtracts the removed item's height; as with insertItem, a full resize runs only when
        // the view width changes.
        int oCross = getViewWidth();
        Item removedItem = (Item) items.elementAt(index);
        listHeight -= removedItem.getListHeight();
        items.removeElementAt(index);
        updateScrollbar();

        // Has recalculation of item size been forced?
        if (getViewWidth() != oCross)
            resize(W, H);

        // Request redraw
        getHost().requestRedraw();
    }

    public final void clearItems() {
        items.removeAllElements();
        // Selection and scroll are reset together with the contents.
        current = -1;
        firstVisible = 0;
        listHeight = 0;
        updateScrollbar();

        // Request redraw
        getHost().requestRedraw();
    }

    public final Item getItem(int index) {
        // An out-of-range index gives null instead of throwing.
        if (index < 0 || index >= items.size())
            return null;
        return (Item) items.elementAt(index);
    }

    public final int getItemCount() {
        return items.size();
    }

    public final void selectItem(int n) {
        // Selects the item and notifies the listener.
        setSelection(n, true);
    }

    /**
     * Clamps the index to the last item; a negative result, including an empty list, clears the
     * selection and scrolls to the top. Otherwise current becomes the item's top pixel, so heights
     * 20, 30, 40 and index 2 give 50, and clampScrollOffset brings it into view. isCommand decides
     * whether the listener is notified; the redraw happens either way.
     */
    public final void setSelection(int index, boolean isCommand) {
        if (index >= items.size())
            index = items.size() - 1;
        if (index < 0) {
            current = -1;
            firstVisible = 0;
        } else {
            int h = 0;
            for (int i = 0; i <= index - 1; i++)
                h += ((Item) items.elementAt(i)).getListHeight();
            current = h;
        }

        // Make sure the item that has focus is vertical visible
        firstVisible = clampScrollOffset(index);
        updateScrollbar();

        // Notify listener and repaint the list
        if (isCommand)
            attachListener(this);
        getHost().requestRedraw();
    }

    /**
     * Returns the last item whose start is at or before current: heights 20, 30, 40 with current
     * 25 stop once sum reaches 50 and return 1. Gives -1 when nothing is selected or current lies
     * past the content.
     */
    public final int getSelectedIndex() {
        int index = -1;
        if (current >= 0 && current < getListHeight()) {
            int sum = 0;
            for (int i = 0; i < items.size(); i++) {
                if (sum <= current) {
                    sum += ((Item) items.elementAt(i)).getListHeight();
                    index = i;
                } else
                    break;
            }
        }
        return index;
    }

    /**
     * Returns the scroll offset that brings item i, taken to start at current, into view, or
     * firstVisible when it is already visible or i is out of range. An item taller than the view
     * is aligned to the top, and one running past the bottom is aligned to the bottom: view 100,
     * firstVisible 0, current 80 and height 40 give 80 + 40 - 100 = 20.
     */
    public final int clampScrollOffset(int i) {
        if (i >= 0 && i < items.size()) {
            Item currentControl = (Item) items.elementAt(i);
            int h = currentControl.getListHeight();
            if (h > getViewHeight()) {
                if (current >= 0)
                    return current;
                else
                    return 0;
            } else if (current + h - firstVisible > getViewHeight()) {
                return (current >= 0 ? current : 0) + h - getViewHeight();
            } else if (current < firstVisible) {
                if (current >= 0)
                    return current;
                else
                    return 0;
            }
        }
        return firstVisible;
    }

    /**
     * Advances with stepUp, scrolls the new item into view and notifies the listener only when
     * current actually moved.
     */
    public final void moveUp() {
        int oldCurrent = current;
        stepUp();
        firstVisible = clampScrollOffset(getSelectedIndex());
        updateScrollbar();
        if (oldCurrent != current) {
            // Notify listener
            attachListener(this);
        }
    }

    /**
     * Like moveUp, but steps back with stepDown.
     */
    public final void moveDown() {
        int oldCurrent = current;
        stepDown();
        firstVisible = clampScrollOffset(getSelectedIndex());
        updateScrollbar();
        if (oldCurrent != current) {
            // Notify listener
            attachListener(this);
        }
    }

    /**
     * Moves current forward. The loop finds next, the end of the item holding current: heights 20,
     * 30, 40 with current 25 give next 50. If the rest of that item fits in the view, current
     * jumps to next, or at the end goes to 0 with wrapDown and otherwise stays put. An item taller
     * than the view is stepped through by four fifths of the view, and values out of range are
     * clamped to the last pixel or to 0.
     */
    protected final void stepUp() {
        if (current >= 0 && current < listHeight) {
            // Find the start of the item after the current one
            int next = 0;
            for (int sum = 0, i = 0; sum <= current && i < items.size();) {
                Item currentControl = (Item) items.elementAt(i);
                sum += currentControl.getListHeight();
                next = sum;
                i++;
            }
            if (next - current <= getViewHeight()) {
                if (next < listHeight)
                    current = next;
                else if (wrapDown)
                    current = 0;
                else
                    return;
            } else
                current += getViewHeight() * 4 / 5;
        } else if (current >= listHeight)
            current = listHeight - 1;
        else if (current < 0)
            current = 0;
    }

    /**
     * Moves current backward. temp ends as the start of the item holding current and next as the
     * start of the item before it: heights 20, 30, 40 with current 55 give temp 50 and next 20.
     * From inside an item current goes to that item's start (55 to 50); from an item's start it
     * goes to the previous item (50 to 20). Distances longer than the view move by four fifths of
     * it instead.
     */
    protected final void stepDown() {
        // With wrapUp, being at the top or unselected jumps to the last content pixel before
        // stepping.
        if (wrapUp && current <= 0)
            current = listHeight - 1;
        if (current >= 0 && current < listHeight) {
            // Find the starts of the current item and of the one before it
            int next = 0, temp = 0;
            for (int sum = 0, i = 0; sum <= current && i < items.size();) {
                Item currentControl = (Item) items.elementAt(i);
                if (temp < sum) {
                    next = temp;
                    temp = sum;
                }
                sum += currentControl.getListHeight();
                i++;
            }
            if (current > temp) {
                if (current - temp <= getViewHeight())
                    current = temp;
                else
                    current -= getViewHeight() * 4 / 5;
            } else {
                if (temp - next <= getViewHeight())
                    current = next;
                else
                    current -= getViewHeight() * 4 / 5;
            }
        } else if (current >= listHeight)
            current = listHeight - 1;
        else if (current < 0)
            current = 0;
    }

    /**
     * Advances current by four fifths of the view. Past the last full page current goes to the
     * last pixel and the window is aligned to end there; otherwise the window starts at current.
     * With listHeight 500 and a view of 100, current 0 becomes 80 and firstVisible 80.
     */
    public final void pageDown() {
        Item currentItem;
        for (int i = 0; i < items.size(); i++) {
            currentItem = (Item) items.elementAt(i);
            currentItem.getListHeight();
        }
        int old = current;
        current += getViewHeight() * 4 / 5;
        if (current > listHeight - getViewHeight()) {
            current = listHeight - 1;
            if (current - getViewHeight() > 0)
                firstVisible = current - getViewHeight();
            else
                firstVisible = 0;
        } else
            firstVisible = current;
        updateScrollbar();
        if (old != current) {
            // Notify listener
            attachListener(this);
        }
    }

    /**
     * Moves current back by four fifths of the view and puts it at the bottom of the window, and
     * near the top both reset to 0. current 300 with a view of 100 becomes 220, with firstVisible
     * 120.
     */
    public final void pageUp() {
        int old = current;
        current -= getViewHeight() * 4 / 5;
        if (current - getViewHeight() > 0)
            firstVisible = current - getViewHeight();
        else {
            current = 0;
            firstVisible = 0;
        }
        updateScrollbar();
        if (old != current) {
            // Notify listener
            attachListener(this);
        }
    }

    /**
     * Only orientation 0 keeps the thumb in step; in the rotated case the thumb and scrollbar
     * space keep their last values.
     */
    public final void updateScrollbar() {
        if (orientation == 0)
            setScrollbarMetrics(listHeight, firstVisible, getViewHeight());
    }

    public final void notifyChange(int reason) {
        // We pass the usual event signaling to the base layer.
        getHost().notifyChange(reason);
    }

    // --------------------------------------------- EVENT handling
    // --------------------------------------------------------------------

    public void handleEvent(int event, int x, int y) {
        // Handles press 9, drag 10 and release 11, with x and y already swapped for orientation 1
        // by handlePress, handleDrag and handleRelease. The item under the pointer gets the event
        // in its own coordinates; after that the list updates its selection, thumb drag or content
        // drag state.
        int sum = 0;
        Item currentControl;
        int nX, nY;
        int itemHeight = 0;
        int nW = orientation == 0 ? W : H;

        // Events outside the list's bounds are ignored; for orientation 1 the bounds are swapped
        // to match the swapped coordinates.
        if (!((orientation == 0 && x >= 0 && x < W && y >= 0 && y < H)
                || (orientation == 1 && y >= 0 && y < W && x >= 0 && x < H)))
            return;

        if (orientation == 0) {
            nX = paddingLeft;
            nY = paddingTop;
        } else {
            nX = paddingTop;
            nY = paddingLeft;
        }

        // Convert pointer coordinates to same coordinate system as content is in
        int contentY = y - nY;

        // Compensate for centered content
        if (listHeight <= getViewHeight() && alignment == 1)
            contentY -= (getViewHeight() - listHeight) / 2;

        // contentY is the pointer's main-axis position inside the padded and possibly centred
        // view, and adding firstVisible turns it into a content offset.
        int portHeight = firstVisible + getViewHeight();
        int tempHit = lastHit;
        lastHit = -1;
        // Hit test: the item whose span holds firstVisible + contentY gets the event, with x
        // shifted by the padding plus one. tempHit keeps the previous hit for the drag check
        // below.
        for (int i = 0; i < items.size() && sum <= portHeight; sum += itemHeight, i++) {
            currentControl = (Item) items.elementAt(i);
            itemHeight = currentControl.getListHeight();
            int oX = x - (nX + 1);
            int oY = firstVisible + contentY - sum;
            if (oY >= 0 && oY < itemHeight) {
                lastHit = i;
                if (event == 9) {
                    currentControl.handlePress(oX, oY);
                } else if (event == 10) {
                    currentControl.handleDrag(oX, oY);
                } else if (event == 11) {
                    currentControl.handleRelease(oX, oY);
                }
                break;
            }
        }

        // A press clears all drag state, then starts a thumb drag, pages by one view in the track,
        // or selects the pressed pixel in the content.
        if (event == 9) {
            lastPX = -1;
            lastPY = -1;
            thumbDragY = -100000;

            // A press right of the content area and on the thumb starts a thumb drag.
            if (x >= nX + getViewWidth() + 1) {
                if (y >= thumbOffset && y < thumbOffset + thumbSize)
                    thumbDragY = y;

                // Inside the scrollbar strip a press below the thumb scrolls forward one view and
                // one above it scrolls back, clamped between 0 and listHeight minus the view, and
                // the selection is cleared.
                if (x >= nW - getScrollbarSpace()) {
                    int aDir = 0;
                    if (y >= thumbOffset + thumbSize)
                        aDir = 1;
                    else if (y < thumbOffset)
                        aDir = -1;

                    if (aDir != 0) {
                        firstVisible += getViewHeight() * aDir;
                        if (firstVisible > listHeight - getViewHeight())
                            firstVisible = listHeight - getViewHeight();
                        if (firstVisible < 0)
                            firstVisible = 0;
                        updateScrollbar();

                        if (current != -1) {
                            current = -1;
                            // Notify listener
                            attachListener(this);
                        }
                    }
                }
            } else if (x >= 0 && x < nX + getViewWidth() + 1 && y >= 0
                    && y < nY + getViewHeight() + 1
                    && y < listHeight - firstVisible) {
                lastPX = x;
                lastPY = y;
                // The selection becomes the exact content pixel pressed, so getSelectedIndex
                // resolves it to the item under the pointer.
                current = firstVisible + contentY;
                // Notify listener
                attachListener(this);
            }
        } else if (event == 11) {
            lastPX = -1;
            lastPY = -1;
            thumbDragY = -100000;
        } else if (event == 10) {
            // Thumb drag: the thumb moves by the pointer's change in y, kept between 0 and H -
            // thumbSize, and toContentOffset derives the scroll offset from its position; dragging
            // clears the selection.
            if (thumbDragY != -100000) {
                int h = thumbOffset + y - thumbDragY;
                if (h < 0)
                    h = 0;
                else if (h > H - thumbSize)
                    h = H - thumbSize;
                thumbDragY = y;
                if (h != thumbOffset) {
                    thumbOffset = h;

                    if (listHeight > getViewHeight()) {
                        firstVisible = toContentOffset(listHeight
                                - getViewHeight());
                        if (firstVisible > listHeight - getViewHeight())
                            firstVisible = listHeight - getViewHeight();
                        if (firstVisible < 0)
                            firstVisible = 0;

                        if (current != -1) {
                            current = -1;
                            // Notify listener
                            attachListener(this);
                        }
                    }
                }
            }

            // Drag the content
            if (lastPY > 0 && lastPX > 0 && x < nX + getViewWidth() + 1
                    && y >= nY + 1 && y < nY + 1 + getViewHeight()
                    && y < listHeight - firstVisible) {
                // Content drag, only after a press in the content: the content follows the finger,
                // so moving the pointer down 10 pixels lowers firstVisible by 10. The selection is
                // cleared only once the pointer is over a different item than at the previous
                // event.
                firstVisible += -(y - lastPY);
                if (firstVisible > listHeight - getViewHeight())
                    firstVisible = listHeight - getViewHeight();
                if (firstVisible < 0)
                    firstVisible = 0;
                updateScrollbar();

                if (current != -1 && lastHit != tempHit) {
                    current = -1;
                    // Notify listener
                    attachListener(this);
                }
                lastPX = x;
                lastPY = y;
            }
        }
    }

    /**
     * 9 is the press code handleEvent checks; drag and release use 10 and 11.
     */
    public void handlePress(int x, int y) {
        if (orientation == 0)
            handleEvent(9, x, y);
        else
            // rotate by 90 degree
            handleEvent(9, y, x);
    }

    public void handleDrag(int x, int y) {
        if (orientation == 0)
            handleEvent(10, x, y);
        else
            // rotate by 90 degree
            handleEvent(10, y, x);
    }

    public void handleRelease(int x, int y) {
        if (orientation == 0)
            handleEvent(11, x, y);
        else
            // rotate by 90 degree
            handleEvent(11, y, x);
    }

    /**
     * Passes the key to the selected item as a press for event 6 or a hold for event 7; with no
     * selection the key is dropped.
     */
    public final void dispatchToSelected(int event, int key) {
        int aSelect = getSelectedIndex();
        if (aSelect >= 0) {
            Item currentControl = (Item) items.elementAt(aSelect);
            if (event == 6)
                currentControl.handleKeyPress(key);
            else if (event == 7)
                currentControl.handleKeyHold(key);
        }
    }

    /**
     * Navigation keys for the current orientation move the selection, or page in pageMode, and any
     * other key goes to the selected item. With orientation 0, key 6 advances through moveUp or
     * pageDown and key 1 goes back through moveDown or pageUp; orientation 1 uses keys 5 and 2.
     */
    public void handleKeyPress(int key) {
        if (orientation == 0
                && key == 6) {
            if (pageMode)
                pageDown();
            else
                moveUp();
        } else if (orientation == 0
                && key == 1) {
            if (pageMode)
                pageUp();
            else
                moveDown();
        } else if (orientation == 1
                && key == 5) {
            if (pageMode)
                pageDown();
            else
                moveUp();
        } else if (orientation == 1
                && key == 2) {
            if (pageMode)
                pageUp();
            else
                moveDown();
        } else {
            dispatchToSelected(6, key);
        }
    }

    /**
     * Same mapping as handleKeyPress, so holding a navigation key repeats the move; other keys
     * reach the item as holds.
     */
    public void handleKeyHold(int key) {
        if (orientation == 0
                && key == 6) {
            if (pageMode)
                pageDown();
            else
                moveUp();
        } else if (orientation == 0
                && key == 1) {
            if (pageMode)
                pageUp();
            else
                moveDown();
        } else if (orientation == 1
                && key == 5) {
            if (pageMode)
                pageDown();
            else
                moveUp();
        } else if (orientation == 1
                && key == 2) {
            if (pageMode)
                pageUp();
            else
                moveDown();
        } else {
            dispatchToSelected(7, key);
        }
    }

    /**
     * Passes the target to the host's attachListener, which is how selection and scroll changes
     * are signalled.
     */
    final public void attachListener(ScreenHost target) {
        getHost().attachListener(target);
    }

    public boolean handlesKey(int key) {
        // Key 14 is always claimed; other keys follow the base item.
        if (14 == key)
            return true;
        else
            return super.handlesKey(key);
    }

    public final int getScrollOffset() {
        return firstVisible;
    }

    public final int getScrollbarWidth() {
        return scrollbarW;
    }

    /**
     * Cross-axis width kept free for the bar: the full width when forced on, else what
     * setScrollbarMetrics last set.
     */
    public final int getScrollbarSpace() {
        if (scrollbarShown)
            return scrollbarW;
        return scrollbarSpace;
    }

    public final void setForceSelection(boolean mode) {
        forceSelected = mode;
    }

    public final void setScrollbarShown(boolean shown) {
        // Items are not re-sized here; a later resize or setSize gives them the new view width.
        this.scrollbarShown = shown;
    }

    /**
     * Derives the thumb's length and position from the content length, offset and view length. The
     * length is H scaled by view over content, at least minThumbSize; the offset is clamped
     * between 0 and content minus view, then scaled onto H - thumbSize. H 320, content 1000, view
     * 316 and offset 342 give a thumb of 101 at 219 * 342 / 684 = 109.
     */
    public final void setScrollbarMetrics(int potentialSize, int offset,
            int size) {
        if (size <= 0 || potentialSize <= size)
            thumbSize = 0;
        else {
            if (offset < 0)
                offset = 0;
            // Pixel length of thumb is calculated
            int t = H * size / potentialSize;
            thumbSize = t < minThumbSize ? minThumbSize : t;

            // Pixel location of thumb is calculated
            if (offset > potentialSize - size)
                offset = potentialSize - size;
            thumbOffset = (H - thumbSize) * offset
                          / (potentialSize - size);
        }
        int temp;
        if (potentialSize > size)
            temp = scrollbarW;
        else
            temp = 0;
        scrollbarSpace = temp;
    }

    public final int toContentOffset(int pixels) {
        // Inverse of the thumb scaling, mapping the thumb position onto a range of pixels: range
        // 684, thumbOffset 109 and H - thumbSize 219 give 340.
        return pixels * thumbOffset / (H - thumbSize);
    }

    /**
     * Compares by identity from the last item down, so with duplicates the last one is selected;
     * returns false when the item is absent.
     */
    public final boolean selectObject(Item aItem, boolean isCommand) {
        for (int i = items.size() - 1; i >= 0; i--)
            if (aItem == items.elementAt(i)) {
                setSelection(i, isCommand);
                return true;
            }
        return false;
    }
}
