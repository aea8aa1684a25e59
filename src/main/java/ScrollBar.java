/*
 * Draws a vertical scroll bar whose thumb size and position are scaled from a content range, and
 * moves the thumb on pointer presses and drags. setScroll sets thumbSize, thumbOffset and
 * drawnWidth, and paint draws only while thumbSize is positive. The pointer handlers change
 * thumbOffset directly, keep the last press point and report each change through fireCommand,
 * while offsetFor turns the thumb position back into a scroll value.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A scroll bar.
 */
final class ScrollBar extends InteractiveComponent {
	protected int trackColor;
	protected int thumbColor;
	protected int borderColor;

	protected int thumbSize = 0;
	protected int thumbOffset = 0;
	protected int thickness;
	protected int drawnWidth = 0;
	protected boolean showGrip = false;

    public int minThumbSize;

	

	// ********** CONSTRUCTORS **********

	/**
	 * Create a scroll bar.
	 */
	public ScrollBar(FormHost context, boolean showGrip) {
		super(context);
		
		this.showGrip = showGrip;
		this.trackColor = context.getShadowColor();
		this.thumbColor = context.getHighlightColor();
		this.borderColor = context.getBorderColor();

		// Minimum thumb size
		this.minThumbSize = (showGrip) ? height / 10 : height / 15;

		// Bar width
		this.thickness = (showGrip) ? width / 20 : width / 30;
		// These sizes come from the inherited width and height at construction time. A bar with a
		// grip takes a tenth of the height as its minimum thumb and a twentieth of the width as
		// its thickness, other bars a fifteenth and a thirtieth. The thickness is then kept within
		// 6 to 16, so width 240 with a grip gives 12.
		if (minThumbSize < 10) minThumbSize = 10;
		if (thickness < 6) thickness = 6;
		if (thickness > 16) thickness = 16;
	}



	// ********** METHODS **********

	public final int getDrawnWidth() { return drawnWidth; }



	/**
	 * Set scroll attributes.
	 *
	 * @param maximum	the full range of scrolling (e.g. total scrollbar range)
	 * @param offset	the current scroll position, typically within range [0, maximum)
	 * @param increment	the size of one screenfull of content, typically between 1 and maximum

	 */
	public final void setScroll(int maximum, int offset, int increment) {
		if (increment > 0 && maximum > increment) {
			if (offset < 0) offset = 0;
			// The thumb length is the visible share of the track, never below minThumbSize:
			// increment 100 of maximum 400 on a 200-pixel bar gives 50.
			int thumbSize = increment * getContentHeight() / maximum;
			this.thumbSize = thumbSize < minThumbSize ? minThumbSize : thumbSize;
			if (offset > maximum - increment) offset = maximum - increment;
			// The offset is clamped to the last full screen and mapped onto the thumb's free
			// travel, so offset 150 gives 150 * 150 / 300 = 75.
			this.thumbOffset = offset * (getContentHeight() - this.thumbSize) / (maximum - increment);
		} else {
			thumbSize = 0;
		}
		// The bar takes up width only when the content is larger than one screen.
		this.drawnWidth = (maximum > increment) ? thickness :  0;
	}

	/**
	 * Convert an absolute offset to a scroll offset.
	 *
	 * @param absoluteOffset
	 * @return scrollOffset
	 */
	public final int offsetFor(int absoluteOffset) {
		// Multiplies by the thumb's current fraction of its free travel, so a thumb at the bottom
		// returns absoluteOffset unchanged.
		return absoluteOffset * thumbOffset / (getContentHeight() - this.thumbSize);
	}

	public final void paint(Graphics g, boolean selected) {
		// If the object being scrolled isn't scrollable, then 
		// the thumbSize is set to 0, and we don't paint
		if (this.thumbSize > 0) {
			g.setColor(this.trackColor);

			g.fillRect(0, 0, drawnWidth, getContentHeight());
													
			g.setColor(this.thumbColor);

			// Fill the thumb
			g.fillRect(0, thumbOffset, drawnWidth, thumbSize);	

			// Borders
			g.setColor(this.borderColor);		
			g.setStrokeStyle(Graphics.SOLID);		
				g.drawLine(0, 0, 0, getContentHeight() - 1);
				g.drawLine(drawnWidth - 1, 0, drawnWidth - 1, getContentHeight() - 1);
				g.drawRect(0, thumbOffset, drawnWidth - 1, thumbSize - 1);

			// thumb light source
			if (thumbSize > 0) {
				// Lighter top and left edges with darker bottom and right edges give the thumb a
				// raised look.
				g.setColor(Utils.adjustColor(thumbColor, 96));
				g.drawLine(1, thumbOffset + 1, 1, thumbOffset + 1 + thumbSize - 2 - 1);
				g.drawLine(1, thumbOffset + 1, 1 + drawnWidth - 2 - 1, thumbOffset + 1);

				g.setColor(Utils.adjustColor(thumbColor, -96));
				g.drawLine(drawnWidth - 2, thumbOffset + 1, drawnWidth - 2, thumbOffset + 1 + thumbSize - 2 - 1);
				g.drawLine(drawnWidth - 2, thumbOffset + 1 + thumbSize - 2 - 1, 1, thumbOffset + 1 + thumbSize - 2 - 1);

				// Ok, let's do the grip.
				if (showGrip) {
					g.setColor(0);									
					g.drawLine(1 + 2, thumbOffset + thumbSize / 2 - 2, drawnWidth - 4, thumbOffset + thumbSize / 2 - 2);
					g.drawLine(1 + 2, thumbOffset + thumbSize / 2, drawnWidth - 4, thumbOffset + thumbSize / 2);										
					g.drawLine(1 + 2, thumbOffset + thumbSize / 2 + 2, drawnWidth - 4, thumbOffset + thumbSize / 2 + 2);
				}
			}
		}
	}
	
	
	public final int getContentHeight() {
		return height;
	}
	
	
	public final void resize(int width, int height)	{
		this.width = width;
		this.height = height;
	}

	//#region Pointer Interaction
	
	public final void pressAt(int x, int y) {
		if (x >= 0 && x < drawnWidth && y >= 0 && y < getContentHeight())	{
			int targetHeight = 0;
			// A press below the thumb pages down by one thumb length and a press above pages up,
			// kept within 0 and height minus thumbSize; a 20-pixel thumb at 30 pressed at 70 moves
			// to 50.
			if (y >= thumbOffset + thumbSize)	targetHeight = 1;
			else if (y < thumbOffset)		targetHeight = -1;

			int newOffset = thumbOffset + targetHeight * thumbSize;
			if (newOffset < 0)	newOffset = 0;
			else if (newOffset > getContentHeight() - thumbSize)	newOffset = getContentHeight() - thumbSize;
			this.thumbOffset = newOffset;

			this.pressedX = x;
			this.pressedY = y;

			fireCommand("pointerPressed");
		} else {
			this.pressedX = -1;
			this.pressedY = -1;
		}
	}
	
	
	public final void releaseAt(int x, int y) {
		// A click is reported only when the press also landed on the bar.
		if (x >= 0 && x < drawnWidth && y >= 0 && y < getContentHeight() && pressedX >= 0 && pressedY >= 0 )	fireCommand("pointerClick");	
		pressedX = -1;
		pressedY = -1;	
	}
	
	
	public final void dragAt(int x, int y) {
		if (x >= 0 && x < drawnWidth && y >= 0 && y < getContentHeight())	{
			// The thumb moves only while the stored point lies on it, and that point is updated
			// after each move, so the next drag measures from here; a drag off the thumb or the
			// bar cancels the press.
			if (pressedX >= 0 && pressedX < drawnWidth && pressedY >= thumbOffset && pressedY < thumbOffset + thumbSize)	{
				int newOffset = thumbOffset + (y - this.pressedY);
				if (newOffset < 0)	newOffset = 0;
				else if (newOffset > getContentHeight() - thumbSize)	newOffset = getContentHeight() - thumbSize;
				this.thumbOffset = newOffset;
	
				this.pressedX = x;
				this.pressedY = y;
	
				fireCommand("pointerDragged");
			} else {
				this.pressedX = -1;
				this.pressedY = -1;
			}
		} else {
			this.pressedX = -1;
			this.pressedY = -1;
		}
	}
	
	//#endregion
}
