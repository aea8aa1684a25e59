/*
 * Image grid whose cells and names come from the inherited images collection. Each cell is the
 * image size plus 6 px, so 16 px images give 22 px cells, and the selected text is that image's
 * name, or an empty string when nothing is selected.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

final class ItemListForm extends ImageGrid {

    public ItemListForm(Display d, String s, CommandListener c, Command c1) {
        super(d, s, c, c1);
    }

    public final int getCellSize() {
        return images.getImageSize() + 6;
    }

    public final int getItemCount2() {
        return images.size();
    }

    public final Image getImage(int i) {
        return images.getImage(i);
    }

    public final String getSelectedText() {
        String s;
        int i;
        if((i = getSelectedIndex()) >= 0) {
            s = images.getName(i);
        } else {
            s = "";
        }
        return s;
    }
}
