/*
 * Turns pointer and key input into named events for UI elements. Each event name can be bound to a
 * Command via setCommand. fireEvent hands the bound Command to the container if that container
 * implements CommandHandler, and does nothing otherwise. Pointer handlers react only to points
 * inside width and the content height, and a click fires on release only when the matching press
 * also landed inside.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

abstract class Widget {

	private UiContext container;
	private Hashtable commands = new Hashtable();
	protected int width;
	protected int height;
	/**
	 * -1 marks that no press inside the widget is pending; handlePointerReleased resets both to -1
	 * whatever the release position.
	 */
	protected int pressedX = -1;
	protected int pressedY = -1;

	public Widget(UiContext context) {
		container = context;
		width = container.getCanvasHeight();
		height = container.getCanvasWidth();
	}

	public final UiContext getContainer() {
		return container;
	}

	public final void setContainer(UiContext container) {
		this.container = container;
		setSize(this.container.getCanvasHeight(),
				this.container.getCanvasWidth());
	}

	public abstract void paint(Graphics g, boolean selected);

	public abstract int getContentHeight();

	public abstract void setSize(int width, int height);

	public final void setCommand(String type, Command cmd) {
		if (cmd != null) {
			commands.put(type, cmd);
		} else {
			commands.remove(type);
		}
	}

	public final Command getCommand(String type) {
		return (Command) commands.get(type);
	}

	public final void fireEvent(String type) {
		Command cmd = getCommand(type);
		if (cmd != null) {
			if (container instanceof CommandHandler) {
				CommandHandler handler = (CommandHandler) container;
				handler.handleCommand(cmd);
			}
		}
	}

	public void handlePointerPressed(int x, int y) {
		// The vertical bound is getContentHeight, not the height field.
		if (x < 0 || x >= width || y < 0 || y >= getContentHeight()) {
			pressedX = -1;
			pressedY = -1;
		} else {
			pressedX = x;
			pressedY = y;
			fireEvent("pointerPressed");
		}
	}

	public void handlePointerDragged(int x, int y) {
		if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
			fireEvent("pointerDragged");
		}
	}

	public void handlePointerReleased(int x, int y) {
		if (x >= 0 && x < width && y >= 0 && y < getContentHeight()) {
			fireEvent("pointerReleased");
			if (pressedX >= 0 && pressedY >= 0) {
				fireEvent("pointerClick");
			}
		}
		pressedX = -1;
		pressedY = -1;
	}

	public void handleKeyPressed(int keyCode) {
		handleKey(keyCode);
	}

	public void handleKeyReleased(int keyCode) {

	}

	public void handleKey(int keyCode) {
		// -6 and -7 are the left and right soft keys
		if (keyCode == Canvas.FIRE) {
			fireEvent("fireKeyPressed");
		} else if (keyCode == -6) {
			fireEvent("soft1KeyPressed");
		} else if (keyCode == -7) {
			fireEvent("soft2KeyPressed");
		}
	}

}
