/*
 * Chat transcript list on PopupQueue: addMessage and addTimestamp append styled RichTextLine rows
 * and select them, and addMessage also records when it ran. When the list is empty and placeholder
 * text is set, paint covers the list with white and draws the avatar above the placeholder,
 * centred vertically. setSize passes the size on to both of these overlay widgets.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ChatView extends PopupQueue {
  private long lastMessageTime;
  private WrappedText placeholderLabel;
  private ImageItem avatar;
  
  public ChatView(UiContext context, int width, int height, Command backCommand) {
    super(context, width, height);
    this.lastMessageTime = 0;
    setFont(Talk.getFont(Talk.chatFont));
    avatar = new ImageItem(this, null);
    placeholderLabel = new WrappedText(this, "Press Message to start chat.", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 1);
    placeholderLabel.setColor(0x999999);
    setBackgroundColor(0xFFFFFF);
    setGapRight(0);
    setGapTop(0xD6D9E5);
    setGapLeft(0);
  }
  
  public final void setAvatar(Image image) {
    avatar.setImage(image);
  }

  public final void setPlaceholder(String text) {
    placeholderLabel.setText(text);
  }
  
  public final void paint(Graphics graphics, boolean focused) {
    super.paint(graphics, focused);
    // super.paint runs first, so the overlay paints over the list, and only while no rows exist.
    if (placeholderLabel.getText().length() > 0 && size() == 0) {
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, width, height);
      int tx = graphics.getTranslateX(), ty = graphics.getTranslateY();
      int contentHeight = avatar.getContentHeight() + placeholderLabel.getContentHeight();
      // Example: avatar 40 plus label 20 is 60 in a height of 200, giving offset 70; content
      // taller than the view starts at the top.
      graphics.translate(0, ((contentHeight>height) ? 0 : (height-contentHeight) / 2));
      avatar.paint(graphics, false);
      graphics.translate(0, avatar.getContentHeight());
      placeholderLabel.paint(graphics, false);
      // Undoes every translation made above, restoring the caller's origin to tx, ty.
      graphics.translate(tx - graphics.getTranslateX(), ty - graphics.getTranslateY());
    }
  }

  public final void setSize(int width, int height) {
    super.setSize(width, height);
    // Null guards let this run before the overlay widgets have been created.
    if (placeholderLabel != null)
      placeholderLabel.setSize(width, height);
    if (avatar != null)
      avatar.setSize(width, height);
  }

  public final void addMessage(String sender, String message) {
    Vector spans = new Vector();
    // Own messages (sender "me") are grey and others black, with the same color used for both span
    // colors.
    int color = sender.equals("me") ? 0x666666 : 0x000000;
    spans.addElement(new TextSpan(sender+": ", getBoldFont(), color, color));
    // parseStyles splits the message into styled spans, which are appended after the bold sender
    // prefix.
    Vector items = TextLayout.parseStyles(new TextSpan(message, font, color, color));
    for (int item=0; item<items.size(); item++) {
      spans.addElement(items.elementAt(item));
    }
    int index = addItem(new RichTextLine(this, spans, null, true));
	// addTimestamp selects its row too but leaves lastMessageTime unchanged.
	setSelectedIndex(index);
    this.lastMessageTime = System.currentTimeMillis();
  }
  
  public final void addTimestamp(long timestamp) {
	Vector spans = new Vector();
    String dateTimeStr = "Sent at ";
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(timestamp));
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    String minuteStr = "";
    int minute = cal.get(Calendar.MINUTE);
    if (minute < 10)
      minuteStr = "0";
    // The minute is zero-padded and the hour is not, so 9:05 becomes "Sent at 9:05". Calendar
    // uses the default time zone.
    dateTimeStr += hour + ":" + minuteStr + minute;
    spans.addElement(new TextSpan(dateTimeStr, font, 0x999999, 0x999999));
    int index = addItem(new RichTextLine(this, spans, null, true));
    setSelectedIndex(index);
  }

  public final ContactInfo getSelectedSession() {
    // Message and timestamp rows are not ContactRows, so they yield null.
    int index = findSelectedIndex();
    if (index >= 0) {
      Widget item = getItem(index);
      if (item instanceof ContactRow) {
        ContactRow row=(ContactRow)item;
        return row.getContact();
      }
    }
    return null;
  }

  public final long getLastMessageTime() { return lastMessageTime; }

  public final void setLastMessageTime(long time) {
    this.lastMessageTime = time;
  }
}
