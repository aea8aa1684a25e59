/*
 * Builds a full-screen MIDP canvas that draws its own header, optional tab strip, scrolling
 * content area, footer, soft key bar and pop-up menus, and routes key and pointer input to them.
 * Layout is recomputed in relayout from the canvas size, and paint calls it again whenever the
 * requested full-screen state or the screen size has changed. Soft-key commands are kept in the
 * drawn soft key bar and, when not full screen, also as native lcdui commands, mirrored to
 * rootDisplayable. Opening a menu saves the two soft-key commands and swaps in menu and cancel
 * commands until it closes, and a timer toggles a caret blink flag.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as host for its child components, as its own lcdui command listener, and as a receiver of
 * selection changes from containers via propagateChange.
 */
class CanvasForm extends Canvas implements  FormHost,
                                            CommandListener,
                                            SelectionListener {
    // ── fields ────────────────────────────────────────────────────────────────

    protected ColorBarItem headerBar;
    /**
     * Holds the form's scrolling items; its height is what is left after the header, the tab strip
     * when visible and, in full screen, the soft key bar.
     */
    protected ContainerItem contentArea;
    protected SoftKeyBar softKeyBar;
    /**
     * The top-level pop-up menu, anchored to the bottom edge above the soft key bar; subMenuPanel
     * opens beside it.
     */
    protected MenuBar menuPanel;
    protected MenuBar subMenuPanel;
    /**
     * When its text is non-empty it is drawn in place of headerBar, and headerBar then receives no
     * pointer events.
     */
    protected ColorBarItem overrideTitle;
    /**
     * Drawn only while its text is non-empty, placed just above the soft key bar in full screen or
     * at the bottom edge otherwise.
     */
    protected ColorBarItem footer;

    protected Display display;
    /**
     * Shown by showNextDisplayable; setNextDisplayable stores it and then shows getDisplayable()
     * instead.
     */
    protected Displayable nextDisplayable;

    /**
     * Time of the last key press or accepted key repeat, used by keyRepeated to drop repeats
     * closer than 100 ms.
     */
    protected long lastKeyTime = 0;

    /**
     * While true, dispatchKey and dispatchPointer send input to the menus instead of the content
     * area.
     */
    protected boolean menuOpen = false;
    protected int menuHeight = 0;
    protected int menuWidth = 0;
    /**
     * 1 anchors the menu to the bottom right and 0 to the bottom left; any other value leaves it
     * at the top left in paint.
     */
    protected int menuAlign = 1;

    protected boolean subMenuOpen = false;
    protected int subMenuHeight = 0;
    protected int subMenuWidth = 0;

    /**
     * Settings.swapSoftKeys exchanges the lcdui types of this and cancelCommand, so when not full
     * screen the platform may place them on the other soft keys.
     */
    protected Command menuCommand = new Command(Lang.getString(5), Settings.swapSoftKeys ? Command.CANCEL : Command.SCREEN, 0);
    protected Command cancelCommand = new Command(Lang.getString(4), Settings.swapSoftKeys ? Command.SCREEN : Command.CANCEL, 0);

    /**
     * The two soft-key commands in place before openMenu(true); closing the menu puts them back,
     * so each open must be followed by a close.
     */
    protected Command savedLeftCommand;
    protected Command savedRightCommand;

    protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected int backgroundColor = 0xFFFFFF;
    protected int textColor = 0xFFFFFF;
    protected int borderColor = 0x000000;
    protected int highlightColor = 0xFFFFFF;
    protected int focusColor = 0x5599FF;
    protected int caretColor = 0x5599FF;
    protected int lineColor = 0x557799;

    /**
     * buildMenu replaces this and insertTextCommand with new objects; commandAction compares by
     * identity against the fields, so the newest objects are the ones that match.
     */
    private Command textInputCommand = new Command(Lang.getString(357), Command.ITEM, 0);
    /**
     * Passed to the dialog as its confirm command; when it reaches commandAction the dialog's
     * selected name is applied.
     */
    private Command textInputOkCommand = new Command("", Command.ITEM, 0);
    private ChoiceForm textInputDialog;
    private Command insertTextCommand = new Command(Lang.getString(343), Command.ITEM, 0);
    private Command insertOkCommand = new Command("", Command.ITEM, 0);
    private ListForm insertDialog;

    /**
     * Set to this by the constructor; when some other displayable is assigned, sizes come from it
     * and native commands are mirrored onto it.
     */
    protected Displayable rootDisplayable;
    /**
     * The full-screen state that the next paint applies; fullScreen is the state actually in
     * effect.
     */
    private boolean pendingFullScreen;

    protected boolean fullScreen;
    /**
     * Size at the last relayout, compared in paint so a rotation or resize triggers a new layout.
     */
    protected int lastHeight;
    protected int lastWidth;

    public CanvasForm(Display display) {
        this.display = display;
        this.rootDisplayable = this;

        // The setting is always recorded as pending, so even when the mode is not set here the
        // first paint applies it.
        setPendingFullScreen(Settings.showSoftKeyBar);
        // When Talk.isP9 is set the mode is left to paint, and fullScreen stays false until then.
        if (!Talk.isP9) {
            fullScreen = Settings.showSoftKeyBar;
            super.setFullScreenMode(fullScreen);
        }
        font = Talk.getFont(Settings.fontIndex);

        headerBar = new ColorBarItem(this, "");
        softKeyBar = new SoftKeyBar(this);
        // The tab strip is created as wide as the canvas with the header font's line height.
        extraPanel = new TabBar(this, getWidth(), Talk.getFont(Settings.headerFontIndex).getHeight());

        // Content height is canvas height minus header, minus the soft key bar in full screen,
        // minus the tab strip's getTabsWidth when visible; e.g. 320 − 20 − 24 − 18 = 258.
        contentArea = new ContainerItem(this, getWidth(), getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - (extraPanelVisible ? extraPanel.getTabsWidth() : 0));
        // Both menus start with the full area below the header; openMenu later shrinks them to
        // their content.
        menuPanel = new MenuBar(this, 1 * getWidth(), getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0), menuCommand);

        menuPanel.setFont(Talk.getFont(Settings.menuFontIndex));
        subMenuPanel = new MenuBar(this, 1 * getWidth(), getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0), menuCommand);
        subMenuPanel.setFont(Talk.getFont(Settings.menuFontIndex));

        overrideTitle = new ColorBarItem(this, "");
        overrideTitle.setColor(0xCC4444);
        overrideTitle.setTextColor(0xFFFFFF);
        footer = new ColorBarItem(this, "");
        footer.setColor(0xCC4444);
        footer.setTextColor(0xFFFFFF);

        // Makes commandAction receive native commands too, so menu, cancel and dialog commands all
        // go through one dispatcher.
        setCommandListener(this);

        getWidth();
        getHeight();
        relayout();
    }

    /**
     * Takes effect only on the next paint, which swaps the native commands and relayouts.
     */
    public final void setPendingFullScreen(boolean pendingFullScreen) {
        this.pendingFullScreen = pendingFullScreen;
    }

    // ── rendering ─────────────────────────────────────────────────────────────

    protected void paint(Graphics graphics) {
        // Re-applies mode and layout when the pending full-screen flag differs, the size changed
        // since the last relayout, or, every paint, when Talk.isSghD500 is set.
        if ((this.pendingFullScreen != fullScreen || lastWidth != getWidth() || lastHeight != getHeight()) || Talk.isSghD500) {
            // Switching to full screen removes the native soft-key commands because softKeyBar
            // draws them; leaving full screen removes and then re-adds them so they appear as
            // native commands.
            if (this.pendingFullScreen != fullScreen) {
            	fullScreen = this.pendingFullScreen;
	            if (fullScreen) {
	            	removeSoftCommand(softKeyBar.getCommand("soft1KeyPressed"));
	            	removeSoftCommand(softKeyBar.getCommand("soft2KeyPressed"));
	            }
	            else {
	            	removeSoftCommand(softKeyBar.getCommand("soft1KeyPressed"));
	            	removeSoftCommand(softKeyBar.getCommand("soft2KeyPressed"));
	            	if (softKeyBar.getCommand("soft1KeyPressed") != null) {
		            	addSoftCommand(softKeyBar.getCommand("soft1KeyPressed"));
	            	}
	            	if (softKeyBar.getCommand("soft2KeyPressed") != null) {
		            	addSoftCommand(softKeyBar.getCommand("soft2KeyPressed"));
	            	}
	            }
        	}
            // Applied even when only the size changed, after which relayout recomputes every child
            // bound.
            super.setFullScreenMode(fullScreen);
            getWidth();
            getHeight();
            relayout();
        }
        // When Talk.isK700 is set the clip is reset to the whole canvas before drawing.
        if (Talk.isK700) {
            graphics.setClip(0, 0, getWidth(), getHeight());
        }

		ColorBarItem ch;
	    // Only one title bar is drawn; its height sets the offset for the tab strip and content
	    // area below it.
	    if (overrideTitle.getText().length() > 0) {
            ch = overrideTitle;
	        ch.paint(graphics, false);
		}
		else {
	        headerBar.paint(graphics, false);
            ch = headerBar;
		}
		// Translations accumulate from here: header height, then tab strip height, so the content
		// area paints at its own origin.
		graphics.translate(0, ch.getContentHeight()); 

		if (extraPanelVisible) {
	        extraPanel.paint(graphics, false);
			graphics.translate(0, extraPanel.getTabsWidth()); 
		}

        contentArea.paint(graphics, false);
		
		if (footer.getText().length() > 0) {
			// Adding −getTranslateX/−getTranslateY cancels the accumulated translation, giving an
			// absolute origin at the footer's top, e.g. 320 − 16 − 24 = 280.
			graphics.translate(0 - graphics.getTranslateX(), getHeight() - footer.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - graphics.getTranslateY());  // save & reset translate
        	footer.paint(graphics, false);
		}
		
		if (fullScreen) {
			// Same absolute reset, here to the top of the soft key bar.
			graphics.translate(0 - graphics.getTranslateX(), getHeight() - softKeyBar.getContentHeight() - graphics.getTranslateY());  // save & reset translate
            softKeyBar.paint(graphics, false);
		}
		// Back to the origin so the separator lines use screen coordinates: one at the top and, in
		// full screen, one just above the soft key bar.
		graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
        graphics.setColor(lineColor);
        graphics.setStrokeStyle(Graphics.SOLID);
		graphics.drawLine(0, 0, getWidth() - 1, 0);
		if (fullScreen) {
			graphics.drawLine(0, getHeight() - softKeyBar.getContentHeight() - 1, getWidth() - 1, getHeight() - softKeyBar.getContentHeight() - 1);
		}

        // Menus are painted last so they cover the content; e.g. width 240, height 320, soft keys
        // 24, menu 120×100 with align 1 gives origin (120, 196).
        if (menuOpen) {
            int tx = 0;
            int ty = 0;
            if (menuAlign == 1) {
                tx = getWidth() - menuWidth;
                ty = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - menuHeight;
            }
            else if (menuAlign == 0) {
                tx = 0;
                ty = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - menuHeight;
            }
            graphics.translate(tx - graphics.getTranslateX(), ty - graphics.getTranslateY());  // save & reset translate
            menuPanel.paint(graphics, false);
        }

        // The sub-menu sits beside the menu and is clamped on screen; with the numbers above and a
        // 100-wide sub-menu, align 1 gives x = max(0, 240−120−100) = 20 and align 0 gives x =
        // min(120, 240−100−1) = 120.
        if (menuOpen && subMenuOpen) {
            int tx = 0;
            int ty = 0;
            if (menuAlign == 1) {
                tx = Math.max(0, getWidth() - menuWidth - subMenuWidth);
                ty = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - subMenuHeight;
            }
            else if (menuAlign == 0) {
                tx = Math.min(menuWidth, getWidth() - subMenuWidth - 1);
                ty = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - subMenuHeight;
            }
            graphics.translate(tx - graphics.getTranslateX(), ty - graphics.getTranslateY());  // save & reset translate
            subMenuPanel.paint(graphics, false);
        }
		// Leaves the Graphics untranslated for the caller.
		graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
    }

    /**
     * Recording the size here is what lets paint detect a later change; child sizes use the same
     * subtractions as the constructor.
     */
    public void relayout() {
        lastWidth = getWidth();
        lastHeight = getHeight();

        headerBar.resize(getWidth(), getHeight());
        overrideTitle.resize(getWidth(), getHeight());
        extraPanel.resize(getWidth(), extraPanel.getTabsWidth());
        // Must match the offsets used in paint and dispatchPointer, or drawing and hit-testing
        // would disagree.
        contentArea.resize(getWidth(), getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - (extraPanelVisible ? extraPanel.getTabsWidth() : 0));
        menuPanel.resize(1 * getWidth(), getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0));
        subMenuPanel.resize(1 * getWidth(), getHeight() - headerBar.getContentHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0));
        softKeyBar.resize(getWidth(), getHeight());
    }

    // ── component management ──────────────────────────────────────────────────

    public void setItem(InteractiveComponent item, int index) {
        // Only the tab strip triggers a relayout, because its visibility and height change the
        // content area's height.
        if (item == extraPanel) {
            getWidth();
            getHeight();
            relayout();
        }
    }

    /**
     * Keeps the current alignment; close3 is what opens with left alignment.
     */
    public final void setMenuOpen(boolean open) {
        openMenu(open, menuAlign);
    }

    /**
     * Opening sizes the menu, saves and replaces the soft-key commands and selects the first
     * entry; closing restores the saved commands and also closes any sub-menu.
     */
    public final void openMenu(boolean open, int align) {
        if (open) {
            // Width is capped at the screen, height at the space between header and soft key bar.
            menuWidth = Math.min(1 * getWidth(), menuPanel.getMenuWidth());
            menuHeight = Math.min(getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - headerBar.getContentHeight(), menuPanel.getContentHeight());
            menuPanel.resize(menuWidth, menuHeight);
            // Size is read again after the first resize so that width or height that change with
            // the bounds the menu was given are picked up before the final resize.
            menuHeight = Math.min(getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - headerBar.getContentHeight(), menuPanel.getContentHeight());
            menuWidth = Math.min(1 * getWidth(), menuPanel.getMenuWidth());
            menuPanel.resize(menuWidth, menuHeight);
            // Saved before being overwritten so the close branch can restore them.
            savedLeftCommand = softKeyBar.getCommand("soft1KeyPressed");
            savedRightCommand = softKeyBar.getCommand("soft2KeyPressed");
            softKeyBar.setCommand("soft1KeyPressed", menuCommand);
            softKeyBar.setCommand("soft2KeyPressed", cancelCommand);
            // Outside full screen the native command set is swapped too, since there the visible
            // soft keys are the lcdui commands.
            if (!fullScreen) {
                removeSoftCommand(savedLeftCommand);
                removeSoftCommand(savedRightCommand);
                addSoftCommand(menuCommand);
                addSoftCommand(cancelCommand);
            }
            menuPanel.setSelectedIndex(0);
            menuOpen = true;
        }
        else {
            // Restores the commands saved by the matching open; a null saved command clears that
            // key.
            softKeyBar.setCommand("soft1KeyPressed", savedLeftCommand);
            softKeyBar.setCommand("soft2KeyPressed", savedRightCommand);
            if (!fullScreen) {
                removeSoftCommand(menuCommand);
                removeSoftCommand(cancelCommand);
                // Null checks keep lcdui from being handed a missing command.
                if (savedLeftCommand != null) {
                    addSoftCommand(savedLeftCommand);
                }
                if (savedRightCommand != null) {
                    addSoftCommand(savedRightCommand);
                }
            }
            menuOpen = false;
            subMenuOpen = false;
        }
        // Stored after the branches, so paint and dispatchPointer use this alignment from the next
        // frame on.
        this.menuAlign = align;
        refresh();
    }

    /**
     * A sub-menu opens only while the main menu is open; otherwise this call just closes it.
     */
    public final void openSubMenu(boolean open) {
        if (menuOpen && open) {
            subMenuWidth = Math.min(1 * getWidth(), subMenuPanel.getMenuWidth());
            subMenuHeight = Math.min(getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - headerBar.getContentHeight(), subMenuPanel.getContentHeight());
            subMenuPanel.resize(subMenuWidth, subMenuHeight);
            // Same two-pass sizing as openMenu, against subMenuPanel's reported size.
            subMenuWidth = Math.min(1 * getWidth(), subMenuPanel.getMenuWidth());
            subMenuHeight = Math.min(getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - headerBar.getContentHeight(), subMenuPanel.getContentHeight());
            subMenuPanel.resize(subMenuWidth, subMenuHeight);
            subMenuPanel.setSelectedIndex(0);
            subMenuOpen = true;
        }
        else {
            subMenuOpen = false;
        }
        refresh();
    }

    /**
     * Executes the soft-key command: menuCommand activates the selected entry of the topmost open
     * menu, cancelCommand closes the menu, and anything else goes to commandAction.
     */
    public final void addCommand2(Command command) {
        CommandItem item;
        MenuBar menu;
        int idx;
        // subMenuOpen decides which menu's selection is used; no selection (index below 0) does
        // nothing.
        if (command == menuCommand) {
            menu = subMenuOpen ? subMenuPanel : menuPanel;
            idx = menu.getSelectedIndex();
            if (idx >= 0) {
                item = (CommandItem) menu.getItem(idx);
                // A checked entry keeps the menu open; otherwise the menu is closed before the
                // entry's command runs.
                if (!item.isChecked()) {
                    setMenuOpen(false);
                }
                commandAction(item.getCommand(), this);
            }
        }
        else if (command == cancelCommand) {
            // Cancel closes both menu levels, since closing the menu clears subMenuOpen.
            setMenuOpen(false);
        }
        else {
            commandAction(command, this);
        }
    }

    /**
     * Menu and cancel commands loop back into addCommand2, which in turn calls this method with
     * the chosen item's command.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Main version's int-coded commands go to handleCommand.
        if (command instanceof IdCommand) {
            // The id is read from the command and handed to the overridable handleCommand.
            handleCommand(((IdCommand) command).id);
        }
        else if (command == menuCommand) {
            addCommand2(command);
        }
        else if (command == cancelCommand) {
            addCommand2(command);
        }
        else if (command == textInputCommand) {
            // Opens a choice of keymap names; its confirm command is textInputOkCommand, and
            // setNextDisplayable shows this form's displayable afterwards.
            textInputDialog = new ChoiceForm(getDisplay(), this, textInputOkCommand, Keymap.getKeymapNames());
            textInputDialog.setNextDisplayable(getDisplayable());
        }
        else if (command == textInputOkCommand) {
            // Ignored when no dialog is pending; the reference is cleared after one use.
            if (textInputDialog != null) {
                String textInput = textInputDialog.getSelectedName();
                // An empty selection is treated as cancel: no display switch and no change.
                if (textInput.length() > 0) {
                    showCurrentCanvas();

                    TextInput textItem = getCurrentTextItem();
                    // Only a MultiTapTextField takes the chosen keyboard layout.
                    if (textItem instanceof MultiTapTextField) {
                        ((MultiTapTextField) textItem).setKeyboardLayout(textInput);
                    }
                }
                // Dropped so a repeated confirm command is ignored.
                textInputDialog = null;
            }
        }
        else if (command == insertTextCommand) {
            // Opens a list dialog titled with the same string as the insert menu entry.
            insertDialog = new ListForm(getDisplay(), Lang.getString(343), this, insertOkCommand);
            insertDialog.setNextDisplayable(getDisplayable());
        }
        else if (command == insertOkCommand) {
            if (insertDialog != null) {
                // The selected text is inserted at the caret of the focused text input, after
                // switching back to this canvas.
                String symbolsInput = insertDialog.getSelectedText();
                if (symbolsInput.length() > 0) {
                    showCurrentCanvas();

                    TextInput textItem = getCurrentTextItem();
                    // No focused text input means the text is discarded.
                    if (textItem != null) {
                        textItem.insert(symbolsInput, textItem.getCaretPosition());
                    }
                }
                insertDialog = null;
            }
        }
    }

    /**
     * OK and SCREEN commands go to the left soft key and every other type to the right; each slot
     * holds one command, so a new one replaces the old.
     */
    public void addCommand(Command command) {
        int type = command.getCommandType();
        // Outside full screen the replaced command is also removed natively before the new one is
        // added.
        if (type == Command.OK || type == Command.SCREEN) {
        	if (!fullScreen) {
        		removeSoftCommand(softKeyBar.getCommand("soft1KeyPressed"));
        		addSoftCommand(command);
        	}
            softKeyBar.setCommand("soft1KeyPressed", command);
        }
        else {
        	if (!fullScreen) {
        		removeSoftCommand(softKeyBar.getCommand("soft2KeyPressed"));
        		addSoftCommand(command);
        	}
            softKeyBar.setCommand("soft2KeyPressed", command);
        }
    }

    /**
     * Clears whichever soft-key slot holds this exact command, then removes the native copy
     * outside full screen.
     */
    public void removeCommand(Command command) {
        if (softKeyBar.getCommand("soft1KeyPressed") == command) {
            softKeyBar.setCommand("soft1KeyPressed", null);
        }
        if (softKeyBar.getCommand("soft2KeyPressed") == command) {
            softKeyBar.setCommand("soft2KeyPressed", null);
        }
    	// In full screen no native copy was added, so none is removed.
    	if (!fullScreen) {
			removeSoftCommand(command);
    	}
    }

    /**
     * Matches by identity against the two soft-key slots only.
     */
    public final boolean hasCommand(Command command) {
        if (softKeyBar.getCommand("soft1KeyPressed") == command || softKeyBar.getCommand("soft2KeyPressed") == command) {
            return true;
        }
        return false;
    }

    // ── int-coded commands of the main version (ids carried by IdCommand) ─────

    /** The third argument is the lcdui command type, which picks the soft key as in addCommand. */
    public final void addCommand(int id, int labelId, int type) {
        // Wraps the id in an IdCommand, which commandAction later turns back into a
        // handleCommand(id) call.
        addCommand(IdCommand.of(id, labelId, type));
    }

    public final void removeCommand(int id) {
        // Id 0 never matches, so it cannot clear a slot; slot 2 is paired with soft1 and slot 3
        // with soft2.
        if (id != 0 && softKeyBar.getCommand(2) == id) removeCommand(softKeyBar.getCommand("soft1KeyPressed"));
        if (id != 0 && softKeyBar.getCommand(3) == id) removeCommand(softKeyBar.getCommand("soft2KeyPressed"));
    }

    /**
     * Same id lookup as removeCommand(int), with 0 always giving false.
     */
    public final boolean hasCommand(int id) {
        return id != 0 && (softKeyBar.getCommand(2) == id || softKeyBar.getCommand(3) == id);
    }

    /** Receives the id of every IdCommand that reaches commandAction; subclasses override it. */
    public void handleCommand(int id) {
    }

    /** Called on every showNotify. */
    public void onShown() {
    }

    /** Set when the welcome screen, the about form or a notice has been shown. */
    public static boolean welcomeShown;

    /** Not set by this class; MainForm repaints its clock while it is null. */
    protected Object visible;

    /** Editing shows the blinking caret of the focused text input. */
    public final void setEditing(boolean editing) {
        // The flag is set before starting so showNotify restarts the timer if the canvas is hidden
        // and shown again.
        setBlinkEnabled(editing);
        if (editing) startBlink(); else stopBlink();
    }

    public void showShortcutMenu() {
    }

    public void hideShortcutMenu() {
    }

    /**
     * The base class always reports a session; subclasses can override it.
     */
    public boolean isSessionActive() {
        return true;
    }

    /**
     * Shows the stored displayable as is, unlike setNextDisplayable which shows getDisplayable().
     */
    protected final void showNextDisplayable() {
        display.setCurrent(nextDisplayable);
    }

    // ── input handling ────────────────────────────────────────────────────────

    protected void dispatchPointer(String action, int x, int y) {
        // Hit-testing uses the same origins as paint; a touch inside the open menu goes to it in
        // menu-local coordinates, and the soft key bar gets its own offset copy.
        if (menuOpen && subMenuOpen) {
            int x1 = 0;
            int y1 = 0;
            // Sub-menu origin matches paint; e.g. align 0 with menu 120 wide and sub-menu 100 wide
            // on a 240 screen gives x1 = 120.
            if (menuAlign == 1) {
                x1 = Math.max(0, getWidth() - menuWidth - subMenuWidth);
                y1 = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - subMenuHeight;
            }
            else if (menuAlign == 0) {
                x1 = Math.min(menuWidth, getWidth() - subMenuWidth - 1);
                y1 = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - subMenuHeight;
            }
            // Bounds are half-open, so x1 + subMenuWidth is already outside.
            if (x >= x1 && x < x1 + subMenuWidth && y >= y1 && y < y1 + subMenuHeight) {
                if (action.equals("pointerPressed")) {
                    subMenuPanel.pressAt(x - x1, y - y1);
                    if (fullScreen) {
                    	softKeyBar.pressAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                    }
                }
                else if (action.equals("pointerDragged")) {
                    subMenuPanel.dragAt(x - x1, y - y1);
                    if (fullScreen) {
                        softKeyBar.dragAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                    }
                }
                else if (action.equals("pointerReleased")) {
                    subMenuPanel.releaseAt(x - x1, y - y1);
                    if (fullScreen) {
                        softKeyBar.releaseAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                    }
                }
            }
            else {
				// Outside the menu, touches in the soft-key row reach the soft key bar in full
				// screen; any other touch closes only the sub-menu.
				if (y > getHeight() - softKeyBar.getContentHeight()) {
	                if (action.equals("pointerPressed")) {
	                    if (fullScreen) {
	                    	softKeyBar.pressAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
	                    }
	                }
	                else if (action.equals("pointerDragged")) {
	                    if (fullScreen) {
	                        softKeyBar.dragAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
	                    }
	                }
	                else if (action.equals("pointerReleased")) {
	                    if (fullScreen) {
	                        softKeyBar.releaseAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
	                    }
	                }
	            } 
	            else {
	                // Only the sub-menu closes; the main menu stays open.
	                openSubMenu(false);
                }
            }
        }
        else if (menuOpen) {
            int x1 = 0;
            int y1 = 0;
            if (menuAlign == 1) {
                x1 = getWidth() - menuWidth;
                y1 = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - menuHeight;
            }
            else if (menuAlign == 0) {
                x1 = 0;
                y1 = getHeight() - (fullScreen ? softKeyBar.getContentHeight() : 0) - menuHeight;
            }
            // Same test for the main menu; a touch outside it and above the soft-key row closes
            // the whole menu.
            if (x >= x1 && x < x1 + menuWidth && y >= y1 && y < y1 + menuHeight) {
                if (action.equals("pointerPressed")) {
                    menuPanel.pressAt(x - x1, y - y1);
                    if (fullScreen) {
                    	softKeyBar.pressAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                    }
                }
                else if (action.equals("pointerDragged")) {
                    menuPanel.dragAt(x - x1, y - y1);
                    if (fullScreen) {
                        softKeyBar.dragAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                    }
                }
                else if (action.equals("pointerReleased")) {
                    menuPanel.releaseAt(x - x1, y - y1);
                    if (fullScreen) {
                        softKeyBar.releaseAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                    }
                }
            }
            else {
				if (y > getHeight() - softKeyBar.getContentHeight()) {
	                if (action.equals("pointerPressed")) {
	                    if (fullScreen) {
	                    	softKeyBar.pressAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
	                    }
	                }
	                else if (action.equals("pointerDragged")) {
	                    if (fullScreen) {
	                        softKeyBar.dragAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
	                    }
	                }
	                else if (action.equals("pointerReleased")) {
	                    if (fullScreen) {
	                        softKeyBar.releaseAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
	                    }
	                }
	            } 
	            else {
                    // Closing also restores the soft-key commands saved when the menu opened.
                    setMenuOpen(false);
                }
            }
        }
        else {
            // Without a menu every component gets the event in its own coordinates, offset by the
            // heights above it, and decides itself whether it was hit.
            if (action.equals("pointerPressed")) {
                // The header is skipped while the override title covers it.
                if (overrideTitle.getText().length() == 0) {
                    headerBar.pressAt(x, y);
                }
				if (extraPanelVisible) {
				    // The tab strip starts under the header; e.g. header 20 and a touch at y 30
				    // reaches it at y 10.
				    extraPanel.pressAt(x, y - headerBar.getContentHeight());
			    }
                // Content starts under header and tab strip: with header 20 and tabs 18, y 50
                // becomes 12.
                contentArea.pressAt(x, y - headerBar.getContentHeight() - (extraPanelVisible ? extraPanel.getTabsWidth() : 0));
                if (fullScreen) {
					softKeyBar.pressAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                }
            }
            else if (action.equals("pointerDragged")) {
                if (overrideTitle.getText().length() == 0) {
					headerBar.dragAt(x, y);
                }
				if (extraPanelVisible) {
				    extraPanel.dragAt(x, y - headerBar.getContentHeight());
			    }
                contentArea.dragAt(x, y - headerBar.getContentHeight() - (extraPanelVisible ? extraPanel.getTabsWidth() : 0));
                if (fullScreen) {
                    softKeyBar.dragAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                }
            }
            else if (action.equals("pointerReleased")) {
                if (overrideTitle.getText().length() == 0) {
                    headerBar.releaseAt(x, y);
                }
				if (extraPanelVisible) {
				    extraPanel.releaseAt(x, y - headerBar.getContentHeight());
			    }
                contentArea.releaseAt(x, y - headerBar.getContentHeight() - (extraPanelVisible ? extraPanel.getTabsWidth() : 0));
                if (fullScreen) {
                    softKeyBar.releaseAt(x, y - (getHeight() - softKeyBar.getContentHeight()));
                }
            }
        }
    }

    /**
     * Each pointer event repaints after dispatch.
     */
    protected void pointerPressed(int x, int y) {
        dispatchPointer("pointerPressed", x, y);
        refresh();
    }

    protected void pointerDragged(int x, int y) {
        dispatchPointer("pointerDragged", x, y);
        refresh();
    }

    protected void pointerReleased(int x, int y) {
        dispatchPointer("pointerReleased", x, y);
        refresh();
    }

    protected void dispatchKey(String action, int keyCode) {
        // mapKeyCode turns the raw key code into one action value so the rest of the method can
        // compare against Canvas game actions and soft-key values.
        int action2 = mapKeyCode(keyCode, this, Talk.platformId);
        // Back or escape (−11) clears the right soft key and stops here; the exception is created
        // only to be logged.
        if (action2 == -11) {
            Utils.logThrowable(new Exception("onBack"));
            resetSoftKeys();
            return;
        }
        // digit keys act as navigation keys
        if (Settings.numericGameKeys && action2 >= 48 && action2 <= 57) {
            // The switch is on the raw key code: '2' becomes UP, '4' LEFT, '5' FIRE, '6' RIGHT,
            // '8' DOWN.
            switch (keyCode) {
            case '2':
                action2 = 1;
                break;
            case '4':
                action2 = 2;
                break;
            case '5':
                action2 = 8;
                break;
            case '6':
                action2 = 5;
                break;
            case '8':
                action2 = 6;
                break;
            // Other digits are dropped entirely while this setting is on.
            default:
                return;
            }
        }
        // The open sub-menu takes all keys; LEFT on press closes it instead of reaching it.
        if (menuOpen && subMenuOpen) {
            if (action.equals("keyPressed")) {
                if (action2 == Canvas.LEFT) {
                    openSubMenu(false);
                    return;
                }
                subMenuPanel.onKeyPressed(action2);
                if (fullScreen) {
                    softKeyBar.onKeyPressed(action2);
                }
            }
            else if (action.equals("keyRepeated")) {
                subMenuPanel.onKey(action2);
                if (fullScreen) {
                    softKeyBar.onKey(action2);
                }
            }
            else if (action.equals("keyReleased")) {
                subMenuPanel.onSelect2(action2);
                if (fullScreen) {
                    softKeyBar.onSelect2(action2);
                }
            }
        }
        else if (menuOpen) {
            if (action.equals("keyPressed")) {
                menuPanel.onKeyPressed(action2);
                if (fullScreen) {
                    softKeyBar.onKeyPressed(action2);
                }
            }
            else if (action.equals("keyRepeated")) {
                menuPanel.onKey(action2);
                if (fullScreen) {
                    softKeyBar.onKey(action2);
                }
            }
            else if (action.equals("keyReleased")) {
                menuPanel.onSelect2(action2);
                if (fullScreen) {
                    softKeyBar.onSelect2(action2);
                }
            }
        }
        else {
            if (action.equals("keyPressed")) {
				// LEFT and RIGHT go to the tab strip only when the focused text input's caret
				// cannot move that way, e.g. caret at the end of "abc" sends RIGHT to the tabs.
				if (extraPanelVisible && (action2 == Canvas.LEFT || action2 == Canvas.RIGHT) && !canMoveCaret(action2)) {
					extraPanel.onKeyPressed(action2);
                }
				else {
					contentArea.onKeyPressed(action2);
				}
                if (fullScreen) {
                    softKeyBar.onKeyPressed(action2);
                }
            }
            else if (action.equals("keyRepeated")) {
				if (extraPanelVisible && (action2 == Canvas.LEFT || action2 == Canvas.RIGHT) && !canMoveCaret(action2)) {
					extraPanel.onKey(action2);
                }
				else {
					contentArea.onKey(action2);
				}
                if (fullScreen) {
                    softKeyBar.onKey(action2);
                }
            }
            else if (action.equals("keyReleased")) {
				if (extraPanelVisible && (action2 == Canvas.LEFT || action2 == Canvas.RIGHT) && !canMoveCaret(action2)) {
					extraPanel.onSelect2(action2);
                }
				else {
					contentArea.onSelect2(action2);
				}
                if (fullScreen) {
                    softKeyBar.onSelect2(action2);
                }
            }
        }
    }

    /**
     * The press time also starts the repeat throttle.
     */
    protected void keyPressed(int keyCode) {
        lastKeyTime = System.currentTimeMillis();

        dispatchKey("keyPressed", keyCode);
        refresh();
    }

    protected void keyRepeated(int keyCode) {
        // Repeats less than 100 ms after the last accepted key event are dropped, limiting
        // scrolling speed.
        if (System.currentTimeMillis() - lastKeyTime > 100) {
            lastKeyTime = System.currentTimeMillis();

            dispatchKey("keyRepeated", keyCode);
            refresh();
        }
    }

    /**
     * Release is dispatched without a repaint; the handlers that change state call refresh
     * themselves.
     */
    protected void keyReleased(int keyCode) {
        dispatchKey("keyReleased", keyCode);
    }

    // ── property accessors ────────────────────────────────────────────────────

    public final void setHeaderText(String text) {
        // Each setter repaints at once so the change shows without waiting for other input.
        headerBar.setText(text);
        refresh();
    }

    public final void setHeaderTextAndImage(String text, Image image) {
        headerBar.setText(text);
        headerBar.setImage(image);
        refresh();
    }

    public final String getOverrideTitle() {
        return overrideTitle.getText();
    }

    public final void setOverrideTitle(String text) {
        overrideTitle.setText(text);
        refresh();
    }

    public final void setFooterText(String text) {
        footer.setText(text);
        refresh();
    }
    /**
     * Re-reads the font settings into every child, then relayouts, since bar heights follow font
     * heights.
     */
    public void refreshTheme() {
        font = Talk.getFont(Settings.fontIndex);

        headerBar.setFont(Talk.getFont(Settings.fontIndex));
        overrideTitle.setFont(Talk.getFont(Settings.fontIndex));
        softKeyBar.setFont(Talk.getFont(Settings.fontIndex));
        menuPanel.setFont(Talk.getFont(Settings.menuFontIndex));
        subMenuPanel.setFont(Talk.getFont(Settings.menuFontIndex));
        extraPanel.setFont(Talk.getFont(Settings.fontIndex));
        contentArea.setFont(Talk.getFont(Settings.fontIndex));
        getWidth();
        getHeight();
        relayout();
    }

    public final Font getFont() {
        return font;
    }

    /**
     * Same face and size as the form font, but bold.
     */
    public final Font getSmallFont() {
        return Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
    }

    /**
     * Same face and style as the form font, but small size.
     */
    public final Font getSmallFont2() {
        return Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
    }

    /**
     * The value is handed to the content area as its align mode.
     */
    public final void setScrollPosition(int position) {
        contentArea.setAlignMode(position);
    }

    public final int getAccentColor() {
        return caretColor;
    }

    public final int getBgColor() {
        return backgroundColor;
    }

    public final int getFgColor() {
        return textColor;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final int getShadowColor() {
        return lineColor;
    }

    public final int getLabelColor() {
        return focusColor;
    }

    public final int getHighlightColor() {
        return highlightColor;
    }

    // ── public component API ──────────────────────────────────────────────────

    public final void setContentBounds(int x, int y, int width, int height) {
        contentArea.setMargins(x, y, width, height);
    }

    /**
     * Re-hosts the component on the content area first, so it repaints and reports through that
     * container.
     */
    public final void insertComponent(int index, InteractiveComponent component) {
        if (component.getHost() != contentArea) {
            component.setHost(contentArea);
        }
        contentArea.insertItem(index, component);
    }

    public final int addComponent(InteractiveComponent component) {
        if (component.getHost() != contentArea) {
            component.setHost(contentArea);
        }
        return contentArea.addItem(component);
    }

    public void removeComponentAt(int index) {
        contentArea.removeItem(index);
    }

    public void clearComponents() {
        contentArea.clearItems();
    }

    public final InteractiveComponent getComponentAt(int index) {
        return contentArea.getItem(index);
    }

    public final int getComponentCount() {
        return contentArea.getItemCount();
    }

    public final void setSelectedIndex(int index) {
        contentArea.setSelectedIndex(index);
    }

    public final int getSelectedIndex() {
        return contentArea.getSelectedIndex();
    }

    public final int getViewLength() {
        // Reports the full canvas height, not the content area's height.
        return getHeight();
    }

    public final int getContentExtent() {
        // Reports the full canvas width.
        return getWidth();
    }

    public final Display getDisplay() {
        return display;
    }

    // ── static key mapping ────────────────────────────────────────────────────

    protected static int mapKeyCode(int keyCode, Canvas canvas, int platform) {
        // Key names are checked first, then raw codes, then printable codes, and the game action
        // is used only as the last fallback.
        int gameAction = 0;
        String keyName = null;
        // getGameAction and getKeyName can throw for unknown codes; either failure leaves 0 or an
        // empty name so the code checks below still run.
        try {
            gameAction = canvas.getGameAction(keyCode);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            keyName = canvas.getKeyName(keyCode);
        }
        catch (IllegalArgumentException e) {
        }
        // A null name becomes empty, so no name rule matches and the raw code decides.
        if (keyName == null) {
            keyName = "";
        }
        // Matching is case-insensitive, e.g. "Left Soft" becomes "left soft" and returns −6.
        keyName = keyName.toLowerCase();

        // Name matches give −6 for the left soft key and −7 for the right.
        if (keyName.equals("soft1") || keyName.equals("soft 1") || keyName.equals("soft_1") || keyName.equals("softkey 1") || keyName.startsWith("left soft")) {
            return -6;
        }
        if (keyName.equals("soft2") || keyName.equals("soft 2") || keyName.equals("soft_2") || keyName.equals("softkey 4") || keyName.startsWith("right soft")) {
            return -7;
        }
        if (keyName.equals("select") || keyName.equals("ok") || keyName.equals("send") || keyName.equals("fire") || keyName.equals("navi-center") || keyName.equals("start")) {
            return Canvas.FIRE;
        }
        if (keyName.equals("up") || keyName.equals("navi-up") || keyName.equals("up arrow")) {
            return Canvas.UP;
        }
        if (keyName.equals("down") || keyName.equals("navi-down") || keyName.equals("down arrow")) {
            return Canvas.DOWN;
        }
        if (keyName.equals("left") || keyName.equals("navi-left") || keyName.equals("left arrow") || keyName.equals("sideup")) {
            return Canvas.LEFT;
        }
        if (keyName.equals("right") || keyName.equals("navi-right") || keyName.equals("right arrow") || keyName.equals("sidedown")) {
            return Canvas.RIGHT;
        }
        if (keyName.equals("clear")) {
            return -8;
        }
        if (keyName.equals("back") || keyName.equals("escape")) {
            return -11;
        }
        if (keyName.equals("enter")) {
            return -13;
        }
        // on this platform the soft key codes are swapped
        if (keyCode == -7 && platform == 12) {
            // The swap is checked before the general code lists below, which would otherwise map
            // these codes the usual way.
            return -6;
        }
        if (keyCode == -6 && platform == 12) {
            return -7;
        }
        // Raw codes seen for the left soft key; e.g. 57345 returns −6 and 57346 returns −7.
        if (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == -202 || keyCode == 57345) {
            return -6;
        }
        if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == -203 || keyCode == 57346) {
            return -7;
        }
        // Raw codes treated as the centre select key return FIRE.
        if (keyCode == -5 || keyCode == -10 || keyCode == -20 || keyCode == 20 || keyCode == 23 || keyCode == -14 || keyCode == -26 || keyCode == -200) {
            return Canvas.FIRE;
        }
        // Codes here return −8, the same value as the "clear" key name.
        if (keyCode == -8 || keyCode == 8 || keyCode == -16 || keyCode == -19 || keyCode == -204) {
            return -8;
        }
        // Line feed and carriage return give −13, the value of the "enter" key name.
        if (keyCode == 10 || keyCode == 13) {
            return -13;
        }
        else if (keyCode == -11) {
            return -11;
        }
        else if (keyCode == -50 && platform == 0) {
            return -50;
        }
        else if (keyCode >= 32) {
            return keyCode;
        }
        else if (gameAction == 1 || gameAction == 6 || gameAction == 2 || gameAction == 5 || gameAction == 8) {
            return gameAction;
        }
        else {
            return keyCode;
        }
    }

    public void setParent(FormHost parent) {
    }

    /**
     * Forwards the source to the overridable onSelectionChanged.
     */
    public final void propagateChange(FormHost source) {
        onSelectionChanged(source);
    }

    /** A container's selection changed; subclasses override it. */
    public void onSelectionChanged(FormHost source) {
    }
    // ── extra panel (tab bar) ─────────────────────────────────────────────────

    protected TabBar extraPanel;

    /**
     * While false, the tab strip takes no space, draws nothing and gets no input.
     */
    protected boolean extraPanelVisible = false;

    /**
     * Relayouts only on a real change, since the content area's height depends on the flag.
     */
    public final void setExtraPanelVisible(boolean visible) {
        if (extraPanelVisible != visible) {
            extraPanelVisible = visible;
            getWidth();
            getHeight();
            relayout();
        }
    }

    public final boolean isExtraPanelVisible() {
        return extraPanelVisible;
    }

    /**
     * Only fills the main menu; close3 then opens it.
     */
    public final void showMenu() {
        buildMenu(menuPanel);
    }

    /**
     * New Command objects are created before the menu is refilled, and the fields are replaced so
     * commandAction matches the objects now in the menu.
     */
    public void buildMenu(MenuBar menu) {
        textInputCommand = new Command(Lang.getString(357), Command.ITEM, 0);
        insertTextCommand = new Command(Lang.getString(343), Command.ITEM, 0);
        menu.clearItems();
        TextInput item = getCurrentTextItem();
        // The keyboard layout entry appears only for a MultiTapTextField whose input mode is not
        // 1.
        if (item instanceof MultiTapTextField) {
            MultiTapTextField textItem = (MultiTapTextField) item;
            if (textItem.getInputMode() != 1) {
                menu.addMenuCommand(textInputCommand, 49);
            }
        }
        // The insert text entry is always present.
        menu.addMenuCommand(insertTextCommand, 50);
    }

    /**
     * Rebuilds the menu and opens it aligned to the bottom left.
     */
    public final void close3() {
        showMenu();
        openMenu(true, 0);
    }

    // ── helper methods ────────────────────────────────────────────────────────

    public TextInput getCurrentTextItem() {
        // Returns the content area's selected item when it is a TextInput; no selection or another
        // kind of item gives null.
        InteractiveComponent component;
        int index;
        if ((index = contentArea.getSelectedIndex()) >= 0 && (component = contentArea.getItem(index)) instanceof TextInput) {
            return (TextInput) component;
        }
        return null;
    }

    public final boolean canMoveCaret(int keyAction) {
        TextInput textItem;
        // No caret moves when no text input is focused, when keyboardMode is 1, or when smart
        // input is disabled.
        if ((textItem = getCurrentTextItem()) != null && Settings.keyboardMode != 1 && (!Settings.smartInputDisabled)) {
            int caretPos = textItem.getCaretPosition();
            // RIGHT can move while the caret is before the end; e.g. caret 2 in "abc" is true and
            // caret 3 is false.
            if (caretPos >= 0 && caretPos < textItem.getString().length() && keyAction == Canvas.RIGHT) {
                return true;
            }
            // LEFT can move while the caret is past the start.
            if (caretPos > 0 && keyAction == Canvas.LEFT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the right soft key, and outside full screen its native command too; the left key is
     * left as is.
     */
    public void resetSoftKeys() {
        if (!fullScreen) {
            removeSoftCommand(softKeyBar.getCommand("soft2KeyPressed"));
        }
        softKeyBar.setCommand("soft2KeyPressed", null);
    }

    public final void addSoftCommand(Command command) {
    	// When another displayable is the root, the command is put on both so it shows on
    	// whichever is current.
    	if (rootDisplayable != null && rootDisplayable != this) {
        	super.addCommand(command);
    		rootDisplayable.addCommand(command);
    	}
    	else {
        	super.addCommand(command);
    	}
    }

    /**
     * Mirrors addSoftCommand, removing from this canvas and from the root when they differ.
     */
    public final void removeSoftCommand(Command command) {
    	if (rootDisplayable != null && rootDisplayable != this) {
			super.removeCommand(command);
			rootDisplayable.removeCommand(command);
    	}
    	else {
			super.removeCommand(command);
    	}
    }

    /**
     * Shows the root displayable, which is this canvas unless another root was set.
     */
    public void showCurrentCanvas() {
        display.setCurrent(getDisplayable());
    }

    /**
     * Stores the displayable, relayouts for the current size, then shows this form's own
     * displayable.
     */
    public void setNextDisplayable(Displayable displayable) {
        nextDisplayable = displayable;
        getWidth();
        getHeight();
        relayout();
        display.setCurrent(getDisplayable());
    }

    public int getWidth() {
    	// When another displayable is the root, its size is used so the layout follows the screen
    	// that is really visible.
    	if (rootDisplayable != null && rootDisplayable != this) {
    		return rootDisplayable.getWidth();
    	}
    	return super.getWidth();
	}

    public int getHeight() {
    	if (rootDisplayable != null && rootDisplayable != this) {
    		return rootDisplayable.getHeight();
    	}
    	return super.getHeight();
    }

	/**
	 * Only requests a repaint; paint applies any pending mode or size change.
	 */
	public void refresh() {
        super.repaint();
	}

	/**
	 * Falls back to this canvas when no root is set.
	 */
	public final Displayable getDisplayable() {
		if (rootDisplayable != null) {
			return rootDisplayable;
		}
		return this;
	}


    // ── blinking ──────────────────────────────────────────────────────────────

    protected boolean blinkState;
    /**
     * Non-null only while blinking; startBlink and stopBlink are its only writers.
     */
    protected java.util.Timer blinkTimer;
    protected boolean blinkEnabled;

    public final void startBlink() {
        // Any running timer is cancelled first, so only one blink task exists at a time.
        stopBlink();
        blinkTimer = new java.util.Timer();
        // The task carries id 1111 and runs every 500 ms after a 500 ms delay; onSelect reacts to
        // that same id.
        blinkTimer.schedule(new OwnerTimerTask(this, 1111), 500, 500);
    }

    public final void stopBlink() {
        if (blinkTimer != null) {
            try {
                // Any failure while cancelling is ignored so the timer is still dropped.
                blinkTimer.cancel();
            } catch (Throwable e) {
            }
            blinkTimer = null;
            // The blink phase resets to off, so isActive is false until the next tick.
            blinkState = false;
        }
    }

    /**
     * Flips the blink phase on id 1111 and repaints; other ids are ignored.
     */
    public void onSelect(int timerId) {
        if (timerId == 1111) {
            blinkState = !blinkState;
            refresh();
        }
    }

    /**
     * Runs the subclass hook on each show, then resumes blinking if editing is enabled.
     */
    protected void showNotify() {
        onShown();
        if (blinkEnabled) {
            startBlink();
        }
    }

    /**
     * The timer stops whenever the canvas is hidden.
     */
    protected void hideNotify() {
        stopBlink();
    }

    /**
     * Only records the flag; setEditing starts or stops the timer itself.
     */
    public final void setBlinkEnabled(boolean enabled) {
        blinkEnabled = enabled;
    }

    /**
     * True only while blinking is enabled and in the on phase.
     */
    public final boolean isActive() {
        if (blinkEnabled && blinkState){
            return true;
        }
        return false;
    }
}
