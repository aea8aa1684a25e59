/*
 * A transparent, non-focusable text item that lays its text out to a maximum width and keeps its
 * height in step with the text. setText rebuilds the TextLayout, resizes to the new preferred
 * height and reports any height change to the host so surrounding items can move. setFont re-runs
 * setText; setMaxWidth only stores the width for the next rebuild and passes it on to BaseItem.
 */
package bridano;

class LabelField extends BaseItem {
	protected TextFont font;
	protected int maxWidth;
	protected String text;
	protected int borderColor = 2250171;
	protected boolean hasBorder = true;

	public LabelField(ScreenHost host, String text) {
		this(host, text, host.getDefaultFont(), 0);
	}

	public LabelField(ScreenHost host, String text, int alignment) {
		this(host, text, host.getDefaultFont(), alignment);
	}

	public LabelField(ScreenHost host, String text, int alignment, boolean border) {
		this(host, text, host.getDefaultFont(), alignment);
		this.hasBorder = border;
	}

	public LabelField(ScreenHost host, String text, TextFont font_param) {
		this(host, text, font_param, 0);
	}

	public LabelField(ScreenHost host, String text, TextFont font_param, int alignment) {
		this(host, text, font_param, alignment, true);
	}

	public LabelField(ScreenHost host, String text, TextFont font_param, int alignment, boolean wrap) {
		// The first layout uses the host's content width at construction time, and maxWidth starts
		// from the same value.
		super(host, new TextLayout(text, font_param, host.getContentWidth()), null, wrap, null);
		this.alignment = alignment;
		this.transparent = true;
		this.font = font_param;
		this.maxWidth = host.getContentWidth();
		this.focusable = false;
		this.text = text;
		// Sizes the item to the layout's preferred height straight away.
		resize(this.width, this.preferredHeight);
	}

	public void paint(GraphicsWrapper graphics_param, boolean focused) {
		super.paint(graphics_param, focused);
		// When a border is enabled, the item is painted focused and it has height, a rectangle of
		// width - 1 by height - 1 is drawn so it stays inside the bounds.
		if (this.hasBorder && focused && this.height > 0) {
			graphics_param.setColor(this.borderColor);
			graphics_param.setStrokeStyle(1);
			graphics_param.drawRect(0, 0, this.width - 1, this.height - 1);
		}
	}

	public final void setBorder(boolean show) {
		this.hasBorder = show;
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(String text_param) {
		// The old height is captured before the rebuild so the difference can be reported.
		int previousHeight = getHeight();
		this.text = text_param;
		this.layout = new TextLayout(this.text, this.font, this.maxWidth);
		resize(this.width, this.preferredHeight);
		// Only a real height difference is reported; for example, growing from 20 to 32 passes
		// +12.
		if (getHeight() - previousHeight != 0) {
			getHost().itemHeightChanged(this, getHeight() - previousHeight);
		}
		getHost().requestRepaint();
	}
	
	public final void setFont(TextFont newFont) {
		this.font = newFont;
		setText(getText());
	}

	public final void setMaxWidth(int max) {
		this.maxWidth = max;
		super.setMaxWidth(max);
	}

	public boolean isKindOf(int kind) {
		// Kind 3 identifies label items.
		if (3 == kind) {
			return true;
		}
		return super.isKindOf(kind);
	}
}
