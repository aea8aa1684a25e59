/*
 * Shows an incoming friend invitation: an icon, the sender's address made readable, and a
 * question. Every command, including the OK and Back commands the caller supplies, goes to the
 * caller's listener, which can read the sender's raw JID through getJid.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class InvitationForm extends NavigableCanvas
{
    CommandListener	listener;
    String jid;
    
    public InvitationForm(Display display, CommandListener listener, String jid, Command okCommand, Command backCommand) 
    {
        super(display);
        setSelectedIndex(1);
        this.listener = listener;
        this.jid = jid;

        // create form
        setTitle("Invitation");
        addCommand(okCommand);
        addCommand(backCommand);
        
        addItem(new ImageItem(this, Talk.loadImage("/invite.png")));
        addItem(new WrappedText(this, unmangleJid(jid), getBoldFont(), 1));
        addItem(new WrappedText(this, "wants to add you as a friend. Accept invitation?", 1));
    }

    public final void commandAction(Command command, Displayable displayable) {
        // With no listener, commands are silently ignored.
        if (listener != null) {
            listener.commandAction(command, displayable);
        }
    }

    public final String getJid() {
        return jid;
    }

    private static String unmangleJid(String jid) 
    {
        String result = null;
        int index = jid.indexOf("@");
        String domain = "";
        if (index != -1) {
            domain = jid.substring(index + 1);
        }
        if (domain.endsWith("callbridge.example") || domain.endsWith("chatapp.example")) {
            String user = jid.substring(0, index);
            if (user.indexOf('%') != -1) {
                result = Util.replaceAll(user, "%", "@");
            } 
            else {
                result = Util.replaceAll(user, "_at_", "@");
            }                    
        } 
        else {
            result = jid;
        }    
        return result;
    }
}
