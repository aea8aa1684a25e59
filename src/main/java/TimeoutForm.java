/*
 * Shows a waiting screen with an animated icon and a progress line, and reports the outcome to a
 * result listener. startTimeout arms a one-shot Timer whose task is built with 1001, and onValue
 * treats that same value as a press of OK. The result therefore arrives either when the user
 * presses OK or when the delay runs out. The cancel command is shown only after addCancelCommand,
 * and updateText refreshes the progress line.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class TimeoutForm extends FrameAnimation {
	private TextItem progressItem;
	private Command okCommand;
	private Command cancelCommand;

	private CommandListener resultListener;
	private Timer timeoutTimer;

	public TimeoutForm(final Display display, final String message, final CommandListener resultListener, final Command okCommand, final Command cancelCommand) {
		super(display);
		this.resultListener = resultListener;
		this.setHeader(Lang.getString(55) + " " + message);
		this.headerBar.setColor(0);

		// set commands
		this.okCommand = okCommand;
		this.cancelCommand = cancelCommand;
		addCommand(this.okCommand);

		// set animation
		Vector iconList = new Vector();
		iconList.addElement(Icons.getIcon(40));
		iconList.addElement(Icons.getIcon(41));
		iconList.addElement(Icons.getIcon(42));
		iconList.addElement(Icons.getIcon(43));
		setImage(Icons.getIcon(40));
		startAnimation(iconList, 400);

		this.progressItem = new TextItem(this, "", getTextFont(), 1);
		indexOfItem(this.progressItem);
	}

	public final void onValue(int value) {
		super.onValue(value);
		if (value == 1001) {
			// timeout elapsed
			commandAction(this.okCommand, this);
		}
	}

	public final void commandAction(final Command command, final Displayable currentForm) {
		// The animation and timer are stopped first, so an OK pressed by hand leaves no pending
		// task that could run this path a second time.
		if (command == this.okCommand) {
            stopAnimation();
			cancelTimeout();
            this.resultListener.commandAction(command, currentForm);
		} else if (command == this.cancelCommand) {
            this.resultListener.commandAction(command, currentForm);
		} else {
			super.commandAction(command, currentForm);
		}
	}

	public final void updateText(final String text) {
		this.progressItem.setText(text);
		repaint();
	}

	public final void startTimeout(final long timeout) {
		// A java.util.Timer cannot schedule again once cancelled, so each call drops any earlier
		// timer and makes a new one, leaving at most one pending timeout.
		cancelTimeout();
		this.timeoutTimer = new Timer();
		this.timeoutTimer.schedule(new TimedTask(this, 1001), timeout);
	}

	public final void cancelTimeout() {
		if (this.timeoutTimer != null) {
			try {
				this.timeoutTimer.cancel();
			} catch (Throwable e) {
                Utils.logThrowable(e);
			}
			this.timeoutTimer = null;
		}
	}

	public final void addCancelCommand() {
		this.addCommand(this.cancelCommand);
	}
}
