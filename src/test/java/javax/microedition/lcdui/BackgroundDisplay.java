package javax.microedition.lcdui;

/**
 * A phone's Display on setCurrent(null): the MIDlet goes to the background and none of its
 * screens is shown. (MicroEmulator 2.0.4's Display ignores setCurrent(null).)
 */
public class BackgroundDisplay extends Display {
    private Displayable shown;

    public BackgroundDisplay(Displayable shown) { this.shown = shown; }

    public void setCurrent(Displayable d) { shown = d; }

    public Displayable getCurrent() { return shown; }
}
