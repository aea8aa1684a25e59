/*
 * Draws one roster row for a ContactInfo: an icon on the left, a second icon below it for blocked
 * contacts, an optional subscription icon on the right, and the name with its status text between
 * them. setSize builds the wrapped text lines and the vertical offsets, and paint only draws from
 * that cached layout. This is why the constructor calls setSize before the row can be painted.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ListRow extends Widget {
   /**
    * setSize builds a layout only when this is non-null.
    */
   private ContactInfo channel;
   private int lineColor = 0xc0c0c0;
   private int subtextColor = 0x808080;
   private int titleColor = 0x000000;
   private Image leadingIcon;
   private Image secondaryIcon;
   private Image trailingIcon;
   /**
    * Set by setSize and returned by getContentHeight. It stays 0 until a layout has been built.
    */
   private int rowHeight;
   /**
    * Each element is one text line, held as a Vector of TextSpan objects drawn left to right.
    */
   private Vector lines;
   private int leadingIconY = 0;
   private int secondaryIconY = 0;
   private int textOffsetY = 0;
   
   
   public ListRow(UiContext view, ContactInfo channel, boolean dragging) {
      super(view);
      this.channel = channel;
      // While dragging, image 5 replaces the contact's own icon.
      this.leadingIcon = Talk.loadImage(dragging ? 5 : this.channel.iconIndex);
      if (this.channel.isBlocked) {
         this.secondaryIcon = Talk.loadImage(104);
      }
      // A negative subscription means no trailing icon. Any other value is used directly as the
      // image index.
      this.trailingIcon = (this.channel.subscription < 0) ? null : Talk.loadImage(this.channel.subscription);
      this.setSize(this.width, this.height);
   }
   
   public final void paint(Graphics graphics, boolean panning) {
      graphics.setColor(panning ? getContainer().getSelectedColor() : getContainer().getNormalColor());
      graphics.fillRect(0, 0, this.width, this.getContentHeight());
      int firstLineOffset = textOffsetY + 1;
      // Text starts 2 px right of the wider left icon. For example, icons 16 and 12 wide put the
      // text at x = 18.
      int contentLeft = Math.max((leadingIcon != null ? leadingIcon.getWidth() : 0), (secondaryIcon != null ? secondaryIcon.getWidth() : 0)) + 2;
      int originalClipX = graphics.getClipX();
      int originalClipY = graphics.getClipY();
      int originalClipW = graphics.getClipWidth();
      int originalClipH = graphics.getClipHeight();
      int contentRight = getContainer().getCanvasHeight() - Math.max((leadingIcon != null ? leadingIcon.getWidth() : 0), (secondaryIcon != null ? secondaryIcon.getWidth() : 0)) - 2;
      int trailingIconWidth = trailingIcon != null ? trailingIcon.getWidth() : 0;
      // keep the text between the left icons and the trailing icon
      graphics.setClip(
            Math.max(originalClipX, contentLeft),
            originalClipY,
            Math.min(originalClipW, contentRight - trailingIconWidth - 2),
            originalClipH
      );
      for (int lineIndex = 0; lineIndex < this.lines.size(); lineIndex++) {
         Vector currentLine = (Vector) this.lines.elementAt(lineIndex);
         int currentX = 0;
         int currentLineHeight = 0;
         // All spans of a line share one baseline, so different fonts line up.
         int baselineOffset = TextLayout.getLineBaseline(currentLine);
         for (int spanIndex = 0; spanIndex < currentLine.size(); spanIndex++) {
            TextSpan currentSpan = (TextSpan) currentLine.elementAt(spanIndex);
            currentLineHeight = Math.max(currentLineHeight, currentSpan.font.getHeight());
            graphics.setFont(currentSpan.font);
            graphics.setColor((panning) ? currentSpan.selectedColor : currentSpan.normalColor);
            graphics.drawString(currentSpan.text, currentX + contentLeft, firstLineOffset + baselineOffset, Graphics.BASELINE|Graphics.LEFT);
            currentX += currentSpan.font.stringWidth(currentSpan.text);
         }
         // The next line starts below the tallest font used on this line.
         firstLineOffset += currentLineHeight;
      }
      // The clip is restored so the icons and the separator are not cut off by the text clip.
      graphics.setClip(originalClipX, originalClipY, originalClipW, originalClipH);
      if (this.leadingIcon != null) {
         graphics.drawImage(this.leadingIcon, 0, this.leadingIconY, Graphics.VCENTER|Graphics.LEFT);
      }
      if (this.secondaryIcon != null) {
         graphics.drawImage(this.secondaryIcon, 0, this.secondaryIconY, Graphics.VCENTER|Graphics.LEFT);
      }
      if (this.trailingIcon != null) {
         // The trailing icon is right-aligned and uses the leading icon's vertical centre, so both
         // icons sit on the same row.
         graphics.drawImage(this.trailingIcon, this.getContainer().getCanvasHeight() - this.trailingIcon.getWidth(), this.leadingIconY, Graphics.VCENTER|Graphics.LEFT);
      }
      graphics.setStrokeStyle(Graphics.SOLID);
      graphics.setColor(this.lineColor);
      // A 1 px separator is drawn along the bottom edge of the row.
      graphics.drawLine(0, this.getContentHeight() - 1, this.width - 1, this.getContentHeight() - 1);
   }

   public final void setSize(int width, int height) {
      int availableTextWidth;
      TextSpan titleSpan;
      TextSpan subtitleSpan;
      this.width = width;
      this.height = height;
      if (this.channel != null) {
         // Text width is the row width minus the wider left icon, a 2 px gap, the trailing icon
         // and another 2 px gap. For example, 176 - 16 - 2 - 10 - 2 = 146.
         availableTextWidth = width - Math.max((leadingIcon != null) ? leadingIcon.getWidth() : 0, (secondaryIcon != null) ? secondaryIcon.getWidth() : 0) - 2 - (trailingIcon != null ? trailingIcon.getWidth() : 0) - 2;
         this.lines = new Vector();
         titleSpan = new TextSpan(this.channel.name, getContainer().getBodyFont(), this.titleColor, this.titleColor);
         subtitleSpan = null;
         // No status line is shown when the status text is empty or the subscription is 22 or 24.
         if ((this.channel.statusText.length() > 0) && (this.channel.subscription != 22 && this.channel.subscription != 24)) {
            subtitleSpan = new TextSpan(this.channel.statusText, getContainer().getBodyFont(), this.subtextColor, this.subtextColor);
         }
         // a short title is followed by the status on the same line, wrapped to at most two lines;
         // otherwise title and status get a line each
         if (titleSpan.font.stringWidth(titleSpan.text + " - ") < availableTextWidth) {
            Vector titleLine = new Vector();
            titleLine.addElement(titleSpan);
            // The title is wrapped on its own, and only its first line is carried into the
            // combined line with the status.
            Vector wrappedHeadline = TextLayout.wrapLines(titleLine, availableTextWidth);
            Vector combinedLine = new Vector();
            Vector firstHeadlineLine = (Vector) wrappedHeadline.elementAt(0);
            for (int spanIndex = 0; spanIndex < firstHeadlineLine.size(); spanIndex++) {
               combinedLine.addElement(firstHeadlineLine.elementAt(spanIndex));
            }
            if (subtitleSpan != null) {
               // Prefixing the text here is safe because the span is created fresh on every
               // setSize call, so the " - " is never added twice.
               subtitleSpan.text = " - " + subtitleSpan.text;
               combinedLine.addElement(subtitleSpan);
            }
            Vector wrappedCombined = TextLayout.wrapLines(combinedLine, availableTextWidth);
            // The combined title and status is capped at two lines, and any further wrapped lines
            // are dropped.
            for (int lineIndex = 0; lineIndex < wrappedCombined.size() && lineIndex < 2; lineIndex++) {
               this.lines.addElement(wrappedCombined.elementAt(lineIndex));
            }
         } else {
            Vector headlineLine = new Vector();
            headlineLine.addElement(titleSpan);
            this.lines.addElement(headlineLine);
            Vector statusLine = new Vector();
            if (subtitleSpan != null) {
               statusLine.addElement(subtitleSpan);
            }
            // The status line is added even when empty, so this branch always produces two lines.
            this.lines.addElement(statusLine);
         }
         int firstLineHeight = 0;
         int firstLineAscent = 0;
         int secondLineAscent = 0;
         int totalHeight = 0;
         for (int lineIndex = 0; lineIndex < this.lines.size(); lineIndex++) {
            Vector currentLine = (Vector) this.lines.elementAt(lineIndex);
            int currentLineHeight = TextLayout.getLineHeight(currentLine);
            int currentLineAscent = TextLayout.getLineBaseline(currentLine);
            totalHeight += currentLineHeight;
            if (lineIndex == 0) {
               firstLineHeight = currentLineHeight;
               firstLineAscent = currentLineAscent;
            }
            if (lineIndex == 1) {
               secondLineAscent = currentLineAscent;
            }
         }
         // The variable is reused here as the height of the top band: the largest of the first
         // line's ascent, the leading icon height and the trailing icon height.
         availableTextWidth = Math.max(Math.max(firstLineAscent, leadingIcon != null ? leadingIcon.getHeight() : 0), trailingIcon != null ? trailingIcon.getHeight() : 0);
         // Text shorter than the top band is centred in it. For example, a band of 20 with 16 px
         // of text gives an offset of 2.
         this.textOffsetY = totalHeight < availableTextWidth ? (availableTextWidth - totalHeight) / 2 : 0;
         // height is reused as the bottom band: the larger of the second line's ascent and the
         // secondary icon height.
         height = Math.max(secondLineAscent, secondaryIcon != null ? secondaryIcon.getHeight(): 0);
         this.leadingIconY = availableTextWidth / 2;
         // The secondary icon is centred in the bottom band, which starts below the taller of the
         // first line and the leading icon.
         this.secondaryIconY = Math.max(firstLineHeight, leadingIcon != null ? leadingIcon.getHeight() : 0) + height / 2;
         // For example, totalHeight 30, firstLineHeight 15, top band 20 and bottom band 16 give
         // max(32, max(17, 20) + 16) = 36.
         this.rowHeight = Math.max(totalHeight + 2, Math.max(firstLineHeight + 2, availableTextWidth) + height);
      }
   }

   public final int getContentHeight() {
      return this.rowHeight;
   }

   public final ContactInfo getChannel() {
      return this.channel;
   }
}
