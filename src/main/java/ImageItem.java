/*
 * Draws an optional image centred horizontally on a background filled with the container's normal
 * colour. Its content height follows the image's height and is 0 when there is no image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageItem extends Widget {
  
  protected Image image;
  
  public ImageItem(UiContext container, Image image) {
    super(container);
    this.image = image;
    setSize(width, height);
  }
  
  public final void paint(Graphics g, boolean isSelected) {
    g.setColor(getContainer().getNormalColor());
    g.fillRect(0, 0, width, getContentHeight());
    if (image != null) {
      g.drawImage(image, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  public final int getContentHeight() {
    // A null image gives a height of 0, so an empty item takes no vertical space.
    if (image != null) {
      return image.getHeight();
    } else {
      return 0;
    }
  }
  
  public final void setSize(int x, int y) {
    width = x;
    height = y;
  }
  
  public final void setImage(Image image) {
    // The height is read before and after the swap, and only the difference is passed to scrollTo.
    // For example, replacing a 40-pixel image with a 60-pixel one calls scrollTo(20).
    int h = getContentHeight();
    this.image = image;
    getContainer().scrollTo(getContentHeight() - h);
  }
  
}
