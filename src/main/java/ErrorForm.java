/*
 * Shows an XMPP error element as one read-only text block with a single OK command that leaves the
 * screen. The text joins a fixed heading, the optional code attribute, the name of the first child
 * in the stanzas namespace, the element's own text and the text of its text child.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ErrorForm extends CanvasForm {
	private Command okCommand = new Command(Lang.getString(1),
			Command.BACK, 0);

	public ErrorForm(Display display, String title, XmlParser error) {
		super(display);
		// Also sets the shared static flag welcomeShown on CanvasForm as a side effect.
		CanvasForm.welcomeShown = true;
		setScrollPosition(1);
		setOverrideTitle(title);
		addCommand(okCommand);

		String errorMessage = Lang.getString(339) + "\n";

		// A code attribute such as 404 is added as "[404] "; an empty attribute adds nothing.
		if (error.findAttribute("code").length() > 0)
			errorMessage += "[" + error.findAttribute("code") + "] ";

		XmlParser child = null;

		// Only the first child in the stanza-errors namespace is used; its element name, such as
		// item-not-found, becomes "[item-not-found]" on its own line.
		while ((child = error.nextChild()) != null)
			if (child.findAttribute("xmlns").equals(
					"urn:ietf:params:xml:ns:xmpp-stanzas")) {
				errorMessage += "[" + child.readName() + "]\n";
				break;
			}

		if (error.readElementText().length() > 0)
			errorMessage += error.readElementText() + "\n";

		final String errorText = errorMessage
				+ error.findChild("text").readElementText();
		addComponent(new TextItem(this, errorText, 1, false));
		setSelectedIndex(0);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == okCommand)
			showNextDisplayable();
		else
			super.commandAction(c, d);
	}
}
