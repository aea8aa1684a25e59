/*
 * Shows an animated "calling" screen while a call to a user is in progress, with a status line
 * under the animation. A single cancel path stops the animation, drops any pending timer and
 * forwards the cancel command to the caller's listener. The same path runs when the user cancels
 * and when a close scheduled through scheduleClose fires.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class CallingScreen extends AnimationScreen
{
	private Timer timer;
	
	private CommandListener listener;
	private Command cancelCommand6;
	
	private WrappedText animation;
	
	public CallingScreen(Display disp, String user, CommandListener listener, Command cancelCommand)
	{
		super(disp);

		this.listener = listener;
		
		//	Set the title
		setTitle("Calling "+user);
		titleBar.setFocus(0);
		
		cancelCommand6 = cancelCommand;
		addCommand(cancelCommand6);
		
		// The four frames cycle at an interval of 400, and the first frame is also set as the
		// still image.
		Vector animationImages = new Vector();
		animationImages.addElement(Talk.loadImage("/calling1.png"));
		animationImages.addElement(Talk.loadImage("/calling2.png"));
		animationImages.addElement(Talk.loadImage("/calling3.png"));
		animationImages.addElement(Talk.loadImage("/calling4.png"));
		setImage(Talk.loadImage("/calling1.png"));
		startAnimation(animationImages, 400);
	
		// Despite its name, this field holds the status text that setStatus replaces.
		animation = new WrappedText(this, "", getSmallFont(), 1);
		addItem(animation);
	}

	public void onSelectionChanged(String id)
	{
		super.onSelectionChanged(id);
				
		// A "close" id means the scheduled close ran, so it reuses the user-cancel path.
		if (id.equals("close"))
		{
			// the timer fired
			commandAction(cancelCommand6, this);
		}
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == cancelCommand6)
		{
			stopAnimation();
			cancelTimer();
			if (listener != null) listener.commandAction(c, d);
		}
	}
	
	public void setStatus(String status)
	{
		animation.setText(status);
		repaint();
	}
	
	public void scheduleClose(long delay)
	{
		// Any earlier pending close is cancelled first, so only the most recent delay takes
		// effect.
		cancelTimer();
		
		timer = new Timer();
		timer.schedule(new DelayedCallTask(this, "close"), delay);
	}
	
	private void cancelTimer()
	{
		if (timer != null)
		{
			try
			{
				timer.cancel();				
			}
			catch (Throwable t)
			{
				Util.logError(t);
			}
			// A cancelled java.util.Timer cannot schedule again, so it is dropped and
			// scheduleClose builds a new one.
			timer = null;
		}	
	}
}
