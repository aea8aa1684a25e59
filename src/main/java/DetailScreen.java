import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows a contact's JID, path (resource) and status. OK hands the pending command to the listener.
 */
final class DetailScreen extends CanvasForm {
  ContactInfo contact;
  Command backCommand = new Command(Lang.getString(1), Command.BACK, 0);
  Command okCommand = new Command(Lang.getString(278), Command.SCREEN, 0);
  CommandListener actionListener;
  Command pendingCommand;

  public DetailScreen(Display mDisplay, ContactInfo contact, CommandListener listener, Command command) {
    super(mDisplay);
    this.contact = contact;
    this.actionListener = listener;
    this.pendingCommand = command;
    this.setScrollPosition(1);
    this.setHeaderTextAndImage(contact.name, ContactItem.getStatusIcon(contact.type));
    this.headerBar.setTextAlign(0);
    // The path is the full JID after its first '/', or empty when it has none.
    String contactPath = "";
    {
      int slashPos = contact.fullJid.indexOf("/");
      if(slashPos != -1)
        contactPath = contact.fullJid.substring(slashPos+1);
    }
    
    this.addComponent(new TextItem(this, Lang.getString(106), this.getSmallFont(), 1));
    // The trailing "\n " adds a line holding a space after the value, spacing the groups apart.
    this.addComponent(new TextItem(this, contact.jid + "\n ", this.getSmallFont2(), 1));
    
    this.addComponent(new TextItem(this, Lang.getString(107), this.getSmallFont(), 1));
    this.addComponent(new TextItem(this, contactPath + "\n ", this.getSmallFont2(), 1));
    
    this.addComponent(new TextItem(this, Lang.getString(108) + ":", this.getSmallFont(), 1));
    this.addComponent(new TextItem(this, contact.status, this.getSmallFont2(), 1));
    
    this.addCommand(this.backCommand);
    this.addCommand(this.okCommand);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c == this.backCommand) {
      this.showNextDisplayable();
      return;
    }
    else if(c == this.okCommand) {
      // Forwards with this screen as the displayable; this screen does not restore itself, so the
      // listener decides what to show next.
      this.actionListener.commandAction(this.pendingCommand, d);
      return;
    }

    super.commandAction(c,d);
  }
  
  /**
   * Returns the full JID, not the path shown on screen.
   */
  public final String getPath() {
    return this.contact.fullJid;
  }
}
// CLASS END.
