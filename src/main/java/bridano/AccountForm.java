/*
 * Edits one account's name, password, email, server and secure flag, and reports a save through a
 * ChangeListener. The constructor fills the fields from an AccountData and registers the caller's
 * save command id. handleCommand checks that name, password and email are non-empty before calling
 * onChange with that id. The listener can then read the edited values through getAccount, which
 * builds a fresh AccountData each call.
 */
package bridano;

final class AccountForm extends BaseScreen {
	/**
	 * Holds the save command id passed to the constructor, not a listener object; handleCommand
	 * compares each incoming command against it.
	 */
	private int listener;
	private ChangeListener callback;
	private TextField nameField;
	private TextField passwordField;
	private TextField emailField;
	private TextField serverField;
	private ToggleItem secureToggle;
	boolean isNew;

	public AccountForm(AppContext context, AccountData account, ChangeListener listener, int saveCommand) {
		this(context, account, listener, saveCommand, false);
	}
	
	public AccountForm(AppContext context, AccountData account, ChangeListener listener, int saveCommand, boolean isNew) {
		super(context);
		setTitle(Messages.get(75));
		this.isNew = isNew;
		this.callback = listener;
		this.listener = saveCommand;
		// The save command is labelled 195 for a new account and 5 otherwise.
		addCommand(this.listener, isNew ? 195 : 5, 1);
		addCommand(7566134, 3, 2);
		this.nameField = new TextField(this, Messages.get(37), account.name);
		this.passwordField = new TextField(this, Messages.get(38), account.password);
		this.emailField = new TextField(this, Messages.get(39), account.email);
		this.serverField = new TextField(this, Messages.get(58), account.server, 65536);
		this.secureToggle = new ToggleItem(this, Messages.get(250), account.secure);
		append((Item)this.nameField);
		append((Item)this.passwordField);
		append((Item)this.emailField);
		append((Item)this.serverField);
		append((Item)this.secureToggle);
	}
	
	public final void handleCommand(int command) {
		if (command == this.listener) {
			// Each press flags only the first empty field among name, password and email; the
			// listener fires only when all three are non-empty.
			if (this.nameField.getString().length() == 0) {
				this.nameField.setMessageColor(16711680);
				this.nameField.setMessage(Messages.get(257));
			} else if (this.passwordField.getString().length() == 0) {
				this.passwordField.setMessageColor(16711680);
				this.passwordField.setMessage(Messages.get(219));
			} else if (this.emailField.getString().length() == 0) {
				this.emailField.setMessageColor(16711680);
				this.emailField.setMessage(Messages.get(258));
			} else {
				this.callback.onChange(this.listener);
			}
		} else {
			super.handleCommand(command);
		}
	}
	
	public final AccountData getAccount() {
		AccountData account = new AccountData();
		// The name is lowercased, so "Bob" comes back as "bob"; the password is kept exactly as
		// typed.
		account.name = this.nameField.getString().toLowerCase();
		account.password = this.passwordField.getString();
		account.email = this.emailField.getString();
		// Emails longer than 30 characters are cut to their first 30.
		if (account.email.length() > 30) {
			account.email = account.email.substring(0, 30);
		}
		account.server = this.serverField.getString();
		account.secure = this.secureToggle.isChecked();
		return account;
	}

	/**
	 * Returns the isNew flag given to the constructor, so it is true when the form was built for a
	 * new account.
	 */
	public final boolean isEditMode() {
		return this.isNew;
	}
	
}
