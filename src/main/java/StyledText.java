/*
 * Holds text with its font, colour, background colour and optional icon in public fields. Both
 * constructors assign every field, so the initial defaults apply only when a field is set before
 * construction ends. The shorter constructor passes a null icon, and hasIcon then reports false.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

///////////////////////////////////////////////////////////////////////////////
// the styled text class
///////////////////////////////////////////////////////////////////////////////

final class StyledText
{
    // members
    public String text = "";
    public Font font = Font.getDefaultFont();
    public int color = 16777215;
    public int background = 0;
    public Image icon = null;

    // constructor
    public StyledText(String text, Font font, int color, int background)
    {
        this(text, font, color, background, null);
    }

    // constructor
    public StyledText(String text, Font font, int color, int background, Image icon)
    {
        this.text = text;
        this.font = font;
        this.color = color;
        this.background = background;
        this.icon = icon;
    }

    // true if the styled text object has an icon attached to it
    public final boolean hasIcon()
    {
        if (icon != null)
            return true;
        return false;
    }

}
