import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class derives from the Canvas class and forms the basis for the
 * application screen. It has a form item container, and other components,
 * such as a menu bar and a header bar.
 */

class MainCanvas extends Canvas implements FormContainer, CommandListener {

    private boolean debugMode = false;

    protected ColorBar headerBar;
    protected ContainerItem itemList;
    protected SoftKeyBar softKeyBar;
    protected MenuBar mainMenu;
    protected MenuBar subMenu;
    protected ColorBar messageBar;
    protected ColorBar footerBar;

    protected Display display;
    protected Displayable returnScreen;

    /**
     * Time of the last handled key press or repeat, used to throttle repeats.
     */
    protected long lastKeyTime = 0L;

    protected boolean menuOpen = false;
    protected int menuHeight = 0;
    protected int menuWidth = 0;
    // 1 aligns the menu to the right, 0 to the left
    protected int menuAlign = 1;

    protected boolean subMenuOpen = false;
    protected int subMenuHeight = 0;
    protected int subMenuWidth = 0;

    protected int screenHeight = 0;
    protected int screenWidth = 0;

    protected Command selectCommand =
            new Command(Lang.getString(5),
                        Talk.altCommandPriority, 0);

    protected Command backCommand =
            new Command(Lang.getString(4),
                        Talk.commandPriority, 0);

    /**
     * Softkey commands replaced while the menu is open, restored when it closes.
     */
    protected Command savedLeftCommand;

    protected Command savedRightCommand;

    protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                       Font.SIZE_MEDIUM);

    protected int foregroundColor = 0xffffff;
    protected int highlightColor = 0xffffff;
    protected int shadowColor = 0x000000;
    protected int backgroundColor = 0xffffff;
    protected int selectedColor = 0x5599ff;
    protected int pressedColor = 0x5599ff;
    protected int borderColor = 0x557799;
    protected TabBar scrollBar;
    private boolean scrollBarVisible = false;

    private boolean fullScreen;

    private Command newTextCommand =
            new Command(Lang.getString(357),
                        Talk.listPriority, 0);
    private Command textOkCommand = new Command("", Talk.listPriority, 0);
    private LanguageList textInputForm;

    private Command newNumberCommand =
            new Command(Lang.getString(343),
                        Talk.listPriority, 0);
    private Command numberOkCommand = new Command("", Talk.listPriority, 0);
    private CharPicker numberInputForm;

    protected Command searchCommand =
            new Command(Lang.getString(259), Talk.commandPriority,
                        0);
    private Command searchOkCommand = new Command("", Talk.listPriority, 0);
    private ItemListForm searchForm;

    /**
     * Constructs a new instance of the MainCanvas class with the given
     * display instance.
     *
     * @param display an instance of the display class.
     */
    public MainCanvas(Display display) {
        super();

        this.display = display;
        // The mode is set before any size is read, because full screen mode changes getHeight.
        fullScreen = Settings.fullScreen;
        super.setFullScreenMode(fullScreen);
        font = Talk.getFont(Settings.textFont);
        headerBar = new ColorBar(this, "");
        softKeyBar = new SoftKeyBar(this);

        screenWidth = getWidth();
        screenHeight = getHeight();
        scrollBar = new TabBar(this, screenWidth, Talk.getFont(Settings.tabFont).getHeight());
        // scrollBarVisible is still false here, so the tab bar adds nothing; the layout call at
        // the end repeats these sizes.
        itemList = new ContainerItem(this, screenWidth, screenHeight
                                     - headerBar.getHeight() - (fullScreen ? softKeyBar.getHeight() : 0)
                                     - (scrollBarVisible ? scrollBar.getTabsWidth() : 0));
        mainMenu = new MenuBar(this, screenWidth * 1, screenHeight
                               - headerBar.getHeight() - (fullScreen ? softKeyBar.getHeight() : 0),
                               selectCommand);
        mainMenu.setFont(Talk.getFont(Settings.menuFont));
        subMenu = new MenuBar(this, screenWidth * 1, screenHeight
                              - headerBar.getHeight() - (fullScreen ? softKeyBar.getHeight() : 0),
                              selectCommand);
        subMenu.setFont(Talk.getFont(Settings.menuFont));
        messageBar = new ColorBar(this, "");
        messageBar.setColor2(0xcc4444);
        messageBar.setColor(0xffffff);

        footerBar = new ColorBar(this, "");
        footerBar.setColor2(0xcc4444);
        footerBar.setColor(0xffffff);

        // Native command presses come back through commandAction.
        setCommandListener(this);
        layout(screenWidth, screenHeight);
    }

    /**
     * Sets the full screen mode for the canvas.<br>
     * When the mode changes, the softkey commands are removed from the native
     * command bar (full screen) or added back to it (normal mode).
     *
     * @param fullscreen <code>true</code> if full screen mode is to be used,
     *     <code>false</code> if normal mode is to be used.
     */
    public final void setFullScreen(boolean fullscreen) {
        // Native commands are only touched when the mode really changes. A call with the current
        // mode, as paint makes after a resize, just reapplies the mode and reruns layout.
        if (fullscreen != fullScreen) {
            // remember full screen state.
            fullScreen = fullscreen;
            // remove commands, as necessary.
            if (fullscreen) {
                // super.removeCommand is used so the softkey assignments survive and only the
                // native command bar loses them.
                super.removeCommand(softKeyBar.getCommand("soft1KeyPressed"));
                super.removeCommand(softKeyBar.getCommand("soft2KeyPressed"));
            } else {
                super.removeCommand(softKeyBar.getCommand("soft1KeyPressed"));
                super.removeCommand(softKeyBar.getCommand("soft2KeyPressed"));
                // Null slots are skipped because Displayable.addCommand throws
                // NullPointerException on null.
                if (softKeyBar.getCommand("soft1KeyPressed") != null)
                    super.addCommand(softKeyBar.getCommand("soft1KeyPressed"));
                if (softKeyBar.getCommand("soft2KeyPressed") != null)
                    super.addCommand(softKeyBar.getCommand("soft2KeyPressed"));
            }
        }
        // call the upper-level routine.
        super.setFullScreenMode(fullscreen);
        // Layout uses the size after the mode change, since full screen mode changes getHeight.
        layout(getWidth(), getHeight());
    }

    /**
     * Handles the paint event for the screen.
     *
     * @param graphics the graphics object used to paint.
     */
    protected void paint(Graphics graphics) {
        ColorBar compBar;
        int y, x;

        Talk.canvasMode = debugMode;

        // A size change since the last layout is picked up by calling setFullScreen with the
        // unchanged mode. The command shuffle is skipped, but the mode is reapplied and layout
        // reruns with the new size.
        if (screenWidth != getWidth() || screenHeight != getHeight()) {
            // handle screens that change size on the fly
            setFullScreen(fullScreen);
        }

        // draw the appropriate color bars
        if (messageBar.getText().length() > 0) {
            // A non-empty message replaces the header bar, and the content starts below whichever
            // bar was drawn.
            messageBar.paint(graphics, false);
            compBar = messageBar;
        } else {
            headerBar.paint(graphics, false);
            compBar = headerBar;
        }

        // y is kept for the separator line drawn under that bar once the translations are reset.
        y = compBar.getHeight();

        // reset to upper left corner
        graphics.translate(0, y);
        // skip the scrollbar, if present
        if (scrollBarVisible) {
            scrollBar.paint(graphics, false);
            // The tab bar's getTabsWidth value serves as its height, here and in layout.
            graphics.translate(0, scrollBar.getTabsWidth());
        }

        // paint item content
        itemList.paint(graphics, false);

        // footer, if applicable.
        if (footerBar.getText().length() > 0) {
            // Translations add up, so the current offset is subtracted to reach an absolute
            // position. With height 320, a 20 pixel footer and a 30 pixel softkey bar in full
            // screen, the footer starts at y = 270. The footer is not part of the layout and is
            // drawn over the bottom of the item area.
            graphics.translate(-graphics.getTranslateX(), getHeight()
                               - footerBar.getHeight() - (fullScreen ? softKeyBar.getHeight() : 0)
                               - graphics.getTranslateY());
            footerBar.paint(graphics, false);
        }

        // softkeys, if applicable
        if (fullScreen) {
            // The softkey bar is drawn only in full screen; in normal mode its commands are on the
            // native command bar.
            graphics.translate(-graphics.getTranslateX(), getHeight()
                               - softKeyBar.getHeight() - graphics.getTranslateY());
            softKeyBar.paint(graphics, false);
        }

        // reset graphics object to upper left of screen
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

        // draw borders
        graphics.setColor(borderColor);
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.drawLine(0, 0, getWidth() - 1, 0);
        graphics.drawLine(0, y, getWidth() - 1, y);
        if (fullScreen) {
            graphics.drawLine(0, getHeight() - softKeyBar.getHeight() - 1,
                              getWidth() - 1, getHeight() - softKeyBar.getHeight() - 1);
        }

        // draw menu
        if (menuOpen) {
            x = 0;
            y = 0;
            // Both menus sit on the bottom edge, above the softkey bar in full screen. Right
            // alignment puts the menu against the right edge, e.g. x = 240 - 100 = 140 for a 100
            // pixel menu. Any alignment other than 0 or 1 leaves it at the top left corner.
            if (menuAlign == 1) {
                x = getWidth() - menuWidth;
                y = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - menuHeight;
            } else if (menuAlign == 0) {
                x = 0;
                y = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - menuHeight;
            }
            graphics.translate(x - graphics.getTranslateX(),
                               y - graphics.getTranslateY());
            mainMenu.paint(graphics, false);
        }

        // draw submenu
        if (menuOpen && subMenuOpen) {
            x = 0;
            y = 0;
            if (menuAlign == 1) {
                // The submenu opens beside the main menu: to its left when right aligned, clamped
                // at 0, and to its right when left aligned, pulled back to end at least one pixel
                // inside the screen. For width 240, a 100 pixel menu and a 160 pixel submenu, left
                // alignment gives x = min(100, 79) = 79.
                x = Math.max(0, getWidth() - menuWidth - subMenuWidth);
                y = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - subMenuHeight;
            } else if (menuAlign == 0) {
                x = Math.min(menuWidth, getWidth() - subMenuWidth - 1);
                y = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - subMenuHeight;
            }
            graphics.translate(x - graphics.getTranslateX(),
                               y - graphics.getTranslateY());
            subMenu.paint(graphics, false);
        }

        // The Graphics is left untranslated at the end of paint.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    /**
     * layout components.
     *
     * @param width the desired width of the canvas.
     * @param height the desired height of the canvas.
     */
    public void layout(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        headerBar.setSize(screenWidth, screenHeight);
        messageBar.setSize(screenWidth, screenHeight);
        scrollBar.setSize(screenWidth, scrollBar.getTabsWidth());
        // The item list gets what remains below the header, minus the softkey bar in full screen
        // and the tab bar when shown, e.g. 320 - 24 - 30 - 20 = 246. The menus get the same area
        // without the tab bar term, and setMenuOpen shrinks them when they open.
        itemList.setSize(screenWidth, screenHeight - headerBar.getHeight() -
                         (fullScreen ? softKeyBar.getHeight() : 0) -
                         (scrollBarVisible ? scrollBar.getTabsWidth() : 0));
        mainMenu.setSize(screenWidth * 1,
                         screenHeight - headerBar.getHeight() -
                         (fullScreen ? softKeyBar.getHeight() : 0));
        subMenu.setSize(screenWidth * 1,
                        screenHeight - headerBar.getHeight() -
                        (fullScreen ? softKeyBar.getHeight() : 0));
        softKeyBar.setSize(screenWidth, screenHeight);
    }

    /**
     * perform all relevant operations necessary after an item has been added.
     *
     * @param component the item added.
     * @param index the index of the added item.
     */
    public void addItem(ComponentBase component, int index) {
        // Only the tab bar affects layout, since its height is taken out of the item list height.
        if (component == scrollBar) {
            layout(getWidth(), getHeight());
        }
    }

    /**
     * Sets the visibility state of the main menu, keeping the current
     * alignment.
     *
     * @param opened if <code>true</code>, the menu is opened.
     */
    public final void showMenu(boolean opened) {
        setMenuOpen(opened, menuAlign);
    }

    /**
     * Sets the visibility state and alignment of the main menu.
     *
     * @param opened if <code>true</code>, the menu is opened.
     * @param align 1 to align the menu to the right, 0 to the left.
     */
    public final void setMenuOpen(boolean opened, int align) {
        if (opened) {
            // Sizing runs twice because setSize can change what the menu measures, so width and
            // height are read again and applied. Width is capped at the screen width, and height
            // at the space between header bar and softkey bar, e.g. 320 - 24 - 30 = 266 in full
            // screen.
            menuWidth = Math.min(getWidth() * 1, mainMenu.measureWidth());
            menuHeight = Math.min(getHeight()
                    - (fullScreen ? softKeyBar.getHeight() : 0) -
                    headerBar.getHeight(), mainMenu.getHeight());
            mainMenu.setSize(menuWidth, menuHeight);
            menuHeight = Math.min(getHeight()
                    - (fullScreen ? softKeyBar.getHeight() : 0) -
                    headerBar.getHeight(), mainMenu.getHeight());
            menuWidth = Math.min(getWidth() * 1, mainMenu.measureWidth());
            mainMenu.setSize(menuWidth, menuHeight);

            // While the menu is open the softkeys hold select and back, and their previous
            // commands are kept here and restored on close. The pair saved is whatever the
            // softkeys hold at this moment, so this expects the menu to be closed.
            savedLeftCommand = softKeyBar.getCommand("soft1KeyPressed");
            savedRightCommand = softKeyBar.getCommand("soft2KeyPressed");
            softKeyBar.setCommand("soft1KeyPressed", selectCommand);
            softKeyBar.setCommand("soft2KeyPressed", backCommand);
            // In normal mode the native command bar mirrors the softkeys and gets the same swap;
            // in full screen only the drawn softkey bar changes.
            if (!fullScreen) {
                super.removeCommand(savedLeftCommand);
                super.removeCommand(savedRightCommand);
                super.addCommand(selectCommand);
                super.addCommand(backCommand);
            }
            mainMenu.setSelectedIndex(0);
            menuOpen = true;
        } else {
            softKeyBar.setCommand("soft1KeyPressed", savedLeftCommand);
            softKeyBar.setCommand("soft2KeyPressed", savedRightCommand);
            if (!fullScreen) {
                super.removeCommand(selectCommand);
                super.removeCommand(backCommand);
                // Displayable.addCommand throws NullPointerException on null, so empty saved slots
                // are skipped.
                if (savedLeftCommand != null) {
                    super.addCommand(savedLeftCommand);
                }
                if (savedRightCommand != null) {
                    super.addCommand(savedRightCommand);
                }
            }
            menuOpen = false;
            // Closing the main menu always closes the submenu as well.
            subMenuOpen = false;
        }
        // The alignment is stored even when closing, and showMenu reuses it on the next open.
        this.menuAlign = align;
        repaint();
    }
        
    /**
     * Sets the visibility state of the submenu.<br>
     * The menu must already be open for the submenu to be opened; otherwise
     * the submenu is closed.
     *
     * @param opened if <code>true</code>, the submenu is opened.
     */
    public final void showSubMenu(boolean opened) {
        // The submenu only opens on top of an open main menu; any other call just closes it. It is
        // sized in two passes like the main menu and keeps the select and back softkeys that the
        // main menu installed.
        if (menuOpen && opened) {
            subMenuWidth = Math.min(getWidth() * 1, subMenu.measureWidth());
            subMenuHeight = Math.min(getHeight()
                    - (fullScreen ? softKeyBar.getHeight() : 0) -
                    headerBar.getHeight(), subMenu.getHeight());
            subMenu.setSize(subMenuWidth, subMenuHeight);
            subMenuHeight = Math.min(getHeight()
                    - (fullScreen ? softKeyBar.getHeight() : 0) -
                    headerBar.getHeight(), subMenu.getHeight());
            subMenuWidth = Math.min(getWidth() * 1, subMenu.measureWidth());
            subMenu.setSize(subMenuWidth, subMenuHeight);
            subMenu.setSelectedIndex(0);
            subMenuOpen = true;
        } else {
            subMenuOpen = false;
        }
        repaint();
    }
    
    /**
     * Processes a command.<br>
     * The select command runs the selected menu entry, the back command
     * closes the menu; other commands go to <code>commandAction()</code>.
     *
     * @param command an instance of the Command class.
     */
    public final void addCommand2(Command command) {
        MenuBar tempMenu;
        int index;
        CommandItem item;

        // Select runs the highlighted entry of the submenu when one is open, else of the main
        // menu. A negative index, meaning nothing is highlighted, does nothing. Menu entries are
        // expected to be CommandItem instances.
        if (command == selectCommand) {
            tempMenu = (subMenuOpen ? subMenu : mainMenu);
            index = tempMenu.getSelectedIndex();
            if (index >= 0) {
                item = (CommandItem) tempMenu.getItem(index);
                // For a non-selectable entry the menu closes before its command runs, so the
                // command already sees the softkeys restored.
                if (!item.isSelectable()) {
                    showMenu(false);
                }
                commandAction(item.getCommand(), this);
            }
        } else if (command == backCommand) {
            // Back closes the main menu and, with it, the submenu.
            showMenu(false);
        } else {
            commandAction(command, this);
        }
    }

    /**
     * Handles the command event for the application
     *
     * @param command the command passed to this routine.
     * @param screen the screen this command was invoked on.
     */
    public void commandAction(Command command, Displayable screen) {

        // Select and back are the menu's own commands and go to addCommand2; the other commands
        // here belong to the menu built in buildMenus.
        if (command == selectCommand || command == backCommand) {
            addCommand2(command);
        } else if (command == newTextCommand) {
            // process new text command
            textInputForm = new LanguageList(getDisplay(),
                                             Keymap.getKeymapNames(), this, textOkCommand);
            textInputForm.showScreen(this);
        } else if (command == textOkCommand) {
            // An empty selection keeps the list screen showing. Only a non-empty selection returns
            // to this canvas and is applied to the active text field, if there is one.
            if (textInputForm != null) {
                String selected = textInputForm.getSelectedText();
                if (selected.length() > 0) {
                    getDisplay().setCurrent(this);
                    TextField item = getActiveItem();
                    if (item != null) {
                        item.setTitle(selected);
                    }
                }
            }
        } else if (command == newNumberCommand) {
            // process new number command
            numberInputForm = new CharPicker(getDisplay(),
                                             Lang.getString(343), this,
                                             numberOkCommand);
            numberInputForm.showScreen(this);
        } else if (command == numberOkCommand) {
            if (numberInputForm != null) {
                String selected = numberInputForm.currentChar();
                if (selected.length() > 0) {
                    getDisplay().setCurrent(this);
                    TextField item = getActiveItem();
                    if (item != null) {
                        item.setLabel(selected);
                    }
                }
            }
        } else if (command == searchCommand) {
            TextField item = getActiveItem();

            if (item != null) {
                searchForm = new ItemListForm(getDisplay(),
                                              Lang.getString(259), this,
                                              searchOkCommand);
                // The search list returns to the text field's own displayable rather than to this
                // canvas.
                searchForm.showScreen(item.getDisplayable());
            }
        } else if (command == searchOkCommand) {
            // The active field is read again at OK time. Nothing happens without a search list, an
            // active field and a non-empty selection.
            TextField item = getActiveItem();
            if (searchForm != null) {
                if (item != null) {
                    String selected = searchForm.getSelectedText();
                    if (selected.length() > 0) {
                        item.setLabel(selected);
                        getDisplay().setCurrent(item.getDisplayable());
                    }
                }
            }
        }
    }

    /**
     * Adds a command to the entire form.<br>
     * Back, exit and stop commands are assigned to the right softkey, all
     * other commands to the left softkey.
     *
     * @param command an instance of the Command class.
     */
    public void addCommand(Command command) {
        int cmdType = -1;
        cmdType = command.getCommandType();
        // Each softkey holds one command. Back, exit and stop types, and the type equal to
        // Talk.commandPriority, take the right softkey; all others take the left one, replacing
        // its previous command.
        if ((cmdType == Command.BACK) || (cmdType == Command.EXIT)
                || (cmdType == Talk.commandPriority)
                || (cmdType == Command.STOP)) {
            // soft key 2.
            if (!fullScreen) {
                // In normal mode the replaced command leaves the native command bar; in full
                // screen only the drawn softkey bar changes.
                super.removeCommand(softKeyBar.getCommand("soft2KeyPressed"));
                super.addCommand(command);
            }
            softKeyBar.setCommand("soft2KeyPressed", command);
        } else {
            // soft key 1 (default)
            if (!fullScreen) {
                super.removeCommand(softKeyBar.getCommand("soft1KeyPressed"));
                super.addCommand(command);
            }
            softKeyBar.setCommand("soft1KeyPressed", command);
        }
    }

    /**
     * Removes a command from this container.<br>
     *
     * @param command the command to remove.
     */
    public void removeCommand(Command command) {
        // Slots are matched by reference. A command held by neither softkey is still removed from
        // the native bar in normal mode.
        if (softKeyBar.getCommand("soft1KeyPressed") == command) {
            softKeyBar.setCommand("soft1KeyPressed", null);
        }
        if (softKeyBar.getCommand("soft2KeyPressed") == command) {
            softKeyBar.setCommand("soft2KeyPressed", null);
        }
        if (!fullScreen) {
            super.removeCommand(command);
        }
    }

    /**
     * check if a specified command is assigned to either softkey.
     *
     * @param command an instance of the Command class to check.
     * @return <code>true</code> if command is assigned to either softkey.
     */
    public final boolean isSoftKey(Command command) {
        // Compares by reference, so a null command returns true when either softkey slot is empty.
        if ((softKeyBar.getCommand("soft1KeyPressed") == command)
                || (softKeyBar.getCommand("soft2KeyPressed") == command)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the given screen as the 'return' screen and makes this canvas
     * current immediately.
     *
     * @param screen an instance of the Displayable class.
     */
    public void showScreen(Displayable screen) {
        // save current screen (this is the return screen)
        returnScreen = screen;
        // Layout runs before the canvas becomes current, so the sizes follow the current mode.
        layout(getWidth(), getHeight());
        // and set the current display to this Form object.
        display.setCurrent(this);
    }

    /**
     * Restores the 'return' screen to be current.
     */
    protected final void restoreScreen() {
        display.setCurrent(returnScreen);
    }

    /**
     * Translates pointer events to the relevant components.
     *
     * @param eventName The name of the event as a <code>String</code>.
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     */
    protected void handlePointer(String eventName, int x, int y) {
        // Pointer events are routed by what is open, and an open submenu takes precedence over the
        // main menu. With no menu open, every component receives the event in its own coordinates.
        int offset = 0;
        int voffset = 0;
        int offset2 = 0;
        if (menuOpen && subMenuOpen) {
            offset = 0;
            voffset = 0;
            if (menuAlign == 1) {
                offset = Math.max(0, getWidth() - menuWidth - subMenuWidth);
                voffset = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - subMenuHeight;
            } else if (menuAlign == 0) {
                offset = Math.min(menuWidth, getWidth() - subMenuWidth - 1);
                voffset = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - subMenuHeight;
            }
            // Hits inside the submenu rectangle go to the submenu, with coordinates relative to
            // its top left corner.
            if ((x >= offset) && (x < offset + subMenuWidth) && (y >= voffset)
                    && (y < voffset + subMenuHeight)) {
                if (eventName.equals("pointerPressed")) {
                    subMenu.pointerPressed(x - offset, y - voffset);
                    if (fullScreen) {
                        // In full screen the softkey bar gets every event with y relative to its
                        // top, so points above it arrive with a negative y.
                        softKeyBar.pointerPressed(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerDragged")) {
                    subMenu.pointerDragged(x - offset, y - voffset);
                    if (fullScreen) {
                        softKeyBar.pointerDragged(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerReleased")) {
                    subMenu.pointerReleased(x - offset, y - voffset);
                    if (fullScreen) {
                        softKeyBar.pointerReleased(x,
                                                   y - (getHeight() - softKeyBar.getHeight()));
                    }
                }
            } else if (y > (getHeight() - softKeyBar.getHeight())) {
                if (eventName.equals("pointerPressed")) {
                    if (fullScreen) {
                        softKeyBar.pointerPressed(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerDragged")) {
                    if (fullScreen) {
                        softKeyBar.pointerDragged(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerReleased")) {
                    if (fullScreen) {
                        softKeyBar.pointerReleased(x,
                                                   y - (getHeight() - softKeyBar.getHeight()));
                    }
                }
            } else {
                showSubMenu(false);
            }
        } else if (menuOpen) {
            offset = 0;
            voffset = 0;
            if (menuAlign == 1) {
                offset = getWidth() - menuWidth;
                voffset = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - menuHeight;
            } else if (menuAlign == 0) {
                offset = 0;
                voffset = (getHeight() - (fullScreen ? softKeyBar.getHeight() : 0))
                        - menuHeight;
            }
            if ((x >= offset) && (x < offset + menuWidth) && (y >= voffset)
                    && (y < voffset + menuHeight)) {
                if (eventName.equals("pointerPressed")) {
                    mainMenu.pointerPressed(x - offset, y - voffset);
                    if (fullScreen) {
                        softKeyBar.pointerPressed(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerDragged")) {
                    mainMenu.pointerDragged(x - offset, y - voffset);
                    if (fullScreen) {
                        softKeyBar.pointerDragged(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerReleased")) {
                    mainMenu.pointerReleased(x - offset, y - voffset);
                    if (fullScreen) {
                        softKeyBar.pointerReleased(x,
                                                   y - (getHeight() - softKeyBar.getHeight()));
                    }
                }
            } else if (y > (getHeight() - softKeyBar.getHeight())) {
                if (eventName.equals("pointerPressed")) {
                    if (fullScreen) {
                        softKeyBar.pointerPressed(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerDragged")) {
                    if (fullScreen) {
                        softKeyBar.pointerDragged(x,
                                                  y - (getHeight() - softKeyBar.getHeight()));
                    }
                } else if (eventName.equals("pointerReleased")) {
                    if (fullScreen) {
                        softKeyBar.pointerReleased(x,
                                                   y - (getHeight() - softKeyBar.getHeight()));
                    }
                }
            } else {
                // A tap outside the main menu and outside the softkey strip closes the menu.
                showMenu(false);
            }
        } else {
            if (eventName.equals("pointerPressed")) {
                // The header bar only receives events while no message covers it.
                if (messageBar.getText().length() == 0) {
                    headerBar.pointerPressed(x, y);
                }
                if (scrollBarVisible) {
                    scrollBar.pointerPressed(x, y - headerBar.getHeight());
                    offset2 = scrollBar.getTabsWidth();
                }
                // The item list's y is shifted by the header bar and, when shown, by the tab bar.
                itemList.pointerPressed(x,
                                        y - headerBar.getHeight() - offset2);
                if (fullScreen) {
                    softKeyBar.pointerPressed(x,
                                              y - (getHeight() - softKeyBar.getHeight()));
                }
            } else if (eventName.equals("pointerDragged")) {
                if (messageBar.getText().length() == 0) {
                    headerBar.pointerDragged(x, y);
                }
                if (scrollBarVisible) {
                    scrollBar.pointerDragged(x, y - headerBar.getHeight());
                    offset2 = scrollBar.getTabsWidth();
                }
                itemList.pointerDragged(x,
                                        y - headerBar.getHeight() - offset2);
                if (fullScreen) {
                    softKeyBar.pointerDragged(x,
                                              y - (getHeight() - softKeyBar.getHeight()));
                }
            } else if (eventName.equals("pointerReleased")) {
                if (messageBar.getText().length() == 0) {
                    headerBar.pointerReleased(x, y);
                }
                if (scrollBarVisible) {
                    scrollBar.pointerReleased(x, y - headerBar.getHeight());
                    offset2 = scrollBar.getTabsWidth();
                }
                itemList.pointerReleased(x,
                                         y - headerBar.getHeight() - offset2);
                if (fullScreen) {
                    softKeyBar.pointerReleased(x,
                                               y - (getHeight() - softKeyBar.getHeight()));
                }
            }
        }
    }

    /**
     * Handles the pointer pressed event.
     *
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     */
    protected void pointerPressed(int x, int y) {
        // Every pointer event repaints, since a menu may have opened or closed.
        handlePointer("pointerPressed", x, y);
        repaint();
    }

    /**
     * Handles the pointer dragged event.
     *
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     */
    protected void pointerDragged(int x, int y) {
        handlePointer("pointerDragged", x, y);
        repaint();
    }

    /**
     * Handles the pointer released event.
     *
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     */
    protected void pointerReleased(int x, int y) {
        handlePointer("pointerReleased", x, y);
        repaint();
    }

    /**
     * Translates key events to the relevant components.
     *
     * @param eventName The name of the event as a <code>String</code>.
     * @param key the key code of the event.
     */
    protected void handleKey(String eventName, int key) {
        // Translation happens before the back check, which tests the raw and the translated code,
        // so a raw -11 and a key whose name maps to -11 both go to handleBackKey.
        int key2 = translateKey(key, this, Talk.platformType);

        if (key == -11 || key2 == -11) {
            // the back key fires the right softkey command
            handleBackKey();
            return;
        }
        // With keypad arrows enabled, the digit keys override the translation: 2, 4, 5, 6 and 8
        // become UP, LEFT, FIRE, RIGHT and DOWN. The digits 0, 1, 3, 7 and 9 are dropped for
        // press, repeat and release alike.
        if (Settings.keypadArrows && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // number keys act as arrow keys; other number keys are ignored
            switch (key) {
                case Canvas.KEY_NUM2: {
                    key2 = Canvas.UP;
                    break;
                }
                case Canvas.KEY_NUM4: {
                    key2 = Canvas.LEFT;
                    break;
                }
                case Canvas.KEY_NUM5: {
                    key2 = Canvas.FIRE;
                    break;
                }
                case Canvas.KEY_NUM6: {
                    key2 = Canvas.RIGHT;
                    break;
                }
                case Canvas.KEY_NUM8: {
                    key2 = Canvas.DOWN;
                    break;
                }
                default:
                    return;
            }
        }
        if (menuOpen && subMenuOpen) {
            if (eventName.equals("keyPressed")) {
                // LEFT on press closes only the submenu, going back to the main menu; repeats and
                // releases of LEFT still reach the submenu.
                if (key2 != Canvas.LEFT) {
                    subMenu.keyPressed(key2);
                    // The softkey bar sees keys only in full screen mode. Otherwise the softkey
                    // commands sit on the native command bar and arrive through commandAction.
                    if (fullScreen) {
                        softKeyBar.keyPressed(key2);
                    }
                } else {
                    showSubMenu(false);
                }
            } else if (eventName.equals("keyRepeated")) {
                subMenu.keyRepeated(key2);
                if (fullScreen) {
                    softKeyBar.keyRepeated(key2);
                }
            } else if (eventName.equals("keyReleased")) {
                subMenu.keyReleased(key2);
                if (fullScreen) {
                    softKeyBar.keyReleased(key2);
                }
            }
        } else if (menuOpen) {
            if (eventName.equals("keyPressed")) {
                mainMenu.keyPressed(key2);
                if (fullScreen) {
                    softKeyBar.keyPressed(key2);
                }
            } else if (eventName.equals("keyRepeated")) {
                mainMenu.keyRepeated(key2);
                if (fullScreen) {
                    softKeyBar.keyRepeated(key2);
                }
            } else if (eventName.equals("keyReleased")) {
                mainMenu.keyReleased(key2);
                if (fullScreen) {
                    softKeyBar.keyReleased(key2);
                }
            }
        } else {
            if (eventName.equals("keyPressed")) {
                // LEFT and RIGHT go to the tab bar only when it is shown and the caret of the
                // active text field cannot move that way. While the caret can move, the item list
                // gets the key, so the caret reaches the end of the text before the tabs switch.
                if (scrollBarVisible
                        && ((key2 == Canvas.LEFT) || (key2 == Canvas.RIGHT))
                        && !canEditKey(key2)) {
                    scrollBar.keyPressed(key2);
                } else {
                    itemList.keyPressed(key2);
                }
                if (fullScreen) {
                    softKeyBar.keyPressed(key2);
                }
            } else if (eventName.equals("keyRepeated")) {
                if (scrollBarVisible
                        && ((key2 == Canvas.LEFT) || (key2 == Canvas.RIGHT))
                        && !canEditKey(key2)) {
                    scrollBar.keyRepeated(key2);
                } else {
                    itemList.keyRepeated(key2);
                }
                if (fullScreen) {
                    softKeyBar.keyRepeated(key2);
                }
            } else if (eventName.equals("keyReleased")) {
                if (scrollBarVisible
                        && ((key2 == Canvas.LEFT) || (key2 == Canvas.RIGHT))
                        && !canEditKey(key2)) {
                    scrollBar.keyReleased(key2);
                } else {
                    itemList.keyReleased(key2);
                }
                if (fullScreen) {
                    softKeyBar.keyReleased(key2);
                }
            }
        }
    }

    /**
     * Handles the key pressed event.
     *
     * @param key The arrow-key code as an <code>int</code>.
     */
    protected void keyPressed(int key) {
        // Starts the throttle window that keyRepeated checks.
        lastKeyTime = System.currentTimeMillis();
        handleKey("keyPressed", key);
        repaint();
    }

    /**
     * Handles the key repeated event.
     *
     * @param key The arrow-key code as an <code>int</code>.
     */
    protected void keyRepeated(int key) {
        // Repeats are throttled to one per 100 ms, measured from the last handled press or repeat.
        // A repeat arriving 60 ms after a press is dropped and does not restart the timer.
        long diff = System.currentTimeMillis() - lastKeyTime;

        if (diff > 100L) {
            lastKeyTime = System.currentTimeMillis();
            handleKey("keyRepeated", key);
            repaint();
        }
    }

    /**
     * Handles the key released event.
     *
     * @param key The arrow-key code as an <code>int</code>.
     */
    protected void keyReleased(int key) {
        handleKey("keyReleased", key);
        repaint();
    }

    /**
     * Sets the header text of the form.<br>
     * The header of a form displays an application title or header text in a
     * colored bar at the top of the screen.
     *
     * @param header the desired string to place into the header bar.
     */
    public final void setHeader(String header) {
        headerBar.setText(header);
        repaint();
    }

    /**
     * Sets the header text and image of the form.<br>
     * The header of a form displays an application title or header text in a
     * colored bar at the top of the screen.
     *
     * @param header The desired string to place into the header bar.
     * @param image The desired image to display.
     */
    public final void setHeaderWithImage(String header, Image image) {
        headerBar.setText(header);
        headerBar.setImage(image);
        repaint();
    }

    //---------------------------------------------------------------------------
    /**
     * Gets the current message text displayed in the message bar.<br>
     * The message bar is a variant of the header bar, which can be used (via a
     * call to setMessage()) to overlay information in the header bar.
     *
     * @return the message displayed (if any).
     */
    public final String getMessage() {
        return messageBar.getText();
    }

    /**
     * Sets the message text displayed in the message bar.<br>
     * When not empty, the message bar is drawn in place of the header bar.
     *
     * @param message the message to display.
     */
    public final void setMessage(String message) {
        // While the message is non-empty it is drawn instead of the header, and the header stops
        // receiving pointer events.
        messageBar.setText(message);
        repaint();
    }

    //---------------------------------------------------------------------------
    /**
     * Sets the text displayed in the footer bar.<br>
     * The footer bar is similar to the message bar, but it is displayed at
     * the bottom.
     *
     * @param message the text to display.
     */
    public final void setFooter(String message) {
        // An empty text hides the footer.
        footerBar.setText(message);
        repaint();
    }

    //---------------------------------------------------------------------------
    /**
     * Refreshes the fonts of all components and lays them out again.
     */
    public void refreshTheme() {
        font = Talk.getFont(Settings.textFont);
        headerBar.setFont(Talk.getFont(Settings.textFont));
        messageBar.setFont(Talk.getFont(Settings.textFont));
        softKeyBar.setFont(Talk.getFont(Settings.textFont));
        mainMenu.setFont(Talk.getFont(Settings.menuFont));
        subMenu.setFont(Talk.getFont(Settings.menuFont));
        scrollBar.setFont(Talk.getFont(Settings.textFont));
        itemList.setFont(Talk.getFont(Settings.textFont));
        // Laid out again with the last stored size, because component heights may change with the
        // fonts.
        layout(screenWidth, screenHeight);
    }

    /**
     * Gets the font.
     *
     * @return the normal font.
     */
    public final Font getNormalFont() {
        return font;
    }

    /**
     * Gets a derived font (bold).
     *
     * @return the derived font.
     */
    public final Font getBoldFont() {
        // Face and size are kept, but the style becomes plain bold, dropping italic or underline.
        return Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
    }

    /**
     * Gets a derived font (small).
     *
     * @return the derived font.
     */
    public final Font getSmallFont() {
        // Keeps face and style and changes only the size to small.
        return Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
    }

    //---------------------------------------------------------------------------
    /**
     * Passes the given value to the item container's alignment setting.
     *
     * @param idx the value to pass.
     */
    public final void setCurrentIndex(int idx) {
        itemList.setAlignment(idx);
    }

    //---------------------------------------------------------------------------
    /**
     * Gets the color to be used for focus items.
     *
     * @return the RGB color for the focus item.
     */
    public final int getFocusColor() {
        return pressedColor;
    }

    /**
     * Gets the color to be used for the background.
     *
     * @return the RGB color for the background.
     */
    public final int getBackgroundColor() {
        return foregroundColor;
    }

    /**
     * Gets the color to be used for the focused text item.
     *
     * @return the RGB color for the focused text item.
     */
    public final int getFocusedTextColor() {
        return highlightColor;
    }

    /**
     * Gets the color to be used for the unfocussed text item.
     *
     * @return the RGB color for the unfocussed text item.
     */
    public final int getTextColor() {
        return shadowColor;
    }

    /**
     * Gets the color to be used for borders.
     *
     * @return the RGB color for borders.
     */
    public final int getBorderColor() {
        return borderColor;
    }

    /**
     * Gets the color to be used for horizontal padding.
     *
     * @return the RGB color for the padding.
     */
    public final int getHorizontalGap() {
        return selectedColor;
    }

    /**
     * Gets the color to be used for vertical padding.
     *
     * @return the RGB color for the padding.
     */
    public final int getVerticalGap() {
        return backgroundColor;
    }

    //---------------------------------------------------------------------------
    /**
     * Sets the item bounds parameters of the item container.
     *
     * @param x the absolute x position of starting item (0 = leftmost pixel)
     * @param y the absolute y position of starting item (0 = topmost pixel)
     * @param horizontal the horizontal padding between items.
     * @param vertical the vertical padding between items.
     */
    public final void setItemBounds(int x, int y, int horizontal, int vertical) {
        itemList.setMargins(x, y, horizontal, vertical);
    }

    //---------------------------------------------------------------------------
    /**
     * Inserts an item at a specified index.<br>
     * The component's owner is set to the container if it has not already
     * been set.
     *
     * @param component an instance of the component to insert into the list.
     * @param index an integer to specify the desired item location.
     */
    public final void insertItem(int index, ComponentBase component) {
        // Ownership goes to the item container, not to this canvas.
        if (component.getOwner() != itemList) {
            component.setOwner(itemList);
        }
        itemList.insertItem(index, component);
    }

    /**
     * Passes an item to the item container and returns the resulting index.<br>
     * The component's owner is set to the container if it has not already
     * been set.
     *
     * @param component an instance of the component.
     * @return the index within the container.
     */
    public final int indexOfItem(ComponentBase component) {
        if (component.getOwner() != itemList) {
            component.setOwner(itemList);
        }
        return itemList.addItem(component);
    }

    /**
     * Removes a component line from the form.
     *
     * @param index the index of the component to remove.
     */
    public void removeItem(int index) {
        itemList.removeItem(index);
    }

    /**
     * Clears the component list completely.
     */
    public void clearItems() {
        itemList.clear();
    }

    /**
     * Gets a reference to the ComponentBase for a given index.
     *
     * @param index The index of the desired ComponentBase.
     * @return the ComponentBase instance at the index specified.
     */
    public final ComponentBase getItem(int index) {
        return itemList.getItem(index);
    }

    /**
     * Gets the item count.
     *
     * @return the number of items in the form.
     */
    public final int getItemCount() {
        return itemList.getItemCount();
    }

    /**
     * Sets the current component.
     *
     * @param index the index of the desired generic component.
     */
    public final void removeItemAt(int index) {
        itemList.setSelectedIndex(index);
    }

    /**
     * Gets the index of the currently selected component.
     *
     * @return the index of the selected component (negative if none).
     */
    public final int getCurrentIndex() {
        return itemList.getSelectedIndex();
    }

    /**
     * Gets the canvas height.
     *
     * @return the height of the canvas.
     */
    public final int getScreenWidth() {
        return getHeight();
    }

    /**
     * Gets the canvas width.
     *
     * @return the width of the canvas.
     */
    public final int getScreenHeight() {
        return getWidth();
    }

    /**
     * Gets the current visible displayable.
     *
     * @return the currently visible screen.
     */
    public final Displayable getCurrentDisplayable() {
        return (Displayable) this;
    }

    /**
     * Gets the current active display.
     *
     * @return the application's display instance.
     */
    public final Display getDisplay() {
        return display;
    }

    /**
     * Translates key codes to game actions.<br>
     * Vendor-specific key codes and key names are mapped to softkey codes,
     * MIDP game actions and other special codes, so that the calling routine
     * can handle the raw key code properly.
     *
     * @param keyCode the key code as an <code>integer</code>.
     * @param canvas the canvas implementing this handler.
     * @param platformType the application's platform type.
     * @return an updated key code or the same key code.
     */
    protected static int translateKey(int keyCode, Canvas canvas,
                                      int platformType) {
        // Maps a raw key code to the codes used by handleKey. The result is -6 and -7 for the two
        // softkeys, the Canvas game action constants for FIRE and the arrows, -8 for clear, -11
        // for back and -13 for enter. Any other code is returned unchanged. The key name is tried
        // first, and the raw code only when no name matches.
        int result = keyCode;
        int gameAction = 0;
        String keyName = null;

        // getGameAction and getKeyName throw IllegalArgumentException for codes the device does
        // not know. Those exceptions are swallowed, so such a code still reaches the numeric
        // checks with gameAction 0 and an empty name.
        try {
            gameAction = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        try {
            keyName = canvas.getKeyName(keyCode);
        } catch (IllegalArgumentException e) {
        }
        // A null name becomes empty, and an empty name matches none of the name checks, which
        // leaves the decision to the raw code.
        if (keyName == null) {
            keyName = "";
        }
        // Lowercasing makes the name checks case-insensitive, so "Left Soft Key" matches "left
        // soft".
        keyName = keyName.toLowerCase();

        // translate key according to key name, where possible.
        if (keyName.equals("soft1") || keyName.equals("soft 1") ||
                keyName.equals("soft_1") || keyName.equals("softkey 1") ||
                keyName.startsWith("left soft")) {
            result = -6;
        } else if (keyName.equals("soft2") || keyName.equals("soft 2") ||
                keyName.equals("soft_2") || keyName.equals("softkey 4") ||
                keyName.startsWith("right soft")) {
            result = -7;
        } else if (keyName.equals("select") || keyName.equals("ok")
                || keyName.equals("send") || keyName.equals("fire")
                || keyName.equals("navi-center") || keyName.equals("start")) {
            result = Canvas.FIRE;
        } else if (keyName.equals("up") || keyName.equals("navi-up")
                || keyName.equals("up arrow")) {
            result = Canvas.UP;
        } else if (keyName.equals("down") || keyName.equals("navi-down")
                || keyName.equals("down arrow")) {
            result = Canvas.DOWN;
        } else if (keyName.equals("left") || keyName.equals("navi-left")
                || keyName.equals("left arrow") || keyName.equals("sideup")) {
            result = Canvas.LEFT;
        } else if (keyName.equals("right") || keyName.equals("navi-right")
                || keyName.equals("right arrow") || keyName.equals("sidedown")) {
            result = Canvas.RIGHT;
        } else if (keyName.equals("clear")) {
            result = -8;
        } else if (keyName.equals("back") || keyName.equals("escape")) {
            result = -11;
        } else if (keyName.equals("enter")) {
            result = -13;
        } else if ((keyCode == -7) && (platformType == 12)) {
            result = -6;
        } else if ((keyCode == -6) && (platformType == 12)) {
            result = -7;
        } else {
            // map additional key codes as necessary.
            // Determines which softkey was pressed based on the
            // key code when key name is not known.
            if ((keyCode == -6)
                    || (keyCode == -21) || (keyCode == 21)
                    || (keyCode == -202) || (keyCode == 57345)) {
                return -6;
            }
            if ((keyCode == -7)
                    || (keyCode == -22) || (keyCode == 22)
                    || (keyCode == -203) || (keyCode == 57346)) {
                return -7;
            }
            if ((keyCode == -5) || (keyCode == -10) || (keyCode == -20)
                    || (keyCode == 20) || (keyCode == 23) || (keyCode == -14)
                    || (keyCode == -26) || (keyCode == -200)) {
                return Canvas.FIRE;
            }
            if ((keyCode == -8) || (keyCode == 8) || (keyCode == -16)
                    || (keyCode == -19) || (keyCode == -204)) {
                return -8;
            }
            if ((keyCode == 10) || (keyCode == 13)) {
                return -13;
            }
            if (keyCode == -11) {
                return -11;
            }
            if ((keyCode == -50) && (platformType == 0)) {
                return -50;
            }
            // Only codes below 32 fall back to their game action, and only for the four arrows and
            // FIRE. A code of 5 whose game action is GAME_A is returned as 5.
            if (keyCode < 32) {
                // control codes below 32 fall back to their game action
                if ((gameAction == Canvas.UP) ||
                        (gameAction == Canvas.RIGHT) ||
                        (gameAction == Canvas.LEFT) ||
                        (gameAction == Canvas.DOWN) ||
                        (gameAction == Canvas.FIRE)) {
                    return gameAction;
                }
            }
        }
        // Reached from the name branches, the platform 12 swap, or when no numeric rule matched;
        // in the last case result still equals keyCode.
        return result;
    }

    public void setParent(FormContainer parent) {
        // ignore.
    }
    
    /**
     * Determines if the scrollbar is visible on top of the form.
     * 
     * @param visible if <code>true</code>, the scrollbar is made visible.
     */
    public final void setScrollBarVisible(boolean visible) {
        // Layout reruns only on a real change, since the tab bar height is taken out of the item
        // list.
        if (scrollBarVisible != visible) {
            scrollBarVisible = visible;
            layout(getWidth(), getHeight());
        }
    }
    public final boolean isScrollBarVisible() {
        return scrollBarVisible;
    }
    public void buildMenus() {
        TextField item;

        // The commands are created anew on every build, and commandAction compares by reference,
        // so only commands from the latest build are recognised.
        newTextCommand =
                new Command(Lang.getString(357),
                            Talk.listPriority, 0);
        newNumberCommand =
                new Command(Lang.getString(343),
                            Talk.listPriority, 0);
        searchCommand =
                new Command(Lang.getString(259), Talk.altCommandPriority,
                            0);
        mainMenu.clear();
        item = getActiveItem();
        // The text entry is left out when the active field holds a single character. Number entry
        // is always offered, and search only when Settings enables it.
        if ((item == null) || (item.getMaxLength() != 1)) {
            mainMenu.addMenuItem(newTextCommand);
        }
        mainMenu.addMenuItem(newNumberCommand);
        if (Settings.searchEnabled) {
            mainMenu.addMenuItem(searchCommand);
        }
    }

    public final void relayout() {
        // Rebuilds the menu for the current field and opens it left aligned.
        buildMenus();
        setMenuOpen(true, 0);
    }

    public TextField getActiveItem() {
        int index;
        ComponentBase editItem;

        // Returns null when nothing is selected or when the selected item is not a TextField.
        index = itemList.getSelectedIndex();
        if (index >= 0) {
            editItem = itemList.getItem(index);
            if (editItem instanceof TextField) {
                return (TextField) editItem;
            }
        }
        return null;
    }
    
    /**
     * Determines if editing of a string is allowed, depending on key and
     * string.
     * 
     * @param key the key code to test
     * @return <code>true</code> if the key is allowed for editing, else
     *     <code>false</code>.
     */
    public final boolean canEditKey(int key) {
        TextField item;
        int position;
    
        item = getActiveItem();
        if (item != null) {
            position = item.getCaretPosition2();
            // RIGHT is allowed while the caret is before the end, and LEFT while it is after the
            // start. With "abc", caret 3 refuses RIGHT and caret 0 refuses LEFT.
            if ((position >= 0) && (position < item.getString().length())
                    && (key == Canvas.RIGHT)) {
                return true;
            } else if ((position > 0) && (key == Canvas.LEFT)) {
                return true;
            }
        }
        return false;
    }

    public void handleBackKey() {
        // Fires whatever command holds the right softkey; while the menu is open that is
        // backCommand, which closes it.
        softKeyBar.fireCommand("soft2KeyPressed");
    }
    
    public final void setDebugMode(boolean debug) {
        // paint copies debugMode into Talk.canvasMode on every frame, so turning debug off takes
        // effect at the next paint.
        debugMode = debug;
        if (debug) {
            Talk.canvasMode = true;
        }
    }
}
