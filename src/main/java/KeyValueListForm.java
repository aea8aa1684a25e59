/*
 * Fills a TableItem that replaces the form's content area, with a header row and one ColumnRow per
 * NamePair. When extraCommand is non-null, each row is bound to it for pointer click, fire key and
 * enter key. commandAction routes that command, the two constructor commands and any command shown
 * in the menu panel to the listener instead of CanvasForm.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A two-column table of NamePair names and values. Row activation and the form's commands are all
 * handed to the listener.
 */
final class KeyValueListForm extends CanvasForm {
    private TableItem itemList;
    /**
     * Shared by the header and every row so their columns line up.
     */
    private int[] columnWidths;
    
    protected Command primaryCommand;
    protected Command secondaryCommand;
    protected CommandListener commandListener;
    protected Command extraCommand;
    
    public KeyValueListForm(Display d, Vector p_items, CommandListener listener, Command primaryCommand, Command secondaryCommand, Command extraCommand) {
        super(d);
        
        this.commandListener = listener;
        this.primaryCommand = new Command(Lang.getString(5), Command.SCREEN, 0);
        this.secondaryCommand = new Command(Lang.getString(1), Command.BACK, 0);
        this.extraCommand = extraCommand;
        
        columnWidths = new int[] { 30, 70 };
        
        String[] labels = new String[] { Lang.getString(407), Lang.getString(401) };
        ColumnRow header = new ColumnRow(this, labels, columnWidths);
        // The table's height is the form height less the header bar and, in full screen mode, the
        // soft key bar.
        itemList = new TableItem(this, getWidth(), getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0), columnWidths, header);
        contentArea = itemList;
        
        this.primaryCommand = primaryCommand;
        this.secondaryCommand = secondaryCommand;
        
        addCommand(primaryCommand);
        addCommand(secondaryCommand);
        
        contentArea.showHeader = true;
        setHeaderText(Lang.getString(406));
        
        for (int j = 0; j < p_items.size(); ++j) {
            String[] row;
            NamePair item;

            // Each element must be a NamePair. Its name fills the first column and its value the
            // second.
            item = (NamePair) p_items.elementAt(j);
            
            row = new String[2];
            row[0] = item.name;
            row[1] = item.value;
            addRow(row);
        }
        
        setSelectedIndex(0);
    }
    
    /**
     * Public, so rows can also be added after construction; each row gets the same column widths
     * and extraCommand bindings.
     */
    public final void addRow(String[] p_cells) {
        ColumnRow row = new ColumnRow(this, p_cells, columnWidths);
        
        if (extraCommand != null) row.setCommand("pointerClick", extraCommand);
        if (extraCommand != null) row.setCommand("fireKeyPressed", extraCommand);
        if (extraCommand != null) row.setCommand("enterKeyPressed", extraCommand);
        super.addComponent(row);
    }
    
    public final void commandAction(Command c, Displayable d) {
        new StringBuffer().append("COMMAND PRESSED c=").append(c.getLabel()).toString();
        
        // These go to the listener with this form as the displayable, whatever displayable was
        // passed in.
        if (c == primaryCommand || c == secondaryCommand || c == extraCommand) {
            commandListener.commandAction(c, this);
            return;
        }
        
        // A command held by any menu panel item is forwarded too; only other commands fall back to
        // CanvasForm.
        for(int j = menuPanel.getItemCount() - 1; j >= 0; --j) {
            CommandItem item = (CommandItem) menuPanel.getItem(j);
            
            if(item != null && item.getCommand() == c) {
                commandListener.commandAction(c, this);
                return;
            }
        }
        
        super.commandAction(c, d);
    }
    
    /**
     * Exposes the menu panel whose items commandAction checks.
     */
    public final MenuBar getMenuBar() {
        return menuPanel;
    }
}
