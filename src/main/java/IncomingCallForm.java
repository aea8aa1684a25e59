/*
 * Shows an incoming-call screen with a picture, the name from the given ContactInfo and a charge
 * notice, and plays the ring alert as soon as it is built. Accept and reject commands come from
 * the caller. Every command is passed unchanged to the listener, which can fetch the ContactInfo
 * through getCaller.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class IncomingCallForm extends NavigableCanvas {
	CommandListener listener;
	ContactInfo caller;

	public IncomingCallForm(Display display, CommandListener listener,
			String callerID, String callerName,
			ContactInfo ci,
			Command acceptCommand, Command rejectCommand) {
		super(display);

		setSelectedIndex(1);
		this.listener = listener;
		caller = ci;

		setTitle("Incoming call");
		addChild(new PictureItem(this, Talk.loadImage(107)));
		addCommand(acceptCommand);
		addCommand(rejectCommand);
		addChild(new WrappedText(this, ci.name,
				getTextFont(), 1));
		addChild(new WrappedText(this,
				"wants to talk with you. If you accept, " +
				"you will be charged for the call.",
				1));
		Talk.playRingAlert();
	}

	public final void commandAction(final Command cmd, final Displayable disp) {
		if (listener != null) {
			listener.commandAction(cmd, disp);
		}
	}

	public final ContactInfo getCaller() {
		return caller;
	}

}
