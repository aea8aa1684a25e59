import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////
// the command item class
////////////////////////////////////////////////////////////////////////////

final class CommandItem extends BaseItem
{
    // members
    private Command command;
    private boolean checked;
    private int shortcut;
    private boolean hasSeparator;

    // separator height
    private int separatorHeight;

    // constructor
    public CommandItem(FormHost formHost, Command command,
        boolean checked, int shortcut, boolean hasSeparator, Image icon)
    {
        // call super
        super(formHost, new StyledText2(command.getLabel(), formHost.getFont(),
            formHost.getFgColor(), formHost.getBorderColor()), null, true,
            checked ? Icons.get(27) : icon);

        // Menu row for one Command, with an optional check icon, keypad shortcut icon and
        // separator. Margins and padding are fixed here, and layout runs at the end of the
        // constructor once all fields are set.
        marginX = 0;
        marginY = 2;
        paddingX = 8;
        paddingY = 8;

        iconAlign = 1;

        // separator height
        separatorHeight = Math.max((formHost.getFont().
            getHeight() / 4), 6);

        // setup members
        this.command = command;
        this.checked = checked;
        this.shortcut = shortcut;
        // 0 means no shortcut. The code is cast to char, so only '0' to '9', '#' and '*' get an
        // icon.
        if (this.shortcut != 0) {
           this.statusIcon = iconForKey((char) this.shortcut);
        }
        this.hasSeparator = hasSeparator;

        // set the check icon (it will be copied by reference)
        if (checked)
            icon = Icons.get(27);

        // layout the form
        resize(itemWidth, height);

    }

    // the keypad icon for a shortcut key
    private static Image iconForKey(char key) {
       switch (key) {
          case '#': return Icons.get(17);
          case '*': return Icons.get(16);
          case '0': return Icons.get(6);
          case '1': return Icons.get(7);
          case '2': return Icons.get(8);
          case '3': return Icons.get(9);
          case '4': return Icons.get(10);
          case '5': return Icons.get(11);
          case '6': return Icons.get(12);
          case '7': return Icons.get(13);
          case '8': return Icons.get(14);
          case '9': return Icons.get(15);
          default: return null;
       }
    }

    // paints the component
    public final void paint(Graphics g, boolean active)
    {
        // super
        super.paint(g, active);

        // if active, add a focus frame
        if (active)
        {
            // Focus frame: darker top and left edges, lighter right and bottom, using the host's
            // getBgColor() value shaded by -64 and +64.
            g.setColor(Utils.adjustColor(getHost().getBgColor(), -64));
            g.drawLine(0, 0, 0, itemHeight - 1);
            g.drawLine(0, 0, itemWidth - 1, 0);
            g.setColor(Utils.adjustColor(getHost().getBgColor(), 64));
            g.drawLine(itemWidth - 1, 0, itemWidth - 1, itemHeight - 1);
            g.drawLine(itemWidth - 1, itemHeight - 1, 0, itemHeight - 1);
        }

        // draw the separator if needed
        if (hasSeparator)
        {
            // The separator is painted from y = itemHeight downward, outside the item's own
            // height.
            int x = 0;
            int y = itemHeight;
            int width = itemWidth;
            int height = separatorHeight;
            g.setColor(getHost().getBgColor());
            g.fillRect(x, y, width, height);
            g.setColor(Utils.adjustColor(getHost().getBgColor(), -64));
            g.drawLine(0, y + separatorHeight / 2, itemWidth - 1, y + separatorHeight / 2);
            g.setColor(Utils.adjustColor(getHost().getBgColor(), 64));
            g.drawLine(0, y + separatorHeight / 2 + 1, itemWidth - 1, y + separatorHeight / 2 + 1);
        }
    }

    // setup the component layout
    public final void resize(int width, int height)
    {
        super.resize(width, height);

        // one extra row for the focus frame
        itemHeight += 1;
    }

    public final int getTotalHeight() {
       // Spacing between rows must use this total, since the separator lies below itemHeight. The
       // separator is a quarter of the font height, at least 6: a 16-pixel font adds 6, a 32-pixel
       // font adds 8.
       return itemHeight + (hasSeparator ? separatorHeight : 0);
    }

    /////////////////////////////////////////////////////////////////////////
    // accessors
    /////////////////////////////////////////////////////////////////////////

    public final Command getCommand()
    {
        return command;
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final int getShortcut()
    {
        return shortcut;
    }

    /////////////////////////////////////////////////////////////////////////
    // keyboard actions
    ///////////////////////////////////////////////////////////////////////////

    public final void onKeyPressed(int keyCode)
    {
        // in case the command is checked, clicks go to the soft keys
        if (keyCode == 5 && checked)
        {
            // fire the key pressed event on the container
            fireCommand("fireKeyPressed");
        }
        else
        {
            // super the key handler
            super.onKeyPressed(keyCode);
        }
    }

}
