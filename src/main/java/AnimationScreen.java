/*
 * Shows a looping sequence of images in a single image item, moving to the next frame on each
 * "animation" event from a repeating timer. startAnimation replaces any running timer and restarts
 * at the first frame. stopAnimation cancels the timer.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

class AnimationScreen extends NavigableCanvas implements SelectionListener {
   private Timer animationTimer;
   private Vector frames;
   private ImageItem frameView;
   private int frameIndex = 0;
   
   public AnimationScreen(Display display) {
      super(display);
      this.setSelectedIndex(1);
      this.frameView = new ImageItem(this, null);
      this.addItem(this.frameView);
   }
   
   public void onSelectionChanged(String eventId) {
      // A null or empty frame list is ignored, so an event that arrives before startAnimation or
      // after an empty list was given does nothing.
      if (eventId.equals("animation") && this.frames != null && this.frames.size() > 0) {
         // The index is read and then incremented, so it can reach size(). For example, with 3
         // frames the screen shows 0, 1, 2, then index 3 wraps back to 0.
         if (this.frameIndex > this.frames.size() - 1) {
            this.frameIndex = 0;
         }
         Image nextFrame = (Image) this.frames.elementAt(this.frameIndex);
         ++this.frameIndex;
         this.frameView.setImage(nextFrame);
         this.repaint();
      }
   }
   
   public final void startAnimation(Vector frames, int delay) {
      // Stopping first keeps two timers from advancing the same frame index.
      this.stopAnimation();
      this.frames = frames;
      this.frameIndex = 0;
      this.animationTimer = new Timer();
      // The first tick comes after one delay and then repeats every delay milliseconds.
      this.animationTimer.schedule(new DelayedCallTask(this, "animation"), delay, delay);
   }
   
   public final void stopAnimation() {
      if (this.animationTimer != null) {
         try {
            this.animationTimer.cancel();
         } catch (Throwable exception) {
            Util.logError(exception);
         }
         this.animationTimer = null;
      }
   }
   
   public final void setImage(Image frame) {
      this.frameView.setImage(frame);
   }
}
