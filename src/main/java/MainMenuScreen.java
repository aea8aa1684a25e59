/*
 * Builds the start screen. Two commands go on the screen and three into the menu panel, and
 * commandAction compares each command by identity to show the splash, open the menu, open another
 * screen that returns here, or exit the app. Anything unmatched falls through to CanvasForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class MainMenuScreen extends CanvasForm
{
    private Command helpCommand = new Command(Lang.getString(64), Command.BACK, 0);
    private Command connectCommand = new Command(Lang.getString(43), Command.SCREEN, 0);

    private Command aboutCommand = new Command(Lang.getString(44), Command.ITEM, 0);
    private Command backCommand = new Command(Lang.getString(8), Command.ITEM, 0);

    private Command exitCommand = new Command(Lang.getString(45), Command.ITEM, 0);

    /**
     * Left empty, so a call to reset soft keys does nothing for this screen.
     */
    public final void resetSoftKeys() {}

    public MainMenuScreen(Display display)
    {
        super(display);

        // this is the main Form
        contentArea.isMainForm = true;

        setScrollPosition(1);

        this.setOverrideTitle(Lang.getString(65));

        addCommand(helpCommand);
        addCommand(connectCommand);

        // These three are added to the menu panel rather than to the screen, so they are reached
        // through the menu.
        menuPanel.addMenuCommand(backCommand);
        menuPanel.addMenuCommand(aboutCommand);
        menuPanel.addMenuCommand(exitCommand);

        addComponent(new TextItem(this, Lang.getString(66), 1, false));
        // Selects the single text item so the form opens with focus on it.
        setSelectedIndex(0);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        if (command == helpCommand)
        {
            Talk.showSplash();
            return;
        }

        if (command == connectCommand)
        {
            openMenu(true, 0);
            return;
        }

        if (command == aboutCommand)
        {
            // The new screen is told to come back to this one; the error log branch below does the
            // same.
            new LoginScreen(getDisplay(), "", false).setNextDisplayable(this);
            return;
        }

        if (command == backCommand)
        {
            new ErrorLogForm(getDisplay()).setNextDisplayable(this);
            return;
        }

        if (command == exitCommand)
        {
            // exit the app
            try{
                // Any Throwable from exiting is swallowed, and the method returns either way.
                Talk.instance.notifyDestroyed();
            }catch(Throwable e){}
            return;
        }

        // handle the action normally
        super.commandAction(command, screen);
    }
}
