/*
 * Lists call prices to two destinations: first the direct costs under a dest heading, then a
 * spacer, then the costs under a JID heading. Each price appears as "via X costs $Y", and Back
 * returns to the previous screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class CostForm extends NavigableCanvas
{
    private Command backCommand = new Command("Back", Command.BACK, 0);
    
    public CostForm(Display display, String jid, String dest, Vector costs, Vector directCosts) 
    {
        super(display);
        setTitle("Cost information");
        addCommand(backCommand);
        
		// create form
        addItem(new WrappedText(this, "Call to: " + dest, getBoldFont()));
        // Shows at most three entries per list, so an empty vector leaves only the heading. Each
        // element must be a StringPair of route and price, or the cast throws.
        for (int i = 0; i < directCosts.size() && i < 3; i++) {
            StringPair pair = (StringPair)directCosts.elementAt(i);
            addItem(new WrappedText(this, "via " + pair.first + "  costs $" + pair.second, getSmallFont()));
        }
        // A single-space line acts as a blank gap between the two sections.
        addItem(new WrappedText(this, " "));
        addItem(new WrappedText(this, "Call to: " + jid, getBoldFont()));
        for (int i = 0; i < costs.size() && i < 3; i++) {
            StringPair pair = (StringPair)costs.elementAt(i);
            addItem(new WrappedText(this, "via " + pair.first + " costs $" + pair.second, getSmallFont()));
        }
        setScrollPosition(-1);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            returnToPrevious();
        }
    }
}
