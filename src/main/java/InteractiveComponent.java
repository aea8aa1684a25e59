/*
 * Base of components laid out in a FormHost. It takes its width and height from the host and maps
 * event names such as pointerClick or fireKeyPressed to Commands. On a matching pointer or key
 * event it passes the bound Command to the host through addCommand2. Subclasses paint and size
 * themselves and may override the pointer and key hooks.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

abstract class InteractiveComponent {
    protected int width;
    protected int height;
    
    private FormHost host;
    /**
     * Maps an event name to a Command; an event with no entry fires nothing.
     */
    private Hashtable commandMap = new Hashtable();
    
    protected int pressedX = -1;
    protected int pressedY = -1;
    
    public InteractiveComponent(FormHost p_host) {
        this.host = p_host;
        
        width = host.getContentExtent();
        height = host.getViewLength();
    }

    public final FormHost getHost() {
        return host;
    }
    
    public final void setHost(FormHost newHost) {
        this.host = newHost;
        resize(host.getContentExtent(), host.getViewLength());
    }
    
    public abstract void paint(Graphics g, boolean selected);
    public abstract int getContentHeight();
    public abstract void resize(int width, int height);

    /**
     * A null command removes the binding, and a second command for the same name replaces the
     * first.
     */
    public final void setCommand(String name, Command command) {
        if (command != null) {
            commandMap.put(name, command);
        } else {
            commandMap.remove(name);
        }
    }
    
    /**
     * Main version's int form: binds command id to an item event code; id 0 clears the binding.
     */
    public final void setCommand(int event, int id) {
        setCommand(IdCommand.event(event), IdCommand.of(id));
    }
    
    public final Command getCommand(String name) {
        return (Command) commandMap.get(name);
    }
    
    public final void fireCommand(String name) {
        Command command;
        
        command = getCommand(name);
        
        if (command != null) host.addCommand2(command);
    }
    
    /**
     * Hits are tested against width and the content height, not the height field. A press inside
     * is remembered so that a later release can count as a click; a press outside clears it.
     */
    public void pressAt(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            pressedX = x;
            pressedY = y;
            
            fireCommand("pointerPressed");
        } else {
            pressedX = -1;
            pressedY = -1;
        }
    }
    
    public void dragAt(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            fireCommand("pointerDragged");
        }
    }
    
    /**
     * pointerClick fires only when the press was also inside. A press at (5,5) then a release at
     * (6,5) gives pointerReleased and pointerClick, while a press outside followed by a release
     * inside gives only pointerReleased. The press is forgotten either way.
     */
    public void releaseAt(int x, int y) {
        if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
            fireCommand("pointerReleased");
            
            if (pressedX >= 0 && pressedY >= 0) {
                fireCommand("pointerClick");
            }
            
        }

        pressedX = -1;
        pressedY = -1;
    }

    /**
     * Only the four listed key codes fire anything; other keys are ignored here.
     */
    public void onKeyPressed(int keyCode) {
        if (keyCode == 8) {
            fireCommand("fireKeyPressed");
        } else if (keyCode == -13) {
            fireCommand("enterKeyPressed");
        } else if (keyCode == -6) {
            fireCommand("soft1KeyPressed");
        } else if (keyCode == -7) {
            fireCommand("soft2KeyPressed");
        }
    }

    public void onKey(int i) {
        onKeyPressed(i);
    }

    public void onSelect2(int i) {
    }
}
