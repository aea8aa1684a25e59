/*
 * Edits the stored user name and password for one of four chat services, picked by the service
 * string, reading the starting values from Settings and writing them back. The constructor builds
 * a header, a red info line and two input fields. It puts save and back commands on the canvas,
 * and confirm and clear commands in the main menu. Confirm and clear both persist through
 * saveAccount and then pass the caller's command to the caller's listener. Back restores the
 * previous screen without saving.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

// Change username/password
final class AccountForm2 extends MainCanvas {	
	private CommandListener listener;
	private Command command, saveCommand, clearCommand;
	private Command okCommand, backCommand9;
	private TextInputItem userField, passwordField;
	private TextItem infoItem;
	private String service = "";

	public AccountForm2(Display dispayRef, CommandListener listener, 
						Command okCommand, String service, String infoText) {
		super(dispayRef);
		setDebugMode(Settings.debugMode);
		
		saveCommand = new Command(Lang.getString(43), 
									Talk.altCommandPriority, 0);
		this.okCommand = new Command(Lang.getString(6), 
									Talk.listPriority, 0);
		clearCommand = new Command(Lang.getString(136), 
									Talk.listPriority, 0);
		backCommand9 = new Command(Lang.getString(4), 
									Talk.commandPriority, 1);
		this.listener = listener;
		// The caller's command is kept in command and is what gets forwarded to listener after a
		// save; the okCommand field is a new command used only inside this form's menu.
		command = okCommand;
		this.service = service;
		
		String headerText = service + " " + Lang.getString(137);

		String userText = "";
		String passText = "";
		
		String userLabel = Lang.getString(128);
		String passLabel = Lang.getString(114);

		// Matching is exact and case-sensitive, so service must be non-null; any other service
		// leaves both fields empty. Only ICQ swaps the user label.
		if (service.equals("MSN")) {
			userText = Settings.msnUser;
			passText = Settings.msnPassword;
		} else if (service.equals("ICQ")) {
			userText = Settings.icqUser;
			passText = Settings.icqPassword;
			userLabel = Lang.getString(138);
		} else if (service.equals("YAHOO")) { 
			userText = Settings.yahooUser;
			passText = Settings.yahooPassword;
		} else if (service.equals("AIM")) {
			userText = Settings.aimUser;
			passText = Settings.aimPassword;
		}
		
		setHeader(headerText);
		
		infoItem = new TextItem(this, infoText, getSmallFont(), 1);
		infoItem.setColor(0xFF0000);;
		
		indexOfItem(infoItem);
		addCommand(saveCommand);
		addCommand(backCommand9);
		
		// Confirm and clear are reached only through the main menu, which saveCommand opens.
		mainMenu.addCommand(this.okCommand);
		mainMenu.addCommand(clearCommand);
		
		userField = new TextInputItem(this, userLabel, userText);
		passwordField = new TextInputItem(this, passLabel, passText, TextField.PASSWORD, 100);
		indexOfItem(userField);
		indexOfItem(passwordField);
		removeItemAt(0);
	}
	
	////////////////////////
	// Event Listeners
	///////////////////////	
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// Only the first empty field gets a red hint, and nothing is saved until both fields
			// are filled.
			if (userField.getString().length() == 0) {
				userField.setHintText(Lang.getString(118));
				userField.setHintStyle(0xFF0000);
			} else if (passwordField.getString().length() == 0) {
				passwordField.setHintText(Lang.getString(122));
				passwordField.setHintStyle(0xFF0000);
			} else {
				saveAccount();
				listener.commandAction(this.command, displayable);
			}
		} else if (command == clearCommand) {
			userField.setString("");
			passwordField.setString("");
			// Saving after clearing writes empty strings, wiping this service's stored
			// credentials.
			saveAccount();
			listener.commandAction(this.command, displayable);
		} else if (command == backCommand9) {
			restoreScreen();
		} else if (command == saveCommand) {
			setMenuOpen(true, 0);
		} else super.commandAction(command, displayable);
	}
	
	///////////////////////
	// Private Functions
	///////////////////////
	
	private void saveAccount() {
		String user = userField.getString();
		String pass = passwordField.getString();

		if (service.equals("MSN")) {
			// Vibration is switched on only when a user name is entered while the stored MSN name
			// was empty; YAHOO does the same for sound.
			if (user.length() > 0 && Settings.msnUser.length() == 0)
				Talk.vibrationEnabled = true;

			Settings.msnUser = user;
			Settings.msnPassword = pass;
		} else if (service.equals("ICQ")) {
			Settings.icqUser = user;
			Settings.icqPassword = pass;
		} else if (service.equals("YAHOO")) { 
			if (user.length() > 0 && Settings.yahooUser.length() == 0)
				Talk.soundEnabled = true;
				
			Settings.yahooUser = user;
			Settings.yahooPassword = pass;	
		} else if (service.equals("AIM")) {
			Settings.aimUser = user;
			Settings.aimPassword = pass;
		}

		// Runs even for an unrecognised service, when no setting was changed.
		Settings.save();
	}
}
