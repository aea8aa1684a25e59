/*
 * Builds a confirmation screen for one account. The constructor sets a header, attaches the
 * caller's confirm and cancel commands, and adds a logo, the account's decoded name in bold and a
 * help line. Presses of those two commands go to the supplied listener, which can read the raw
 * account string back through getJid. Other commands go to the parent canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AccountForm extends MainCanvas {
	private CommandListener listener;
	private Command confirmCommand;
	private Command cancelCommand;
	private String jid;

	public AccountForm(final Display display, final CommandListener l, final String jid, final Command confirmCommand, final Command cancelCommand) {
		super(display);
		setCurrentIndex(1);
		this.listener = l;
		this.jid = jid;
        
		// set header
        setHeader(Lang.getString(99));
		
		// set commands
		this.confirmCommand = confirmCommand;
		this.cancelCommand = cancelCommand;
		addCommand(this.confirmCommand);
		addCommand(this.cancelCommand);

		final ImagePanel logoPanel = new ImagePanel(this, Icons.getIcon(45));
		indexOfItem(logoPanel);
        
		// display account name
		String jabber = decodeJid(jid);
        TextItem inputLogin = new TextItem(this, jabber, getBoldFont(), 1);
		indexOfItem(inputLogin);
        
		// display help line
        TextItem helpLine = new TextItem(this, Lang.getString(100), 1);
		indexOfItem(helpLine);
	}

	/**
	 * Confirm and cancel are forwarded in the same way, so telling them apart is the listener's
	 * job; with a null listener both are ignored.
	 */
	public final void commandAction(final Command command, final Displayable currentForm) {
		if (command == this.confirmCommand) {
			// delete account
            if (this.listener != null)
				this.listener.commandAction(command, currentForm);
		} else if (command == this.cancelCommand) {
			// return to settings
            if (this.listener != null)
                this.listener.commandAction(command, currentForm);
		} else {
			super.commandAction(command, currentForm);
		}
	}

	public final String getJid() {
		return this.jid;
	}
	
	private static String decodeJid(final String account) {
		final String domain;
		String jabber = null;
		final int ind = account.indexOf("@");
		if (ind != -1) {
			domain = account.substring(ind + 1);
		} else {
			domain = "";
		}
		if (domain.endsWith("voipgate.example") || domain.endsWith("chatapp.example")) {
			jabber = account.substring(0, ind);
			if (jabber.indexOf('%') != -1)
				return Utils.replaceAll(jabber, "%", "@");
			else
				return Utils.replaceAll(jabber, "_at_", "@");
		} else {
			return account;
		}
	}
}
