/*
 * Wraps a MIDP Font and answers metric queries on it, with fonts built from face, style and size
 * constants through Font.getFont. getExtraSpacing is a static helper that computes padding in
 * whole percent.
 */
package bridano;

import javax.microedition.lcdui.Font;

final class TextFont {
    public Font font;

    public TextFont() {
        // Three zeros select the system face, plain style and medium size.
        this(0, 0, 0);
    }

    public TextFont(int face, int style, int size) {
        font = Font.getFont(face, style, size);
    }

    public static TextFont createFont(int face, int style, int size) {
        return new TextFont(face, style, size);
    }

    public final int getAscent() {
        // With DeviceInfo.useEstimatedAscent set, the ascent is three quarters of the height (16
        // gives 12) rather than the font's baseline position.
        if (DeviceInfo.useEstimatedAscent)
            return font.getHeight() * 3 / 4;
        else
            return font.getBaselinePosition();
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int getSubstringWidth(String text, int offset, int len) {
        return font.substringWidth(text, offset, len);
    }

    public final int getStringWidth(String text) {
        return font.stringWidth(text);
    }

    public final int getFace() {
        return font.getFace();
    }

    public final int getSize() {
        return font.getSize();
    }

    public final int getStyle() {
        return font.getStyle();
    }

    public final boolean isSameFont(TextFont font) {
        // Compares the wrapped Font objects with equals.
        return this.font.equals(font.font);
    }

    /**
     * Returns the amount to add to hTagLine so that it covers at least 75% of
     * dViewport, or 0 if it already does.
     * @param dViewport int
     * @param hTagLine int
     * @return int
     */
    public static int getExtraSpacing(int dViewport, int hTagLine) {
        int width = 0;
        if (hTagLine * 100 / dViewport < 75) {
            width = ((75 - hTagLine * 100 / dViewport) * dViewport / 100);
            if ((width + hTagLine) * 100 / dViewport < 75)
                width++;
        }
        return width;
    }
}
