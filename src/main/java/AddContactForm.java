/*
 * Builds an add-contact screen whose contact-type dropdown decides which entry field sits at child
 * index 1. Phone contacts get the phone number field there, and every other type gets the shared
 * account field. Choosing a type fires changeTypeCommand, which swaps that field, rewrites the
 * hint text and adds the Save or Invite command. Save or Invite then checks the field for the
 * chosen type and writes an error into the field's body text on failure. On success it forwards
 * the caller's selectCommand to the listener, which reads the input back through the getters.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

final class AddContactForm extends NavigableCanvas {

	/**
	 * Every branch below compares the dropdown value against these exact label strings, so a
	 * renamed label must also be renamed in all comparisons.
	 */
	private DropdownField contactType;
	/**
	 * Built in the constructor but only added to the layout when a non-phone type is chosen; its
	 * text is shared by all account types and survives a type switch.
	 */
	private InfoItem accountField;
	private InputField nameField;
	private InfoItem phoneField;
	private WrappedText hintText;
	private Command inviteCommand = new Command("Invite", Command.OK, 0);
	private Command saveCommand = new Command("Save", Command.OK, 0);
	/**
	 * Kept as a separate object from changeTypeCommand despite the same label, because
	 * commandAction tells them apart by identity: this one rechecks the phone number's country,
	 * the other rebuilds the layout.
	 */
	private Command changeCommand = new Command("Change", Command.ITEM, 0);
	private Command changeTypeCommand = new Command("Change", Command.ITEM, 0);
	private CommandListener listener;
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
	/**
	 * Supplied by the caller and passed to the listener once the input is accepted; the form
	 * itself never closes on success.
	 */
	private Command selectCommand;

	public AddContactForm(Display display, CommandListener listener, Command selectCommand) {
		super(display);

		this.listener = listener;
		this.selectCommand = selectCommand;

		setTitle("Add contact");
		addCommand(cancelCommand);

		contactType = new DropdownField(this, "Contact type:");
		contactType.addItem("Phone number", Talk.loadImage(108));
		contactType.addItem("Google Talk/Jabber/Bridano", Talk.loadImage(108));
		// AIM and ICQ are offered only when the matching Talk username is non-empty.
		if (Talk.aimUsername.length() > 0) {
			contactType.addItem("AOL Instant Messenger", Talk.loadImage(108));
		}
		if (Talk.icqUsername.length() > 0) {
			contactType.addItem("ICQ", Talk.loadImage(108));
		}
		contactType.addItem("MSN/Live Messenger", Talk.loadImage(108));
		contactType.addItem("Yahoo! Messenger", Talk.loadImage(108));
		contactType.addItem("Gizmo Project", Talk.loadImage(108));
		contactType.addItem("SIP phone", Talk.loadImage(108));
		contactType.setCommand("change", changeTypeCommand);
		contactType.setValue("Phone number");
		addChild(contactType);

		accountField = new InfoItem(this, "", "");

		phoneField = new InfoItem(this, "Phone number:", "", TextField.PHONENUMBER,
				100);
		phoneField.setCommand("change", changeCommand);
		// Added here so that child index 1 is occupied before the type-change handler below
		// removes it.
		addChild(phoneField);

		nameField = new InputField(this, "Contact name:", "", TextField.ANY, 200);
		addChild(nameField);

		hintText = new WrappedText(this, "", Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL));
		addChild(hintText);

		// Runs the type-change handler once to build the initial layout: with Phone number
		// selected it removes phoneField from index 1 and reinserts it, sets the phone hint and
		// adds Save.
		commandAction(changeTypeCommand, this);
		// Overrides the position 1 that the type-change handler just set, so the form opens at
		// position 0.
		setScrollPosition(0);
	}

	public final void commandAction(final Command cmd, final Displayable disp) {
		// Save and Invite share one validation path; which of them is present depends only on the
		// chosen type.
		if (cmd == inviteCommand || cmd == saveCommand) {
			if (getContactType().equals("Phone number")) {
				if (phoneField.getText().length() == 0) {
					phoneField.setBodyText("Enter phone number!");
					phoneField.setBodyLimit(0xFF0000);
				} else {
					// A non-empty number is still rejected when the country lookup on its
					// normalized form gives an empty prefix, which is treated as an unknown
					// country.
					String phone = Talk.findCountryPrefix(Util.normalizePhoneNumber(phoneField.getText()));
					if (phone.length() > 0) {
						if (listener != null) {
							listener.commandAction(selectCommand, disp);
						}
					} else {
						phoneField.setBodyText("Country: unknown (checking phone number)");
						phoneField.setBodyLimit(0xFF0000);
					}
				}
			} else if (getContactType().equals("AOL Instant Messenger")) {
				// An empty field is the only case caught here; AIM, ICQ, Yahoo and Gizmo accept
				// any non-empty text without further checks.
				if (accountField.getText().length() <= 0) {
					accountField.setBodyLimit(0xFF0000);
					accountField.setBodyText("Enter AIM ID!");
				} else {
					if (listener != null) {
						listener.commandAction(selectCommand, disp);
					}
				}
			} else if (getContactType().equals("ICQ")) {
				if (accountField.getText().length() <= 0) {
					accountField.setBodyLimit(0xFF0000);
					accountField.setBodyText("Enter ICQ number!");
				} else {
					if (listener != null) {
						listener.commandAction(selectCommand, disp);
					}
				}
			} else if (getContactType().equals("MSN/Live Messenger")) {
				if (accountField.getText().length() <= 0) {
					accountField.setBodyLimit(0xFF0000);
					accountField.setBodyText("Enter MSN address!");
				} else {
					// Unlike AIM, ICQ, Yahoo and Gizmo, a non-empty MSN address must also pass
					// Util.isValidAddress.
					if (Util.isValidAddress(accountField.getText())) {
						if (listener != null) {
							listener.commandAction(selectCommand, disp);
						}
					} else {
						accountField.setBodyLimit(0xFF0000);
						accountField.setBodyText("Wrong MSN address!");
					}
				}
			} else if (getContactType().equals("Yahoo! Messenger")) {
				if (accountField.getText().length() <= 0) {
					accountField.setBodyLimit(0xFF0000);
					accountField.setBodyText("Enter Yahoo ID!");
				} else {
					if (listener != null) {
						listener.commandAction(selectCommand, disp);
					}
				}
			} else if (getContactType().equals("Gizmo Project")) {
				if (accountField.getText().length() <= 0) {
					accountField.setBodyLimit(0xFF0000);
					accountField.setBodyText("Enter Gizmo Project username!");
				} else {
					if (listener != null) {
						listener.commandAction(selectCommand, disp);
					}
				}
			} else {
				// Only Google Talk/Jabber/Bridano and SIP phone reach this branch, as every other
				// label is matched above.
				if (Util.isValidAddress(accountField.getText())) {
					if (listener != null) {
						listener.commandAction(selectCommand, disp);
					}
				} else {
					// a bare GMail user name is completed to a full address
					if (Util.isValidAddress(accountField.getText() + "@gmail.com") &&
							getContactType().equals("Google Talk/Jabber/Bridano")) {
						accountField.setText(accountField.getText() + "@gmail.com");
						if (listener != null) {
							listener.commandAction(selectCommand, disp);
						}
					} else {
						accountField.setBodyLimit(0xFF0000);
						if (getContactType().equals("Google Talk/Jabber/Bridano") &&
								accountField.getText().length() == 0) {
							accountField.setBodyText("Enter GMail address or JID!");
						} else if (getContactType().equals("SIP phone") &&
								accountField.getText().length() == 0) {
							accountField.setBodyText("Enter SIP URI!");

						} else if (getContactType().equals("Google Talk/Jabber/Bridano") &&
								accountField.getText().length() > 0) {
							accountField.setBodyText("Wrong GMail address or JID!");

						} else if (getContactType().equals("SIP phone") &&
								accountField.getText().length() > 0) {
							accountField.setBodyText("Wrong SIP URI!");
						}
					}
				}
			}
		} else if (cmd == cancelCommand) {
			returnToPrevious();
		} else if (cmd == changeCommand) {
			// Cleared first so that an emptied phone field leaves no stale country text.
			phoneField.setBodyText("");
			if (phoneField.getText().length() > 0) {
				String phone = Util.normalizePhoneNumber(phoneField.getText());
				String code = Talk.findCountryPrefix(phone);
				if (code.length() > 0) {
					// countries maps the prefix string to a name; a prefix of 44 would show
					// Country: (+44) followed by that name.
					String country = (String) Talk.countries.get(code);
					phoneField.setBodyText("Country: (+" + code + ") " + country);
					phoneField.setBodyLimit(0x000000);
				} else {
					phoneField.setBodyText("Country: unknown (checking phone number)");
					phoneField.setBodyLimit(0xFF0000);
				}
			}
		} else if (cmd == changeTypeCommand) {
			// Index 1 always holds the type-specific field, between the type dropdown at 0 and the
			// name field, so the old field is removed and the one for the new type is inserted in
			// its place.
			removeItem(1);
			// Error text left by the previous type's validation is dropped from both fields.
			accountField.setBodyText("");
			phoneField.setBodyText("");
			if (getContactType().equals("Phone number")) {
				insertItem(1, phoneField);
				hintText.setText(
						"Please enter your friend's international phone number to " +
						"add him/her to your contact list.\n" +
						"Example: +16598731234 (USA)");
				// Reruns the country lookup so a number typed before switching away shows its
				// country again.
				if (phoneField.getText().length() > 0) {
					commandAction(changeCommand, this);
				}
				addCommand(saveCommand);
			} else if (getContactType().equals("Google Talk/Jabber/Bridano")) {
				accountField.setLabel("GMail address or JID:");
				insertItem(1, accountField);
				hintText.setText(
						"Please enter your friend's GMail address or JID to " +
						"add him/her to your contact list.\n" +
						"Example: user@gmail.com");
				// Only this type gets Invite; commandAction validates Invite and Save the same
				// way.
				addCommand(inviteCommand);
			} else if (getContactType().equals("AOL Instant Messenger")) {
				accountField.setLabel("AIM address:");
				insertItem(1, accountField);
				hintText.setText(
						"Please enter your friend's AIM ID to " +
						"add him/her to your contact list.\n" +
						"Example: aimuser");
				addCommand(saveCommand);
			} else if (getContactType().equals("ICQ")) {
				accountField.setLabel("ICQ number:");
				insertItem(1, accountField);
				hintText.setText(
						"Please enter your friend's ICQ number to " +
						"add him/her to your contact list.\n" +
						"Example: 111222333");
				addCommand(saveCommand);
			} else if (getContactType().equals("MSN/Live Messenger")) {
				accountField.setLabel("MSN address:");
				insertItem(1, accountField);
				hintText.setText(
						"Please enter your friend's MSN address to " +
						"add him/her to your contact list.\n" +
						"Example: user@live.com");
				addCommand(saveCommand);
			} else if (getContactType().equals("Yahoo! Messenger")) {
				accountField.setLabel("Yahoo Messenger ID:");
				insertItem(1, accountField);
				hintText.setText(
						"Please enter your friend's Yahoo Messenger ID to " +
						"add him/her to your contact list.\n" +
						"Example: yahoouser");
				addCommand(saveCommand);
			} else if (getContactType().equals("Gizmo Project")) {
				accountField.setLabel("Gizmo Project username:");
				insertItem(1, accountField);
				hintText.setText(
						"Please enter your friend's Gizmo Project username to " +
						"add him/her to your contact list.\n" +
						"Example: user");
				addCommand(saveCommand);
			} else if (getContactType().equals("SIP phone")) {
				accountField.setLabel("SIP URI:");
				insertItem(1, accountField);
				hintText.setText(
						"Please enter your friend's SIP URI to " +
						"add him/her to your contact list.\n" +
						"Example: user@server.com");
				addCommand(saveCommand);
			}
			setScrollPosition(1);
		}
	}

	public final String getContactType() {
		return contactType.getValue();
	}

	public final String getAccount() {
		return accountField.getText();
	}

	/**
	 * Returns the normalized form, the same one the country lookup was checked against, not the
	 * raw field text.
	 */
	public final String getPhoneNumber() {
		return Util.normalizePhoneNumber(phoneField.getText());
	}

	public final String getContactName() {
		return nameField.getText();
	}

}
