/*
 * Shows one file transfer as a bordered block of styled text lines and keeps that text current
 * while the transfer changes. The constructor registers the item as the transfer's observer. Each
 * change then runs transferUpdated, refreshLayout, resize and buildDetails, which rebuilds
 * textView from the transfer's state, progress, owner name, file name and sizes. The base class
 * then lays out that text, and the host is asked to refresh. paint draws the base item and a
 * rectangle around its content height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class FileTransferItem extends BaseItem implements TransferObserver {
    private FileHandle transfer;

    public FileTransferItem(FormHost owner, FileHandle transfer) {
        super(owner, null, null, true, null);
        this.transfer = transfer;
        this.icon = Icons.get(37);
        // The text is built and laid out before the item registers as observer, so any callback
        // finds a complete textView.
        this.resize(this.width, this.height);
        // From here on, every change reported by the transfer reaches transferUpdated.
        this.transfer.setObserver(this);
    }

    public final void paint(Graphics graphics, boolean focused) {
        try {
            super.paint(graphics, focused);
            graphics.setStrokeStyle(0);
            graphics.setColor(12632256);
            // Subtracting one from width and content height keeps the right and bottom edges of
            // the rectangle inside the item.
            graphics.drawRect(0, 0, this.width - 1, this.getContentHeight() - 1);
        } catch (Throwable e) {
            Utils.logError(e, "FileTransferItem::paint");
        }

    }

    /**
     * The text is rebuilt before the base layout, so it is measured with the transfer's current
     * state; itemHeight then gets one more pixel.
     */
    public final void resize(int width, int height) {
        try {
            this.buildDetails();
            super.resize(width, height);
            ++this.itemHeight;
        } catch (Throwable e) {
            Utils.logError(e, "FileTransferItem::resize");
        }

    }

    public final FileHandle getTransfer() {
        return this.transfer;
    }

    private void refreshLayout() {
        this.resize(this.width, this.height);
    }

    private void buildDetails() {
        // With a null transfer, textView is left as it was.
        if(this.transfer != null) {
            Vector lines = new Vector();
            Font font = this.getHost().getFont();
            StyledText contactLine;
            StyledText header;
            // State 2 selects strings 330 and 331 for the header and contact line; every other
            // state uses 332 and 333.
            if(this.transfer.getState() == 2) {
                header = new StyledText(new StringBuffer().append(Lang.getString(330)).append("\n").toString(), font, 0, 0);
                contactLine = new StyledText(new StringBuffer().append(Lang.getString(331)).append(": ").append(this.transfer.getOwner().name).append("\n").toString(), font, 0, 0);
            } else {
                header = new StyledText(new StringBuffer().append(Lang.getString(332)).append("\n").toString(), font, 0, 0);
                contactLine = new StyledText(new StringBuffer().append(Lang.getString(333)).append(": ").append(this.transfer.getOwner().name).append("\n").toString(), font, 0, 0);
            }

            lines.addElement(header);
            lines.addElement(contactLine);
            lines.addElement(new StyledText(new StringBuffer().append(Lang.getString(334)).append(": ").append(this.transfer.getFileName()).append("\n").toString(), font, 0, 0));
            StyledText sizeLine = new StyledText(new StringBuffer().append(Lang.getString(49)).append(": ").append(Utils.formatKilobytes(this.transfer.getFileSize())).append(" KB").toString(), font, 0, 0);
            StyledText nextLine;
            // The note line is added only in state 1, or in state 2 with progress 4. Otherwise the
            // size line ends the row itself. For example, state 2 with progress 3 gives the size
            // line a trailing newline and no note.
            if(this.transfer.getState() != 1 && (this.transfer.getState() != 2 || this.transfer.getProgress() != 4)) {
                sizeLine.text = new StringBuffer().append(sizeLine.text).append("\n").toString();
                nextLine = sizeLine;
            } else {
                // The note is a separate StyledText with 255, 255 as its last two arguments, where
                // every other line passes 0, 0. The newline that ends the row is on the note, not
                // on the size line.
                StyledText note = new StyledText(new StringBuffer().append(" (").append(Lang.getString(372)).append(")\n").toString(), font, 255, 255);
                lines.addElement(sizeLine);
                nextLine = note;
            }

            lines.addElement(nextLine);
            String status = "";
            int id;
            String text;
            // A progress value outside 1 to 7 leaves status empty, so the last line shows only the
            // label and ": ".
            switch(this.transfer.getProgress()) {
                case 1:
                    id = this.transfer.getState() == 2 ? 335 : 336;
                    text = Lang.getString(id);
                    status = text;
                    break;
                case 2:
                    id = 337;
                    text = Lang.getString(id);
                    status = text;
                    break;
                case 3:
                    // Only this case shows a number: getTotal formatted in KB, after string 72 in
                    // state 2 or string 73 otherwise.
                    text = this.transfer.getState() == 2?new StringBuffer().append(Lang.getString(72)).append(" ").append(Utils.formatKilobytes(this.transfer.getTotal())).append(" KB").toString():new StringBuffer().append(Lang.getString(73)).append(" ").append(Utils.formatKilobytes(this.transfer.getTotal())).append(" KB").toString();
                    status = text;
                    break;
                case 4:
                    id = 338;
                    text = Lang.getString(id);
                    status = text;
                    break;
                case 5:
                    id = 339;
                    text = Lang.getString(id);
                    status = text;
                    break;
                case 6:
                    id = 340;
                    text = Lang.getString(id);
                    status = text;
                    break;
                case 7:
                    id = 341;
                    text = Lang.getString(id);
                    status = text;
            }

            lines.addElement(new StyledText(new StringBuffer().append(Lang.getString(108)).append(": ").append(status).toString(), font, 0, 0));
            // The whole text view is replaced on each rebuild, not edited in place.
            this.textView = new StyledText2(lines);
        }

    }

    public final void transferUpdated() {
        this.refreshLayout();
        // The item's layout is refreshed before the host redraws, so the host sees the new height.
        this.getHost().refresh();
    }
}
