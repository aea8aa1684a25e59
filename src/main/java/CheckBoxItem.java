import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * CheckBoxItem implements a list entry consisting of a title and a checkbox icon.
 */

final class CheckBoxItem extends BaseItem {


  /** The title font */
  protected Font font;

  /** The state */
  protected boolean checked;

  /** Frame color of the selected checkbox. */
  private int onColor = 0x2255BB;

  /** Color used while not selected. */
  private int offColor = 0;


  /**
   * Creates a new checkbox item.
   *
   * @param parent the hosting form
   * @param title the item's title string
   * @param checked Is checked or not
   */
  public CheckBoxItem(FormHost parent, String title, boolean checked) {

    // Icon 36 marks the checked state and 35 the unchecked one. setChecked must use the same pair.
    super(parent, new StyledText2(title, parent.getSmallFont(), parent.getBorderColor()), Icons.get((checked) ? 36 : 35), true, null);

    iconAlign = 1;
    this.checked = checked;
    transparent = true;
    font = parent.getSmallFont();
    scaleFont = false;

    offColor = parent.getShadowColor();

    resize(width, height);

	}


  
  /**
   * Renders the extra stuff.
   *
   * @param g the graphics context
   * @param selected is this item currently selected?
   */
  public final void paint(Graphics g, boolean selected) {
    super.paint(g, selected);

    // With iconAlign 0 the icon is centred vertically. For example, a 16-pixel icon in a 30-pixel
    // item gives mY = 7. The constructor sets iconAlign to 1, so paddingY is normally used.
    int mY = (iconAlign == 0) ?  - icon.getHeight()/2 + itemHeight/2 : paddingY;
	  int mX = this.paddingX;

    g.setColor(selected ? onColor : offColor);
    // Two nested rectangles draw a 2-pixel frame inside the icon bounds, but only while the item
    // is selected.
    if(selected){
      g.drawRect(mX, mY, icon.getWidth()-1, icon.getHeight()-1);
      g.drawRect(mX+1, mY+1, icon.getWidth()-2-1, icon.getHeight()-2-1);
    }

  }



  /**
   * Returns whether this checkbox is selected or not.
   *
   * @return a boolean indicating whether this checkbox is selected or not.
   */
  public final boolean isChecked() {
    return checked;
  }



  /**
	 * Updates the state of this checkbox.
   *
   * @param checked a boolean indicating the desired state of this checkbox.
	 */
	public final void setChecked(boolean checked) {
		this.checked = checked;
    // Update the icon
    icon = Icons.get((checked) ? 36 : 35);
  }



  /**
   * Sets this item's width.
   *
   * @param w the new width
   */
  public final void setColor(int w) {
    super.setColor(w);
  }



  /**
   * Handles key actions for this component.
   *
   * @param k the key code
   */
  public final void onKeyPressed(int k) {

    // The state is flipped before "change" is fired, so listeners read the new state. super still
    // gets every key.
    if (k == 8 || k == -13) {
      setChecked(!isChecked());
      fireCommand("change");
    }
    super.onKeyPressed(k);
  }



  /**
	 * Handles pointer actions for this component.
	 *
   * @param x the x coordinate of the pointer event
   * @param y the y coordinate of the pointer event
	 */
  public final void pressAt(int x, int y) {

    // This hit area must match the frame geometry in paint. The right and bottom edges are
    // exclusive.
    int mY = (iconAlign == 0) ?  - icon.getHeight()/2 + itemHeight/2 : paddingY;
	  int mX = this.paddingX;

    if (x >= mX && x < mX + icon.getWidth() && y >= mY && y < mY + icon.getHeight()) {
      setChecked(!isChecked());
      fireCommand("change");
	  }
    // super receives every press, whether or not it hit the checkbox.
    super.pressAt(x, y);
	}



  /**
   * Gets the preferred height for this component.
   *
   * @return the component's height, in pixels
   */
  public final int getContentHeight() {
    // A quarter of the font height is added. For example, a 16-pixel font adds 4 pixels.
    return super.getContentHeight() + font.getHeight()/4;
  }


}
