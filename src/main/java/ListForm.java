/*
 * Fills a paged grid with the icons held by SmileyCache, one per cell, each cell six pixels larger
 * than the icon size.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

final class ListForm extends PagedGridForm
{
  public ListForm(Display display, String title, CommandListener listener, Command defaultCommand)
  {
    super(display, title, listener, defaultCommand);
  }

  public final int getCellSize()
  {
    return SmileyCache.getIconSize() + 6;
  }

  public final int getItemCount()
  {
    return SmileyCache.getCount();
  }

  public final Image getImage(int index)
  {
    return SmileyCache.getSmileyIcon(index);
  }

  /**
   * Returns the selected smiley's text, or an empty string when getSelectedIndex2 gives a negative
   * index.
   */
  public final String getSelectedText()
  {
    String result = "";

    int imageIndex = getSelectedIndex2();
    if (imageIndex >= 0)
      result = SmileyCache.getSmileyText(imageIndex);

    return result;
  }
}
