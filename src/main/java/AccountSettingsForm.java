/*
 * Builds the account screen from the values stored in Talk, lets the user edit them, and writes
 * them back to Talk only when Sign In or Save passes validation. Connection and IM network
 * settings are kept in private copies. They are edited in ConnectionSettingsScreen and LoginForm
 * sub-screens whose commands come back through commandAction, and they reach Talk only on a
 * successful save. Changing the account type relabels the username field and, for registration,
 * inserts a repeat-password field, which moves the mobile field down one position. A Save with
 * unchanged credentials returns to the previous screen; otherwise the session cookie is cleared
 * and the main screen is opened.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * All actions, including the two the constructor triggers itself, are dispatched through
 * commandAction by comparing the command object by reference.
 */
final class AccountSettingsForm extends NavigableCanvas {
	private Command menuCommand = new Command("Menu", Command.OK, 0);
	/**
	 * Several commands share the label Save or Change, and commandAction tells them apart only by
	 * object identity, so each must stay a distinct instance.
	 */
	private Command saveCommand = new Command("Save", Command.OK, 0),
		cancelCommand8 = new Command("Cancel", Command.CANCEL, 1),
		signInCommand = new Command("Sign In", Command.CANCEL, 0),
		changeMobileCommand = new Command("Change", Command.ITEM, 0),
		changeTypeCommand = new Command("Change", Command.ITEM, 0),
		exitCommand = new Command("Exit", Command.ITEM, 0),
		connectionCommand = new Command("Connection settings", Command.ITEM, 0),
		aboutCommand = new Command("About", Command.ITEM, 0),
		networksCommand = new Command("IM networks", Command.ITEM, 0),
		subSaveCommand = new Command("Save", Command.ITEM, 0),
		aimCommand = new Command("AIM", Command.ITEM, 0),
		icqCommand = new Command("ICQ", Command.ITEM, 0),
		msnCommand = new Command("MSN", Command.ITEM, 0),
		yahooCommand = new Command("Yahoo", Command.ITEM, 0),
		connectionSaveCommand = new Command("Save", Command.OK, 0),
		connectionCancelCommand = new Command("Cancel", Command.CANCEL, 0);
	/**
	 * Pending connection type, host, port and auto-reconnect values. They are copied from Talk in
	 * the constructor, replaced by connectionSaveCommand, and written back to Talk only on Sign In
	 * or Save.
	 */
	private String connectionSetting1 = "", connectionSetting2 = "", connectionSetting3 = "", connectionSetting4 = "";
	/**
	 * Pending IM network credentials; currentNetwork names the pair that the open LoginForm edits,
	 * as one of MSN, ICQ, YAHOO or AIM.
	 */
	private String currentNetwork = "", msnUsername = "", msnPassword = "", icqUsername = "", icqPassword = "", yahooUsername = "", yahooPassword = "", aimUsername = "", aimPassword = "";
	private ConnectionSettingsScreen connectionForm;
	private LoginForm subForm;
	private DropdownField accountTypeList;
	private InfoItem usernameField, passwordField, repeatPasswordField, mobileField;
	/**
	 * Index of the inserted repeat-password item, or -1 when it is not in the item list; the next
	 * type change uses it to remove that item.
	 */
	private int pendingFieldIndex = -1;
	private WrappedText titleLabel;
	
	public AccountSettingsForm(final Display display, final String demoMessage, final boolean cancelOption) {
		super(display);
		// this command is created but never used
		new Command("Change", Command.ITEM, 0);
		this.setTitle("Account settings");

		titleLabel = new WrappedText(this, demoMessage, Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL), Graphics.HCENTER);
		titleLabel.setColor(0xff0000);
		this.addItem(titleLabel);

		this.addCommand(menuCommand);
		// Cancel and Save are offered only when the caller allows cancelling and an account
		// already exists. Otherwise the screen acts as a first sign-in, with Sign In and the IM
		// networks entry but without the connection, about and exit menu entries.
		if (cancelOption && Talk.username.length() != 0) {
			this.addCommand(cancelCommand8);
			this.addCommand(saveCommand);
		} else {
			this.addCommand(signInCommand);
			this.setMenuCommandEnabled(networksCommand, true);
			this.removeMenuCommand(connectionCommand);
			this.removeMenuCommand(aboutCommand);
			this.removeMenuCommand(exitCommand);
		}

		this.removeSubmenuCommand(aimCommand);
		this.removeSubmenuCommand(icqCommand);
		this.removeSubmenuCommand(msnCommand);
		this.removeSubmenuCommand(yahooCommand);
		
		connectionSetting1 = Talk.connectionType;
		connectionSetting2 = Talk.host;
		connectionSetting3 = Talk.port;
		connectionSetting4 = Talk.autoReconnect;
		
		msnUsername = Talk.msnUsername;
		msnPassword = Talk.msnPassword;
		icqUsername = Talk.icqUsername;
		icqPassword = Talk.icqPassword;
		yahooUsername = Talk.yahooUsername;
		yahooPassword = Talk.yahooPassword;
		aimUsername = Talk.aimUsername;
		aimPassword = Talk.aimPassword;

		accountTypeList = new DropdownField(this, "Account type:", Talk.username.length() > 0);
		accountTypeList.addItem("Google Talk", Talk.getIcon(108));
		accountTypeList.addItem("Jabber", Talk.getIcon(108));
		accountTypeList.addItem("Chatterbox", Talk.getIcon(108));
		accountTypeList.addItem("Register new Chatterbox account", Talk.getIcon(108));
		accountTypeList.addAction("change", changeTypeCommand);
		// An empty stored account selects registration by default.
		accountTypeList.setValue(Talk.account.length() == 0 ? "Register new Chatterbox account" : Talk.account);
		this.addItem(accountTypeList);

		usernameField = new InfoItem(this, "", Talk.username);

		passwordField = new InfoItem(this, "Password:", Talk.password, TextField.PASSWORD, 100);

		repeatPasswordField = new InfoItem(this, "Repeat password:", Talk.password, TextField.PASSWORD, 100);

		mobileField = new InfoItem(this, "Your mobile number:", Talk.phone, TextField.PHONENUMBER, 100);
		mobileField.addAction("change", changeMobileCommand);
		
		// Shows the country for an already stored phone number as soon as the screen opens.
		if (Talk.phone.length() > 0) {
			this.commandAction(changeMobileCommand, this);
		}
		
		this.addItem(usernameField);
		this.addItem(passwordField);
		this.addItem(mobileField);
		// Applies the label and layout for the initial account type. This must follow the addItem
		// calls, because it may insert at index 4, after the title, type list, username and
		// password at 0 to 3.
		this.commandAction(changeTypeCommand, this);
	}
	
	/**
	 * Opens a LoginForm prefilled from this form's pending copy for the network, not from Talk, so
	 * edits made earlier in this session reappear. An unrecognised network opens with empty
	 * fields, and the result comes back as subSaveCommand.
	 */
	private void showNetworkAccount(final String network, final String title, final String ulabel, final String plabel) {
		currentNetwork = network;
		String username = "";
		String password = "";
		if(currentNetwork.equals ("MSN")) {
			username = this.msnUsername;
			password = this.msnPassword;
		}
		else if(currentNetwork.equals ("ICQ")) {
			username = this.icqUsername;
			password = this.icqPassword;
		}
		else if(currentNetwork.equals ("YAHOO")) {
			username = this.yahooUsername;
			password = this.yahooPassword;
		}
		else if(currentNetwork.equals ("AIM")) {
			username = this.aimUsername;
			password = this.aimPassword;
		}
		subForm = new LoginForm(this.getDisplay(), this, subSaveCommand, title,
				ulabel, username, plabel, password, "");
		subForm.openScreen(this);
	}

	private boolean isValidJid() {
		int n = usernameField.getBodyText().indexOf('@');
		String uname, domain = "";
		if (n != -1) {
			uname = usernameField.getBodyText().substring(0, n);
			domain = usernameField.getBodyText().substring(n + 1);
		} else {
			uname = usernameField.getBodyText();
		}

		if (domain.length() > 0 && !domain.equals("chatterbox.example") && (accountTypeList.getValue().equals("Chatterbox") || accountTypeList.getValue().equals("Register new Chatterbox account"))) {
			return false;
		}
		
		// Jabber gets no default domain, so a JID without '@' is checked as the name followed by a
		// bare '@'.
		if (domain.length() == 0 && accountTypeList.getValue().equals("Google Talk")) {
			domain = "gmail.com";
		} else if (domain.length() == 0 && (accountTypeList.getValue().equals("Chatterbox") || accountTypeList.getValue().equals("Register new Chatterbox account"))) {
			domain = "chatterbox.example";
		}

		return Util.isValidAddress(uname + '@' + domain);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == menuCommand) {
			this.setMenuVisibleAt(true, 0);
		} else if (c == connectionCommand) {
			connectionForm = new ConnectionSettingsScreen(this.getDisplay(), this, connectionSaveCommand, connectionCancelCommand,
						connectionSetting1, connectionSetting2, connectionSetting3, connectionSetting4);
			connectionForm.openScreen(this);
		} else if (c == connectionSaveCommand) {
			connectionSetting1 = connectionForm.getConnectionType();
			connectionSetting2 = connectionForm.getHost();
			connectionSetting3 = connectionForm.getPort();
			connectionSetting4 = connectionForm.getAutoReconnect();
			this.getDisplay().setCurrent(this);
		} else if(c == connectionCancelCommand) {
			this.getDisplay().setCurrent(this);
		} else if(c == aboutCommand) {
			(new AboutScreen(this.getDisplay())).openScreen(this);
		} else if(c == networksCommand) {
			this.setSubmenuVisible(true);
		} else if(c == aimCommand) {
			this.showNetworkAccount("AIM", "AIM account", "Username:","Password:");
		} else if(c == icqCommand) {
			this.showNetworkAccount("ICQ", "ICQ account", "Username (ICQ number):", "Password:");
		} else if(c == msnCommand) {
			this.showNetworkAccount("MSN", "MSN account", "Username:", "Password:");
		} else if(c == yahooCommand) {
			this.showNetworkAccount("YAHOO", "Yahoo account", "Username:", "Password:");
		} else if(c == subSaveCommand) {
			// Returns to this screen, then stores the LoginForm values in the pending pair chosen
			// by currentNetwork.
			this.getDisplay().setCurrent(this);
			final String username = subForm.getUsername();
			final String password = subForm.getPassword();
			if (currentNetwork.equals("MSN")) {
				this.msnUsername = username;
				this.msnPassword = password;
			}
			else if (currentNetwork.equals("ICQ")) {
				this.icqUsername = username;
				this.icqPassword = password;
			}
			else if (currentNetwork.equals("YAHOO")) {
				this.yahooUsername = username;
				this.yahooPassword = password;
			}
			else if (currentNetwork.equals("AIM")) {
				this.aimUsername = username;
				this.aimPassword = password;
			}
		} else if(c == signInCommand || c == saveCommand) {
			usernameField.setBodyText("");
			passwordField.setBodyText("");
			repeatPasswordField.setBodyText("");

			if (accountTypeList.getValue().equals("Jabber") && usernameField.getBodyText().length() == 0) {
				usernameField.setBodyText("Enter JID!");
				usernameField.setBodyLimit(0xff0000);
				this.setScrollPosition(2);
				return;
			}

			if (usernameField.getBodyText().length() == 0) {
				usernameField.setBodyText("Enter username!");
				usernameField.setBodyLimit(0xff0000);
				this.setScrollPosition(2);
				return;
			}

			if (accountTypeList.getValue().equals("Jabber") && !isValidJid()) {
				usernameField.setBodyText("Wrong JID! (e.g. user@server.com)");
				usernameField.setBodyLimit(0xff0000);
				this.setScrollPosition(2);
				return;
			}

			if ((accountTypeList.getValue().equals("Chatterbox") || accountTypeList.getValue().equals("Register new Chatterbox account")) && !isValidJid()) {
				usernameField.setBodyText("Wrong username! (e.g. user or user@chatterbox.example)");
				usernameField.setBodyLimit(0xff0000);
				this.setScrollPosition(2);
				return;
			}

			if (accountTypeList.getValue().equals("Google Talk") && !isValidJid()) {
				usernameField.setBodyText("Wrong username! (e.g. user or user@gmail.com)");
				usernameField.setBodyLimit(0xff0000);
				this.setScrollPosition(2);
				return;
			}

			if (passwordField.getBodyText().length() == 0) {
				passwordField.setBodyText("Enter password!");
				passwordField.setBodyLimit(0xff0000);
				this.setScrollPosition(3);
				return;
			}

			if (!Util.isAllowedPassword(passwordField.getBodyText())) {
				passwordField.setBodyText("The following characters are allowed in your password: a-z, A-Z, 0-9, and common punctuation characters.");
				passwordField.setBodyLimit(0xff0000);
				this.setScrollPosition(3);
				return;
			}
			
			// The repeat field exists only in registration mode, so the match check is limited to
			// that type.
			if(accountTypeList.getValue().equals("Register new Chatterbox account") && !passwordField.getBodyText().equals(repeatPasswordField.getBodyText())) {
				repeatPasswordField.setBodyText("Passwords mismatch!");
				repeatPasswordField.setBodyLimit(0xff0000);
				this.setScrollPosition(4);
				return;
			}

			if(mobileField.getBodyText().length() == 0) {
				mobileField.setBodyText("Enter your mobile number!");
				mobileField.setBodyLimit(0xff0000);
				// With the repeat field inserted at index 4, the mobile field sits at 5; otherwise
				// it sits at 4.
				this.setScrollPosition(accountTypeList.getValue().equals("Register new Chatterbox account") ? 5 : 4);
				return;
			}

			// A number whose normalized form has no known country prefix is rejected with a
			// request for international format.
			if(Talk.findCountryPrefix(Util.normalizePhone(mobileField.getBodyText())).length() == 0) {
				mobileField.setBodyText("Country: unknown\nPlease enter your mobile number in international format.\nExample: +15555550123 (USA), +44123456789 (UK)");
				mobileField.setBodyLimit(0xff0000);
				this.setScrollPosition(accountTypeList.getValue().equals("Register new Chatterbox account") ? 5 : 4);
				return;
			}

			// compare with the stored account before it is overwritten
			final boolean unchanged = Talk.username.equals(usernameField.getBodyText()) &&
					Talk.password.equals(passwordField.getBodyText()) &&
					Talk.account.equals(accountTypeList.getValue()) &&
					Talk.phone.equals(Util.normalizePhone(mobileField.getBodyText()));

			titleLabel.setText("");
			Talk.username = usernameField.getBodyText();
			Talk.password = passwordField.getBodyText();
			Talk.account = accountTypeList.getValue();
			Talk.phone = Util.normalizePhone(mobileField.getBodyText());
			Talk.connectionType = this.connectionSetting1;
			Talk.host = this.connectionSetting2;
			Talk.port = this.connectionSetting3;
			Talk.autoReconnect = this.connectionSetting4;
			
			// Newly-added flags are raised only for MSN and Yahoo, and only when Talk had no name
			// before and the form now has one. This test must run before the copies below
			// overwrite Talk's names.
			if (msnUsername.length() > 0 && Talk.msnUsername.length() == 0) {
				Talk.msnNewlyAdded = true;
			}
			if (yahooUsername.length() > 0 && Talk.yahooUsername.length() == 0) {
				Talk.yahooNewlyAdded = true;
			}
			Talk.msnUsername = this.msnUsername;
			Talk.msnPassword = this.msnPassword;
			Talk.icqUsername = this.icqUsername;
			Talk.icqPassword = this.icqPassword;
			Talk.yahooUsername = this.yahooUsername;
			Talk.yahooPassword = this.yahooPassword;
			Talk.aimUsername = this.aimUsername;
			Talk.aimPassword = this.aimPassword;

			// Only username, password, account type and phone decide unchanged, so a Save that
			// changed only connection or IM network settings still stores them and goes back. Sign
			// In always continues to a fresh session with the cookie cleared.
			if (c != signInCommand && unchanged) {
				Talk.saveSettings();
				this.returnToPrevious();
				return;
			}

			Talk.cookie = "";
			Talk.saveSettings();
			Talk.showMainScreen();
		} else if(c == cancelCommand8) {
			this.returnToPrevious();
		} else if(c == exitCommand) {
			// Any failure while quitting is swallowed.
			try {
				Talk.instance.notifyDestroyed();
			} catch (Throwable e) {}
		} else if(c == changeMobileCommand) {
			// A normalized number whose prefix is found in Talk.countries shows that prefix and
			// the country name, with 0x000000 passed to setBodyLimit. An unknown prefix shows a
			// red notice, and empty input leaves the field untouched.
			if (mobileField.getBodyText().length() > 0) {
				final String mob = Util.normalizePhone(mobileField.getBodyText());
				final String country = Talk.findCountryPrefix(mob);
				if (country.length() > 0) {
					final String name = (String)Talk.countries.get(country);
					mobileField.setBodyText("Country: (+" + country + ") " + name);
					mobileField.setBodyLimit(0x000000);
				} else {
					mobileField.setBodyText("Country: unknown (checking your mobile number)");
					mobileField.setBodyLimit(0xff0000);
				}
			}
		} else if(c == changeTypeCommand) {
			// Removes the repeat field inserted by an earlier registration selection, so it never
			// appears twice.
			if (pendingFieldIndex >= 0) {
				this.removeItem(pendingFieldIndex);
				pendingFieldIndex = -1;
			}

			String sel = accountTypeList.getValue();
			if (sel.equals("Google Talk")) {
				usernameField.setLabel("Gmail username:");
			} else if (sel.equals("Jabber")) {
				usernameField.setLabel("JID:");
			} else if (sel.equals("Chatterbox")) {
				usernameField.setLabel("Username:");
			} else if (sel.equals("Register new Chatterbox account")) {
				usernameField.setLabel("Username:");
				// Resets the repeat field to the stored password before inserting it at index 4,
				// right after the password field.
				repeatPasswordField.setValue(Talk.password);
				this.insertItem(4, repeatPasswordField);
				pendingFieldIndex = 4;
			}
			this.setScrollPosition(2);
			usernameField.setBodyText("");
			passwordField.setBodyText("");
			repeatPasswordField.setBodyText("");
		}
	}
}
