/*
 * A canvas that shows a message and a warning text item, with one command that ends the MIDlet;
 * other commands go to the parent class, and the back key is ignored, so this screen stays up
 * until the user exits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ExitScreen extends MainCanvas
{
	private Command exitCommand;
	
	public ExitScreen(Display display)
	{
		super(display);
		
		exitCommand = new Command(Lang.getString(45), Talk.commandPriority, 0);
		
		setCurrentIndex(1);
		setMessage(Lang.getString(67));
		addCommand(exitCommand);

		TextItem warn = new TextItem(this, Lang.getString(68), 1);
		indexOfItem(warn);
	}
	
	public final void commandAction(Command command, Displayable d)
	{
		if ( command == exitCommand)
		{
		  try
		  {
			Talk.midlet.notifyDestroyed();
		  }
		  catch (Throwable t)
		  {
		  }
		}
		else super.commandAction(command, d);
	}
	
	public final void handleBackKey()
	{
		// this form can not be hidden
	}
}
