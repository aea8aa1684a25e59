/*
 * Host-screen services that widgets are built with: fonts, colours, canvas size, line height,
 * spacing and display, plus repaint, scrolling and registering child contexts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

interface UiContext {
    void addChild(UiContext uiContext);

    Font getBodyFont();

    Font getBoldFont();

    int getCanvasHeight();

    int getCanvasWidth();

    Display getDisplay();

    Displayable getCurrentDisplayable();

    int getLineHeight();

    int getOffset();

    int getSelectedColor();

    int getNormalColor();

    int getForegroundColor();

    int getBackgroundColor();

    int getSpacing();

    boolean hasPointerEvents();

    void repaint();

    void scrollTo(int i);
}
