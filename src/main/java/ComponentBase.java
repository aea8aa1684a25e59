/*
 * Base for on-screen components that turn pointer and key input into named events. A Command is
 * bound to an event name with setCommand. The input handlers look that name up and hand the bound
 * Command to the owning FormContainer through addCommand2. Pointer handling keeps the press
 * position in pointerX and pointerY, so that a release can tell whether it completes a click.
 * Subclasses supply painting, content height and resizing.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

abstract class ComponentBase
{
    private FormContainer owner;

    protected int width, height;

    /**
     * Maps each event name to its Command; a name with no entry fires nothing.
     */
    private Hashtable events = new Hashtable ();

    /**
     * -1 in both means no press inside the component is pending.
     */
    protected int pointerX = -1, pointerY = -1;

    public ComponentBase (FormContainer owner)
    {
        this.owner = owner;
        this.width = owner.getScreenHeight ();
        this.height = owner.getScreenWidth ();
    }

    public final FormContainer getOwner ()
    {
        return owner;
    }

    public final void setOwner (FormContainer owner)
    {
        this.owner = owner;

        setSize (this.owner.getScreenHeight (), this.owner.getScreenWidth ());
    }

    public abstract void paint (Graphics g, boolean hasFocus);

    public abstract int getContentHeight ();

    public abstract void setSize (int width, int height);

    public final void setCommand (String name, Command cmd)
    {
        // A null command unbinds the name, since Hashtable does not accept null values.
        if (cmd != null)
            events.put (name, cmd);
        else
            events.remove (name);
    }

    public final Command getCommand (String name)
    {
        return (Command) events.get (name);
    }

    public final void fireCommand (String name)
    {
        // Looks up the binding at fire time, so a command rebound later takes effect on the next
        // event.
        Command cmd = getCommand (name);
        if (cmd != null)
            owner.addCommand2 (cmd);
    }

    public void pointerPressed (int x, int y)
    {
        // The hit test runs x over 0 to width - 1 and y over 0 to getContentHeight() - 1; the
        // vertical bound is the content height, not the height field.
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight ())
        {
            pointerX = x;
            pointerY = y;
            fireCommand ("pointerPressed");
        }
        else
        {
            pointerX = -1;
            pointerY = -1;
        }
    }

    public void pointerDragged (int x, int y)
    {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight ())
        {
            fireCommand ("pointerDragged");
        }
    }

    public void pointerReleased (int x, int y)
    {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight ())
        {
            fireCommand ("pointerReleased");

            // A click needs both the press and the release inside the component; a press outside
            // set the position to -1, so no pointerClick fires.
            if (pointerX >= 0 && pointerY >= 0)
                fireCommand ("pointerClick");
        }

        // Cleared on every release, inside or outside, so each click needs a fresh press.
        pointerX = -1;
        pointerY = -1;
    }

    public void keyPressed (int code)
    {
        if (code == 8)
            fireCommand ("fireKeyPressed");
        else if (code == -13)
            fireCommand ("enterKeyPressed");
        else if (code == -6)
            fireCommand ("soft1KeyPressed");
        else if (code == -7)
            fireCommand ("soft2KeyPressed");
    }

    public void keyRepeated (int code)
    {
        // A repeated key fires the same events as a press.
        keyPressed (code);
    }

    public void keyReleased (int code)
    {
    }
}
