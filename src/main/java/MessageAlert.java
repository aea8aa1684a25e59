/*
 * Shows a titled message as one text item; the OK command restores the previous screen, and any
 * other command is passed to the base canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class MessageAlert extends MainCanvas {

	private Command okCommand;

	public MessageAlert(final Display display, final String t, final String msg) {
		super(display);
		okCommand = new Command(
				Lang.getString(1),
				Talk.commandPriority,
				0);

		setCurrentIndex(1);
		setHeader(t);

		addCommand(okCommand);
		indexOfItem(new TextItem(this, msg, 1));
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == okCommand) {
			restoreScreen();
		} else {
			super.commandAction(c, d);
		}
	}

}
