/*
 * Paints a logo centred on a white screen and schedules a DelayedCallTask named "init" one second
 * later. When onSelectionChanged receives "init", it stops the timer and starts the application's
 * initialization.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen extends NavigableCanvas implements SelectionListener
{
	private Image logo;
	private Timer timer;

	public SplashScreen(Display display) {
		super(display);
		this.logo = Talk.loadImage("/talko.png");
		timer = new Timer();
		timer.schedule(new DelayedCallTask(this, "init"), 1000);
	}

	protected final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void onSelectionChanged(String name) {
		if (name.equals("init")) {
			// Cancelling ends the timer so no further tasks run.
			timer.cancel();
			Talk.instance.initialize();
		}
	}
}
