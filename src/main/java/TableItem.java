/*
 * Draws a table item: an optional header row at the top margin, then the rows painted by the
 * container, then a grid over them. The grid has one horizontal line per visible row boundary and
 * vertical column separators placed by percentage widths. The header's height is taken out of the
 * view length, and paint always restores the caller's translation.
 */
import javax.microedition.lcdui.Graphics;

final class TableItem extends ContainerItem {
    /**
     * Each entry is a percentage of the content width. Line positions add them up from the left
     * edge.
     */
    protected int[] columnWidths;
    protected ColumnRow headerRow;

    public TableItem(FormHost host, int x, int y, int[] columnWidths, ColumnRow headerRow) {
        super(host, x, y);
        this.columnWidths = columnWidths;
        this.headerRow = headerRow;
        if (this.headerRow != null) {
            this.headerRow.setHost(this);
        }

    }

    public final int getViewLength() {
        // In orientation 0 the header shares the item's height, so the space left for rows
        // shrinks by the header height.
        return this.orientation == 0 ? super.getViewLength() - (this.headerRow != null ? this.headerRow.getContentHeight() : 0) : super.getViewLength();
    }

    public final void paint(Graphics graphics, boolean selected) {
        int originX = graphics.getTranslateX();
        int originY = graphics.getTranslateY();
        try {
            int lineHeight = super.font.getHeight();
            int contentWidth = this.getContentExtent();
            int contentHeight = this.getViewLength();
            // For example, a view of 100 with a line height of 15 fits 6 rows. With only 4 items,
            // 4 rows get grid lines.
            int rowCount = Math.min(contentHeight / lineHeight, super.items.size());
            int columnCount = this.columnWidths.length;
            int headerHeight = 0;
            if (this.headerRow != null) {
                headerHeight = this.headerRow.getContentHeight();
                int translateX = graphics.getTranslateX();
                int translateY = graphics.getTranslateY();
                graphics.translate(super.marginLeft, super.marginTop);
                this.headerRow.paint(graphics, false);
                // This undoes the margin shift relative to the saved origin, then moves down by
                // the header height so the rows paint below the header.
                graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
                graphics.translate(0, headerHeight);
            }

            super.paint(graphics, selected);
            // firstRow rounds up scrollOffset / lineHeight. For example, offset 20 and height 15
            // gives 1, which is bumped to 2, so gridOffset is 30 - 20 = 10.
            int firstRow = super.scrollOffset / lineHeight;
            if (lineHeight * firstRow < super.scrollOffset) {
                ++firstRow;
            }

            // Offset of the first grid line within the scrolled content
            int gridOffset = firstRow * lineHeight - super.scrollOffset;
            graphics.setColor(super.borderColor);
            graphics.setStrokeStyle(0);
            graphics.getTranslateX();
            graphics.getTranslateY();
            graphics.translate(super.marginLeft, gridOffset + super.marginTop);

            // Using <= draws rowCount + 1 lines, one above and one below each visible row.
            for (int row = 0; row <= rowCount; ++row) {
                graphics.drawLine(0, row * lineHeight, contentWidth, row * lineHeight);
            }

            int columnX = 0;

            // Only columnCount - 1 separators are drawn, with no line at the right edge. For
            // example, widths {30, 70} at contentWidth 200 give one line at x = 60, and integer
            // division truncates.
            for (int column = 0; column < columnCount - 1; ++column) {
                int lineTop = 0;
                if (this.headerRow != null) {
                    // The negative top extends each separator up through the header. It also
                    // cancels gridOffset, which is included in the current translation.
                    lineTop = -headerHeight - gridOffset;
                }

                columnX += contentWidth * this.columnWidths[column] / 100;
                graphics.drawLine(columnX, lineTop, columnX, rowCount * lineHeight);
            }
        } catch (Throwable e) {
            Utils.logError(e, "TableItem::paint");
        } finally {
            // Runs even after an exception, so the caller's Graphics origin is back where it was
            // on entry.
            graphics.translate(originX - graphics.getTranslateX(), originY - graphics.getTranslateY());
        }

    }

    public final void setSize(int newWidth, int newHeight) {
        super.setSize(newWidth, newHeight);
        // The header's height is taken off the view in getViewLength, inside the same height.
    }
}
