/*
 * Builds a selection screen from two vectors of Member entries, message rates and accounts. Each
 * entry becomes a labelled line with an icon in its own EditableItem, and each item's text starts
 * as its first entry. The OK command passed in is forwarded to the caller's listener, which reads
 * the choices back through getAccountValue and getRateValue. Those getters pull the name out of
 * the chosen line. Back restores the previous screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AccountScreen extends MainCanvas {

    private Command backCommand4 = new Command(Lang.getString(1), Talk.altCommandPriority, 0);
    private Command okCommand;

    private CommandListener commandListener;    

    private EditableItem accountChoice;
    private EditableItem rateChoice;

    public AccountScreen(Display display, CommandListener listener, Command cmd, String account, String service, Vector members, Vector messageRates) {
        
        super(display);

        String name;
        int length;
        Member item;
        // If a vector is empty, its loop never assigns these, so that item's text stays empty and
        // its getter parses an empty string.
        String selectedRate = "";
        String selectedNr = "";
      
        this.commandListener = listener;

        setHeader(Lang.getString(57));

        okCommand = cmd;        
        addCommand(okCommand);
        addCommand(backCommand4);

        rateChoice = new EditableItem(this, Lang.getString(58)+" "+service);
        length = messageRates.size();
        for (int i=0; i<length; i++) {
            item = (Member) messageRates.elementAt(i);
            // Line format is label 59, a space, the name, two spaces, label 60 and a dollar
            // amount; the getters rely on the space after label 59 and the first space after the
            // name, so a name containing a space is cut there.
            name = Lang.getString(59)+" "+item.name+"  "+Lang.getString(60)+" $"+item.amount;
            rateChoice.addImage(name, Icons.getIcon(32));
            if (i==0) selectedRate = name;
        }
        rateChoice.setText(selectedRate);

        accountChoice = new EditableItem(this, Lang.getString(61)+" "+account);
        length = members.size();
        for (int i=0; i<length; i++) {
            item = (Member) members.elementAt(i);
            // For this service the amount is left out, but a trailing space is kept so the name is
            // still followed by a space for getAccountValue.
            name = service.equals("service@voip-gateway.example") ?
                Lang.getString(59)+" "+item.name+" " : 
                Lang.getString(59)+" "+item.name+" "+Lang.getString(60)+" $"+item.amount;
            accountChoice.addImage(name, Icons.getIcon(32));
            if (i==0) selectedNr = name;
        }
        accountChoice.setText(selectedNr);

        // The rate item is only passed to indexOfItem for services other than this address, whose
        // account lines carry no amount.
        if (!service.equals("service@voip-gateway.example")) {
            indexOfItem(rateChoice);
        }
        indexOfItem(accountChoice);
        
        removeItemAt(0);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c==backCommand4) {
            restoreScreen();
        }
        else if (c==okCommand) {
            commandListener.commandAction(c, s);
        }
        else {
            super.commandAction(c, s);
        }
    }
    
    public final String getAccountValue() {
        // The prefix label 59 plus a space and the closing space match the line format built in
        // the constructor; the literal checked below is returned as an empty string.
        String value = Utils.substringBetween(accountChoice.getText(), Lang.getString(59)+" ", " ");
        if (value.equals("GTALK2VOIP")) {
            value = "";
        }
        return value;
    }
    
    public final String getRateValue() {
        String value = Utils.substringBetween(rateChoice.getText(), Lang.getString(59)+" ", " ");
        if (value.equals("GTALK2VOIP")) {
            value = "";
        }
        return value;
    }
    
    public final void handleBackKey() {
        restoreScreen();
    }
}
