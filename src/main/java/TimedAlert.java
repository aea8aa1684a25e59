/*
 * An alert screen with a four-frame animated icon that can accept itself after a delay.
 * scheduleTimeout starts a Timer whose task is built with this screen and the counter 1001. When
 * onTimeout receives 1001, it runs the accept command as if the user had chosen it. Accepting
 * stops the animation and the timer before the listener is told. Cancel reaches the listener only
 * once restoreCancel has added it as a command.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class TimedAlert
		extends AlertScreen {

	private TextItem messageItem;
	private Command acceptCommand;
	private Command cancelCommand;
	private CommandListener listener;
	private Timer timer;

	public TimedAlert(Display display, String alertText, CommandListener listener, Command acceptCommand, Command cancelCommand) {
		super(display);

		this.listener = listener;
		this.setHeaderText(Lang.getString(55) + " " + alertText);
		this.headerBar.setTextAlign(0);
		this.acceptCommand = acceptCommand;
		this.cancelCommand = cancelCommand;
		// Only accept is added here, and cancel is added later by restoreCancel.
		addCommand(this.acceptCommand);

		Vector vecLabels = new Vector(10);
		vecLabels.addElement(Icons.get(40));
		vecLabels.addElement(Icons.get(41));
		vecLabels.addElement(Icons.get(42));
		vecLabels.addElement(Icons.get(43));
		this.setImage(Icons.get(40));
		startAnimation(vecLabels, 400);
		messageItem = new TextItem(this, "", 1);
		messageItem.setEnabled(false);
		addComponent(messageItem);
	}

	public void onTimeout(int counter) {
		super.onTimeout(counter);
		// 1001 is the counter given to the task in scheduleTimeout. Other counters go only to the
		// base handler.
		if (counter == 1001) {
			commandAction(acceptCommand, this);
		}
	}

	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == this.acceptCommand) {
			stopAnimation();
			cancelTimeout();
			this.listener.commandAction(cmd, disp);
		} else if (cmd == this.cancelCommand) {
			this.listener.commandAction(cmd, disp);
		} else {
			super.commandAction(cmd, disp);
		}
	}

	public void setMessage(String text) {
		messageItem.setText(text);
		repaint();
	}

	public void scheduleTimeout(long delay) {
		// Any earlier timer is cancelled first, so only the latest delay can fire.
		cancelTimeout();
		timer = new Timer();
		timer.schedule(new OwnerTimerTask(this, 1001), delay);
	}

	public void cancelTimeout() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Throwable t) {
				Utils.logThrowable(t);
			}
			// The field is cleared so that a second call does nothing.
			timer = null;
		}
	}

	public void restoreCancel() {
		addCommand(cancelCommand);
	}
}
