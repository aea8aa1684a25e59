/*
 * Shows the result of an update check, passed in as a response string. A response starting with
 * "need_update" shows the new version, the download size and optional notes, with Update and Later
 * commands. Any other response shows a single message with Close. The mandatory flag, which
 * defaults to true, decides whether leaving the form goes to the main form or to the next
 * displayable.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class UpdateForm extends CanvasForm {
	
	private boolean mandatory;
    private Command updateCommand;
    private Command laterCommand;
    private Command closeCommand;

    public UpdateForm(Display display, String response) {
    	this(display, response, true);
    }
    
    public UpdateForm(Display display, String response, boolean mandatory) {
        super(display);
        
        CanvasForm.welcomeShown = true;
        
        this.mandatory = mandatory;
        
        updateCommand = new Command(Lang.getString(46), Command.SCREEN, 0);
        laterCommand = new Command(Lang.getString(47), Command.BACK, 1);
        closeCommand = new Command(Lang.getString(1), Command.BACK, 1);
        
        setScrollPosition(1);
        
        setHeaderText(Lang.getString(101));
        
        if (response.startsWith("need_update")) {
            
        	// The version and jar size are read from lines ending in CRLF inside the jad block. A
        	// size that does not parse leaves 0.
        	String jad = Utils.substringBetween(response, "<pre id=jad>", "</pre>");
            String midletVersion = Utils.substringBetween(jad, "MIDlet-Version: ", "\r\n");
            
        	String midletJarSize = Utils.substringBetween(jad, "MIDlet-Jar-Size: ", "\r\n");
        	int midletSize = 0;
        	try {
        		// Whole kilobytes, rounded down: 153600 bytes gives 150.
        		midletSize = Integer.parseInt(midletJarSize) / 1024;
        	} catch (Throwable t) {
        		// ignore
        	}
            
        	String innerText = Utils.substringBetween(response, "<pre id=version>", "</pre>");
           
            String text = Lang.getString(102) + "\n";
            text += "\n";
            
            text += Lang.getString(48) +  ": " + midletVersion + "\n";
            text += Lang.getString(49) + ": " + midletSize + " Kb\n";
            
            text += "\n";
            
            text += Lang.getString(103) + "\n";
            
            addComponent(new TextItem(this, text, 
                    1, false));
            
            // The notes section is added only when the response holds non-empty text there.
            if (innerText.length() > 0) {
                text = "\n" + Lang.getString(104) + ":\n\n";
                text += innerText;

                addComponent(new TextItem(this, text, 
                        0, false));
            }

            addCommand(updateCommand);
            addCommand(laterCommand);

        } else {
            
            String text = Lang.getString(105);
            
            addComponent(new TextItem(this, text, 
                    1, false));
            
            addCommand(closeCommand);
        }
        setSelectedIndex(0);
    }

    public final void commandAction(Command command, Displayable displayable) {
        
        if (command == updateCommand) {
            
            try {
            
                // Asks the platform to open the update address, built from Settings.model and
                // Talk.appId, and then ends the application. An error from either call is only
                // logged.
                Talk.instance.platformRequest(
                        "http://get.updates.example/client.jad?m=" + Settings.model + "&appid=" + Talk.appId);
            	Talk.instance.notifyDestroyed();
            	
            } catch (Throwable throwable) {
            	
                Utils.logError(throwable, 
                        "UpdateForm::commandAction");
            }
            
            // This runs whether or not the request succeeded.
            if (mandatory) {
            	Talk.showMainForm();
            }
            
        } else if (command == laterCommand) {
        	
        	// Later and Close behave the same way.
        	if (mandatory) {
        		Talk.showMainForm();
        	} else {
        		showNextDisplayable();
        	}
            
        } else if (command == closeCommand) {
        	
        	if (mandatory) {
        		Talk.showMainForm();
        	} else {
        		showNextDisplayable();
        	}
            
        } else {
        	
            super.commandAction(command, displayable);
        }
    }
}
