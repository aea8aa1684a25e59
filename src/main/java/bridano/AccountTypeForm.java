/*
 * Lets the user pick one of five fixed account types and enter either a phone number or an
 * address, then validates the entry and passes the account index to the listener. Command 251
 * swaps the input at position 1 whenever the choice changes: the phone field for "Phone number",
 * and otherwise the shared accountField with a type-specific label and hint. Command 252 refreshes
 * the country message under the phone field, 254 validates and submits, and 253 closes the form.
 * After onChange, callers read the result through getAccountType, getAccountId, getPhoneNumber and
 * getDisplayName.
 */
package bridano;

final class AccountTypeForm extends BaseScreen {
	private Choice typeChoice;
	private TextField phoneField;
	private TextField accountField;
	private TextField nameField;
	private ChangeListener listener;
	private int accountIndex;
	private LabelField hintLabel;

	public AccountTypeForm(AppContext context, ChangeListener listener, int accountIndex) {
		super(context);
		this.listener = listener;
		this.accountIndex = accountIndex;
		setTitle(Messages.get(7));
		{
			addCommand(254, 5, 1);
			addCommand(253, 3, 2);
		}
		this.typeChoice = new Choice(this, Messages.get(8));
		this.typeChoice.add("Chatline", ResourceStrings.getIcon(27));
		this.typeChoice.add("Jabber", ResourceStrings.getIcon(27));
		this.typeChoice.add("Google Talk", ResourceStrings.getIcon(27));
		this.typeChoice.add("SIP phone", ResourceStrings.getIcon(27));
		this.typeChoice.add("Phone number", ResourceStrings.getIcon(27));
		// Property 12 carries 251, the same id that handleCommand uses to swap the input field.
		this.typeChoice.setProperty(12, 251);
		// Jabber starts selected, so the handleCommand(251) call below inserts accountField with
		// the Jabber label.
		this.typeChoice.select("Jabber");
		append((Item)this.typeChoice);
		// accountField is created but not appended here; command 251 inserts it at position 1 when
		// a non-phone type is chosen.
		this.accountField = new TextField(this, "", "", 4);
		this.phoneField = new TextField(this, Messages.get(9), "", 3);
		this.phoneField.setProperty(12, 252);
		// The phone field sits at position 1, which the handleCommand(251) call below deletes
		// before it inserts the field for the selected type.
		append((Item)this.phoneField);
		this.nameField = new TextField(this, Messages.get(10), "", 0);
		append((Item)this.nameField);
		this.hintLabel = new LabelField(this, "", getHintStyle());
		append((Item)this.hintLabel);
		// Runs the type-change logic once so the layout and hint match the initial Jabber
		// selection.
		handleCommand(251);
		// Command 251 left focus on the input, so focus is moved back to the type choice.
		setFocus(0);
	}

	public final void handleCommand(int command) {
		// Submit: each type has its own checks. On failure, the message goes under the offending
		// field in color 16711680 and the method returns without calling the listener.
		if (command == 254) {
			if (getAccountType().equals("Phone number")) {
				if (this.phoneField.getString().length() == 0) {
					this.phoneField.setMessage(Messages.get(11));
					this.phoneField.setMessageColor(16711680);
					return;
				}
				// Non-digits are stripped and the remaining digits must begin with a country code;
				// an empty code from findCountryCode is treated as invalid.
				String number = JidUtil.findCountryCode(ColorUtil.digitsOnly(this.phoneField.getString()));
				if (number.length() <= 0) {
					this.phoneField.setMessage(Messages.get(12));
					this.phoneField.setMessageColor(16711680);
					return;
				}
				this.listener.onChange(this.accountIndex);
				return;
			} else if (getAccountType().equals("Google Talk")) {
				if (ColorUtil.isValidAddress(this.accountField.getString())) {
					this.listener.onChange(this.accountIndex);
					return;
				} else if (ColorUtil.isValidAddress(new StringBuffer().append(this.accountField.getString()).append("@gmail.com").toString())) {
					this.accountField.setString(new StringBuffer().append(this.accountField.getString()).append("@gmail.com").toString());
					this.listener.onChange(this.accountIndex);
					return;
				} else {
					this.accountField.setMessageColor(16711680);
					// An empty field gets message 13, and any other invalid text gets message 15.
					if (this.accountField.getString().length() == 0 ) {
						this.accountField.setMessage(Messages.get(13));
					} else {
						if (this.accountField.getString().length() > 0) {
							this.accountField.setMessage(Messages.get(15));
							return;
						}
					}
				}
			} else if (getAccountType().equals("Chatline")) {
				if (ColorUtil.isValidAddress(this.accountField.getString())) {
					this.listener.onChange(this.accountIndex);
					return;
				} else if (ColorUtil.isValidAddress(new StringBuffer().append(this.accountField.getString()).append("@chatline.example").toString())) {
					this.accountField.setString(new StringBuffer().append(this.accountField.getString()).append("@chatline.example").toString());
					this.listener.onChange(this.accountIndex);
					return;
				} else {
					this.accountField.setMessageColor(16711680);
					if (this.accountField.getString().length() == 0 ) {
						this.accountField.setMessage(Messages.get(61));
					} else {
						if (this.accountField.getString().length() > 0) {
							this.accountField.setMessage(Messages.get(230));
							return;
						}
					}
				}
			} else {
				// Jabber and SIP phone accept only a full valid address with no suffix added; the
				// checks below pick message 60 or 14 for empty input and 62 or 16 otherwise.
				if (ColorUtil.isValidAddress(this.accountField.getString())) {
					this.listener.onChange(this.accountIndex);
					return;
				}
				this.accountField.setMessageColor(16711680);
				if (getAccountType().equals("Jabber") && this.accountField.getString().length() == 0) {
					this.accountField.setMessage(Messages.get(60));
					return;
				}
				if (getAccountType().equals("SIP phone") && this.accountField.getString().length() == 0) {
					this.accountField.setMessage(Messages.get(14));
					return;
				}
				if (getAccountType().equals("Jabber") && this.accountField.getString().length() > 0) {
					this.accountField.setMessage(Messages.get(62));
					return;
				}
				if (getAccountType().equals("SIP phone") && this.accountField.getString().length() > 0) {
					this.accountField.setMessage(Messages.get(16));
					return;
				}
			}
		} else {
			if (command == 253) {
				
				close();
			}
			else if (command == 252) {
				// The old message is cleared first, so an empty phone field ends up with no
				// message at all.
				this.phoneField.setMessage("");
				if (this.phoneField.getString().length() > 0) {
					String phone = ColorUtil.digitsOnly(this.phoneField.getString());
					String number = JidUtil.findCountryCode(phone);
					if (number.length() > 0) {
						String country = JidUtil.getCountryName(number);
						// A matched code shows message 17 followed by " (code) " and the country
						// name, in color 0.
						this.phoneField.setMessage(new StringBuffer().append(Messages.get(17)).append(" (").append(number).append(") ").append(country).toString());
						this.phoneField.setMessageColor(0);
					} else {
						this.phoneField.setMessage(Messages.get(12));
						this.phoneField.setMessageColor(16711680);
					}
				}
			} else {
				if (command == 251) {
					// Removes whatever input sits at position 1 before inserting the one for the
					// new type, and clears messages on both fields so stale errors do not carry
					// over.
					deleteItem(1);
					this.accountField.setMessage("");
					this.phoneField.setMessage("");
					if (getAccountType().equals("Phone number")) {
						insertItem(1, (Item)this.phoneField);
						this.hintLabel.setText(Messages.get(18));
						// A phone number that was already typed is re-checked at once through 252,
						// so its country message reappears.
						if (this.phoneField.getString().length() <= 0) {
						} else {
							handleCommand(252);
						}
					} else {
						if (getAccountType().equals("Chatline")) {
							this.accountField.setLabel(Messages.get(243));
							insertItem(1, (Item)this.accountField);
							this.hintLabel.setText(Messages.get(244));
						} else if (getAccountType().equals("Google Talk")) {
							this.accountField.setLabel(Messages.get(19));
							insertItem(1, (Item)this.accountField);
							this.hintLabel.setText(Messages.get(20));
						} else if (getAccountType().equals("Jabber")) {
							this.accountField.setLabel(Messages.get(52));
							insertItem(1, (Item)this.accountField);
							this.hintLabel.setText(Messages.get(245));
						} else if (getAccountType().equals("SIP phone")) {
							this.accountField.setLabel(Messages.get(21));
							insertItem(1, (Item)this.accountField);
							this.hintLabel.setText(Messages.get(22));
						}
					}

					// Focus moves to the newly inserted input, and the method returns before
					// reaching BaseScreen.
					setFocus(1);
					return;
				}
				// Any other command goes to BaseScreen.
				super.handleCommand(command);
			}
		}
	}

	public final String getAccountType() {
		return this.typeChoice.getSelectedLabel();
	}
	
	public final String getAccountId() {
		// The account text is lowercased, so "User@Host" is returned as "user@host".
		return ((String)this.accountField.getString()).toLowerCase();
	}
	
	public final String getPhoneNumber() {
		// Returns the same digits-only form that the submit check validated.
		String number = ColorUtil.digitsOnly(this.phoneField.getString());
		return number;
	}
	
	public final String getDisplayName() {
		return this.nameField.getString();
	}
}
