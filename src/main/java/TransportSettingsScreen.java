/*
 * Lists four messenger transports, and opening one shows a login form for that protocol. Tapping
 * or pressing a row is mapped to Select. Select passes the row's label as the protocol to
 * MessengerLoginForm, which returns here through savedCommand. Back hands control to the next
 * displayable, and any other command goes to the superclass.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class TransportSettingsScreen extends CanvasForm
{
	private Command selectCommand3 = new Command("Select", Command.OK, 0);
	private Command backCommand = new Command("Back", Command.CANCEL, 1);
	/**
	 * This command is never added to the menu; it only serves as the signal the login form sends
	 * back.
	 */
	private Command savedCommand = new Command("", Command.ITEM, 0);
	
	public TransportSettingsScreen(Display disp)
	{
		super(disp);

		setHeaderText("Transport settings");

		addCommand(selectCommand3);
		addCommand(backCommand);

		addTransport("MSN", Icons.get(32));
		addTransport("ICQ", Icons.get(32));
		addTransport("YAHOO", Icons.get(32));
		addTransport("AIM", Icons.get(32));
	
		setScrollPosition(-1);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == selectCommand3)
		{
			int listSelectedIndex = getSelectedIndex();

			if (listSelectedIndex >= 0)
			{
				BaseItem li = (BaseItem) getComponentAt(listSelectedIndex);
				// The label text becomes the protocol key, so these labels must match the strings
				// that MessengerLoginForm compares.
				String prot = li.getText();
				
				(new MessengerLoginForm(getDisplay(), this, savedCommand, prot, "")).setNextDisplayable((Displayable)this);
			}
		}
		else if (c == backCommand)
		{
			showNextDisplayable();
			return;
		}
		else if (c == savedCommand)
		{
			// The login form reports a save or clear here; the list shows again.
			showCurrentCanvas();
		}
		else super.commandAction(c, d);
	}		   
	
	private void addTransport(String id, Image icon)
	{
		Vector text = new Vector();
                text.addElement(new StyledText(id, font, 0xffffff, 0));
		
		BaseItem item = new BaseItem(this, new StyledText2(text), icon, true);
		
		// Both a pointer click and a key press on a row act the same as choosing Select.
		item.setCommand("pointerClick", selectCommand3);
		item.setCommand("fireKeyPressed", selectCommand3);
		
		addComponent(item);
	}
}
