import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

//================================================================
// FrameAnimation - shows image frames one after another on a timer
//================================================================

class FrameAnimation extends MainCanvas implements IntCallback
{
	private Timer timer;
    private Vector frames;
    private int frameIndex = 0;
    private ImagePanel imageItem;

	public FrameAnimation(Display display){
		super(display);
		
        setCurrentIndex(1);
        imageItem = new ImagePanel(this, null);
        indexOfItem(imageItem);
	}
	
	public void onValue(int value)
	{
		if (value == 1005)
			if (frames != null && frames.size() > 0)
			{
                if (frameIndex > frames.size() - 1) frameIndex = 0;
                Image image = (Image)frames.elementAt(frameIndex);
                frameIndex++;
                imageItem.setImage(image);
                repaint();
			}
	}
	
	public final void startAnimation(Vector frames, int delay)
	{
		stopAnimation();
		this.frames = frames;
		frameIndex = 0;
		
		timer = new Timer();
		timer.schedule(new TimedTask(this, 1005), delay, delay);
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
			timer = null;
		}
	}
	
	public final void setImage(Image image)
	{
		imageItem.setImage(image);
	}
}
