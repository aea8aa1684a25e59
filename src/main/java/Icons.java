import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Static, lazily loaded cache of the program's icons, cut from the strip /icons.png into 12-pixel
 * squares numbered row by row, as SmileyCache cuts /smiles.png. Indices 0..52 are in use.
 */
final class Icons {
	private static final int	SIZE	= 12;
	private static Vector		icons;

	private static void loadIcons() {
		// Created first, so a failed load is not retried and leaves the icons cut so far.
		icons = new Vector();
		try {
			Image image = Utils.loadImage("/icons.png");
			int columns = image.getWidth() / SIZE;
			int count = columns * (image.getHeight() / SIZE);
			for (int index = 0; index < count; index++) {
				icons.addElement(Image.createImage(image, index % columns * SIZE, index / columns * SIZE, SIZE, SIZE, 0));
			}
		}
		catch (Throwable e) {
			Utils.logError(e, "Icons::loadIcons");
		}
	}

	/**
	 * Returns null for an index out of range and when the strip could not be loaded.
	 */
	public static Image get(int index) {
		if (icons == null)
			loadIcons();
		if (index >= 0 && index < icons.size())
			return (Image) icons.elementAt(index);
		return null;
	}
}
// CLASS END.
