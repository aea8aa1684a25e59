/*
 * Asks the user to confirm a download, showing a subject and two kilobyte figures. A second
 * labelled pair is shown when Settings.showDetailedSizes is on. Back closes the form locally
 * without telling the caller. The accept command passed in is forwarded to the caller's listener,
 * which decides what happens next.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class DownloadForm extends CanvasForm {
	
    private TextItem sizeLabel;
    
    private TextItem totalLabel;
    
    private Command backCommand;
    
    private Command acceptCommand;
    
    private CommandListener listener;
    
    public DownloadForm(Display display, CommandListener listener, 
    		Command acceptCommand, int size, int total, String subject, 
    		int detailedSize, int detailedTotal) {
        super(display);
        
        // Sets a static flag that is shared by every CanvasForm, not only by this form.
        CanvasForm.welcomeShown = true;
        
        this.listener = listener;
        
        setHeaderText(Lang.getString(70));
        
        // Back is created and owned here, so commandAction handles it itself and the caller's
        // listener never sees it.
        this.backCommand = new Command(Lang.getString(1), Command.BACK, 0);
        this.acceptCommand = acceptCommand;
        
        addCommand(backCommand);
        addCommand(this.acceptCommand);
        
        // The trailing "\n " leaves a blank line between the subject and the size figures.
        addComponent(new TextItem(this, Lang.getString(71) + "\n" + subject + "\n ", 
        		1, false));
        
        sizeLabel = new TextItem(this, Lang.getString(72) + " " + Utils.formatKilobytes(size) + " kB", 
        		1, false);
        totalLabel = new TextItem(this, Lang.getString(73) + " " + Utils.formatKilobytes(total) + " kB", 
        		1, false);
        addComponent(sizeLabel);
        addComponent(totalLabel);
        
        if (Settings.showDetailedSizes) {
        	// The detailed section repeats the same two labels under its own heading, filled with
        	// the detailed figures.
        	addComponent(new TextItem(this, "\n" + Lang.getString(386), 
            		1, false));
        	
        	addComponent(new TextItem(this, Lang.getString(72) + " " + Utils.formatKilobytes(detailedSize) + " kB", 
            		1, false));
            addComponent(new TextItem(this, Lang.getString(73) + " " + Utils.formatKilobytes(detailedTotal) + " kB", 
            		1, false));
        }

        // Focus starts on the first component.
        setSelectedIndex(0);
    }

    public final void commandAction(Command command, Displayable displayable) {
        
    	if (command == backCommand) {
            
    		showNextDisplayable();
    		
        } else if (command == acceptCommand) {
            
            // This form does not close itself on accept; moving on is left to the listener.
            listener.commandAction(command, displayable);
            
        } else {
        	
            // Other commands, such as those from the base menu, are handled by the base class.
            super.commandAction(command, displayable);
        }
    }
}
