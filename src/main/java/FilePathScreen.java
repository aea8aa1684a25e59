/*
 * Shows the contact, file name and size of an incoming transfer, plus an editable save path.
 * Tapping the path field opens a folder browser, and the browser's choice is written back into the
 * field. OK and cancel go straight to the caller's listener, which can then read getPath and
 * getSession from this screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class FilePathScreen extends MainCanvas {

  private CommandListener listener;
  private Command okCommand, cancelCommand;

  /**
   * Fires when the path field is tapped (bound at construction), so it never needs a visible
   * label.
   */
  private Command browseCommand=new Command("", Talk.listPriority, 0);
  private Command selectCommand2=new Command(Lang.getString(5), Talk.listPriority, 0);

  private TextInputItem pathField;

  private FileTransfer session;

  private FileBrowserForm browser;

  public FilePathScreen(Display display, FileTransfer session, String path, CommandListener cl, Command ok, Command cancel) {
    super(display);
    setDebugMode(Settings.debugMode);
    setCurrentIndex(1);

    //save session
    this.session=session;

    //set header
    setHeader(Lang.getString(306));

    //save listener and commands
    listener=cl;
    okCommand=ok;
    cancelCommand=cancel;
    addCommand(okCommand);
    addCommand(cancelCommand);

    //add some labels
    indexOfItem(new ImagePanel(this, Icons.getIcon(45)));
    indexOfItem(new TextItem(this, new StringBuffer().append(this.session.getContact().description).append(" ").append(Lang.getString(305)).toString(), 1));
    indexOfItem(new TextItem(this, new StringBuffer().append(this.session.getFileName()).append(" (").append(Utils.formatKilobytes(this.session.getFileSize())).append(" KB)").toString(), getBoldFont(), 1));

    //add editable path item
    pathField=new TextInputItem(this, Lang.getString(307), path);
    pathField.setCommand("pointerClick", browseCommand);
    indexOfItem(pathField);
    removeItemAt(getItemCount()-1);
  }

  public final void commandAction(Command c, Displayable d) {
    if(c==browseCommand) {
      String folder="";
      String currentPath=getPath();
      String selectedPath="";
      if(currentPath.length()==0) {
        folder="/";
      }
      else if(currentPath.length()>1) {
        // Searches from the second-to-last character, so a trailing slash is ignored; e.g.
        // "/e:/music/" gives len 3, folder "/e:/" and selection "music/". A one-character path
        // leaves both empty.
        int len=currentPath.lastIndexOf('/', currentPath.length()-2);
        selectedPath=currentPath.substring(len+1);
        folder=currentPath.substring(0,len+1);
      }

      //show browser form
      browser=new FileBrowserForm(getDisplay(), folder, selectedPath, true, this, selectCommand2);
      browser.showScreen(this);
    }
    else if(c==selectCommand2) {
      // The browser was created by the browse branch, which must run before the browser can raise
      // this command.
      pathField.setString(browser.getSelectedPath());
      getDisplay().setCurrent(this);
    }
    else if(c==okCommand) {
      // OK and cancel carry the caller's own Command objects, so the listener can tell them apart
      // by identity.
      listener.commandAction(c, d);
    }
    else if(c==cancelCommand) {
      listener.commandAction(c, d);
    }
    else {
      super.commandAction(c,d);
    }
  }

  public final String getPath() {
    return pathField.getString();
  }

  public final FileTransfer getSession() {
    return session;
  }

}
