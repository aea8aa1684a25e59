import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

// the form host interface describes the functions a form will need from its
// host.
interface FormHost
{
    // commands
	public void addCommand2(Command command);

	// size: children are sized to the extent across and the view along the scrolling axis
	public int getViewLength();
	public int getContentExtent();

	// chrome
	public Displayable getDisplayable();
	public Display getDisplay();

	// refresh (repaint)
	public void refresh();

	// fonts and measures
	public Font getFont();
	public Font getSmallFont();

	/**
	 * Measures that items read while laying out and painting. CommandItem also passes
	 * getMarginTop() to setColor and Utils.adjustColor.
	 */
	public int getMarginLeft();
	public int getMarginTop();
	public int getPadding();
	public int getSpacing();
	public int getMaxWidth();
	public int getMaxHeight();

	public int getLineCount();

	// pointer
	public boolean hasPointerEvents();

	// register a given item
	void setItem(InteractiveComponent item, int index);

	void close3();

	boolean isActive();

    void setParent(FormHost f);

    // selection change notice, passed up to the form
    void propagateChange(FormHost source);
}
