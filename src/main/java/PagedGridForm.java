/*
 * Shows items as a grid of image cells with a movable selection frame. layoutGrid picks rows and
 * columns from the content area size and the subclass's cell size, renders each grid row into one
 * ImagePanel and records where the grid sits on screen. paint, dispatchKey and dispatchPointer use
 * those offsets and the grid size to draw, move and hit-test the selection, which is kept as a
 * cell index separate from the selected row panel. Choosing a cell sends resultCommand to the
 * listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class PagedGridForm extends CanvasForm {
    private Command backCommand;
    private Command selectCommand;
    private Command resultCommand;
    
    private CommandListener listener;
    
    /**
     * Grid state filled by layoutGrid and read by the painting and input handlers; offsetX and
     * offsetY give the screen position of the top left cell, and offsetY includes the header bar.
     */
    private int itemCount;
    private int selectedIndex;
    private int cellSize;
    private int rows;
    private int columns;

    private int offsetX;
    private int offsetY;
    
    public PagedGridForm(Display display, String title, CommandListener listener, Command resultCommand) {
        super(display);
        
        this.backCommand = new Command(Lang.getString(1), Command.BACK, 0);
        this.selectCommand = new Command(Lang.getString(2), Command.SCREEN, 0);
        
        setScrollPosition(1);
        setContentBounds(0, 0, 0, 0);
        
        this.listener = listener;
        this.resultCommand = resultCommand;
        
        setHeaderText(title);
        
        addCommand(backCommand);
        addCommand(selectCommand);
        
        getWidth();
        getHeight();
        
        relayout();
    }

    /**
     * Subclasses supply the cell size in pixels, the item count and an image per index; all three
     * are read again on every layoutGrid.
     */
    public abstract int getCellSize();
    public abstract int getItemCount();
    public abstract Image getImage(int index);

    protected void paint(Graphics g) {
        super.paint(g);
        
        // paint selection
        g.setColor(0x0000ff);
        g.setStrokeStyle(Graphics.SOLID);
        
        // The frame is inset one pixel inside the selected cell and shifted up by the content
        // area's scroll offset so it follows scrolling.
        g.drawRect(offsetX + 1 + cellSize * (selectedIndex % columns), offsetY + 1 + cellSize * (selectedIndex / columns) - contentArea.scrollOffset, cellSize - 2, cellSize - 2);
    }
    
    public final void relayout() {
        getWidth();
        getHeight();
        
        // Old row panels are cleared before the base relayout so that layoutGrid can add a fresh
        // set for the new size.
        contentArea.clearItems();
        
        super.relayout();
        
        layoutGrid(contentArea.getContentExtent(), contentArea.getViewLength());
    }
    
    protected final void layoutGrid(int w, int h) {
        
        offsetX = 0;
        offsetY = 0;
        
        itemCount = getItemCount();
        cellSize = getCellSize();
        
        // Worked example: w 176, h 180, cell 40 and 10 items give maxRows 4, columns 4 and rows 3,
        // which fits without a scroll bar.
        int maxRows = h / cellSize;
        columns = w / cellSize;
        rows = itemCount / columns;
        
        if (rows * columns < itemCount) ++rows;
        
        // When the grid is taller than the area, the scroll bar thickness is taken off w
        // and the grid is shifted right by half of it.
        if (rows > maxRows) {
            w -= contentArea.scrollBar.thickness;
            columns  = w / cellSize;
            rows = itemCount / columns;

            if (rows * columns < itemCount) ++rows;
            
            offsetX += contentArea.scrollBar.thickness / 2;
        }
        
        // When there is spare height, columns are traded for rows while columns exceed rows: in
        // the example, 4 columns become 3 and rows become 4, giving a 3 by 4 grid.
        if (maxRows > rows) {
            while (columns > rows) {
                --columns;
                rows = itemCount / columns;
                if (rows * columns < itemCount) ++rows;
            }
        }
        
        for (int y = 0; y < rows; ++y) {
            Image row;
            
            // Each grid row is drawn into one image of columns times cellSize pixels, with each
            // item image centred in its cell; the last row stops at itemCount.
            row = Image.createImage(columns * cellSize, cellSize);
            
            for (int x = 0; x < columns; ++x) {
                int index = y * columns + x;
                
                if (index >= itemCount) break;
                
                row.getGraphics().drawImage(getImage(index), x * cellSize + cellSize / 2, cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
            contentArea.addItem(new ImagePanel(this, row, false));
        }
        
        // Centres the grid. In the example, offsetY is (180 - 160) / 2 = 10 plus the header
        // height, and offsetX is (176 - 120) / 2 = 28. A grid taller than the area starts at the
        // top.
        offsetY += (h - rows * cellSize) / 2;
        
        if (offsetY < 0) offsetY = 0;
        
        offsetY += headerBar.getContentHeight();
        offsetX += (w - columns * cellSize) / 2;
    }
    
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            showNextDisplayable();
            return;
        }
        if (c == selectCommand) {
            listener.commandAction(resultCommand, d);
            return;
        }
        
        super.commandAction(c, d);
    }

    protected final void dispatchKey(String type, int keyCode) {
        super.dispatchKey(type, keyCode);
        
        int action = mapKeyCode(keyCode, this, Talk.platformId);
        // Fire, or the action value -13 from mapKeyCode, acts as the select command on the current
        // cell.
        if (type.equals("keyPressed") && (action == Canvas.FIRE || action == -13)) {
            commandAction(selectCommand, this);
            return;
        }
        
        // Arrow keys wrap within the grid. With 3 columns, 4 rows and 10 items, Down from index 9
        // goes to index 0, and Right from 9 gives index 10, which is clamped back to 9.
        if (type.equals("keyPressed") || type.equals("keyRepeated")) {
            int x = selectedIndex % columns;
            int y = selectedIndex / columns;
            
            if (action == Canvas.LEFT) {
                --x;
                if (x < 0) x = columns - 1;
            } else if (action == Canvas.RIGHT) {
                ++x;
                if (x >= columns) x = 0;
            } else if (action == Canvas.UP) {
                --y;
                if (y < 0) y = rows - 1;
            } else if (action == Canvas.DOWN) {
                ++y;
                if (y >= rows) y = 0;
            }
            
            selectedIndex = x + y * columns;

            if (selectedIndex >= itemCount) selectedIndex = itemCount - 1;
            
            // Selects the row panel holding the cell, y, not the cell index.
            setSelectedIndex(y);
        }
    }

    protected final void dispatchPointer(String type, int x, int y) {
        super.dispatchPointer(type, x, y);
        
        if (type.equals("pointerPressed")) {
            // Only presses inside the grid and above the soft key bar count; the row adds the
            // scroll offset so that a press maps to the right cell after scrolling.
            if (x >= offsetX && x < offsetX + columns * cellSize && y >= offsetY && y < Math.min(getHeight() - softKeyBar.getContentHeight(), offsetY + rows * cellSize)) {
                int row;
                int col;
                int index;
                
                col = (x - offsetX) / cellSize;
                row = (contentArea.scrollOffset + (y - offsetY)) / cellSize;
                
                index = row * columns + col;
                
                // A press on an empty cell of the last row changes nothing.
                if (index < itemCount) {
                    selectedIndex = index;
                    setSelectedIndex(row);
                }
            }
        }
    }

    /**
     * Returns the cell index among the items, unlike CanvasForm's selected index, which counts row
     * panels.
     */
    public final int getSelectedIndex2() {
        return selectedIndex;
    }
}
