/*
 * Builds a settings screen whose controls start from the static Settings values and write back to
 * them only when the OK command arrives. The constructor fills each dropdown, text field and the
 * checkbox from Settings. On OK, commandAction reads the controls one by one, stores the results
 * in Settings, calls Settings.save() and then shows the next displayable. Cancel returns without
 * changing Settings, and any other command is passed on to CanvasForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Connection settings screen.
 */
final class TalkSettingsForm extends CanvasForm {

  /** Commands */
  private Command okCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
  private Command cancelCommand = new Command(Lang.getString(4), Command.BACK, 0);

  /**
   * sslChoice holds the reconnect mode: Lang strings 133, 134 and 135 map to "never", "default"
   * and "always". packetSizeChoice holds pingMode, and pollIntervalChoice holds pingInterval.
   */
  private DropdownField transportChoice, sslChoice, packetSizeChoice, pollIntervalChoice;

  private MultiTapTextField serverField, portField;

  private CheckBoxItem flagItem;



  /**
   * Creates a new configuration screen.
   */
  public TalkSettingsForm(Display display, String activity) {
    super(display);
    setBlinkEnabled(true);
    setHeaderText(Lang.getString(110));

    addCommand(okCommand);
    addCommand(cancelCommand);

    transportChoice = new DropdownField(this, Lang.getString(129));
    transportChoice.addItem("TCP socket", Icons.get(32));
    transportChoice.addItem("SSL socket", Icons.get(32));
    transportChoice.addItem("HTTP binding", Icons.get(32));
    // The settings keep only useSsl: the dropdown shows "SSL socket" or "TCP socket".
    transportChoice.setText(Settings.useSsl ? "SSL socket" : "TCP socket");
    addComponent(transportChoice);

    serverField = new MultiTapTextField(this, Lang.getString(130), Settings.host);
    portField = new MultiTapTextField(this, Lang.getString(131), Settings.port, 5, 5);

    // For these three activities the server and port fields are never added to the form, and their
    // text is cleared, so pressing OK stores an empty host and port.
    if (activity.equals("Google Talk") || activity.equals("Voxlink") || activity.equals("Register new Voxlink account")) {
      serverField.setString("");
      portField.setString("");
    } else {
      addComponent(serverField);
      addComponent(portField);
    }

    sslChoice = new DropdownField(this, Lang.getString(132));
    sslChoice.addItem(Lang.getString(133), Icons.get(32));
    sslChoice.addItem(Lang.getString(134), Icons.get(32));
    sslChoice.addItem(Lang.getString(135), Icons.get(32));
    // Any reconnectMode other than the three known ones shows the entry for Lang string 134, the
    // same as "default".
    String stmpString = Lang.getString(134);
    if(Settings.reconnectMode.equals("never")) { stmpString = Lang.getString(133); }
    else if(Settings.reconnectMode.equals("default")) { stmpString = Lang.getString(134); }
    else if(Settings.reconnectMode.equals("always")) { stmpString = Lang.getString(135); }
    sslChoice.setText(stmpString);
    addComponent(sslChoice);

    flagItem = new CheckBoxItem(this, Lang.getString(385), Settings.flag);
    addComponent(flagItem);

    packetSizeChoice = new DropdownField(this, Lang.getString(379));
    packetSizeChoice.addItemWithImage("2", "1 byte", Icons.get(32));
    packetSizeChoice.addItemWithImage("1", "<iq/>", Icons.get(32));
    packetSizeChoice.selectByLabel(""+Settings.pingMode);
    addComponent(packetSizeChoice);

    pollIntervalChoice = new DropdownField(this, Lang.getString(380));
    // The values are milliseconds: "20000" is shown as 20 sec. and "3600000" as 1 hour.
    // Settings.pingInterval is turned into a decimal string to pick among them.
    pollIntervalChoice.addItemWithImage("20000", "20 sec.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("40000", "40 sec.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("60000", "60 sec.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("100000", "100 sec.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("200000", "200 sec.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("300000", "5 min.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("600000", "10 min.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("1200000", "20 min.", Icons.get(32));
    pollIntervalChoice.addItemWithImage("3600000", "1 hour", Icons.get(32));
    pollIntervalChoice.addItemWithImage("7200000", "2 hour", Icons.get(32));
    pollIntervalChoice.selectByLabel(""+Settings.pingInterval);
    addComponent(pollIntervalChoice);
	}



  /**
   * Handles events for this component.
   *
   * @param c the command to handle
   * @param d the displayable on which the command occurred
   */
  public final void commandAction(Command c, Displayable d) {

    if (c == okCommand) {

      // Only "SSL socket" stores true, so both "TCP socket" and "HTTP binding" store false.
      Settings.useSsl = transportChoice.getText().equals("SSL socket");

      Settings.host = serverField.getString().trim();

      Settings.port = portField.getString().trim();


      String checkString = sslChoice.getText();
      // If the text matches none of the three Lang strings, reconnectMode keeps its previous
      // value.
      if(checkString.equals(Lang.getString(133))) { Settings.reconnectMode = "never"; }
      else if(checkString.equals(Lang.getString(134))) { Settings.reconnectMode = "default"; }
      else if(checkString.equals(Lang.getString(135))) { Settings.reconnectMode = "always"; }

      // A value that fails to parse is caught here and leaves the earlier pingMode unchanged;
      // pingInterval below is handled the same way.
      try{
        Settings.pingMode = Integer.parseInt(packetSizeChoice.getSelectedValue());
      }catch(Throwable t2){ }

      try{
        Settings.pingInterval = Integer.parseInt(pollIntervalChoice.getSelectedValue());
      }catch(Throwable t3){ }

      Settings.flag = flagItem.isChecked();

      // Saving happens only on this OK path, after every field has been copied into Settings; the
      // cancel branch returns without saving.
      Settings.save();
      showNextDisplayable();

		} else if (c == cancelCommand) {

      showNextDisplayable();

    } else {
      super.commandAction(c, d);
    }
	}



}
