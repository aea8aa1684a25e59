/*
 * Shows each character of the Symbols string as one grid cell. The cell count is that string's
 * length. Each cell image is a square whose side is the larger of the size-8 font height and its
 * 'W' width, plus 6. currentChar maps the selected index back to the same character.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CharPicker extends ImageGrid {
	public CharPicker(Display d, String title, CommandListener listener, Command returnCommand) {

		super(d, title, listener, returnCommand);
	}

	public final int getCellSize() {
		// For example, a font 12 high with a 'W' 9 wide gives cells 12 + 6 = 18 pixels square.
		return Math.max(Talk.getFont(8).getHeight(), Talk.getFont(8).charWidth('W')) + 6;
	}

	public final int getCellCount() {
		return Symbols.get().length();
	}

	public final Image getImage(int i) {
		int s = getCellSize();
		// A new image is built on every call, with the character drawn in black at the horizontal
		// centre.
		Image im = Image.createImage(s, s);

		Font font = Talk.getFont(8);
		int top = Utils.computeTopUpAmount(font.getHeight(), font.getBaselinePosition());

		Graphics g = im.getGraphics();
		g.setColor(0);
		g.setFont(font);
		g.drawString(Symbols.get().substring(i, i + 1), s / 2, top, Graphics.TOP | Graphics.HCENTER);
		return im;
	}

	public final String currentChar() {
		int n = getSelectedIndex();

		// A negative index gives an empty string rather than failing in substring.
		if (n >= 0)
			return Symbols.get().substring(n, n + 1);
		return "";
	}
}
// CLASS END.
