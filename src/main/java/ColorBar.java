import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bar uses the focus colours for text and fill, and its parent is painted as unfocused, so it
 * looks the same whatever its real focus state.
 */
final class ColorBar extends TextItem {
  protected int color;  // 0xRRGGBB
  
  public ColorBar(FormContainer owner, String text) {
    super(owner, text, owner.getBoldFont(), 1, false);
    
    super.setColor(owner.getFocusedTextColor());
    
    this.color = owner.getFocusColor();
    this.rows = 1;
  }
  
  /**
   * setSize recomputes itemHeight for the new image.
   */
  public final void setImage(Image image) {
    this.image = image;
    this.setSize(this.width, this.height);
  }
  
  public final void setBarColor(int color) {
    this.color = color;
  }

  // To override the normal one/two color text coloring:
  public final void paint(Graphics g, boolean focused) {
    // Fill the whole bar with the bar color:
    g.setColor(this.color);  
    g.fillRect(0, 0, this.width, this.itemHeight);
    
    // Call the TextItem/ComponentBase paint()
    super.paint(g, false);
  }

  public final void setSize(int width, int height) {
    super.setSize(width, height);
    // Never shorter than 16 pixels, even with no content.
    this.itemHeight = Math.max(super.getContentHeight(), 16);
  }
}
// CLASS END.
