/*
 * Builds a form for editing connection settings: a connection type choice, optional host and port
 * fields, and an auto-reconnect choice, each filled from the given strings. OK and Cancel are
 * forwarded to the supplied listener with this screen as the displayable. The listener then reads
 * the edited values through the four getters, which return whatever the widgets currently hold.
 * The listener is called without a null check, so one must be supplied. The connType and
 * autoReconnect strings are read with length(), so they must not be null.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ConnectionSettingsScreen extends NavigableCanvas
{
	private Command okCommand, cancelCommand5;

	private CommandListener listener;

	private DropdownField connectionTypeChoice;
	private DropdownField autoReconnectChoice;
	private InputField hostField;
	private InputField portField;

	public ConnectionSettingsScreen(Display disp, CommandListener listener, Command okCommand, Command cancelCommand, String connType,
	                                String host, String port, String autoReconnect)
	{
		super(disp);
		setTitle("Connection settings");

		this.listener = listener;

		this.okCommand = okCommand;
		this.cancelCommand5 = cancelCommand;

		addCommand(this.okCommand);
		addCommand(cancelCommand5);

		connectionTypeChoice = new DropdownField(this, "Connection type:");
		connectionTypeChoice.addItem("TCP socket", Talk.loadImage(108));
		connectionTypeChoice.addItem("SSL socket", Talk.loadImage(108));
		connectionTypeChoice.addItem("HTTP binding", Talk.loadImage(108));

		// An empty stored type falls back to "TCP socket"; any other string is passed to setValue
		// as is.
		connectionTypeChoice.setValue(connType.length() == 0 ? "TCP socket" : connType);

		addItem(connectionTypeChoice);

		hostField = new InputField(this, "Host (optional):", host);
		portField = new InputField(this, "Port (optional):", port, 5, 5);

		addItem(hostField);
		addItem(portField);

		autoReconnectChoice = new DropdownField(this, "Auto reconnect:");
		autoReconnectChoice.addItem("Never", Talk.loadImage(108));
		autoReconnectChoice.addItem("3 attempts", Talk.loadImage(108));
		autoReconnectChoice.addItem("Always", Talk.loadImage(108));

		// An empty stored value selects "3 attempts" as the default.
		autoReconnectChoice.setValue(autoReconnect.length() == 0 ? "3 attempts" : autoReconnect);

		addItem(autoReconnectChoice);
	}

	/**
	 * Commands other than OK and Cancel are ignored.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == okCommand)
		{
			listener.commandAction(okCommand, this);
		}
		else if (c == cancelCommand5)
		{
			listener.commandAction(cancelCommand5, this);
		}
	}

	public String getConnectionType()
	{
		return connectionTypeChoice.getValue();
	}

	public String getPort()
	{
		return portField.getText();
	}

	public String getHost()
	{
		return hostField.getText();
	}
	
	public String getAutoReconnect()
	{
		return autoReconnectChoice.getValue();
	}
}
