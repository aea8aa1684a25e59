import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A splash screen.
 */
final class SplashCanvas extends Canvas {


  /** Logo */ 
  private Image logoImage;




  public SplashCanvas() {

    // The logo is loaded once here, not on every paint.
    logoImage = Utils.loadImage("/talko.png");

    // Full screen before the first paint too: switching the mode inside paint leaves the
    // emulator's display offset by its status bar.
    setFullScreenMode(true);
	}



  /**
   * Draws the splash screen.
   *
   * @param g The graphics context
   */
  protected final void paint(Graphics g) {

    // Request a fullscreen canvas
    setFullScreenMode(true);

    // Clear the background
    g.setColor(0xffffff);
    // The whole canvas is filled white first so no earlier content shows around the centred logo.
    g.fillRect(0, 0, getWidth(), getHeight());

    // Draw the logo
    g.drawImage(logoImage, getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);

  }


  



}
