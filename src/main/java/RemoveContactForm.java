/*
 * Builds a confirmation screen from an image, the contact's name in bold and a prompt, and adds
 * the caller's remove and cancel commands. Every command is handed to the caller's listener, which
 * can read the contact back through getContact to act on it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Asks for confirmation before a contact is removed; commands are
 * passed on to the given listener.
 */
final class RemoveContactForm extends NavigableCanvas {
	private ContactInfo contact;
	private CommandListener listener;

	public RemoveContactForm(Display display, CommandListener listener, ContactInfo cl, Command removeCommand, Command cancelCommand) {
		super(display);
		this.setSelectedIndex(1);
		this.contact = cl;
		this.listener = listener;
                this.setTitle("Remove contact");
		this.addCommand(removeCommand);
		this.addCommand(cancelCommand);
		this.addItem(new ImageItem(this, Talk.loadImage("/remove.png")));
		this.addItem(new WrappedText(this, cl.name, this.getBoldFont(), Graphics.HCENTER));
		this.addItem(new WrappedText(this, "This contact will be removed from your contact list. Remove?", Graphics.HCENTER));
	}
	public void commandAction(Command c, Displayable d) {
		// With a null listener, commands are dropped.
		if (this.listener != null) this.listener.commandAction(c, d);
	}
	/**
	 * Returns the contact passed at construction, so the listener knows which entry the
	 * confirmation refers to.
	 */
	public final ContactInfo getContact() {
		return contact;
	}
}
