/*
 * Cycles a vector of images through one image panel. startAnimation cancels any running timer,
 * stores the frames, resets the index and schedules an OwnerTimerTask built with id 1005. onSelect
 * with value 1005 shows the next frame. onTimeout and onShow are empty hooks, called from onSelect
 * and setNextDisplayable.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

//================================================================
// AlertScreen - shows image frames one after another on a timer
//================================================================

class AlertScreen extends CanvasForm
{
	private Timer timer;
    private Vector frames;
    private int frameIndex = 0;
    private ImagePanel imageItem;

	public AlertScreen(Display display){
		super(display);
		
        setScrollPosition(1);
        imageItem = new ImagePanel(this, null);
        addComponent(imageItem);
	}
	
	public void onSelect(int value)
	{
		super.onSelect(value);
		onTimeout(value);
		if (value == 1005)
			if (frames != null && frames.size() > 0)
			{
                // The index is checked before it is read, so after the last frame it wraps; with
                // three frames the order is 0, 1, 2, 0.
                if (frameIndex > frames.size() - 1) frameIndex = 0;
                Image image = (Image)frames.elementAt(frameIndex);
                frameIndex++;
                imageItem.setImage(image);
                repaint();
			}
	}
	
	public final void startAnimation(Vector frames, int delay)
	{
		// Cancelling first keeps one timer on the panel; otherwise the old timer's reference is
		// lost while it keeps running.
		stopAnimation();
		this.frames = frames;
		frameIndex = 0;
		
		timer = new Timer();
		// The first tick comes after delay milliseconds, then one every delay milliseconds.
		timer.schedule(new OwnerTimerTask(this, 1005), delay, delay);
	}
	
	public final void stopAnimation()
	{
		if (timer != null)
		{
			try
			{
				timer.cancel();
			}
			catch (Throwable t)
			{
				Utils.logThrowable(t);
			}
			// Cleared so that a second stopAnimation does nothing.
			timer = null;
		}
	}
	
	public final void setImage(Image image)
	{
		imageItem.setImage(image);
	}
	
	public void onTimeout(int id)
	{
	}
	
	public final void dismiss()
	{
		stopAnimation();
		showNextDisplayable();
	}
	
	public final void setCaption(String text)
	{
		setHeaderText(text);
	}
	
	public void setNextDisplayable(Displayable displayable)
	{
		super.setNextDisplayable(displayable);
		onShow(displayable);
	}
	
	public void onShow(Displayable displayable)
	{
	}
}
