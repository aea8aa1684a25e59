/*
 * Shows a read-only screen with a contact's JID, resource and status, each as a bold label over a
 * small-font value, with a title built from the contact's name and icon; choosing Back returns to
 * the previous screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ContactInfoForm extends NavigableCanvas
{
	Command backCommand = new Command("Back", Command.BACK, 0);
	
	public ContactInfoForm(Display display, ContactInfo contact) 
	{
		super(display);
		setSelectedIndex(1);
		// create form
		setTitle(contact.name, Talk.loadImage(contact.iconIndex));
		titleBar.setAlign(0); 

		addItem(new WrappedText(this, "JID:", getBoldFont(), 1));
		// The trailing newline and space leave a blank line before the next label; the status
		// value has none because it comes last.
		addItem(new WrappedText(this, contact.jid + "\n ", getSmallFont(), 1));

		addItem(new WrappedText(this, "Resource:", getBoldFont(), 1));
		addItem(new WrappedText(this, contact.resource + "\n ", getSmallFont(), 1));

		addItem(new WrappedText(this, "Status:", getBoldFont(), 1));
		addItem(new WrappedText(this, contact.statusText, getSmallFont(), 1));

		addCommand(backCommand);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			returnToPrevious();
		}
	}
}
