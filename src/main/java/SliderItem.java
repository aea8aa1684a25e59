/*
 * Draws a labelled horizontal slider whose value runs from 0 to 100, and lets keys, taps and drags
 * change it. The label sits on top and the bar below it. The thumb is a tenth of the bar wide, and
 * its left offset x is kept in step with value. resize derives the bar size from the width and the
 * host font. Keys go through setValue, while taps and drags move x first and derive value from it.
 */
import javax.microedition.lcdui.Graphics;

final class SliderItem extends InteractiveComponent {
    
    private TextItem label;
    private int value;
    /**
     * width2 is the inner bar width, a multiple of 10. height2 is the bar height, equal to the
     * font height.
     */
    private int width2;
    private int height2;
    protected int gap;
    private int focusColor = 0x2255bb;
    private int borderColor;
    private int trackColor = 0xd6d9e5;
    private int frameColor;
    private int barColor;
    /**
     * Thumb offset from the bar's left edge in pixels, from 0 to width2 - width2 / 10.
     */
    private int x;

    public SliderItem(FormHost host, String label, int value) {
        super(host);
        this.value = value;
        borderColor = host.getShadowColor();
        barColor = host.getLabelColor();
        frameColor = host.getHighlightColor();
        this.label = new TextItem(host, label, host.getSmallFont());
        // Sizing also places the thumb and clamps the starting value into 0..100.
        resize(width, height);
    }

    public final void paint(Graphics g, boolean focused) {
        
        label.paint(g, false);
        int y = label.getContentHeight();
        int barHeight = height2;
        
        g.setColor(frameColor);
        // The frame and border are one pixel wider and taller than the bar. The extra outer
        // rectangle is drawn only when focused.
        g.fillRect(1, y + 1, width2 + 1, barHeight + 1);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(focused ? focusColor : borderColor);
        g.drawRect(1, y + 1, width2 + 1, barHeight + 1);
        
        if (focused) {
            g.drawRect(0, y, width2 + 3, barHeight + 3);
        }
        
        g.setColor(trackColor);
        // The track colour fills the part of the bar to the left of the thumb.
        g.fillRect(2, y + 2, x, barHeight);
        
        g.setColor(barColor);
        // The thumb gets a lighter top and left edge and a darker bottom and right edge. Three
        // short dark lines are then drawn around its centre.
        g.fillRect(2 + x, y + 2, width2 / 10, barHeight);
        g.setColor(Utils.adjustColor(barColor, 96));
        g.drawLine(2 + x, y + 2, 2 + x, y + 2 + barHeight - 1);
        g.drawLine(2 + x, y + 2, 2 + x + width2 / 10 - 1, y + 2);
        g.setColor(Utils.adjustColor(barColor, -96));
        g.drawLine(2 + x + width2 / 10 - 1, y + 2, 2 + x + width2 / 10 - 1, y + 2 + barHeight - 1);
        g.drawLine(2 + x + 1, y + 2 + barHeight - 1, 2 + x + width2 / 10 - 1, y + 2 + barHeight - 1);
        
        g.setColor(0);
        g.drawLine(2 + x + width2 / 10 / 2 - 2, y + 2 + barHeight / 4, 2 + x + width2 / 10 / 2 - 2, y + 2 + 3 * barHeight / 4 - 1);
        g.drawLine(2 + x + width2 / 10 / 2, y + 2 + barHeight / 4, 2 + x + width2 / 10 / 2, y + 2 + 3 * barHeight / 4 - 1);
        g.drawLine(2 + x + width2 / 10 / 2 + 2, y + 2 + barHeight / 4, 2 + x + width2 / 10 / 2 + 2, y + 2 + 3 * barHeight / 4 - 1);
    }

    private void setValue(int v) {
        if (v < 0) v = 0; else if (v > 100) v = 100;
        this.value = v;
        // With a width of 127, width2 is 120 and the thumb is 12 wide, so value 50 gives x = 108 *
        // 50 / 100 = 54.
        x = (width2 - width2 / 10) * value / 100;
    }

    public final int getContentHeight() {
        return label.getContentHeight() + height2 + 4 + gap;
    }

    public final int getValue() {
        return value;
    }

    public final void resize(int width, int height) {
        this.width = width;
        this.height = height;
        gap = getHost().getFont().getHeight() / 4;
        height2 = getHost().getFont().getHeight();
        // Rounds down to a multiple of 10: (127 - 4) / 10 * 10 = 120.
        width2 = (this.width - 4) / 10 * 10;
        label.resize(width, height);
        // Recomputes x for the new width so the thumb keeps its value.
        setValue(value);
    }

    public final void onKeyPressed(int key) {
        // step the value by 10
        if (key == 2) {
            setValue(value - 10 >= 0 ? value - 10 : 0);
        } else if (key == 5) {
            setValue(value + 10 <= 100 ? value + 10 : 100);
        }
    }

    public final void pressAt(int x, int y) {
        int x1 = 2;
        int y1 = label.getContentHeight() + 2;
        int x2 = 2 + width2;
        int y2 = y1 + height2;
        
        if (x >= x1 && x < x2 && y >= y1 && y < y2) {
            
            int dx = 0;
            
            // A tap right of the thumb moves it one thumb width right, a tap left of it moves it
            // one width left, and a tap on it does not move it. With x = 54 and a thumb 12 wide, a
            // tap at 100 gives mx = 68, x = 66 and value = 100 * 66 / 108 = 61.
            if (x >= 2 + this.x + width2 / 10) {
                dx = 1;
            } else if (x < 2 + this.x) {
                dx = -1;
            }
            
            int mx = 2 + this.x + dx * (width2 / 10);
            if (mx < x1) {
                mx = x1;
            } else if (mx > x2 - width2 / 10) {
                mx = x2 - width2 / 10;
            }
            this.x = mx - x1;
            this.value = 100 * this.x / (width2 - width2 / 10);
            
            // The tap point is remembered so a following drag can start from the thumb. A tap
            // outside the bar clears it.
            this.pressedX = x;
            this.pressedY = y;
            
        } else {
            this.pressedX = -1;
            this.pressedY = -1;
        }
    }

    public final void releaseAt(int x, int y) {
        // Releasing ends any drag in progress.
        this.pressedX = -1;
        this.pressedY = -1;
    }

    public final void dragAt(int x, int y) {
        int x1 = 2;
        int y1 = label.getContentHeight() + 2;
        int x2 = 2 + width2;
        int y2 = y1 + height2;

        if (x >= x1 && x < x2 && y >= y1 && y < y2) {
            
            // A drag only follows when the last point was on the thumb. The thumb then moves by
            // the horizontal distance since that point, clamped to the bar's ends. The stored
            // point is updated so that each drag step is relative to the previous one.
            if (pressedX >= 2 + this.x && pressedX < 2 + this.x + width2 / 10 &&
                    pressedY >= y1 && pressedY < y2) {
                
                int mx = 2 + this.x + (x - pressedX);
                if (mx < x1) {
                    mx = x1;
                } else if (mx > x2 - width2 / 10) {
                    mx = x2 - width2 / 10;
                }
                this.x = mx - x1;
                this.value = 100 * this.x / (width2 - width2 / 10);
                
                this.pressedX = x;
                this.pressedY = y;
                
            } else {
                this.pressedX = -1;
                this.pressedY = -1;
            }
            
        } else {
            this.pressedX = -1;
            this.pressedY = -1;
        }
    }
}
