/*
 * Lays out child InteractiveComponents one after another along a single axis, scrolls them, keeps a
 * selection and routes keys and pointer events to them. All positions are pixel offsets along that
 * axis: contentLength is the sum of child lengths, selectedPos is an offset inside the content
 * from which the selected index is found by walking the children, and scrollOffset is the first
 * visible offset. Orientation 0 stacks children along the height, orientation 1 along the width;
 * the scroll bar sits at the right edge but only receives its range in orientation 0. Colors and
 * font come from the host once, and selection changes travel up through propagateChange.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Composite navigable container widget (horizontal or vertical).
 *
 */
class ContainerItem extends InteractiveComponent implements FormHost {
    
    /**
     * When true, moving forward past the last child wraps to offset 0 and moving back from offset
     * 0 wraps to the last offset.
     */
    protected boolean cyclic= false;
    
    protected int bgColor;
    
    protected int fgColor;
    
    protected int borderColor;
    
    protected int highlightColor;
    
    protected int shadowColor;
    
    protected int labelColor;
    
    protected int accentColor;
    
    protected Font font;
    
    protected Vector items= new Vector();
    
    /**
     * First content offset shown at the start of the view; paint and the selection methods move it
     * to keep the selection visible.
     */
    protected int scrollOffset= 0;
    
    /**
     * An offset, not an index; -1 means no selection. It usually equals a child's start, but
     * inside a child longer than the view it can point partway through it.
     */
    protected int selectedPos= -1;
    
    /**
     * Sum of the children's total lengths; insert and remove update it incrementally, and resize
     * recomputes it.
     */
    protected int contentLength= 0;
    
    protected int marginTop= 2;
    
    protected int marginBottom= 2;
    
    protected int marginLeft= 2;
    
    protected int marginRight= 2;
    
    protected ScrollBar scrollBar;
    
    /**
     * Bar width seen at the last resize; paint relays out when the bar width has changed, because
     * view length and extent depend on it.
     */
    protected int lastScrollLength;
    
    /**
     * Value 1 centres content that is shorter than the view along the axis.
     */
    protected int alignMode= 0;
    
    protected final int orientation;
    
    /**
     * When true, the forward and back keys move by pages instead of by child, and paint skips its
     * own scroll adjustment.
     */
    protected boolean pageMode= false;
    
    /**
     * When true, paint leaves the background unfilled.
     */
    protected boolean transparent;
    
    /**
     * Marks set by some forms on their content (KeyValueListForm, MainMenuScreen); nothing reads
     * them.
     */
    public boolean showHeader;
    public boolean isMainForm;
    
    
    public ContainerItem(FormHost host, int w, int h) {
        this(host, w, h, 0);
    }
    
    
    /**
     * Colors and font are copied from the host here only, so later host changes are not seen;
     * resize runs last because it needs the scroll bar created just before it.
     */
    public ContainerItem(FormHost host, int w, int h, int orientation) {
        super(host);
        new Integer(1);
        
        this.orientation= orientation;
        
        width= w;
        height= h;
        
        bgColor= host.getBgColor();
        fgColor= host.getFgColor();
        highlightColor= host.getHighlightColor();
        borderColor= host.getBorderColor();
        shadowColor= host.getShadowColor();
        labelColor= host.getLabelColor();
        accentColor= host.getAccentColor();
        font= host.getFont();
        
        scrollBar= new ScrollBar(host, hasPointerEvents());
        scrollBar.resize(w, h);
        
        this.resize(width, height);
    }
    
    
    /**
     * Visible window along the layout axis: height minus vertical margins in orientation 0, e.g.
     * height 100 with margins 2 and 2 gives 96; in orientation 1 the width minus horizontal
     * margins and the bar width. TableItem overrides it to leave room for its header row.
     */
    public int getViewLength() {
        if (orientation == 0) {
            return height - marginTop - marginBottom;
        } else {
            return width - marginLeft - marginRight - scrollBar.getDrawnWidth();
        }
    }
    
    
    /**
     * Size across the layout axis, handed to every child as its first size argument in resize.
     */
    public final int getContentExtent() {
        if (orientation == 0) {
            return width - marginLeft - marginRight - scrollBar.getDrawnWidth();
        } else {
            return height - marginTop - marginBottom;
        }
    }
    
    
    public final Displayable getDisplayable() {
        return getHost().getDisplayable();
    }
    
    
    public final Display getDisplay() {
        return getHost().getDisplay();
    }
    
    
    public final void close3() {
        getHost().close3();
    }
    
    
    public final void setParent(FormHost f) {
    }
    
    
    /**
     * Length including margins, which is what an enclosing ContainerItem sums when this one is its
     * child.
     */
    public final int getContentHeight() {
        if (orientation == 0) {
            return contentLength + marginTop + marginBottom;
        } else {
            return contentLength + marginLeft + marginRight;
        }
    }
    
    
    /**
     * Relaying out resizes every child and recomputes contentLength under the new font.
     */
    public final void setFont(Font font) {
        this.font= font;
        resize(width, height);
    }
    
    
    public final Font getFont() {
        return font;
    }
    
    
    public final Font getSmallFont() {
        return Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
    }
    
    
    public final void setAlignMode(int alignMode) {
        this.alignMode= alignMode;
    }
    
    
    public final void setFgColor(int fgColor) {
        this.fgColor= fgColor;
    }
    
    
    public final void setBgColor(int bgColor) {
        this.bgColor= bgColor;
    }
    
    
    public final void setBorderColor(int borderColor) {
        this.borderColor= borderColor;
    }
    
    
    public final void setHighlightColor(int highlightColor) {
        this.highlightColor= highlightColor;
    }
    
    
    public final int getFgColor() {
        return fgColor;
    }
    
    
    public final int getBgColor() {
        return bgColor;
    }
    
    
    public final int getBorderColor() {
        return borderColor;
    }
    
    
    public final int getHighlightColor() {
        return highlightColor;
    }
    
    
    public final int getShadowColor() {
        return shadowColor;
    }
    
    
    public final int getLabelColor() {
        return labelColor;
    }
    
    
    public final int getAccentColor() {
        return accentColor;
    }
    
    
    public final void setMargins(int left, int right, int top, int bottom) {
        this.marginLeft= left;
        this.marginRight= right;
        this.marginTop= top;
        this.marginBottom= bottom;
        
        resize(width, height);
    }
    
    
    public boolean hasPointerEvents() {
        return getHost().hasPointerEvents();
    }
    
    
    /**
     * The selected index is read before the children change size, because it is derived from their
     * lengths; after contentLength is recomputed the old index is reapplied without notifying, so
     * selectedPos follows the same child instead of a stale offset. An exception is logged and
     * skips the remaining steps.
     */
    public void resize(int newWidth, int newHeight) {
        try {
            this.width= newWidth;
            this.height= newHeight;
            
            int selected= this.getSelectedIndex();
            
            scrollBar.resize(width, height);
            this.lastScrollLength= scrollBar.getDrawnWidth();
            
            int total= 0;
            int extent= this.getContentExtent();
            int viewLength= this.getViewLength();
            
            for (int i= 0; i < items.size(); i++) {
                InteractiveComponent item= (InteractiveComponent) items.elementAt(i);
                item.resize(extent, viewLength);
                total += item.getContentHeight();
            }
            this.contentLength= total;
            
            if (selected >= 0) {
                this.setSelectedIndex(selected, false);
            }
            this.updateScrollBar();
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::resize0");
        }
    }
    
    
    /**
     * Orientation 1 always relays out; in orientation 0 a change of height alone only stores the
     * new height and leaves the children unresized.
     */
    public void setSize(int w, int h) {
        int oldWidth= this.width;
        this.width= w;
        this.height= h;
        
        if (orientation == 1 || this.width != oldWidth) {
            this.resize(w, h);
        }
    }
    
    
    /**
     * Changes contentLength by delta without touching the children, never letting it drop below 0.
     */
    public final void setItem(InteractiveComponent item, int delta) {
        this.contentLength += delta;
        if (this.contentLength < 0) this.contentLength= 0;
    }
    
    
    /**
     * Fills the background, paints each child that overlaps the window in its own clipped and
     * translated slot, then draws the scroll bar at the right edge. MIDP Graphics has no save and
     * restore, so translation and clip are put back by computing differences from the values read
     * first.
     */
    public void paint(Graphics graphics, boolean focused) {
        try {
            if (lastScrollLength != scrollBar.getDrawnWidth()) {
                this.resize(width, height);
            }
            int clipX= graphics.getClipX();
            int clipY= graphics.getClipY();
            int clipWidth= graphics.getClipWidth();
            int clipHeight= graphics.getClipHeight();
            int translateX= graphics.getTranslateX();
            int translateY= graphics.getTranslateY();
            
            if (transparent == false) {
                graphics.setColor(bgColor);
                graphics.fillRect(0, 0, width, height);
            }
            graphics.translate(0 + marginLeft, 0 + marginTop);
            
            // Outside page mode the window is moved to the selection with the same rule as
            // computeScrollOffset. E.g. view 96, selectedPos 120, child length 30, scrollOffset
            // 40: 120 + 30 - 40 = 110 > 96, so scrollOffset becomes 120 + 30 - 96 = 54.
            int selected= getSelectedIndex();
            if (selected >= 0 && !pageMode) {
                InteractiveComponent item= (InteractiveComponent) items.elementAt(selected);
                
                int itemLength= item.getContentHeight();
                
                if (itemLength > getViewLength()) {
                    scrollOffset= selectedPos >= 0 ? selectedPos : 0;
                } else if (selectedPos + itemLength - scrollOffset > getViewLength()) {
                    scrollOffset= (selectedPos >= 0 ? selectedPos : 0) + itemLength - getViewLength();
                } else if (selectedPos < scrollOffset) {
                    scrollOffset= selectedPos >= 0 ? selectedPos : 0;
                }
            }
            
            int pos= 0;
            int pad= 0;
            
            // Centring applies only when everything fits; view 96 and content 60 give pad 18.
            if (contentLength <= getViewLength() && alignMode == 1) {
                pad= (getViewLength() - contentLength) / 2;
            }
            int end= scrollOffset + getViewLength();
            int size= items.size();
            
            // Stops once a child starts past the window end; children ending before scrollOffset
            // are skipped but still advance pos.
            for (int i= 0; i < size && pos < end; i++) {
                InteractiveComponent item= (InteractiveComponent) items.elementAt(i);
                
                int itemLength= item.getContentHeight();
                
                if (pos + itemLength >= scrollOffset) {
                    
                    if (orientation == 0) {
                        // The slot start is clamped at 0 so a child partly above the window is cut
                        // at the top, and its length is capped by what remains of the window.
                        graphics.setClip(0, Math.max(pos - scrollOffset + pad, 0), this.getContentExtent(), Math.min(Math.min(itemLength, end - pos), getViewLength()));
                    } else {
                        graphics.setClip(Math.max(pos - scrollOffset + pad, 0), 0, Math.min(Math.min(itemLength, end - pos), getViewLength()), height);
                    }
                    int translateX1= graphics.getTranslateX();
                    int translateY1= graphics.getTranslateY();
                    
                    if (orientation == 0) {
                        graphics.translate(0, pos - scrollOffset + pad);
                    } else {
                        graphics.translate((pos - scrollOffset) + pad, 0);
                    }
                    
                    // A child is painted as focused when selectedPos falls inside its range.
                    item.paint(graphics, selectedPos >= pos && selectedPos < pos + itemLength);
                    
                    // Undoes only this child's translation so the next child starts from the
                    // margin-adjusted origin.
                    graphics.translate(translateX1 - graphics.getTranslateX(), translateY1 - graphics.getTranslateY());
                }
                pos += itemLength;
            }
            graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            
            // Clip and translation are restored first so the scroll bar is not cut by the last
            // child's clip.
            graphics.translate(width - scrollBar.getDrawnWidth(), 0);
            scrollBar.paint(graphics, false);
            graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::paint");
        }
    }
    
    
    public final void refresh() {
        getHost().refresh();
    }
    
    
    /**
     * index must be in 0..size or insertElementAt throws and the insertion is logged and skipped.
     * selectedPos is left as it was, so the selection keeps its offset, not its child.
     */
    public final void insertItem(int index, InteractiveComponent item) {
        try {
            items.insertElementAt(item, index);
            this.contentLength += item.getContentHeight();
            this.updateScrollBar();
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::insert");
        }
    }
    
    
    /**
     * Returns the new child's index, which is the size before insertion.
     */
    public final int addItem(InteractiveComponent item) {
        int size= items.size();
        insertItem(size, item);
        
        return size;
    }
    
    
    /**
     * An invalid index throws before contentLength changes, so only the log entry results.
     */
    public final void removeItem(int index) {
        try {
            InteractiveComponent item= (InteractiveComponent) items.elementAt(index);
            this.contentLength -= item.getContentHeight();
            
            items.removeElementAt(index);
            this.updateScrollBar();
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::remove");
        }
    }
    
    
    /**
     * Resets selection and scroll; resize then recomputes contentLength, which here becomes 0.
     */
    public final void clearItems() {
        items.removeAllElements();
        this.selectedPos= -1;
        this.scrollOffset= 0;
        
        this.updateScrollBar();
        this.resize(width, height);
    }
    
    
    /**
     * Out-of-range indices return null instead of throwing.
     */
    public final InteractiveComponent getItem(int index) {
        try {
            if (index < 0 || index >= items.size()) return null;
            
            return (InteractiveComponent) items.elementAt(index);
        } catch (Throwable t) {
            Utils.logError(t, "CanvasItem::get");
            return null;
        }
    }
    
    
    public final int getItemCount() {
        return items.size();
    }
    
    
    public final void setSelectedIndex(int index) {
        setSelectedIndex(index, true);
    }
    
    
    public final void selectItem(int index) {
        setSelectedIndex(index, true);
    }
    
    
    /**
     * An index past the end clamps to the last child and a negative index clears the selection.
     * Otherwise selectedPos becomes the sum of lengths before the index: lengths 20, 30, 25 and
     * index 2 give 50. notify decides whether the host hears of it.
     */
    public final void setSelectedIndex(int index, boolean notify) {
        try {
            int selectedPos= 0;
            
            if (index >= items.size()) index= items.size() - 1;
            
            if (index < 0) {
                this.selectedPos= -1;
            } else {
                for (int i= 0; i <= index - 1; i++) {
                    selectedPos += ((InteractiveComponent) items.elementAt(i)).getContentHeight();
                }
                this.selectedPos= selectedPos;
            }
            scrollOffset= computeScrollOffset(index);
            this.updateScrollBar();
            
            if (notify == true) this.propagateChange(this);
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::setSelectedIndex");
        }
    }
    
    
    /**
     * Returns the last child whose start is at or before selectedPos, or -1 when selectedPos is
     * negative or at least contentLength. With lengths 20, 30, 25 and selectedPos 35, child 2
     * starts at 50 > 35, so the result is 1.
     */
    public final int getSelectedIndex() {
        int index= -1;
        try {
            if (this.selectedPos >= 0 && selectedPos < contentLength) {
                for (int i= 0, p= 0; i < items.size(); i++) {
                    if (p > this.selectedPos) {
                        break;
                    }
                    InteractiveComponent item= (InteractiveComponent) items.elementAt(i);
                    p += item.getContentHeight();
                    index= i;
                }
            }
        } catch (Throwable t) {
            Utils.logError(t, "getSelectedIndex");
        }
        return index;
    }
    
    
    /**
     * Gives the offset that brings the child at index into view from the current selectedPos and
     * scrollOffset, or the current offset when it already fits or index is out of range.
     */
    private int computeScrollOffset(int index) {
        if (index >= 0 && index < items.size()) {
            InteractiveComponent item= (InteractiveComponent) items.elementAt(index);
            int itemLength= item.getContentHeight();
            
            if (itemLength > getViewLength()) {
                return (selectedPos >= 0 ? selectedPos : 0);
            } else if (selectedPos + itemLength - scrollOffset > getViewLength()) {
                return (selectedPos >= 0 ? selectedPos : 0) + itemLength - getViewLength();
            } else if (selectedPos < scrollOffset) {
                return (selectedPos >= 0 ? selectedPos : 0);
            }
        }
        return scrollOffset;
    }
    
    
    /**
     * The host is notified only when selectedPos really changed, so stepping past the end of a
     * non-cyclic list reports nothing.
     */
    public final void selectNext() {
        try {
            int previousPos= this.selectedPos;
            
            adjustSelectionForward();
            
            scrollOffset= computeScrollOffset(getSelectedIndex());
            
            this.updateScrollBar();
            
            if (previousPos != selectedPos) this.propagateChange(this);
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::next");
        }
    }
    
    
    public final void selectPrev() {
        try {
            int previousPos= this.selectedPos;
            
            adjustSelectionBackward();
            
            scrollOffset= computeScrollOffset(getSelectedIndex());
            
            this.updateScrollBar();
            
            if (previousPos != this.selectedPos) this.propagateChange(this);
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::prev");
        }
    }
    
    
    /**
     * Finds the end of the selected child; when that end is within one view of selectedPos it
     * moves to the next child's start, or wraps to 0 when cyclic, otherwise it steps 4/5 of a view
     * inside the long child. E.g. view 100, first child 300 long, selectedPos 0: 300 > 100, so
     * selectedPos becomes 80. Out-of-range offsets are clamped to 0 or contentLength - 1.
     */
    protected final void adjustSelectionForward() {
        if (this.selectedPos >= 0 && this.selectedPos < contentLength) {
            int pos= 0;
            int i= 0;
            
            while (pos <= this.selectedPos && i < items.size()) {
                pos += ((InteractiveComponent) items.elementAt(i)).getContentHeight();
                i++;
            }
            if (pos - this.selectedPos <= getViewLength()) {
                if (pos < contentLength) {
                    this.selectedPos= pos;
                } else if (cyclic) {
                    this.selectedPos= 0;
                } else {
                    return;
                }
            } else {
                this.selectedPos= this.selectedPos + (4 * getViewLength() / 5);
            }
        } else if (this.selectedPos >= contentLength) {
            this.selectedPos= contentLength - 1;
        } else if (this.selectedPos < 0) {
            this.selectedPos= 0;
        }
    }
    
    
    /**
     * Inside a child it moves to that child's start, or steps back 4/5 of a view when the start is
     * more than a view away; at a child's start it moves to the previous child's start, again
     * stepping by 4/5 view if that child is longer than the view. At offset 0 without cycling it
     * stays at 0.
     */
    protected final void adjustSelectionBackward() {
        if (cyclic && selectedPos <= 0) selectedPos= contentLength - 1;
        
        if (this.selectedPos >= 0 && this.selectedPos < contentLength) {
            int pos= 0;
            int prevPos= 0;
            int rowStart= 0;
            int i= 0;
            
            // prevPos ends as the start of the selected item, rowStart as the start of the one before it
            while (pos <= this.selectedPos && i < items.size()) {
                if (prevPos < pos) {
                    rowStart= prevPos;
                    prevPos= pos;
                }
                pos += ((InteractiveComponent) items.elementAt(i)).getContentHeight();
                i++;
            }
            if (this.selectedPos > prevPos) {
                if (this.selectedPos - prevPos <= getViewLength()) {
                    this.selectedPos= prevPos;
                } else {
                    this.selectedPos= this.selectedPos - getViewLength() * 4 / 5;
                }
            } else if (prevPos - rowStart <= getViewLength()) {
                this.selectedPos= rowStart;
            } else {
                this.selectedPos= this.selectedPos - getViewLength() * 4 / 5;
            }
        } else if (this.selectedPos >= contentLength) {
            this.selectedPos= contentLength - 1;
        } else if (this.selectedPos < 0) {
            this.selectedPos= 0;
        }
    }
    
    
    /**
     * Moves 4/5 of a view forward and puts the selection at the window top; near the end it clamps
     * to the last offset. E.g. view 100, content 500, selectedPos 350: 430 > 400, so selectedPos
     * becomes 499 and scrollOffset 399.
     */
    public final void pageDown() {
        try {
            int totalLength= 0;
            
            for (int i= 0; i < items.size(); i++) {
                InteractiveComponent item= (InteractiveComponent) items.elementAt(i);
                int itemLength= item.getContentHeight();
                totalLength += itemLength;
            }
            int previousPos= selectedPos;
            selectedPos += getViewLength() * 4 / 5;
            
            if (selectedPos > contentLength - getViewLength()) {
                selectedPos= contentLength - 1;
                
                if (selectedPos - getViewLength() > 0) {
                    scrollOffset= selectedPos - getViewLength();
                } else {
                    scrollOffset= 0;
                }
            } else {
                scrollOffset= selectedPos;
            }
            this.updateScrollBar();
            
            if (previousPos != this.selectedPos) this.propagateChange(this);
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::nextPage");
        }
    }
    
    
    /**
     * Moves 4/5 of a view back and scrolls so the selection sits one view below the window start;
     * when that would reach the start, both reset to 0. E.g. view 100: from 300 it goes to 220
     * with scrollOffset 120, from 150 the new 70 is within a view of 0, so both become 0.
     */
    public final void pageUp() {
        try {
            int previousPos= selectedPos;
            
            selectedPos -= getViewLength() * 4 / 5;
            if (selectedPos - getViewLength() > 0) {
                scrollOffset= selectedPos - getViewLength();
            } else {
                selectedPos= 0;
                scrollOffset= 0;
            }
            this.updateScrollBar();
            
            if (previousPos != this.selectedPos) this.propagateChange(this);
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::prevPage");
        }
    }
    
    
    /**
     * Orientation 1 never feeds the bar, so it keeps its last range.
     */
    protected final void updateScrollBar() {
        if (orientation == 0) scrollBar.setScroll(contentLength, scrollOffset, getViewLength());
    }
    
    
    public final void addCommand2(javax.microedition.lcdui.Command c) {
        new StringBuffer().append("ContainerItem onCommand c=").append(c).toString();
        getHost().addCommand2(c);
    }
    
    
    /**
     * Handles press (9), drag (10) and release (11) with px across and py along the layout axis,
     * since pressAt, dragAt and releaseAt swap coordinates for orientation 1. The event goes to the scroll
     * bar in its own x coordinates and to every child overlapping the window in that child's
     * coordinates; press and drag then move the selection to the touched point or to where the bar
     * was dragged.
     */
    public void pointerProcess2(int event, int px, int py) {
        try {
            if ((orientation != 0 || px < 0 || px >= width || py < 0 || py >= height)
                    && (orientation != 1 || py < 0 || py >= width || px < 0 || px >= height)) return;
            
            int marginA= 0;
            int marginB= 0;
            
            if (orientation == 0) {
                marginA= marginLeft;
                marginB= marginTop;
            } else {
                marginA= marginTop;
                marginB= marginLeft;
            }
            int top= marginB;
            int rel;
            // Bar position before the event, compared afterwards to tell whether the user moved
            // the bar.
            int scrollLen = scrollBar.offsetFor(contentLength);
            
            if (event == 9) {
                scrollBar.pressAt(px - (width - scrollBar.getDrawnWidth()), py);
            } else if (event == 10) {
                scrollBar.dragAt(px - (width - scrollBar.getDrawnWidth()), py);
            } else if (event == 11) {
                scrollBar.releaseAt(px - (width - scrollBar.getDrawnWidth()), py);
            }
            int pad= 0;
            
            if (contentLength <= getViewLength() && alignMode == 1) {
                pad= (getViewLength() - contentLength) / 2;
            }
            // rel is the point's offset inside the window, so scrollOffset + rel - pos is its
            // offset inside a child.
            rel= py - top - pad;
            
            int itemLength;
            int end= scrollOffset + getViewLength();
            int pos= 0;
            
            for (int i= 0; i < items.size() && pos <= end; i++) {
                InteractiveComponent item= (InteractiveComponent) items.elementAt(i);
                
                itemLength= item.getContentHeight();
                
                if (pos + itemLength >= scrollOffset) {
                    if (event == 9) {
                        item.pressAt(px - (marginA + 1), scrollOffset + rel - pos);
                    } else if (event == 10) {
                        item.dragAt(px - (marginA + 1), scrollOffset + rel - pos);
                    } else if (event == 11) {
                        item.releaseAt(px - (marginA + 1), scrollOffset + rel - pos);
                    }
                }
                pos += itemLength;
            }
            if (event == 9 || event == 10) {
                if (px < width - scrollBar.getDrawnWidth()) {
                    if (px >= marginA + 1 && px < marginA + 1 + this.getContentExtent() && py >= top + 1 && py < top + 1 + getViewLength()) {
                        int previousPos= selectedPos;
                        // The touched offset is snapped to a child start by stepping forward then
                        // back: children 20, 30, 25 and a tap at 35 go to 50, then back to 20.
                        selectedPos= scrollOffset + rel;
                        
                        adjustSelectionForward();
                        adjustSelectionBackward();
                        this.updateScrollBar();
                        
                        if (previousPos != this.selectedPos) {
                            new StringBuffer().append("ContainerItem::pointerProcess(2) event=").append(event).toString();
                            
                            this.propagateChange(this);
                        }
                    }
                } else {
                    // the pointer is on the scroll bar: follow its new position
                    int scrollLen2 = scrollBar.offsetFor(contentLength);
                    
                    if (scrollLen != scrollLen2) {
                        int previousPos= selectedPos;
                        // The bar position becomes the selection and is snapped to a child start
                        // the same way as a tap.
                        selectedPos= scrollLen2;
                        
                        adjustSelectionForward();
                        adjustSelectionBackward();
                        
                        if (previousPos != this.selectedPos) {
                            new StringBuffer().append("ContainerItem::pointerProcess event=").append(event).toString();
                            
                            this.propagateChange(this);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::pointerProcess");
        }
    }
    
    
    /**
     * Orientation 1 swaps x and y so pointerProcess2 always sees the layout axis as py.
     */
    public void pressAt(int x, int y) {
        if (orientation == 0) {
            pointerProcess2(9, x, y);
        } else {
            pointerProcess2(9, y, x);
        }
    }
    
    
    public void dragAt(int x, int y) {
        if (orientation == 0) {
            pointerProcess2(10, x, y);
        } else {
            pointerProcess2(10, y, x);
        }
    }
    
    
    public void releaseAt(int x, int y) {
        if (orientation == 0) {
            pointerProcess2(11, x, y);
        } else {
            pointerProcess2(11, y, x);
        }
    }
    
    
    /**
     * Code 6 means press, 7 repeat and 8 secondary handling on the selected child; with no
     * selection nothing happens.
     */
    protected final void dispatchToSelected(int code, int value) {
        int selected= this.getSelectedIndex();
        
        if (selected >= 0) {
            InteractiveComponent item= (InteractiveComponent) items.elementAt(selected);
            
            if (code == 6) {
                item.onKeyPressed(value);
            } else if (code == 7) {
                item.onKey(value);
            } else if (code == 8) {
                item.onSelect2(value);
            }
        }
    }
    
    
    /**
     * Keys 6 and 1 move forward and back in orientation 0, keys 5 and 2 in orientation 1, by page
     * in page mode; every other key goes to the selected child.
     */
    public void onKeyPressed(int keyCode) {
        if (orientation == 0 && keyCode == 6) {
            if (pageMode) {
                this.pageDown();
            } else {
                this.selectNext();
            }
        } else if (orientation == 0 && keyCode == 1) {
            if (pageMode) {
                this.pageUp();
            } else {
                this.selectPrev();
            }
        } else if (orientation == 1 && keyCode == 5) {
            if (pageMode) {
                this.pageDown();
            } else {
                this.selectNext();
            }
        } else if (orientation == 1 && keyCode == 2) {
            if (pageMode) {
                this.pageUp();
            } else {
                this.selectPrev();
            }
        } else {
            this.dispatchToSelected(6, keyCode);
        }
    }
    
    
    /**
     * Same key mapping as a press, but unhandled repeats reach the child's repeat handler.
     */
    public void onKey(int keyCode) {
        if (orientation == 0 && keyCode == 6) {
            if (pageMode) {
                this.pageDown();
            } else {
                this.selectNext();
            }
        } else if (orientation == 0 && keyCode == 1) {
            if (pageMode) {
                this.pageUp();
            } else {
                this.selectPrev();
            }
        } else if (orientation == 1 && keyCode == 5) {
            if (pageMode) {
                this.pageDown();
            } else {
                this.selectNext();
            }
        } else if (orientation == 1 && keyCode == 2) {
            if (pageMode) {
                this.pageUp();
            } else {
                this.selectPrev();
            }
        } else {
            this.dispatchToSelected(7, keyCode);
        }
    }
    
    
    public void onSelect2(int keyCode) {
        this.dispatchToSelected(8, keyCode);
    }
    
    
    /**
     * Host failures are logged here, so the selection change that called this is kept and the
     * caller continues.
     */
    public final void propagateChange(FormHost host) {
        try {
            getHost().propagateChange(host);
        } catch (Throwable t) {
            Utils.logError(t, "ContainerItem::selectedChanged");
        }
    }
    
    
    public final boolean isActive() {
        return getHost().isActive();
    }
}
