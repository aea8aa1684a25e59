/*
 * Draws one tab-shaped entry with an optional icon and a label, filling it with the accent colour
 * when focused. If the entry is tied to a ContactInfo, its icon follows that contact's pending
 * flag or show status. That icon is checked on every paint, and the entry is re-measured when it
 * changes. The label is the text cut to fit a third of the component width. updateSize computes
 * width2 and height3, which getContentHeight and getHeight3 return.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuEntry extends InteractiveComponent {
  private ContactInfo item;
  private Image icon;
  private int iconWidth;
  private String text, label;
  private int level;
  private String hint = "";
  private int backgroundColor = 0xe9e9e9;
  private final int leftPadding, textPadding, iconPadding, verticalPadding;
  private int width2, height3;

  public MenuEntry(FormHost parent, String text, Image icon, ContactInfo item, int level, String hint) {
    super(parent);

    this.hint = hint;
    this.level = level;
    this.item = item;

    this.text = text;
    this.label = fitText(text);
    if (this.item != null)
      this.icon = this.item.pending ? Icons.get(5) : ContactItem.getTypeIcon(this.item.show);
    else
      this.icon = icon;

    // The paddings are one eighth of the font height, at least 2 horizontally and 3 vertically. A
    // 24-pixel font gives 3 and 3; a 12-pixel font gives 2 and 3.
    leftPadding = (this.getHost().getFont().getHeight() / 8 > 2) ? this.getHost().getFont().getHeight() / 8 : 2;
    textPadding = 1;
    verticalPadding = (this.getHost().getFont().getHeight() / 8 > 3) ? this.getHost().getFont().getHeight() / 8  : 3;
    iconPadding = 1;
    // This must follow the padding assignments, since updateSize reads them when computing width2
    // and height3.
    this.resize(this.width, this.height);
  }

  public final void paint(Graphics g, boolean focusMarker) {
    Font f = this.getHost().getFont();

    if (item != null) {
      Image at = item.pending ? Icons.get(5) : ContactItem.getTypeIcon(item.show);
      // A different icon object means the contact's state changed, so the sizes are recomputed
      // before anything is drawn.
      if (at != icon) {
        icon = at;
        updateSize();
      }
    }

    int x0, x1, x2, x3;
    int y0, y1, y2, y3;

    // x0 and x3 are the outer edges of a tab spanning 0 to width2. x1 and x2 lie one left padding
    // inside them. Every y stop sits on the bottom edge.
    x0 = 0;
    y0 = height;

    x1 = x0 + leftPadding;
    y1 = height;

    x2 = x1 + (width2 - 2 * leftPadding);
    y2 = height;

    x3 = x2 + leftPadding;
    y3 = height;

    // top edge of the tab; a focused tab reaches the top of the area
    int top = focusMarker ? 0 : verticalPadding;

    g.setStrokeStyle(Graphics.SOLID);

    g.setColor(this.getHost().getBgColor());
    // The full entry width is cleared to the host background before the tab is drawn over it.
    g.fillRect(x0, 0, width2 - 2 * leftPadding + 2 * leftPadding, height);

    g.setColor(focusMarker ? this.getHost().getAccentColor() : backgroundColor);
    g.fillRect(x1, top, width2 - 2 * leftPadding, height - top);

    //left/top/right
    g.setColor(this.getHost().getShadowColor());
    g.drawLine(x0, y0, x1, y1);
    if(focusMarker)
      g.setColor(Utils.adjustColor(this.getHost().getShadowColor(), 96));
    g.drawLine(x1, y1 - 1, x1, top);
    g.drawLine(x1, top, x2, top);
    if(focusMarker)
      g.setColor(Utils.adjustColor(this.getHost().getShadowColor(), -96));
    g.drawLine(x2, top, x2, y2 - 1);
    g.setColor(this.getHost().getShadowColor());
    g.drawLine(x2, y2, x3, y3);

    // bottom edge of the tab, hidden for the focused entry
    g.setColor(focusMarker ? this.getHost().getBgColor() : this.getHost().getShadowColor());
    g.drawLine(x1 + 1, y1, x2 - 1, y2);

    // A focused tab gets a second outline one pixel inside the first; an unfocused one gets a
    // shadow line across the whole width.
    if (focusMarker) {
      g.setColor(this.getHost().getShadowColor());
      g.drawLine(x0, y0 - 1, x1, y1 - 1);
      g.drawLine(x2 + 1, y2 - 1, x3, y3 - 1);
      g.drawLine(x1 + 1, y1, x1 + 1, top + 1);
      g.drawLine(x1 + 1, top + 1, x2 - 1, top + 1);
      g.drawLine(x2 - 1, top, x2 - 1, y2);
    } else {
      // bottom
      g.setColor(this.getHost().getShadowColor());
      g.drawLine(x0, y0 - 1, x3, y3 - 1);
    }

    x1 = x0 + leftPadding + 2;
    if (icon != null) {
      g.drawImage(icon, x1 + iconPadding, height / 2 + 1, Graphics.LEFT | Graphics.VCENTER);
      x1 += iconWidth + iconPadding;
    }

    g.setFont(f);
    g.setColor(focusMarker ? this.getHost().getFgColor() : this.getHost().getBorderColor());
    int y = 1;
    // The text is centred vertically only when the entry is taller than the font.
    if (height > f.getHeight())
      y += (height - f.getHeight()) / 2;

    int height = f.getHeight();
    int baseline = f.getBaselinePosition();

    // On the flagged device the baseline is taken as three quarters of the font height, so a
    // 16-pixel font uses 12.
    if (Talk.isNokia6230) baseline = (height * 3) / 4;

    g.drawString(label, x1 + textPadding, y + Utils.computeTopUpAmount(height, baseline), Graphics.LEFT | Graphics.TOP);
  }

  public final int getContentHeight() {
    return width2;
  }

  public final int getHeight3() {
    return height3;
  }

  private void updateSize() {
    iconWidth = (icon != null) ? icon.getWidth() : 0;
    // Width adds two left paddings, the label, two text paddings, the icon and its padding, and 3
    // pixels. With a 40-pixel label, a 16-pixel icon and paddings of 2, 1 and 1, that is
    // 2+2+40+2+17+3 = 66. Height takes the larger of the font and the icon (16 if there is none)
    // plus icon padding, then adds the vertical padding and 2.
    width2 = leftPadding
            + leftPadding + this.getHost().getFont().stringWidth(label) + textPadding * 2 + (icon != null ? (iconWidth + iconPadding) : 0) + 3;
    height3 = Math.max(this.getHost().getFont().getHeight(), (icon != null ? icon.getHeight() : 16) + iconPadding * 2) + verticalPadding + 2;
  }

  public final void resize(int height, int width) {
    this.width = width;
    this.height = height;
    label = fitText(text);
    updateSize();
  }

  public final String getText() {
    return text;
  }

  public final ContactInfo getItem() {
    return item;
  }

  public final int getLevel() {
    return level;
  }

  public final String getHint() {
    return hint;
  }

  private String fitText(String s) {
    int x, w;

    // Prefixes are tried from longest to shortest until one measures at most a third of the width;
    // '...' is appended when the text was cut, and its width is not counted.
    for (x = s.length(); x >= 0; x--) {
      w = this.getHost().getFont().stringWidth(s.substring(0, x));
      if (w <= this.width * 1 / 3)
        return s.substring(0, x) + ((x != s.length()) ? "..." : "");
    }

    return s;
  }
}
