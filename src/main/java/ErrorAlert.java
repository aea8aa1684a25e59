/*
 * Builds an alert screen from an XMPP error element: the constructor puts the code, a
 * stanza-namespace condition, the element's own text and its text child into one string and wraps
 * it in one TextItem. The OK command restores the previous screen, and any other command is passed
 * to the base canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ErrorAlert extends MainCanvas {

	private Command okCommand;

	public ErrorAlert(final Display display, final String id, final XmlParser error) {
		super(display);
		okCommand = new Command(
				Lang.getString(1),
				Talk.commandPriority,
				0);

		setCurrentIndex(1);
		setMessage(id);

		addCommand(okCommand);
		String message = Lang.getString(339) + '\n';
		if (error.getAttribute("code").length() > 0) {
			message += ("" + '[' + error.getAttribute("code") + ']' + ' ' + "");
		}
		XmlParser sub;
		// Walks the nodes returned by nextSibling, and only the first one in the stanzas namespace
		// adds its readText value in brackets; the loop stops there.
		while ((sub = error.nextSibling()) != null) {
			if (sub.getAttribute("xmlns").equals("urn:ietf:params:xml:ns:xmpp-stanzas")) {
				message += ("" + '[' + sub.readText() + ']' + '\n' + "");
				break;
			}
		}
		if (error.readElementText().length() > 0) {
			message += (error.readElementText() + '\n');
		}
		sub = error.getChild("text");
		message += sub.readElementText();
		indexOfItem(new TextItem(this, message, 1));
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == okCommand) {
			restoreScreen();
		} else {
			super.commandAction(c, d);
		}
	}

}
