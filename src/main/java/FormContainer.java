/*
 * Services a host screen gives to the components placed in it: command registration, screen size
 * and display access, repaint and relayout requests, the fonts, colors and gaps used for drawing,
 * pointer support, and inserting items at a position or nesting under a parent container.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

interface FormContainer {

    void addCommand2(Command command);

    int getScreenWidth();

    int getScreenHeight();

    Displayable getCurrentDisplayable();

    Display getDisplay();

    void repaint();

    Font getNormalFont();

    Font getBoldFont();

    int getFocusColor();

    int getBackgroundColor();

    int getFocusedTextColor();

    int getTextColor();

    int getBorderColor();

    int getVerticalGap();

    int getHorizontalGap();

    boolean hasPointerEvents();

    void addItem(ComponentBase item, int position);

    void setParent(FormContainer parent);

    void relayout();
    
}
