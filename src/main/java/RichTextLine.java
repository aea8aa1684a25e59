/*
 * Lays out and draws one row of styled text spans with optional icons on either side. setSize
 * rescales the span fonts, wraps the spans into lines and derives the row height and width; paint
 * reads those lines, so setSize must run first, which the constructor does. With wrapping off,
 * only the first line is measured and drawn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a number of rich text items on a line, with optional right &amp;
 * left images, and optional wrapping.
 */
class RichTextLine extends Widget {

	protected Vector items;		// "Vector of TextSpans"
	/**
	 * Rebuilt from items on every setSize call, and the only thing paint draws from.
	 */
	protected Vector lines;		// "Vector of Vector of TextSpans"

	protected Image leftIcon = null;
	protected Image rightIcon = null;
	protected boolean multiline = true;

	protected int rowHeight;
	protected int contentWidth;



	// ********** CONSTRUCTORS **********

	public RichTextLine(UiContext ctx, Vector items, Image icon, boolean wrap) {
		this(ctx, items, icon, wrap, null);
	}


	public RichTextLine(UiContext ctx, Vector items, Image leftIcon, boolean wrap, Image rightIcon) {
		super(ctx);
		this.items = items;
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		this.multiline = wrap;
		// Runs the layout at once with the inherited size, so lines and rowHeight exist before the
		// first paint; items and the wrap flag must already be assigned.
		setSize(width, height);
	}



	// ********** METHODS **********

	public int getContentHeight() { return rowHeight; }

	public final String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			text.append(((TextSpan) items.elementAt(i)).text);
		}
		return text.toString();
	}

	public void paint(Graphics g, boolean selected) {
		// Line
		g.setColor(selected ? getContainer().getSelectedColor() : getContainer().getNormalColor());
		g.fillRect(0, 0, width, getContentHeight());

		int y = 1;
		int firstBaseline = 0;

		// Text starts one pixel after the left icon plus one more pixel, so a 16-pixel icon puts
		// text at x = 18.
		int textOriginX = 1;
		textOriginX += leftIcon != null ? leftIcon.getWidth() : 0;
		textOriginX += 1;

		for (int i = 0; i < lines.size() && (multiline || i < 1); i++) {
			Vector line = (Vector) lines.elementAt(i);

			int x = 0;
			int height = 0;
			// Every span on a line is drawn at the line's largest baseline so mixed fonts align,
			// and the next line starts below this line's tallest font.
			int baseline = TextLayout.maxBaseline(line);

			for (int j = 0; j < line.size(); j++) {
				TextSpan span = (TextSpan) line.elementAt(j);
				height = Math.max(height, span.font.getHeight());

				g.setFont(span.font);
				g.setColor(selected ? span.fg : span.bg);
				g.drawString(span.text, x + textOriginX, y + baseline, Graphics.BASELINE | Graphics.LEFT);
				x += span.font.stringWidth(span.text);
			}
			y += height;

			if (i == 0) {
				firstBaseline = baseline;
			}
		}

		// Draw icons
		int refLine = Math.max(firstBaseline, Math.max(leftIcon != null ? leftIcon.getHeight() : 0, rightIcon != null ? rightIcon.getHeight() : 0));
		// Icons are centred on half of the larger of the first baseline and the taller icon
		// height, so baseline 12 with a 20-pixel icon centres at 10.
		if (leftIcon != null) {
			g.drawImage(leftIcon, 0, refLine / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		if (rightIcon != null) {
			g.drawImage(rightIcon, getContainer().getCanvasHeight() - rightIcon.getWidth(), refLine / 2, Graphics.VCENTER | Graphics.LEFT);
		}
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;

		// Update all text fonts based on current font size
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				TextSpan item = ((TextSpan) items.elementAt(i));
				int fontSize = getContainer().getBodyFont().getSize();
				// Only the size changes, so each span keeps its face and style when the body font
				// size changes.
				item.font = Font.getFont(item.font.getFace(), item.font.getStyle(), fontSize);
			}
		}

		// Wrap the items to the size of the line
		int wrapWidth = multiline ? width - (leftIcon != null ? leftIcon.getWidth() : 0) - (rightIcon != null ? rightIcon.getWidth() : 0) - 4 : 10000;
		// With wrapping, both icon widths and 4 pixels of padding come off the row width; without
		// it the limit is so wide that the spans stay on one line in practice.
		lines = TextLayout.wrapLines(items, wrapWidth);

		// Determine the height of this row
		int height2 = 0, height3 = 0;
		int textWidth = 0;
		for (int i = 0; i < lines.size() && (multiline || i < 1); i++) {
			Vector line = (Vector) lines.elementAt(i);
			int lineHeight = 0;
			int w = 0;
			for (int j = 0; j < line.size(); j++) {
				TextSpan span = (TextSpan) line.elementAt(j);
				lineHeight = Math.max(lineHeight, span.font.getHeight());
				w  += span.font.stringWidth(span.text);
			}
			height2 += lineHeight;
			height3 = Math.max(height3, lineHeight);
			textWidth = Math.max(textWidth, w);
		}

		// Compute the row height now
		if (multiline) {
			// Wrapped rows add up all line heights plus one pixel and grow to fit the taller icon,
			// so lines of 14 and 16 give 31, which a 40-pixel icon raises to 40.
			int rowHeight = height2 + 1;
			rowHeight = Math.max(rowHeight, leftIcon != null ? leftIcon.getHeight() : 0);
			rowHeight = Math.max(rowHeight, rightIcon != null ? rightIcon.getHeight() : 0);
			this.rowHeight = rowHeight;
			this.contentWidth = width;
		} else {
			// A single line uses its own height plus one and reports its natural width of 2 + left
			// icon + 2 + text + right icon.
			this.rowHeight = height3 + 1;
			this.contentWidth = 2 + (leftIcon != null ? leftIcon.getWidth() : 0) + 2 + textWidth + (rightIcon != null ? rightIcon.getWidth() : 0);
		}
	}

}
