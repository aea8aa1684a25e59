import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Screen that displays a captcha image and a field for the letters shown.
 *
 */
final class CaptchaScreen extends CanvasForm
{

	private CommandListener listener;
	private Command sendCommand;
	private String title;
	private MultiTapTextField captchaField;

	public CaptchaScreen(Display display, String subtitle, Image captcha, CommandListener listener, Command sendCommand)
	{
		super(display);

		// getTitle returns this subtitle, not the title shown on the canvas.
		this.title = subtitle;
		this.listener = listener;
		this.sendCommand = sendCommand;

		setHeaderText("Account Locked");

		addCommand(sendCommand);

		// add the captcha
		ImagePanel captchaItem = new ImagePanel(this, captcha);
		addComponent(captchaItem);

		// write instructions
		captchaField = new MultiTapTextField(this, "Enter the letters as they are shown in the above image.", "");

		addComponent(captchaField);

		setScrollPosition(1);
		setSelectedIndex(1);
	}

	public final void commandAction(Command c, Displayable s) {
		// The send command goes to the given listener; the form's own commands to CanvasForm.
		if (c == sendCommand) listener.commandAction(c, s);
		else super.commandAction(c, s);
	}

	public final String getTitle() {return title;}
	/**
	 * The answer is whatever text the field currently holds.
	 */
	public final String getAnswer() {return captchaField.getString();}

}
