import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// Room connection form
final class JoinRoomForm extends MainCanvas {
	private RoomInfo roomInfo;
	
	private Command backCommand8 = new Command(Lang.getString(4), Talk.commandPriority, 0);
	private Command cancelCommand;
	private CommandListener commandListener;
	private TextInputItem roomField, hostField, nickField;
	private CheckItem encryptCheck, compressCheck;

	public JoinRoomForm(Display displayRef, RoomInfo roomInfo, 
						CommandListener listener, Command cancelCommand) {
		super(displayRef);
		setDebugMode(Settings.debugMode);
		
		setHeader(Lang.getString(76));
		
		commandListener = listener;
		this.roomInfo = roomInfo;
		
		this.cancelCommand = cancelCommand;
		
		addCommand(this.cancelCommand);
		addCommand(backCommand8);
		
		// Defaults for a new room; a given RoomInfo replaces every one of them, including fields
		// it holds as null.
		String roomName = Talk.defaultPassword;
		String hostName = Talk.conferenceServer;	
		String nick = Utils.getLocalPart(Settings.jid);
		boolean useEncryption = false;
		boolean useCompression = false;
		
		if (roomInfo != null) {
			roomName = roomInfo.roomName;
			hostName = roomInfo.hostName;
			nick = roomInfo.nick;
			useEncryption = roomInfo.useEncryption;
			useCompression = roomInfo.useCompression;	
		}
		
		roomField = new TextInputItem(this, Lang.getString(77), roomName);
		hostField = new TextInputItem(this, Lang.getString(78), hostName);
		nickField = new TextInputItem(this, Lang.getString(79), nick);
		encryptCheck = new CheckItem(this, Lang.getString(80), useEncryption);
		compressCheck = new CheckItem(this, Lang.getString(81), useCompression);
		
		indexOfItem(roomField);
		indexOfItem(hostField);
		indexOfItem(nickField);
		indexOfItem(encryptCheck);
		indexOfItem(compressCheck);
	}
	
	//////////////////////
	// Event Listeners
	/////////////////////
	
	public final void commandAction(Command command, Displayable displayable) {
		// Only the first empty field gets a red hint, yet the listener is notified whether or not
		// all fields are filled.
		if (command == cancelCommand) {
			if (roomField.getString().length() == 0) {
				roomField.setHintStyle(0xFF0000);
				roomField.setHintText("Enter room name!");
			} else if (hostField.getString().length() == 0) {
				hostField.setHintStyle(0xFF0000);
				hostField.setHintText("Enter host name!");
			} else if (nickField.getString().length() == 0) {
				nickField.setHintStyle(0xFF0000);
				nickField.setHintText("Enter your nick!");
			}
			
			commandListener.commandAction(cancelCommand, this);
		}	
		else if (command == backCommand8)
			restoreScreen();
		else
			super.commandAction(command, displayable);
	}
	// Reads entered data to roomInfo and returns it
	final RoomInfo collectInfo() {
		// The RoomInfo passed to the constructor is updated in place and returned; a new one is
		// made only when none was given.
		if (roomInfo == null) {
			roomInfo = new RoomInfo();
		}
		
		roomInfo.roomName = roomField.getString();
		roomInfo.hostName = hostField.getString();
		roomInfo.nick = nickField.getString();
		roomInfo.useCompression = compressCheck.isChecked();
		roomInfo.useEncryption = encryptCheck.isChecked();
		
		return roomInfo;
	}

	//////////////////////
	// Public Functions
	/////////////////////	
	
	public final void setRoomName(String roomName) { roomField.setString(roomName); }
	public final void setHostName(String hostName) { hostField.setString(hostName); }
}
