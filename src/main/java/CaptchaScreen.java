import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Screen that displays a captcha image and a field for the letters shown.
 *
 */
final class CaptchaScreen extends NavigableCanvas
{

	private CommandListener listener;
	private String title;
	private InfoItem captchaField;

	public CaptchaScreen(Display display, String subtitle, Image captcha, CommandListener listener, Command sendCommand)
	{
		super(display);

		// getTitle returns this subtitle, not the title shown on the canvas.
		this.title = subtitle;
		this.listener = listener;

		setTitle("Account Locked");

		addCommand(sendCommand);

		// add the captcha
		ImageItem captchaItem = new ImageItem(this, captcha);
		addItem(captchaItem);

		// write instructions
		captchaField = new InfoItem(this, "", "");
		captchaField.setBodyText("Enter the letters as they are shown in the above image.");

		addItem(captchaField);

		setScrollPosition(1);
	}

	public final void commandAction(Command c, Displayable s) {
		// Commands go to the given listener and are dropped when there is none.
		if (listener != null) listener.commandAction(c, s);
	}

	public final String getTitle() {return title;}
	/**
	 * The answer is whatever text the info item currently holds.
	 */
	public final String getAnswer() {return captchaField.getText();}

}
