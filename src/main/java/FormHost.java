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

	// fonts
	public Font getFont();
	public Font getSmallFont();

	/**
	 * Colours that items paint with. CommandItem also passes getBgColor() to Utils.adjustColor.
	 */
	public int getAccentColor();
	public int getBgColor();
	public int getFgColor();
	public int getBorderColor();
	public int getShadowColor();
	public int getHighlightColor();

	public int getLabelColor();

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
