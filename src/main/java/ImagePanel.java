/*
 * Paints one image, centred at the top, over the host's background colour, and draws a dotted
 * border when focused. The content height follows the image height, or zero without an image.
 * setImage passes any change in that height to the host's setItem.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImagePanel extends InteractiveComponent {
  protected Image image;
  private int borderColor = 2250171;
  
  public ImagePanel(FormHost owner, Image image) {
    super(owner);
    this.image = image;
    
    this.resize(this.width, this.height);
  }
  
  public ImagePanel(FormHost owner, Image image, boolean focusable) {
    this(owner, image);
  }
  
  public final void paint(Graphics g, boolean focused) {
    g.setColor(this.getHost().getBgColor());
    g.fillRect(0, 0, this.width, this.getContentHeight());
    
    if(this.image != null) {
      g.drawImage(this.image, this.width/2, 0, Graphics.TOP | Graphics.HCENTER);
    }
    
    // The border is skipped at zero height, since drawRect would then get a height of -1.
    if(focused && this.getContentHeight() > 0) {
      g.setColor(this.borderColor);
      g.setStrokeStyle(Graphics.DOTTED);
      g.drawRect(0, 0, this.width-1, this.getContentHeight()-1);
    }
  }
  
  public final int getContentHeight() {
    return this.image != null ? this.image.getHeight() : 0;
  }
  
  public final void resize(int width, int height) {
    this.width = width;
    this.height = height;
  }
  
  public final void setImage(Image image) {
    int oldHeight = this.getContentHeight();
    this.image = image;
    // For example, going from a 20-high image to a 32-high one calls setItem(this, 12). Equal
    // heights make no call.
    if(this.getContentHeight() - oldHeight != 0)
      this.getHost().setItem(this, this.getContentHeight() - oldHeight);
  }
}
// CLASS END.
