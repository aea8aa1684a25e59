/*
 * Abstract screen that shows subclass-supplied images in a grid of square cells and lets the user
 * move a selection with the arrow keys or the pointer. layoutGrid picks the column and row counts
 * from the view size, renders each row into one image and adds it to ScrollBar as a panel. paint
 * draws the selection frame at the cell given by selectedIndex, cols and the scroll offset.
 * Selecting sends the constructor's command to the listener, which reads getSelectedIndex.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class ImageGrid
    extends BaseScreen
{
    private Command exitCommand = new Command (Texts.getString (1), Talk.commandPriority, 0);
    private Command selectCommand4 = new Command (Texts.getString (2), Talk.altCommandPriority, 0);

    private int rows, cols, cell, itemCount;
    private int selectedIndex;
    private int offsetX, offsetY;

    private Command cmd;
    private CommandListener listener;

    public ImageGrid (Display owner, String title,
                      CommandListener listener, Command cmd)
    {
        super (owner);
        setCurrentIndex (1);
        setItemBounds (0, 0, 0, 0);
        this.listener = listener;
        this.cmd = cmd;
        setHeader (title);
        addCommand (exitCommand);
        addCommand (selectCommand4);

        // Calls the subclass's getItemCount2, getCellSize and getImage before the subclass
        // constructor body runs, so those must work from state that is ready at that point.
        layout (getWidth (), getHeight ());
    }

    public abstract int getItemCount2 ();

    public abstract int getCellSize ();

    public abstract Image getImage (int index);

    protected void paint (Graphics g)
    {
        super.paint (g);
        g.setColor (0x0000ff);
        g.setStrokeStyle (Graphics.SOLID);
        // The column is index % cols and the row is index / cols; subtracting ScrollBar.offset
        // keeps the frame on its cell as the panels scroll.
        g.drawRect (offsetX + 1 + cell * (selectedIndex % cols),
                    offsetY + 1 + cell * (selectedIndex / cols)
                    - ScrollBar.offset,
                    cell - 2, cell - 2);
    }

    public final void layout (int vw, int vh)
    {
        int canvasWidth = getWidth ();
        int canvasHeight = getHeight ();

        ScrollBar.reset ();
        super.layout (canvasWidth, canvasHeight);

        // The grid is sized from the view ScrollBar reports after the base layout, not from the
        // method's arguments.
        layoutGrid (ScrollBar.getViewWidth (), ScrollBar.getViewHeight ());
    }

    protected final void layoutGrid (int vw, int vh)
    {
        offsetX = 0;
        offsetY = 0;

        itemCount = getItemCount2 ();

        cell = getCellSize ();

        // With a 176 by 200 view, 40-pixel cells and 10 items: rv is 5, cols 4 and rows 3. The
        // rows fit, and since 5 > 3 the loop below narrows the grid to 3 columns and 4 rows.
        int rv = vh / cell;
        cols = vw / cell;
        rows = itemCount / cols;
        if (rows * cols < itemCount)
            rows += 1;
        // When the rows don't fit, the scroll bar's width is taken from the view, the columns are
        // recounted, and the grid shifts right by half the bar width.
        if (rows > rv)
        {
            vw -= ScrollBar.bar.getWidth ();
            cols = vw / cell;
            rows = itemCount / cols;
            if (rows * cols < itemCount)
                rows += 1;
            offsetX += ScrollBar.bar.getWidth () / 2;
        }
        if (rv > rows)
        {
            // narrow the grid while it has more columns than rows
            while (cols > rows)
            {
                cols -= 1;
                rows = itemCount / cols;
                if (rows * cols < itemCount)
                    rows += 1;
            }
        }

        for (int y = 0; y < rows; ++y)
        {
            // Each row becomes one image cols * cell wide; the last row stops at itemCount, so its
            // remaining cells stay empty.
            Image img = Image.createImage (cols * cell, cell);
            for (int x = 0; x < cols && y * cols + x < itemCount; ++x)
            {
                img.getGraphics ().drawImage (getImage (y * cols + x),
                                              x * cell + cell / 2,
                                              cell / 2,
                                              Graphics.VCENTER | Graphics.HCENTER);
            }
            ScrollBar.addPanel (new ImagePanel (this, img));
        }

        // Centres vertically, never above the top, then moves below the header. In the example, 4
        // rows of 40 in a 200 view give 20 plus the header height; horizontally (176 - 120) / 2
        // gives 28.
        offsetY += (vh - rows * cell) / 2;
        if (offsetY < 0)
            offsetY = 0;
        offsetY += headerBar.getContentHeight ();
        offsetX += (vw - cols * cell) / 2;
    }

    public void commandAction (Command c, Displayable d)
    {
        if (c == exitCommand)
        {
            restoreScreen ();
        }
        else if (c == selectCommand4)
        {
            listener.commandAction (cmd, d);
        }
        else
        {
            super.commandAction (c, d);
        }
    }

    protected final void handleKey (String type, int code)
    {
        super.handleKey (type, code);

        int action = translateKey (code, this, Talk.platformType);

        // A fire action on a key press selects at once and skips the movement below.
        if (type.equals ("keyPressed")
            && (action == Canvas.FIRE
                || action == -13))
        {
            commandAction (selectCommand4, this);
            return;
        }

        if (type.equals ("keyPressed")
            || type.equals ("keyRepeated"))
        {
            int x = selectedIndex % cols;
            int y = selectedIndex / cols;

            if (action == Canvas.LEFT)
                --x;
            else if (action == Canvas.RIGHT)
                ++x;
            else if (action == Canvas.UP)
                --y;
            else if (action == Canvas.DOWN)
                ++y;

            // Movement wraps at every edge: with 3 columns, 4 rows and 10 items, DOWN from index 9
            // (column 0, row 3) goes to index 0.
            if (x < 0)
                x = cols - 1;
            else if (x >= cols)
                x = 0;

            if (y < 0)
                y = rows - 1;
            else if (y >= rows)
                y = 0;

            selectedIndex = y * cols + x;

            // A move into the empty part of a partial last row is clamped to the last item: RIGHT
            // from index 9 gives 10, which becomes 9.
            if (selectedIndex >= itemCount)
                selectedIndex = itemCount - 1;

            removeItemAt (y);
        }
    }

    protected final void handlePointer (String type, int x, int y)
    {
        super.handlePointer (type, x, y);

        // Only presses inside the grid, and above the soft key bar, count.
        if (type.equals ("pointerPressed")
            && x >= offsetX && x < offsetX + cell * cols
            && y >= offsetY && y < Math.min (screenHeight
                                             - softKeyBar.getContentHeight (),
                                             offsetY + cell * rows))
        {
            x = (x - offsetX) / cell;
            // Adds the scroll offset back, so the row counts from the top of the whole grid rather
            // than the visible part.
            y = ((y + ScrollBar.offset - offsetY) / cell);

            int index = y * cols + x;
            // Taps on the empty cells of the last row are ignored.
            if (index < itemCount)
            {
                selectedIndex = index;
                removeItemAt (y);
            }
        }
    }

    public final int getSelectedIndex ()
    {
        return selectedIndex;
    }
}
