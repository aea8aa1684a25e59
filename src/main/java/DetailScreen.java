import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows a contact's group, path and icon name. OK hands the pending command to the listener.
 */
final class DetailScreen extends MainCanvas {
  TabGroupInfo contact;
  Command backCommand = new Command(Lang.getString(1), Talk.commandPriority, 0);
  Command okCommand = new Command(Lang.getString(278), Talk.altCommandPriority, 0);
  CommandListener actionListener;
  Command pendingCommand;

  public DetailScreen(Display mDisplay, TabGroupInfo contact, CommandListener listener, Command command) {
    super(mDisplay);
    this.contact = contact;
    this.actionListener = listener;
    this.pendingCommand = command;
    this.setCurrentIndex(1);
    this.setHeaderWithImage(contact.description, ContactItem.getStatusIcon(contact.flags));
    this.headerBar.setStyle(0);
    // The path is the tooltip after its first '/', or empty when it has none.
    String contactPath = "";
    {
      int slashPos = contact.tooltip.indexOf("/");
      if(slashPos != -1)
        contactPath = contact.tooltip.substring(slashPos+1);
    }
    
    this.indexOfItem(new TextItem(this, Lang.getString(106), this.getBoldFont(), 1));
    // The trailing "\n " adds a line holding a space after the value, spacing the groups apart.
    this.indexOfItem(new TextItem(this, contact.groupName + "\n ", this.getSmallFont(), 1));
    
    this.indexOfItem(new TextItem(this, Lang.getString(107), this.getBoldFont(), 1));
    this.indexOfItem(new TextItem(this, contactPath + "\n ", this.getSmallFont(), 1));
    
    this.indexOfItem(new TextItem(this, Lang.getString(108) + ":", this.getBoldFont(), 1));
    this.indexOfItem(new TextItem(this, contact.iconName, this.getSmallFont(), 1));
    
    this.addCommand(this.backCommand);
    this.addCommand(this.okCommand);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c == this.backCommand) {
      this.restoreScreen();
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
   * Returns the full tooltip, not the path shown on screen.
   */
  public final String getPath() {
    return this.contact.tooltip;
  }
}
// CLASS END.
