/*
 * Shows a title and a block of text with one OK command that returns to the next displayable; any
 * other command goes to CanvasForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class MessageForm extends CanvasForm
{
	private Command okCommand = new Command(Lang.getString(1), Command.BACK, 0);
	
	public MessageForm(final Display display, final String title, final String text)
	{
		super(display);
		// Same initial scroll position setting as ErrorForm, which also shows a single text item.
		setScrollPosition(1);
		setHeaderText(title);
		addCommand(okCommand);
		addComponent(new TextItem(this, text, 1));
	}
	
	public final void commandAction(final Command c, final Displayable d)
	{
		if (c == okCommand)
		{
			showNextDisplayable();
		}
		else
		{
			super.commandAction(c, d);
		}
	}
}
