import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class TransportSettingsScreen extends NavigableCanvas
{
	private Command selectCommand3 = new Command("Select", Command.OK, 0);
	private Command backCommand = new Command("Back", Command.CANCEL, 1);
	
	public TransportSettingsScreen(Display disp)
	{
		super(disp);

		setTitle("Transport settings");

		addCommand(selectCommand3);
		addCommand(backCommand);

		addTransport("MSN", Talk.loadImage(108));
		addTransport("ICQ", Talk.loadImage(108));
		addTransport("YAHOO", Talk.loadImage(108));
		addTransport("AIM", Talk.loadImage(108));
	
		setScrollPosition(-1);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == selectCommand3)
		{
			int listSelectedIndex = getSelectedIndex();

			// The selected index is negative when nothing is selected, and then nothing opens.
			if (listSelectedIndex >= 0)
			{
				RichTextLine li = (RichTextLine) getItem(listSelectedIndex);
				// The label text becomes the protocol key, so these labels must match the strings
				// that AccountEditScreen compares.
				String prot = li.getText();
				
				(new AccountEditScreen(getDisplay(), prot)).openScreen((Displayable)this);
			}
		}
		else if (c == backCommand)
		{
			returnToPrevious();
			return;
		}
	}		   
	
	private void addTransport(String id, Image icon)
	{
		Vector text = new Vector();
                text.addElement(new TextSpan(id, font, 0xffffff, 0));
		
		RichTextLine item = new RichTextLine(this, text, icon, true);
		
		// Both a pointer click and the fire key open the selected transport.
		item.setCommand("pointerClick", selectCommand3);
		item.setCommand("fireKeyPressed", selectCommand3);
		
		addItem(item);
	}
}
