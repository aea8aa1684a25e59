/*
 * A list row with a checkbox icon ahead of its bold label. The checked flag selects which of two
 * icons is shown. A matching key press, or a tap inside the icon, toggles the flag before the
 * event goes on to ListItem's own handling. When focused, paint outlines the icon with a two-pixel
 * frame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class CheckItem extends ListItem {
    
    protected boolean checked;
    protected String label;
    
    /**
     * Frame colour when focused; uncheckedColor is replaced in the constructor by the owner's
     * border colour.
     */
    private int checkedColor = 0x2255BB;
    private int uncheckedColor = 0x000000;

    protected Font font;

   
    public CheckItem(FormContainer owner, String text, boolean selected) {
        
        super(owner, new WrappedText(text, owner.getBoldFont(), owner.getTextColor()), Icons.getIcon(selected ? 36 : 35), true, null);

        this.alignment = 1;
        this.checked = selected;
        this.label = text;
        this.transparent = true;
        this.font = owner.getBoldFont();
        this.textScalable = false;
        this.uncheckedColor = owner.getBorderColor();
        
        this.setSize(this.width, this.height);
    }
    
    public final void paint(Graphics g, boolean paintFocused) {
        
        super.paint(g, paintFocused);
        
        int x, y;
        x = y = 0;
        
        // Alignment 0 centres the icon vertically in height2, e.g. height2 40 with a 16-pixel icon
        // gives y 12; otherwise the icon sits paddingV from the top.
        y = alignment == 0 ? height2/2 - leadingImage.getHeight()/2 : paddingV;
        x = paddingH;
        
        // The colour is set in both cases, but only the focused case draws anything.
        g.setColor(paintFocused ? this.checkedColor : this.uncheckedColor);
        
        if (paintFocused) {
            g.drawRect(x, y, leadingImage.getWidth()-1, leadingImage.getHeight()-1);
            // The second rectangle is inset by one pixel on each side, so together they form a
            // two-pixel frame inside the icon bounds.
            g.drawRect(x+1, y+1, leadingImage.getWidth()-2-1, leadingImage.getHeight()-2-1);
        }
    }
    
    public final boolean isChecked() {
        return this.checked;
    }
    
    private void setChecked(boolean value) {
        this.checked = value;
        // The icon is swapped along with the flag because paint and the tap hit test both read
        // leadingImage.
        this.leadingImage = Icons.getIcon(this.checked ? 36 : 35);
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setColor(int color) {
        super.setColor(color);
    }
    
    public final void keyPressed(int code) {
        // Only codes 8 and -13 toggle; super.keyPressed still runs for every code.
        if (code==8 || code==-13) {
            setChecked(!this.checked);
        }
        super.keyPressed(code);
    }

    public final void pointerPressed(int x, int y) {
        
        int boxX, boxY;
        
        boxX = 0;
        // Uses the same box position as paint, so a tap toggles only inside the drawn icon.
        boxY = this.alignment == 0 ? this.height2/2 - this.leadingImage.getHeight()/2 : this.paddingV;
        boxX = this.paddingH;
        
        // Bounds are half-open: a tap exactly one icon width past boxX misses.
        if (x >= boxX && x < boxX + this.leadingImage.getWidth()) {
            if (y >= boxY && y < boxY + this.leadingImage.getHeight()) {
                setChecked(!this.checked);
            }
        }
        
        super.pointerPressed(x, y);
    }
    
    public final int getContentHeight() {
        // Adds a quarter of the font height by integer division, e.g. 4 pixels for a 16-pixel
        // font.
        return super.getContentHeight() + font.getHeight()/4;
    }
}
