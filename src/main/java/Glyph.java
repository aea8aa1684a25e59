import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A char range of StyledText2 with its style, or an image.
 */
final class Glyph {
  public short width, height; // start of range and length in string
  public Font font;
  int offsetX, offsetY; // 0xRRGGBB
  public Image image;
 
  // image parameter is optional:
  public Glyph(int start, int length, Font f, int fgColor, int bgColor, Image i) {
    // Stored as short, so start and length are kept exactly only up to 32767.
    this.width = (short)start;
    this.height = (short)length;
    this.font = f;
    this.offsetX = fgColor;
    this.offsetY = bgColor;
    this.image = i;
  }
  
  public final boolean hasImage() {
    return this.image != null;
  }
}
// CLASS END.
