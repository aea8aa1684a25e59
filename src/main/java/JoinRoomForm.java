import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// Room connection form
final class JoinRoomForm extends CanvasForm {
	private ContactRecord roomInfo;
	
	private Command backCommand8 = new Command(Lang.getString(4), Command.BACK, 0);
	private Command cancelCommand;
	private CommandListener commandListener;
	private MultiTapTextField roomField, hostField, nickField;
	private CheckBoxItem encryptCheck, compressCheck;

	public JoinRoomForm(Display displayRef, ContactRecord roomInfo, 
						CommandListener listener, Command cancelCommand) {
		super(displayRef);
		setHeaderText(Lang.getString(76));
		
		commandListener = listener;
		this.roomInfo = roomInfo;
		
		this.cancelCommand = cancelCommand;
		
		addCommand(this.cancelCommand);
		addCommand(backCommand8);
		
		// Defaults for a new room; a given ContactRecord replaces every one of them, including fields
		// it holds as null.
		String roomName = Talk.productName;
		String hostName = Talk.conferenceHost;	
		String nick = Utils.getLocalPart(Settings.login);
		boolean useEncryption = false;
		boolean useCompression = false;
		
		if (roomInfo != null) {
			roomName = roomInfo.room;
			hostName = roomInfo.server;
			nick = roomInfo.nick;
			useEncryption = roomInfo.autoJoin;
			useCompression = roomInfo.notifyMessages;	
		}
		
		roomField = new MultiTapTextField(this, Lang.getString(77), roomName);
		hostField = new MultiTapTextField(this, Lang.getString(78), hostName);
		nickField = new MultiTapTextField(this, Lang.getString(79), nick);
		encryptCheck = new CheckBoxItem(this, Lang.getString(80), useEncryption);
		compressCheck = new CheckBoxItem(this, Lang.getString(81), useCompression);
		
		addComponent(roomField);
		addComponent(hostField);
		addComponent(nickField);
		addComponent(encryptCheck);
		addComponent(compressCheck);
	}
	
	//////////////////////
	// Event Listeners
	/////////////////////
	
	public final void commandAction(Command command, Displayable displayable) {
		// Only the first empty field gets a red hint, and the listener is notified only when
		// all fields are filled.
		if (command == cancelCommand) {
			if (roomField.getString().length() == 0) {
				roomField.setFooterMode(0xFF0000);
				roomField.setFooterText("Enter room name!");
			} else if (hostField.getString().length() == 0) {
				hostField.setFooterMode(0xFF0000);
				hostField.setFooterText("Enter host name!");
			} else if (nickField.getString().length() == 0) {
				nickField.setFooterMode(0xFF0000);
				nickField.setFooterText("Enter your nick!");
			} else {
				commandListener.commandAction(cancelCommand, this);
			}
		}	
		else if (command == backCommand8)
			showNextDisplayable();
		else
			super.commandAction(command, displayable);
	}
	// Reads entered data to roomInfo and returns it
	final ContactRecord getRecord() {
		// The ContactRecord passed to the constructor is updated in place and returned; a new one is
		// made only when none was given.
		if (roomInfo == null) {
			roomInfo = new ContactRecord();
		}
		
		roomInfo.room = roomField.getString();
		roomInfo.server = hostField.getString();
		roomInfo.nick = nickField.getString();
		roomInfo.notifyMessages = compressCheck.isChecked();
		roomInfo.autoJoin = encryptCheck.isChecked();
		
		return roomInfo;
	}

	//////////////////////
	// Public Functions
	/////////////////////	
	
	public final void setRoomName(String roomName) { roomField.setString(roomName); }
	public final void setHostName(String hostName) { hostField.setString(hostName); }
}
