/*
 * Shows contacts in a ContactList that fills the form below its header, with a main command and
 * Back. Contacts whose show value is 0 can optionally be skipped. An edit box on the list sends
 * four commands to this form: show and hide turn blinking on and off, and change searches the
 * contacts for the typed text. The main command, and any command found in the menu panel, are
 * forwarded to the caller's listener with this form as the source. Key presses also switch the
 * list's edit mode before normal key handling runs.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class RosterForm extends CanvasForm {

    private ContactList roster;
    
    private Command mainCommand;
    private Command showCommand;
    private Command hideCommand;
    private Command changeCommand;
    private Command systemInputCommand;
    private Command backCommand;

    private CommandListener listener;

    public RosterForm(Display display, 
            String title, Hashtable contacts, 
            CommandListener listener, Command mainCommand) {
        // Without the flag, every contact is listed.
        this(display, title, contacts, listener, mainCommand, false);
    }
    
    public RosterForm(Display display, 
            String title, Hashtable contacts, 
            CommandListener listener, Command mainCommand, boolean onlineOnly) {
        super(display);
        
        backCommand = new Command(Lang.getString(1), Command.BACK, 0);
    	showCommand = new Command("", Command.ITEM, 0);
    	hideCommand = new Command("", Command.ITEM, 0);
    	changeCommand = new Command("", Command.ITEM, 0);
        systemInputCommand = new Command("", Command.ITEM, 0);
        
        // The list gets the height left after the header bar and the soft-key bar.
        setHeaderTextAndImage(title, Icons.get(38));
        
        this.listener = listener;
        this.mainCommand = mainCommand;
        
        addCommand(this.mainCommand);
        addCommand(backCommand);
        
        roster = new ContactList(this, 
                getWidth(), getHeight() - headerBar.getContentHeight() - softKeyBar.getContentHeight(), 
                mainCommand);
        contentArea = roster;
        
        // Contacts are added in the Hashtable's enumeration order; the keys are not used.
        Enumeration elements = contacts.elements();
        // add all roster items to list
        while (elements.hasMoreElements()) {
        	ContactInfo contact = (ContactInfo) elements.nextElement();
        	if ((onlineOnly && contact.show == 0)) {
        		continue;
        	}
        	roster.addContact(contact);
        }
        
        // The edit box reports these commands by name. They are matched by identity in
        // commandAction, so their empty labels are not used there.
        roster.getEditBox().setCommand("change", changeCommand);
        roster.getEditBox().setCommand("systemInput", systemInputCommand);
        roster.getEditBox().setCommand("show", showCommand);
        roster.getEditBox().setCommand("hide", hideCommand);
    }
    
    public final void commandAction(Command command, Displayable displayable) {

    	if (command == backCommand) {
            
    		showNextDisplayable();

    	} else if (command == showCommand) {
    		
    		setBlinkEnabled(true);
    		startBlink();
    		
    	} else if (command == hideCommand) {
    		
    		setBlinkEnabled(false);
    		stopBlink();
    		
    	} else if (command == changeCommand) {
    		
    		// Empty text skips both the search and the refresh.
    		if (roster.getEditBox().getString().length() > 0) {
    		
	    		// The search uses the lowercased text. A negative index means no match and leaves
	    		// the selection as it is.
	    		int i = roster.findContact(roster.getEditBox().getString().toLowerCase());
	    		if (i >= 0) {
	    		    roster.setSelectedIndex(i, true);
	    		}
	    		
	    		refresh();
    		
    		}
    		
        } else if (command == mainCommand) {
            
            // Passes this form, not the given displayable, as the source.
            listener.commandAction(command, this);
            
        } else {
        
            // Scans menu items from last to first. The first item that carries this command
            // forwards it and stops the scan, so only unmatched commands reach the base class.
            for (int i = menuPanel.getItemCount() - 1; i >= 0; --i) {
                
            	CommandItem item = (CommandItem) menuPanel.getItem(i);
                if (item != null && item.getCommand() == command) {
                    
                    listener.commandAction(command, this);
                    
                    return;
                }
            }
            
            super.commandAction(command, displayable);
        }
    }
    
    public final ContactInfo getSelectedContact() {
        return roster.getSelectedContact();
    }
    
    public final MenuBar getMenu() {
        return menuPanel;
    }
    
    public final ContactList getRoster() {
    	return roster;
    }

    protected final void keyPressed(int keyCode) {
        
    	int eventCode = mapKeyCode(keyCode, this, Talk.platformId);

        // The listed event codes leave edit mode, codes 2 and 5 keep the current mode, and every
        // other code enters edit mode. The base class then handles the key as usual.
        if (eventCode == 1 || eventCode == 6 ||
                eventCode == 8 ||
                eventCode == -13 ||
                eventCode == -6 || 
                eventCode == -7) {
            roster.setEditMode(false);
        } else if (eventCode != 2 && eventCode != 5) {
            roster.setEditMode(true);
        }
        
        super.keyPressed(keyCode);
    }
}
