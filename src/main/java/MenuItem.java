/*
 * Holds one list entry's title, subtitle, optional icon and two flags, in public fields that
 * callers read and change directly.
 */
import javax.microedition.lcdui.Image;

final class MenuItem {

    public String title;
    public String subtitle;
    public Image icon;
    public boolean checked;
    public boolean highlighted;

    /**
     * Constructors given no subtitle reuse the title as the subtitle.
     */
    public MenuItem(String title) {
        this.title = title;
        this.subtitle = title;
    }

    public MenuItem(String title, Image icon) {
        this.title = title;
        this.subtitle = title;
        this.icon = icon;
    }

    public MenuItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public MenuItem(String title, String subtitle, Image icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    /**
     * Only this constructor sets highlighted, and it always sets it to true.
     */
    public MenuItem(String title, String subtitle, boolean checked) {
        this.title = title;
        this.subtitle = subtitle;
        this.highlighted = true;
        this.checked = checked;
    }
}
