import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text item drawn on a filled background.
 */
final class ColorBarItem extends TextItem {


  /** This item's background color */
  protected int bgColor;

    /**
   * Creates a new text item.
   *
   * @param parent The hosting form
   * @param title The text
   */
  public ColorBarItem(FormHost parent, String title) {
    super(parent, title, parent.getSmallFont(), 1, false);

    super.setTextColor(parent.getFgColor());
    this.bgColor = parent.getAccentColor();

    textAlign = 0x1;
  }


    
  /**
   * Sets the image for this item.
   *
   * @param icon the new image
   */
  public final void setImage(Image icon) {
		this.icon = icon;
    // Resizing recomputes the height so it includes the new image.
    resize(this.width, this.height);
  }


  public final void setColor(int c) {
    this.bgColor = c;
  }


  /**
   * Fills the background and renders the text.
   *
   * @param g The graphics context
   */
  public final void paint(Graphics g, boolean b) {
    g.setColor(bgColor);
    // The fill covers the full width before the text is drawn on top.
    g.fillRect(0, 0, width, itemHeight);
    // false is passed, so the item is never drawn in its selected style.
    super.paint(g, false);
  }


  /**
   * Resizes this item; its height is at least 16 pixels.
   *
   * @param w the new width
   * @param h the new height
   */
  public final void resize(int w, int h) {
    super.resize(w, h);
    // The height never drops below 16 pixels, even for short text.
    itemHeight = Math.max(super.getContentHeight(), 16);
  }


}
