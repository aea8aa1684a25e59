import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A char range of WrappedText with its style, or an image.
 */
final class LayoutRun {
  public short start, length; // start of range and length in string
  public Font font;
  int fgColor, bgColor; // 0xRRGGBB
  public Image image;
 
  // image parameter is optional:
  public LayoutRun(int start, int length, Font f, int fgColor, int bgColor, Image i) {
    // Stored as short, so start and length are kept exactly only up to 32767.
    this.start = (short)start;
    this.length = (short)length;
    this.font = f;
    this.fgColor = fgColor;
    this.bgColor = bgColor;
    this.image = i;
  }
  
  public final boolean isImage() {
    return this.image != null;
  }
}
// CLASS END.
