/*
 * Lets the user browse the device file system through the FileConnection API, one directory at a
 * time. Each listing is built on a background thread. The constructor first probes the initial
 * path and falls back to the root if it cannot be opened. showFiles then clears the list and adds
 * a '..' row and the directory's names, and restores a selection. Reload descends into the path
 * from getSelectedName when it ends in '/'. Back moves to the next displayable, and select is
 * passed on to the caller's listener.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class FileBrowserForm extends EntryListForm {
  private Command reloadCommand, backCommand, selectCommand;
  private boolean dirsOnly;
  private CommandListener parentListener;
  /**
   * Every listing thread locks this object, so overlapping reloads run one after another instead
   * of interleaving their clear and append steps.
   */
  private final Object listLock = new Object();

  public FileBrowserForm(Display display, String initialPath,
                         String selectedName, boolean dirsOnly,
                         CommandListener listener, Command selectCommand) {
    super(display);

    reloadCommand = new Command(Lang.getString(304), Command.ITEM, 0);
    backCommand = new Command(Lang.getString(4), Command.BACK, 0);

    parentListener = listener;
    this.selectCommand = selectCommand;
    this.dirsOnly = dirsOnly;

    setListener(this, reloadCommand);

    addCommand(this.selectCommand);
    addCommand(backCommand);

    // we verify filesystem availability
    try {
      // The connection is opened and closed only as a probe; any Throwable here restarts browsing
      // at '/'.
      FileConnection fc = (FileConnection)Connector.open("file://" + initialPath);
      fc.close();
    } catch (Throwable t) {
      initialPath = "/";
    }

    showFiles(initialPath, selectedName, dirsOnly);
  }

  private void showFiles(final String path, final String selectOnSuccess,
                         final boolean dirsOnly) {
    // The listing runs on its own thread so that blocking connector calls stay off the thread that
    // delivered the command.
    new Thread(new Runnable() {
      public final void run() {
        synchronized (listLock) {
        String pathOk = path;

        clearComponents();
        Enumeration e = null;
        try {
          e = listFiles(pathOk);
        } catch (Throwable t) {
          Utils.logError(t, "FileBrowserForm::showFiles");
        }
        // any failure, out of memory included, falls back to the root listing
        if (e == null) {
          pathOk = "/";
          try {
            e = listFiles(pathOk);
          } catch (Throwable t) {
            Utils.logError(t, "FileBrowserForm::showFiles");
            // If even the root listing fails, the form stays cleared and its header is left
            // unchanged.
            return;
          }
        }

        setHeaderText(pathOk.equals("/") ? "root" : pathOk);

        if (pathOk.length() > 1) {
          // The search starts at length-2 to skip the trailing slash. For '/e:/dir/' x is 3, so
          // the parent is '/e:/'. For '/e:/' x is 0, so the parent is '/', the root listing.
          int x = pathOk.lastIndexOf('/', pathOk.length() - 2);
          String parentPath = "";
          if (x != -1)
            parentPath = pathOk.substring(0, x + 1);
          appendItem(new MenuItem(parentPath, ".."));
        }

        while (e != null && e.hasMoreElements()) {
          String name = (String)e.nextElement();
          // if dirsOnly: is it directory?
          if (dirsOnly)
            if (!name.endsWith("/"))
              continue;

          // the value holds the complete path, the label only the name
          String value = pathOk + name;
          appendItem(new MenuItem(value, name));
        }

        // A negative index from indexOfValue falls back to the first row.
        int j = 0;
        if (selectOnSuccess.length() > 0)
          j = indexOfValue(selectOnSuccess);
        setSelectedIndex(j >= 0 ? j : 0);
        repaint();
        }
      }
    }).start();
  }

  private static Enumeration listFiles(String path) throws Throwable {
    Enumeration e = null;
    if (path.equals("/"))
      e = FileSystemRegistry.listRoots();
    else {
      FileConnection fc = (FileConnection)Connector.open("file://" + path);
      try {
        e = fc.list();
      } finally {
        fc.close();
      }
    }

    return e;
  }

  public final void commandAction(Command c, Displayable source) {
    if (c == reloadCommand) {
      String path = getSelectedName();
      // Only names ending in '/' are directories, so reload on a plain file does nothing.
      if (path.endsWith("/"))
        showFiles(path, "", dirsOnly);
    } else if (c == selectCommand) {
      parentListener.commandAction(selectCommand, source);
    } else if (c == backCommand)
      showNextDisplayable();
    else
      super.commandAction(c, source);
  }
}
