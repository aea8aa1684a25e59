/*
 * Provides a full-screen canvas that stacks a header (the subtitle bar when it has text, otherwise
 * the title bar), a scrolling content list and a soft key bar. Two popup command menus sit on top:
 * leftMenu is the main menu and rightMenu the submenu. Raw key and pointer events are normalised
 * and sent to the topmost visible layer, checked in order submenu, then menu, then content list,
 * and the soft key bar also receives them. Menu visibility, alignment and sizes are kept in fields
 * that paint and handlePointer both read, so both use the same popup geometry. Showing the menu
 * swaps the soft key commands for select and cancel, and hiding it restores the saved ones, so
 * show and hide calls must come in pairs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class NavigableCanvas extends Canvas implements UiContext, CommandHandler, CommandListener {
  
  protected IconTextItem titleBar;
  protected ScrollableList contentList;
  protected SoftKeyBar softKeys;
  protected CommandButton leftMenu;
  protected CommandButton rightMenu;
  protected IconTextItem subtitleBar;
  
  protected Display display;
  protected Displayable previousScreen;
  /**
   * Time of the last handled press or repeat, used to throttle key repeats to one per 100 ms.
   */
  protected long lastKeyTime = 0;
  protected boolean menuVisible = false;
  protected int menuHeight = 0;
  protected int menuWidth = 0;
  /**
   * 1 places the popups at the right edge and 0 at the left; any other value leaves them at the
   * origin.
   */
  protected int menuAlign = 1;
  protected boolean submenuVisible = false;
  protected int submenuHeight = 0;
  protected int submenuWidth = 0;
  protected int screenHeight = 0;
  protected int screenWidth = 0;
  protected Command selectCommand = new Command("Select", Command.OK, 0); 
  protected Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
  /**
   * Soft key commands saved while the menu replaces them with selectCommand and cancelCommand, and
   * restored when it closes.
   */
  protected Command savedSoftKey1;
  protected Command savedSoftKey2;
  
  protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  /**
   * Child widgets read these colours back through the getters near the end of the class.
   */
  protected int backgroundColor = 0xffffff;
  protected int highlightColor = 0x5599ff;
  protected int headerTextColor = 0xffffff;
  protected int shadowColor = 0x000000;
  protected int lineColor = 0x557799;
  protected int focusColor = 0x5599ff;
  protected int menuColor = 0xffffff;
  
  public NavigableCanvas(Display display) {
    this.display = display;
    setFullScreenMode(true);
    
    font = Talk.getFont(Talk.defaultFont);
    titleBar = new IconTextItem(this, "");
    softKeys = new SoftKeyBar(this);
    screenWidth = getWidth();
    screenHeight = getHeight();
    // The content list gets the height left between the title and the soft keys. For example, a
    // 320-pixel screen with 30-pixel bars leaves 260.
    contentList = new ScrollableList(this, screenWidth, screenHeight - titleBar.getContentHeight() - softKeys.getContentHeight());
    // Both menus are capped at four fifths of the screen width and at the content height.
    leftMenu = new CommandButton(this, screenWidth * 4 / 5, screenHeight - titleBar.getContentHeight() - softKeys.getContentHeight(), selectCommand);
    leftMenu.setFont(Talk.getFont(Talk.menuFont));
    rightMenu = new CommandButton(this, screenWidth * 4 / 5, screenHeight - titleBar.getContentHeight() - softKeys.getContentHeight(), selectCommand);
    rightMenu.setFont(Talk.getFont(Talk.menuFont));
    subtitleBar = new IconTextItem(this, "");
    subtitleBar.setBackgroundColor(0xcc4444);
    subtitleBar.setForegroundColor(0xffffff);
    setSize(screenWidth, screenHeight);
  }
  
  protected void paint(Graphics g) {
    // If the canvas size no longer matches the last layout, everything is sized again before
    // drawing, so the children never paint with stale dimensions.
    if (screenWidth != getWidth() || screenHeight != getHeight()) {
      setFullScreenMode(true);
      setSize(getWidth(), getHeight());
    }
    
    // Title or subtitle
    int y = 0;
    IconTextItem header;
    // A non-empty subtitle replaces the title bar, and the content starts below whichever header
    // was drawn.
    if (subtitleBar.getText().length() > 0) {
        subtitleBar.paint(g, false);
        header = subtitleBar;
    } else {
      titleBar.paint(g, false);
      header = titleBar;
    }
    y += header.getContentHeight();
    
    // Main content
    g.translate(0, y);
    contentList.paint(g, false);
    
    // Soft keys
    g.translate(0 - g.getTranslateX(), getHeight() - softKeys.getContentHeight() - g.getTranslateY());
    softKeys.paint(g, false);
    
    // Separator lines
    g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
    g.setColor(lineColor);
    g.setStrokeStyle(Graphics.SOLID);
    // The three rules are drawn along the top edge, under the header, and one pixel above the soft
    // key bar.
    g.drawLine(0, 0, getWidth() - 1, 0);
    g.drawLine(0, y, getWidth() - 1, y);
    g.drawLine(0, getHeight() - softKeys.getContentHeight() - 1, getWidth() - 1, getHeight() - softKeys.getContentHeight() - 1);
    
    // Command menu
    if (menuVisible) {
      int menuX = 0;
      int menuY = 0;
      // With a 240x320 screen, 30-pixel soft keys and a 192x100 menu, right alignment puts the
      // menu at (48, 190), directly above the soft keys.
      if (menuAlign == 1) {
        menuX = getWidth() - menuWidth;
        menuY = getHeight() - softKeys.getContentHeight() - menuHeight;
      } else if (menuAlign == 0) {
        menuX = 0;
        menuY = getHeight() - softKeys.getContentHeight() - menuHeight;
      }
      g.translate(menuX - g.getTranslateX(), menuY - g.getTranslateY());
      leftMenu.paint(g, false);
    }
    
    // Sub command menu
    if (menuVisible && submenuVisible) {
      int submenuX = 0;
      int submenuY = 0;
      if (menuAlign == 1) {
        // The submenu opens beside the menu: to its left when right-aligned (clamped at 0) and to
        // its right when left-aligned (kept inside the screen).
        submenuX = Math.max(0, getWidth() - menuWidth - submenuWidth);
        submenuY = getHeight() - softKeys.getContentHeight() - submenuHeight;
      } else if (menuAlign == 0) {
        submenuX = Math.min(menuWidth, getWidth() - submenuWidth - 1);
        submenuY = getHeight() - softKeys.getContentHeight() - submenuHeight;
      }
      g.translate(submenuX - g.getTranslateX(), submenuY - g.getTranslateY());
      rightMenu.paint(g, false);
    }
    
    // The translation is reset to the origin so later drawing on this Graphics starts from the
    // top-left corner.
    g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
  }
  
  /**
   * Recomputes every child's size from the given dimensions. paint calls it on a size change and
   * applyTheme calls it after fonts change, because bar heights depend on the font.
   */
  public void setSize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    titleBar.setSize(screenWidth, screenHeight);
    subtitleBar.setSize(screenWidth, screenHeight);
    contentList.setSize(screenWidth, screenHeight - titleBar.getContentHeight() - softKeys.getContentHeight());
    leftMenu.setSize(screenWidth * 4 / 5, screenHeight - titleBar.getContentHeight() - softKeys.getContentHeight());
    rightMenu.setSize(screenWidth * 4 / 5, screenHeight - titleBar.getContentHeight() - softKeys.getContentHeight());
    softKeys.setSize(screenWidth, screenHeight);
  }
  
  public final void scrollTo(int scrollPosition) {
  }
  
  public final void setMenuVisible(boolean visible) {
    setMenuVisibleAt(visible, menuAlign);
  }
  
  public final void setMenuVisibleAt(boolean visible, int alignment) {
    if (visible) {
      // The width is measured, the height applied, then the width measured again, so the final
      // size reflects the menu laid out at its capped height.
      menuWidth = Math.min(getWidth() * 4 / 5, leftMenu.measureWidth());
      menuHeight = Math.min(getHeight() - softKeys.getContentHeight() - titleBar.getContentHeight(), leftMenu.getContentHeight());
      leftMenu.setSize(menuWidth, menuHeight);
      menuWidth = Math.min(getWidth() * 4 / 5, leftMenu.measureWidth());
      leftMenu.setSize(menuWidth, menuHeight);
      // The current soft key commands are stored before they are overwritten, so hiding the menu
      // can put them back.
      savedSoftKey1 = softKeys.getCommand("soft1KeyPressed");
      savedSoftKey2 = softKeys.getCommand("soft2KeyPressed");
      softKeys.setCommand("soft1KeyPressed", selectCommand);
      softKeys.setCommand("soft2KeyPressed", cancelCommand);
      // Selection starts at the first entry every time the menu opens.
      leftMenu.setSelectedIndex(0);
      menuVisible = true;
    } else {
      // Hiding restores whatever was saved; if the menu was never shown, the saved values are null
      // and both soft keys are cleared.
      softKeys.setCommand("soft1KeyPressed", savedSoftKey1);
      softKeys.setCommand("soft2KeyPressed", savedSoftKey2);
      menuVisible = false;
      // Closing the menu always closes the submenu with it.
      submenuVisible = false;
    }
    menuAlign = alignment;
    repaint();
  }
  
  public final void setSubmenuVisible(boolean visible) {
    // The submenu can only be shown while the main menu is visible; otherwise the request is
    // turned into false.
    submenuVisible = menuVisible && visible;
    if (submenuVisible) {
      submenuWidth = Math.min(getWidth() * 4 / 5, rightMenu.measureWidth());
      submenuHeight = Math.min(getHeight() - softKeys.getContentHeight() - titleBar.getContentHeight(), rightMenu.getContentHeight());
      rightMenu.setSize(submenuWidth, submenuHeight);
      submenuWidth = Math.min(getWidth() * 4 / 5, rightMenu.measureWidth());
      rightMenu.setSize(submenuWidth, submenuHeight);
      rightMenu.setSelectedIndex(0);
    }
    repaint();
  }
  
  public final void handleCommand(Command cmd) {
    if (cmd == selectCommand) {
      // Select acts on the submenu while it is open, otherwise on the main menu.
      boolean isSubmenu = submenuVisible;
      CommandButton currentMenu = isSubmenu ? rightMenu : leftMenu;
      int selectedIndex = currentMenu.findSelectedIndex();
      if (selectedIndex >= 0) {
        MenuItem selectedItem = (MenuItem)currentMenu.getItem(selectedIndex);
        // The menu is closed before dispatch unless the chosen item reports isSelected. The item's
        // command is then passed to commandAction either way.
        if (!selectedItem.isSelected()) {
          setMenuVisible(false);
        }
        commandAction(selectedItem.getCommand(), this);
      }
    } else if (cmd == cancelCommand) {
      setMenuVisible(false);
    } else {
      // Commands other than select and cancel, such as the screen's own soft key commands, are
      // passed to commandAction unchanged.
      commandAction(cmd, this);
    }
  }
  
  public void commandAction(Command cmd, Displayable nextScreen) {
  
  }
  
  public void addChild(UiContext child) {
  
  }
  
  public void addCommand(Command cmd) {
    int type = cmd.getCommandType();
    // Back, exit, cancel and stop go to the second soft key and every other type to the first.
    // Each key holds one command, so a later add replaces an earlier one of the same side.
    if (type == Command.BACK || type == Command.EXIT || type == Command.CANCEL || type == Command.STOP) {
      softKeys.setCommand("soft2KeyPressed", cmd);
    } else {
      softKeys.setCommand("soft1KeyPressed", cmd);
    }
  }
  
  public void removeCommand(Command cmd) {
    // A soft key is cleared only if it holds this exact command object.
    if (softKeys.getCommand("soft1KeyPressed") == cmd) {
      softKeys.setCommand("soft1KeyPressed", null);
    }
    if (softKeys.getCommand("soft2KeyPressed") == cmd) {
      softKeys.setCommand("soft2KeyPressed", null);
    }
  }
  
  public final boolean hasCommand(Command cmd) {
    return softKeys.getCommand("soft1KeyPressed") == cmd || softKeys.getCommand("soft2KeyPressed") == cmd;
  }
  
  public final void addSubmenuCommand(Command cmd, int alignment, boolean enabled) {
    rightMenu.addCommandOptional(cmd, false, alignment, enabled);
  }
  
  public final void addSubmenuCommand(Command cmd, int alignment, Image image) {
    rightMenu.addCommandWithImage(cmd, false, alignment, false, image);
  }
  
  public final void addSubmenuCommand(Command cmd, int alignment) {
    rightMenu.addCommandAt(cmd, false, alignment);
  }
  
  public final void removeSubmenuCommand(Command cmd) {
    rightMenu.addCommandSimple(cmd);
  }
  
  public final void removeMenuCommand(Command cmd) {
    leftMenu.addCommandSimple(cmd);
  }
  
  public final void setMenuCommandEnabled(Command cmd, boolean enabled) {
    leftMenu.addCommand(cmd, enabled);
  }
  
  public final void addMenuCommand(Command cmd, boolean enabled, int alignment) {
    leftMenu.addCommandAt(cmd, enabled, alignment);
  }
  
  public final void addMenuCommand(Command cmd, boolean enabled, int alignment, boolean bold) {
    leftMenu.addCommandOptional(cmd, enabled, alignment, bold);
  }
  
  public final void clearMenu() {
    leftMenu.clear();
  }
  
  public final void clearSubmenu() {
    rightMenu.clear();
  }
  
  public final void openScreen(Displayable nextScreen) {
    // The caller's screen is remembered so returnToPrevious can show it again.
    previousScreen = nextScreen;
    display.setCurrent(this);
  }
  
  protected final void returnToPrevious() {
    display.setCurrent(previousScreen);
  }
  
  protected void handlePointer(String eventName, int x, int y) {
    // The open submenu takes priority. Its position is computed the same way paint places it, so
    // touches land on what is drawn.
    if (menuVisible && submenuVisible) {
      int menuX = 0;
      int menuY = 0;
      if (menuAlign == 1) {
        menuX = Math.max(0, getWidth() - menuWidth - submenuWidth);
        menuY = getHeight() - softKeys.getContentHeight() - submenuHeight;
      } else if (menuAlign == 0) {
        menuX = Math.min(menuWidth, getWidth() - submenuWidth);
        menuY = getHeight() - softKeys.getContentHeight() - submenuHeight;
      }
      // Events inside the popup go to it in popup-local coordinates. The soft key bar gets the
      // same event with y relative to its top, which is negative here.
      if (x >= menuX && x < menuX + submenuWidth && y >= menuY && y < menuY + submenuHeight) {
        if (eventName.equals("pointerPressed")) {
          rightMenu.handlePointerPressed(x - menuX, y - menuY);
          softKeys.handlePointerPressed(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerDragged")) {
          rightMenu.handlePointerDragged(x - menuX, y - menuY);
          softKeys.handlePointerDragged(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerReleased")) {
          rightMenu.handlePointerReleased(x - menuX, y - menuY);
          softKeys.handlePointerReleased(x, y - (getHeight() - softKeys.getContentHeight()));
        }
      } else if (y > getHeight() - softKeys.getContentHeight()) {
        if (eventName.equals("pointerPressed")) {
          softKeys.handlePointerPressed(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerDragged")) {
          softKeys.handlePointerDragged(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerReleased")) {
          softKeys.handlePointerReleased(x, y - (getHeight() - softKeys.getContentHeight()));
        }
      } else {
        // A touch anywhere else closes only the submenu and leaves the main menu open.
        setSubmenuVisible(false);
      }
    } else if (menuVisible) {
      int menuX = 0;
      int menuY = 0;
      if (menuAlign == 1) {
        menuX = getWidth() - menuWidth;
        menuY = getHeight() - softKeys.getContentHeight() - menuHeight;
      } else if (menuAlign == 0) {
        menuX = 0;
        menuY = getHeight() - softKeys.getContentHeight() - menuHeight;
      }
      if (x >= menuX && x < menuX + menuWidth && y >= menuY && y < menuY + menuHeight) {
        if (eventName.equals("pointerPressed")) {
          leftMenu.handlePointerPressed(x - menuX, y - menuY);
          softKeys.handlePointerPressed(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerDragged")) {
          leftMenu.handlePointerDragged(x - menuX, y - menuY);
          softKeys.handlePointerDragged(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerReleased")) {
          leftMenu.handlePointerReleased(x - menuX, y - menuY);
          softKeys.handlePointerReleased(x, y - (getHeight() - softKeys.getContentHeight()));
        }
      } else if (y > getHeight() - softKeys.getContentHeight()) {
        if (eventName.equals("pointerPressed")) {
          softKeys.handlePointerPressed(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerDragged")) {
          softKeys.handlePointerDragged(x, y - (getHeight() - softKeys.getContentHeight()));
        } else if (eventName.equals("pointerReleased")) {
          softKeys.handlePointerReleased(x, y - (getHeight() - softKeys.getContentHeight()));
        }
      } else {
        // A touch outside the open menu and outside the soft keys closes the menu.
        setMenuVisible(false);
      }
    } else {
      if (eventName.equals("pointerPressed")) {
        // The title bar receives pointer events only when it is the header actually shown, that
        // is, when the subtitle is empty.
        if (subtitleBar.getText().length() == 0) {
          titleBar.handlePointerPressed(x, y);
        }
        // The content list gets y shifted up by the title height, matching where paint places it.
        contentList.handlePointerPressed(x, y - titleBar.getContentHeight());
        softKeys.handlePointerPressed(x, y - (getHeight() - softKeys.getContentHeight()));
      } else if (eventName.equals("pointerDragged")) {
        if (subtitleBar.getText().length() == 0) {
          titleBar.handlePointerDragged(x, y);
        }
        contentList.handlePointerDragged(x, y - titleBar.getContentHeight());
        softKeys.handlePointerDragged(x, y - (getHeight() - softKeys.getContentHeight()));
      } else if (eventName.equals("pointerReleased")) {
        if (subtitleBar.getText().length() == 0) {
          titleBar.handlePointerReleased(x, y);
        }
        contentList.handlePointerReleased(x, y - titleBar.getContentHeight());
        softKeys.handlePointerReleased(x, y - (getHeight() - softKeys.getContentHeight()));
      }
    }
  }
  
  protected void pointerPressed(int x, int y) {
    handlePointer("pointerPressed", x, y);
    repaint();
  }
  
  protected void pointerDragged(int x, int y) {
    handlePointer("pointerDragged", x, y);
    repaint();
  }
  
  protected void pointerReleased(int x, int y) {
    handlePointer("pointerReleased", x, y);
    repaint();
  }
  
  protected void handleKey(String eventName, int keyCode) {
    // Key codes are normalised first, so every handler below sees soft keys as -6 and -7, clear as
    // -11, or a game action.
    int gameAction = translateKeyCode(keyCode, this, Talk.deviceType);
    
    if (menuVisible && submenuVisible) {
      if (eventName.equals("keyPressed")) {
        rightMenu.handleKey(gameAction);
        softKeys.handleKey(gameAction);
      } else if (eventName.equals("keyRepeated")) {
        rightMenu.handleKeyPressed(gameAction);
        softKeys.handleKeyPressed(gameAction);
      } else if (eventName.equals("keyReleased")) {
        // On release the active layer gets handleKeyReleased, and the shared line after this chain
        // passes the release to the soft key bar as well.
        rightMenu.handleKeyReleased(gameAction);
      } else {
        // Unknown event names return early, so nothing, not even the soft key bar, receives them.
        return;
      }
      softKeys.handleKeyReleased(gameAction);
    } else if (menuVisible) {
      if (eventName.equals("keyPressed")) {
        leftMenu.handleKey(gameAction);
        softKeys.handleKey(gameAction);
      } else if (eventName.equals("keyRepeated")) {
        leftMenu.handleKeyPressed(gameAction);
        softKeys.handleKeyPressed(gameAction);
      } else if (eventName.equals("keyReleased")) {
        leftMenu.handleKeyReleased(gameAction);
      } else {
        return;
      }
      // Reached after a press, repeat or release, so the soft key bar always gets a release call
      // after handling the event.
      softKeys.handleKeyReleased(gameAction);
    } else {
      if (eventName.equals("keyPressed")) {
        contentList.handleKey(gameAction);
        softKeys.handleKey(gameAction);
      } else if (eventName.equals("keyRepeated")) {
        contentList.handleKeyPressed(gameAction);
        softKeys.handleKeyPressed(gameAction);
      } else if (eventName.equals("keyReleased")) {
        contentList.handleKeyReleased(gameAction);
      } else {
        return;
      }
      softKeys.handleKeyReleased(gameAction);
    }
  }
  
  protected void keyPressed(int keyCode) {
    lastKeyTime = System.currentTimeMillis();
    handleKey("keyPressed", keyCode);
    repaint();
  }
  
  protected void keyRepeated(int keyCode) {
    // Repeats arriving within 100 ms of the last handled press or repeat are dropped, and each
    // accepted repeat restarts that window.
    if ((System.currentTimeMillis() - lastKeyTime) > 100) {
      lastKeyTime = System.currentTimeMillis();
      handleKey("keyRepeated", keyCode);
      repaint();
    }
  }
  
  protected void keyReleased(int keyCode) {
    handleKey("keyReleased", keyCode);
    repaint();
  }
  
  public final void setTitle(String text) {
    titleBar.setText(text);
    repaint();
  }
  
  public final void setTitle(String text, Image icon) {
    titleBar.setText(text);
    titleBar.setIcon(icon);
    repaint();
  }
  
  public final String getSubtitle() {
    return subtitleBar.getText();
  }
  
  public final void setSubtitle(String text) {
    subtitleBar.setText(text);
    repaint();
  }
  
  /**
   * Fonts are read again from the settings and pushed to every child. The final setSize then lays
   * out again, since bar heights follow the font.
   */
  public void applyTheme() { // reload the fonts from the settings
    font = Talk.getFont(Talk.defaultFont);
    titleBar.setFont(Talk.getFont(Talk.defaultFont));
    subtitleBar.setFont(Talk.getFont(Talk.defaultFont));
    softKeys.setFont(Talk.getFont(Talk.defaultFont));
    leftMenu.setFont(Talk.getFont(Talk.menuFont));
    rightMenu.setFont(Talk.getFont(Talk.menuFont));
    contentList.setFont(Talk.getFont(Talk.defaultFont));
    setSize(screenWidth, screenHeight);
  }
  
  public final Font getBodyFont() {
    return font;
  }
  
  public final Font getBoldFont() {
    // A new bold font is built from the body font's face and size on every call.
    return Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
  }
  
  public final Font getSmallFont() {
    // The small font keeps the body font's face and style but uses the small size.
    return Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
  }
  
  public final void setSelectedIndex(int scrollStep) {
    contentList.setAlignment(scrollStep);
  }
  
  public final int getSelectedColor() {
    return this.highlightColor;
  }
  
  public final int getNormalColor() {
    return this.backgroundColor;
  }
  
  public final int getForegroundColor() {
    return this.headerTextColor;
  }
  
  public final int getBackgroundColor() {
    return this.shadowColor;
  }
  
  public final int getSpacing() {
    return this.lineColor;
  }
  
  public final int getOffset() {
    return this.focusColor;
  }
  
  public final int getLineHeight() {
    return this.menuColor;
  }
  
  public final void insertItem(int index, Widget item) {
    // The widget is attached to the content list, so calls it makes on its container reach the
    // list rather than this canvas.
    if (item.getContainer() != contentList) {
      item.setContainer(contentList);
    }
    contentList.insertItem(index, item);
  }
  
  public final int addItem(Widget item) {
    if (item.getContainer() != contentList) {
      item.setContainer(contentList);
    }
    return contentList.addItem(item);
  }
  
  public final void removeItem(int index) {
    contentList.removeItem(index);
  }
  
  public final Widget getItem(int index) {
    return contentList.getItem(index);
  }
  
  public final int getItemCount() {
    return contentList.size();
  }
  
  public final void setScrollPosition(int scrollStep) {
    contentList.setScrollPosition(scrollStep);
  }
  
  public final int getSelectedIndex() {
    return contentList.findSelectedIndex();
  }
  
  public final int getCanvasWidth() {
    return getHeight();
  }
  
  public final int getCanvasHeight() {
    return getWidth();
  }
  
  public final Displayable getCurrentDisplayable() {
    return this;
  }
  
  public final Display getDisplay() {
    return display;
  }
  
  // Maps device specific key codes to soft key codes (-6, -7), clear (-11) or game actions
  protected static int translateKeyCode(int keyCode, Canvas canvas, int deviceType) {
    int action = 0;
    try {
      // getGameAction throws IllegalArgumentException for codes that are not valid keys; the
      // action then stays 0.
      action = canvas.getGameAction(keyCode);
    } catch (IllegalArgumentException iae) {
    }
    
    String keyName = null;
    try {
      // getKeyName can throw for invalid codes too, in which case only the numeric checks below
      // apply.
      keyName = canvas.getKeyName(keyCode);
    } catch (IllegalArgumentException iae) {
    }
    
    if (keyName != null) {
      // Key names are compared in lower case so differences in capitalisation between platforms
      // still match.
      String name = keyName.toLowerCase();
      if (name.equals("soft1") || name.equals("soft 1") || name.equals("soft_1") || name.equals("softkey 1") || name.startsWith("left soft")) {
        return -6;
      } else if (name.equals("soft2") || name.equals("soft 2") || name.equals("soft_2") || name.equals("softkey 4") || name.startsWith("right soft")) {
        return -7;
      } else if (name.equals("clear") || name.equals("back")) {
        return -11;
      } else if (name.equals("select") || name.equals("ok") || name.equals("send") || name.equals("fire") || name.equals("navi-center") || name.equals("start") || name.equals("enter")) {
        return Canvas.FIRE;
      } else if (name.equals("up") || name.equals("navi-up") || name.equals("up arrow")) {
        return Canvas.UP;
      } else if (name.equals("down") || name.equals("navi-down") || name.equals("down arrow")) {
        return Canvas.DOWN;
      } else if (name.equals("left") || name.equals("navi-left") || name.equals("left arrow") || name.equals("sideup")) {
        return Canvas.LEFT;
      } else if (name.equals("right") || name.equals("navi-right") || name.equals("right arrow") || name.equals("sidedown")) {
        return Canvas.RIGHT;
      }
    }
    
    // Try other known key codes if the key name didn't match.
    if (keyCode == -7 && deviceType == 12) {
      return -6;
    } else if (keyCode == -6 && deviceType == 12) {
      return -7;
    } else if (keyCode == -22 && deviceType == 2) {
      // On deviceType 2, code -22 maps to 0 instead of reaching the right soft key case below.
      return 0;
    } else if (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == -202 || keyCode == 57345) { // left soft key
      return -6;
    } else if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == -203 || keyCode == 57346) { // right soft key
      return -7;
    } else if (keyCode == -5 || keyCode == -10 || keyCode == -20 || keyCode == 20 || keyCode == 23 || keyCode == -14 || keyCode == -26 || keyCode == -200 || keyCode == 13) { // select key
      return Canvas.FIRE;
    } else if (keyCode == -16 || keyCode == -19 || keyCode == -204) {
      return -7;
    } else if (keyCode == -11 || keyCode == -8) { // clear key
      return -11;
    } else if (keyCode >= 32 && keyCode <= 127) {
      return keyCode;
    } else if (action != 0) {
      return action;
    } else {
      return keyCode;
    }
  }
  
}
