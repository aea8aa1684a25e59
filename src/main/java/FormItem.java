/*
 * Puts a CanvasForm inside an LCDUI form as a CustomItem with a fixed content size. Painting,
 * keys, pointer events and four-way traversal are all passed on to the form, which does the real
 * drawing and input handling.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

final class FormItem extends CustomItem {
	CanvasForm form;

	int width;

	int height;

	public FormItem(final CanvasForm form, final int width, final int height) {
		super(null);
		this.width = width;
		this.height = height;
		this.form = form;
	}

	/**
	 * Does nothing when the size is unchanged; otherwise it stores the new size, asks the form to
	 * relayout and invalidates the item so the size methods below are queried again.
	 */
	public final void resize(final int width, final int height) {
		new StringBuffer().append("FormItem::resize w=").append(width)
				.append(", h=").append(height).toString();

		if ((this.width != width) || (this.height != height)) {
			this.width = width;
			this.height = height;
			form.relayout();
			invalidate();
		}
	}

	public final void refresh() {
		repaint();
	}

	/**
	 * All four size methods ignore their argument and report the stored size, so minimum and
	 * preferred sizes are always equal.
	 */
	protected final int getMinContentHeight() {
		return height;
	}

	protected final int getPrefContentHeight(final int width) {
		return height;
	}

	protected final int getMinContentWidth() {
		return width;
	}

	protected final int getPrefContentWidth(final int height) {
		return width;
	}

	protected final void paint(final Graphics graphics, final int width, final int height) {
		form.paint(graphics);
	}

	protected final void keyPressed(final int keyCode) {
		new StringBuffer().append("FormItem::keyPressed keyCode=").append(
				keyCode).toString();
		form.keyPressed(keyCode);
	}

	protected final void keyRepeated(final int keyCode) {
		new StringBuffer().append("FormItem::keyRepeated keyCode=").append(
				keyCode).toString();
		form.keyRepeated(keyCode);
	}

	protected final void keyReleased(final int keyCode) {
		new StringBuffer().append("FormItem::keyReleased keyCode=").append(
				keyCode).toString();
		form.keyReleased(keyCode);
	}

	protected final void pointerPressed(final int x, final int y) {
		form.pointerPressed(x, y);
	}

	protected final void pointerDragged(final int x, final int y) {
		form.pointerDragged(x, y);
	}

	protected final void pointerReleased(final int x, final int y) {
		form.pointerReleased(x, y);
	}

	/**
	 * Arrow-direction traversal is turned into a press and a release with the direction value as
	 * the key code, and only when Settings.traversalEnabled is set. Returning true in every case
	 * keeps focus inside this item.
	 */
	protected final boolean traverse(final int dir, final int arg1, final int arg2,
			final int[] arg3) {
		if (Settings.traversalEnabled
				&& ((dir == Canvas.DOWN) || (dir == Canvas.UP) || (dir == Canvas.LEFT) || (dir == Canvas.RIGHT))) {
			new StringBuffer().append("FormItem::traverse dir=").append(dir)
					.toString();
			keyPressed(dir);
			keyReleased(dir);
		}

		return true;
	}
}
