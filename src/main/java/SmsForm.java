/*
 * SMS compose screen with a message input and a status line under an animated image. Send is
 * ignored while the message is empty. Otherwise Send removes itself so it cannot be chosen again
 * and then, like Cancel, passes the command on to the listener. loadFrames cycles three images
 * through startAnimation with an interval of 400, and setStatus updates the status line and
 * repaints.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SmsForm extends AnimationScreen {
  private InputField messageInput;
  private WrappedText statusLabel;
  private CommandListener listener;
  private Command sendCommand;
  private Command cancelCommand;
  
  public SmsForm(Display display, String contact, CommandListener listener, Command commandOk, Command commandBack) {
    super(display);
    this.listener = listener;
    setTitle("Sending SMS to " + contact);
    setSelectedIndex(0);
    scrollBar.setVisibility(0);
	sendCommand = commandOk;
    cancelCommand = commandBack;
    addCommand(sendCommand);
    addCommand(cancelCommand);
    messageInput = new InputField(this, "Message:", "", 0, 60, 2);
    addItem(messageInput);
    statusLabel = new WrappedText(this, "", getSmallFont(), 1);
    addItem(statusLabel);
    // The first animation frame is shown as a still image until loadFrames starts the animation.
    setImage(Talk.loadImage("/sms5.png"));
    setScrollPosition(1);
  }
  
  public final void loadFrames() {
    Vector frames = new Vector();
    frames.addElement(Talk.loadImage("/sms5.png"));
    frames.addElement(Talk.loadImage("/sms3.png"));
    frames.addElement(Talk.loadImage("/sms1.png"));
    super.startAnimation(frames, 400);
  }
  
  public final String getMessage() {
    return messageInput.getText();
  }
  
  public final void commandAction(Command command, Displayable display) {
    if (command == sendCommand) {
      if (getMessage().length() <= 0)
        return;
      removeCommand(sendCommand);
      // The null check comes after removeCommand, so Send disappears even when there is no
      // listener.
      if (listener == null)
        return;
    } else if (command == cancelCommand) {
      if (listener == null)
        return;
    } else
      return;
    listener.commandAction(command, display);
  }
  
  public final void setStatus(String text) {
    statusLabel.setText(text);
    repaint();
  }
}
