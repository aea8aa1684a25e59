/*
 * Shows a list of contact rows with type-ahead search driven by multi-tap keys. Digit presses
 * cycle through the letters in keyLabels, and the pending letter is committed after 800 ms or when
 * a different key is pressed. Each committed character moves the selection to the first row whose
 * name starts with the typed text. While editing, the list shrinks by lineHeight and a text box
 * with a blinking cursor is drawn above it. Timer ticks come back through onSelectionChanged with
 * the ids "keyTimer" and "cursor". Rows are inserted at positions found by a binary search over a
 * status-then-name ordering.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MultiTapInput extends PopupQueue {
  /**
   * The index is the digit pressed. For example, repeated presses of 2 give a, b, c, 2, then a
   * again.
   */
  private String[] keyLabels = new String[]{"0", "1._@", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
  /**
   * Holds at most one live timer, either the one-shot key commit or the repeating cursor blink.
   * Each new timer cancels the previous one.
   */
  private Timer keyTimer = null;
  /**
   * A value of -1 means no letter is pending. Otherwise it is the digit whose label letterIndex
   * points into.
   */
  private int selectedKey = -1;
  private int letterIndex = -1;
  /**
   * Committed typed characters, used for prefix search and drawn in the box.
   */
  private String text = "";
  private boolean editing;
  /**
   * The height of the edit band above the list, equal to two font lines.
   */
  private int lineHeight;
  private Font font2;
  private int borderColor = 0x2255bb;
  private boolean cursorVisible;
  private Image icon;
  private WrappedText prompt;
  private ImageItem iconPanel;
  private Command actionCommand;


  public MultiTapInput(UiContext view, int width, int height, Command command) {
    super(view, width, height);
    Font.getFont(0, 1, 16);
    setFont(Talk.getFont(Talk.rosterFont));
    this.actionCommand = command;
    this.setBackgroundColor(0xffffff);
    this.setGapRight(0);
    this.setGapTop(0xd6d9e5);
    this.setGapLeft(0);
    this.iconPanel = new ImageItem(this, null);
    this.prompt = new WrappedText(this, "", Talk.getFont("Small"), 1);
    this.prompt.setColor(0x999999);
    this.font2 = Talk.getFont(Talk.rosterFont);
    this.lineHeight = 2 * this.font2.getHeight();
    this.icon = Talk.loadImage(110);
  }

  public final void setIcon(Image icon) {
    this.iconPanel.setImage(icon);
  }

  public final void setPrompt(String text) {
    this.prompt.setText(text);
  }

  public final void setSize(int width, int height) {
    super.setSize(width, height);
    if (this.prompt != null) {
      this.prompt.setSize(width, height);
    }
    if (this.iconPanel != null) {
      this.iconPanel.setSize(width, height);
    }
  }

  public final void paint(Graphics graphics, boolean selected) {
    // The edit band is drawn only while editing. The origin is then moved below it so the list
    // paints underneath.
    if (this.editing) {
      graphics.setColor(this.getSelectedColor());
      graphics.fillRect(0, 0, this.width, this.lineHeight);
      graphics.setColor(this.gapBottom);
      graphics.setStrokeStyle(Graphics.SOLID);
      graphics.drawLine(0, this.lineHeight - 1, this.width - 1, this.lineHeight - 1);
      int boxHeight = Math.max(this.font2.getHeight(), this.icon.getHeight());
      // The box is centred in the band and raised 2 px to allow for its border.
      int boxY = (this.lineHeight - boxHeight) / 2 - 2;
      graphics.setColor(this.borderColor);
      graphics.drawRect(this.paddingLeft, boxY, this.width - this.paddingLeft - this.paddingRight - 1, boxHeight + 4 - 1);
      // The darker top-left and lighter bottom-right lines give the box a sunken bevel.
      graphics.setColor(Util.adjustColor(this.borderColor, -96));
      graphics.drawLine(this.paddingLeft + 1, boxY + 1, this.paddingLeft + 1, boxY + boxHeight + 2);
      graphics.drawLine(this.paddingLeft + 1, boxY + 1, this.width - this.paddingRight - 2, boxY + 1);
      graphics.setColor(Util.adjustColor(this.borderColor, 96));
      graphics.drawLine(this.width - this.paddingRight - 2, boxY + 1, this.width - this.paddingRight - 2, boxY + boxHeight + 2 - 1);
      graphics.drawLine(this.width - this.paddingRight - 2, boxY + boxHeight + 2 - 1, this.paddingLeft + 1 + 1, boxY + boxHeight + 2 - 1);
      graphics.setColor(0xffffff);
      graphics.fillRect(this.paddingLeft + 2, boxY + 2, this.width - this.paddingLeft - this.paddingRight - 4, boxHeight);
      boxY += 2;
      int textX = this.paddingLeft + 2 + 1;
      graphics.drawImage(this.icon, textX, this.lineHeight / 2, Graphics.VCENTER|Graphics.LEFT);
      textX += this.icon.getWidth() + 2;
      int fontBaseline;
      // push the text down when the font's baseline sits high in the box
      if ((fontBaseline = this.font2.getBaselinePosition()) * 100 / boxHeight < 75 && Talk.deviceType == 0) {
        // This moves the baseline down towards 75% of the box. For example, box 20 and baseline 12
        // give 60%, so the text shifts by (75 - 60) * 20 / 100 = 3.
        boxY += (75 - (fontBaseline * 100 / boxHeight)) * boxHeight / 100;
        if ((fontBaseline + boxY) * 100 / boxHeight < 75) {
          boxY += 1;
        }
      }
      graphics.setColor(this.getBackgroundColor());
      graphics.setFont(this.font2);
      String suffix = this.text;
      // The pending multi-tap letter is shown after the committed text before it is committed.
      if (this.selectedKey != -1) {
        char label = this.keyLabels[this.selectedKey].charAt(this.letterIndex);
        suffix = suffix + label;
      }
      // Anchor 20 is TOP | LEFT.
      graphics.drawString(suffix, textX, boxY, 20);
      if (this.cursorVisible) {
        // The unshifted box top is recomputed, because boxY was moved to place the text.
        boxY = (this.lineHeight - boxHeight) / 2 - 2 + 2;
        textX += this.font2.stringWidth(suffix) + 1;
        graphics.drawLine(textX, boxY + 1, textX, boxY + boxHeight - 2 - 1);
      }
      graphics.translate(0, this.lineHeight);
    }
    super.paint(graphics, selected);
    // When the list is empty and a prompt is set, the area is blanked and the icon and prompt are
    // shown instead.
    if (this.prompt.getText().length() > 0 && this.size() == 0) {
      graphics.setColor(0xffffff);
      graphics.fillRect(0, 0, this.width, this.height);
      int totalHeight;
      int originX = graphics.getTranslateX();
      int originY = graphics.getTranslateY();
      // The icon and prompt are centred vertically, or start at the top when they are taller than
      // the area.
      graphics.translate(0, (totalHeight = this.iconPanel.getContentHeight() + this.prompt.getContentHeight()) > this.height ? 0 : (this.height - totalHeight) / 2);
      this.iconPanel.paint(graphics, false);
      graphics.translate(0, this.iconPanel.getContentHeight());
      this.prompt.paint(graphics, false);
      // This returns to the translation saved before the prompt was drawn.
      graphics.translate(originX - graphics.getTranslateX(), originY - graphics.getTranslateY());
    }
  }

  public final void handleKey(int keyCode) {
    // Any key cancels the pending commit or blink timer before the key is handled.
    if (this.keyTimer != null) {
      this.keyTimer.cancel();
    }
    this.cursorVisible = false;
    // Key codes 48 to 57 are the digits '0' to '9'.
    if (keyCode >= 48 && keyCode <= 57) {
      if (!this.editing) {
        this.setEditing(true);
      }
      int keyIndex;
      // repeated presses of the same key cycle through its letters
      if ((keyIndex = keyCode - 48) == this.selectedKey || this.selectedKey == -1) {
        if (this.selectedKey == -1) {
          this.selectedKey = keyIndex;
          this.letterIndex = 0;
        } else {
          ++this.letterIndex;
        }
        // The letter index wraps. For example, "pqrs7" has 5 entries, so a sixth press returns to
        // 'p'.
        if (this.letterIndex >= this.keyLabels[this.selectedKey].length()) {
          this.letterIndex = 0;
        }
        this.keyTimer = new Timer();
        // If no further key arrives within 800 ms, the "keyTimer" event commits the pending
        // letter.
        this.keyTimer.schedule(new DelayedCallTask(this, "keyTimer"), 800L);
      } else {
        // A different digit first commits the letter pending on the previous key, then starts
        // cycling the new one.
        this.commitSelectedKey();
        this.letterIndex = 0;
        this.selectedKey = keyIndex;
        if (this.keyTimer != null) {
          this.keyTimer.cancel();
        }
        this.keyTimer = new Timer();
        this.keyTimer.schedule(new DelayedCallTask(this, "keyTimer"), 800L);
      }
    } else if (keyCode == 46 || keyCode == '_' || keyCode == '@' || keyCode >= 97 && keyCode <= 122 || keyCode >= 65 && keyCode <= 90) {
      if (!this.editing) {
        this.setEditing(true);
      }
      // '.', '_', '@' and ASCII letters are appended directly, without multi-tap cycling.
      this.appendChar((char) keyCode);
    } else if (keyCode == -11) {
      int length;
      // Key -11 commits any pending letter first, so it is that letter which gets removed.
      if (this.selectedKey != -1) {
        this.commitSelectedKey();
      }
      if ((length = this.text.length()) > 0) {
        this.text = this.text.substring(0, length - 1);
      }
    } else {
      // Other keys leave editing and go to list navigation, discarding any uncommitted letter.
      if (this.editing) {
        this.setEditing(false);
      }
      super.handleKey(keyCode);
      this.selectedKey = -1;
    }
  }

  private void commitSelectedKey() {
    if (this.selectedKey != -1 && this.letterIndex != -1) {
      char label = this.keyLabels[this.selectedKey].charAt(this.letterIndex);
      this.appendChar(label);
    }
  }

  private void appendChar(char input) {
    this.text += input;
    // The pending key is cleared so paint does not draw the letter twice.
    this.selectedKey = -1;
    if (this.text.length() > 0) {
      int index;
      // The search is a case-insensitive prefix match. With no match, the current selection stays.
      if ((index = this.findIndexByPrefix(this.text.toLowerCase())) >= 0) {
        this.setSelectedIndex(index);
      }
      this.repaint();
    }
    // Appending starts the 500 ms cursor blink, which replaces any earlier timer.
    if (this.keyTimer != null) {
      this.keyTimer.cancel();
    }
    this.keyTimer = new Timer();
    this.keyTimer.schedule(new DelayedCallTask(this, "cursor"), 500L, 500L);
  }

  /**
   * The ids match those given to DelayedCallTask by this class; any other id goes to the parent.
   */
  public final void onSelectionChanged(String command) {
    new StringBuffer().append("ON TIMER ").append(command).toString();
    if (command.equals("keyTimer")) {
      this.commitSelectedKey();
    } else if (command.equals("cursor")) {
      this.cursorVisible = !this.cursorVisible;
      this.repaint();
    } else {
      super.onSelectionChanged(command);
    }
  }

  private int findIndexByPrefix(String text) {
    int size = this.size();
    for (int i = 0; i < size; i++) {
      ContactInfo channel;
      if ((channel = this.getChannelAt(i)) != null && channel.name.toLowerCase().startsWith(text)) {
        return i;
      }
    }
    return -1;
  }

  private int findIndexByName(String name) {
    int size = this.size();

    for(int i = 0; i < size; ++i) {
      ContactInfo channel;
      // Rows are matched by exact jid.
      if ((channel = this.getChannelAt(i)) != null && name.equals(channel.jid)) {
        return i;
      }
    }

    return -1;
  }

  public final int indexOfChannel(ContactInfo ci) {
    return this.findIndexByName(ci.jid);
  }

  private ContactInfo getChannelAt(int index) {
    Widget item;
    // Items that are not ListRow yield null.
    return (item = this.getItem(index)) instanceof ListRow ? ((ListRow)item).getChannel() : null;
  }

  public final ContactInfo getSelectedChannel() {
    int selectedIndex;
    return (selectedIndex = this.findSelectedIndex()) >= 0 ? this.getChannelAt(selectedIndex) : null;
  }

  /**
   * Unlike getSelectedChannel, this also recognises a ContactRow item.
   */
  public final ContactInfo getFocusedChannel() {
    int selectedIndex;
    if ((selectedIndex = this.findSelectedIndex()) >= 0) {
      Widget item;
      if ((item = this.getItem(selectedIndex)) instanceof ListRow) {
        return ((ListRow)item).getChannel();
      }
      if (item instanceof ContactRow) {
        return ((ContactRow)item).getContact();
      }
    }
    return null;
  }

  /**
   * With sortStatus off, every key compares equal, so only names decide the order. Otherwise 0
   * sorts last and smaller keys come first. For example, (3, 7) gives 4 > 0, so 3 is placed first.
   */
  private static int compareSortKey(int a, int b) {
    if (!Talk.sortStatus) {
      return 0;
    } else if (a == b) {
      return 0;
    } else if (a == 0) {
      return -1;
    } else if (b == 0) {
      return 1;
    } else {
      return b - a;
    }
  }

  /**
   * A positive result places channel1 before channel2. Names compare case-insensitively, and the
   * result is never 0, so an equal name goes before the existing row.
   */
  private int compareChannels(ContactInfo channel1, ContactInfo channel2) {
    int cmp;
    if ((cmp = compareSortKey(channel1.iconIndex, channel2.iconIndex)) > 0) {
      return 1;
    } else {
      if (cmp == 0 && channel1.name.toLowerCase().compareTo(channel2.name.toLowerCase()) <= 0) {
        return 1;
      }
      return -1;
    }
  }

  /**
   * This relies on the rows already being in compareChannels order. An empty list gives 0, and the
   * loop narrows [low, high) until one row remains to compare.
   */
  private int findInsertPosition(ContactInfo id) {
    int low = 0;
    int high;
    if ((high = this.size()) == 0) {
      return 0;
    }
    int mid = 0;
    // binary search over the sorted rows
    while (Math.abs(low - high) > 1) {
      mid = (high + low) / 2;
      if (this.compareChannels(id, this.getChannelAt(mid)) > 0) {
        high = mid;
      } else {
        low = mid;
      }
    }
    if (this.compareChannels(id, this.getChannelAt(low)) > 0) {
      return low;
    }
    return low + 1;
  }

  private void insertChannel(int index, ContactInfo channel, boolean selected) {
    int selectedIndex = this.findSelectedIndex();
    ListRow item = new ListRow(this, channel, selected);
    item.setCommand("pointerClick", this.actionCommand);
    item.setCommand("fireKeyPressed", this.actionCommand);
    this.insertItem(index, item);
    // Shifting the selection keeps the same row selected when an item is inserted at or above it.
    if (index <= selectedIndex && selectedIndex >= 0) {
      this.setSelectedIndex(selectedIndex + 1);
    }
  }

  public final void addChannel(ContactInfo ci) {
    int index = this.findInsertPosition(ci);
    this.insertChannel(index, ci, false);
  }

  public final void removeChannel(ContactInfo ci) {
    int pos = this.findSelectedIndex();
    int index;
    if ((index = this.indexOfChannel(ci)) >= 0) {
      this.removeItem(index);
    }

    // Removing a row at or above the selection moves the selection up one. For example, selection
    // 5 with row 2 removed becomes 4.
    if (index >= 0 && index <= pos && pos > 0) {
      this.setSelectedIndex(pos - 1);
    }

  }

  public final void replaceChannel(ContactInfo ci) {
    this.updateChannel(ci, false);
  }

  public final void updateChannel(ContactInfo ci, boolean selected) {
    // The selected contact is remembered and found again by jid after the move, since its index
    // may change.
    ContactInfo ci2 = this.getSelectedChannel();
    int index;
    if ((index = this.indexOfChannel(ci)) >= 0) {
      this.removeItem(index);
    }
    index = this.findInsertPosition(ci);
    // The row is rebuilt so its icons and text reflect the updated contact.
    ListRow item = new ListRow(this, ci, selected);
    item.setCommand("pointerClick", this.actionCommand);
    item.setCommand("fireKeyPressed", this.actionCommand);
    this.insertItem(index, item);
    if (ci2 != null && (index = this.indexOfChannel(ci2)) >= 0) {
      this.setSelectedIndex(index);
    }

  }

  public final void setEditing(boolean editing) {
    if (!this.editing && editing) {
      // Entering editing shrinks the list by the band height and clears the typed text.
      this.setSize(this.width, this.height - this.lineHeight);
      this.text = "";
      this.selectedKey = -1;
    } else if (this.editing && !editing) {
      this.setSize(this.width, this.height + this.lineHeight);
      // Leaving editing restores the height and stops the timer, but the typed text is kept.
      if (this.keyTimer != null) {
        this.keyTimer.cancel();
      }
    }
    this.editing = editing;
  }

  public final synchronized void handlePointer(String eventId, int x, int y) {
    if (this.editing) {
      // The y coordinate is moved into list coordinates below the band. Any pointer event ends
      // editing.
      super.handlePointer(eventId, x, y - this.lineHeight);
      this.setEditing(false);
    } else {
      super.handlePointer(eventId, x, y);
    }
  }
}
