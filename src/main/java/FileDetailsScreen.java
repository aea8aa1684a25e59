/*
 * Shows a file entry's owner jid, its name and its size in KB, along with an editable path field.
 * The user can type the path or pick a folder in a file browser. A pointer click on the path field
 * fires browseCommand, which opens a FileBrowserForm at a folder derived from the current path.
 * The browser's selectCommand comes back here, copies the chosen name into the field and shows
 * this screen again. OK and cancel are forwarded to the listener, which can read getPath and
 * getEntry.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class FileDetailsScreen
        extends CanvasForm {

    private CommandListener listener;
    private Command okCommand;
    private Command cancelCommand;
    private FileHandle entry;
    private MultiTapTextField pathField;
    private FileBrowserForm browser;
    /**
     * browseCommand has an empty label and is never added to the screen's commands; it only fires
     * through the path field's pointer click.
     */
    private Command browseCommand = new Command("", 8, 0);
    private Command selectCommand = new Command(Lang.getString(5), 1, 0);

    public FileDetailsScreen(Display display, FileHandle entry, String path, CommandListener listener, Command acceptCommand, Command cancelCommand) {
        super(display);
        setScrollPosition(1);
        this.entry = entry;
        setHeaderText(Lang.getString(306));
        this.listener = listener;
        this.okCommand = acceptCommand;
        this.cancelCommand = cancelCommand;
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
        addComponent(new ImagePanel(this, Icons.get(45)));
        addComponent(new TextItem(this, this.entry.getOwner().jid + " " + Lang.getString(305), 1));
        addComponent(new TextItem(this, this.entry.getFileName() + " (" + Utils.formatKilobytes(this.entry.getFileSize()) + " KB)", getSmallFont(), 1));
        this.pathField = new MultiTapTextField(this, Lang.getString(307), path);
        this.pathField.setCommand("pointerClick", this.browseCommand);
        addComponent(this.pathField);
        // Focus starts on the path field, because it is the last component added.
        setSelectedIndex(getComponentCount() - 1);
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == this.browseCommand) {
            String path = getPath();
            String currentFolder = "";
            String startFolder = "";
            // An empty path opens the browser at the root. A one-character path leaves both
            // folders empty.
            if (path.length() == 0) {
                startFolder = "/";
            } else if (path.length() > 1) {
                // split at the last '/' before a possible trailing one
                int index = path.lastIndexOf('/', path.length() - 2);
                // For example, "/a/b/" gives index 2, currentFolder "b/" and startFolder "/a/". A
                // path with no '/' gives index -1, so the whole path becomes currentFolder.
                currentFolder = path.substring(index + 1);
                startFolder = path.substring(0, index + 1);
            }
            this.browser = new FileBrowserForm(getDisplay(), startFolder, currentFolder, true, this, this.selectCommand);
            // Lets the browser return to this screen.
            this.browser.setNextDisplayable(this);
        } else if (cmd == this.selectCommand) {
            // This depends on browser having been created by an earlier browseCommand.
            this.pathField.setString(this.browser.getSelectedName());
            getDisplay().setCurrent(this);
        } else if (cmd == this.okCommand) {
            this.listener.commandAction(cmd, disp);
        } else if (cmd == this.cancelCommand) {
            this.listener.commandAction(cmd, disp);
        } else {
            super.commandAction(cmd, disp);
        }
    }

    public String getPath() {
        return this.pathField.getString();
    }

    public FileHandle getEntry() {
        return this.entry;
    }
}
