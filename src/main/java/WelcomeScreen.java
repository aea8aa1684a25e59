/*
 * Shows a welcome text with a single exit command; every other command is passed to CanvasForm.
 */
import javax.microedition.lcdui.Display;

final class WelcomeScreen extends CanvasForm {
    public WelcomeScreen(Display display)
    {
        super(display);

        // The shared static flag is set during construction, before the form is displayed.
        CanvasForm.welcomeShown = true;

        setScrollPosition(1);

        setHeaderText(Lang.getString(67));

        // Exit
        addCommand(255, 45, 3);
        addComponent(new TextItem(this, Lang.getString(68), 1, false));

        // Selects the text item, which is the only component.
        setSelectedIndex(0);
    }

    /*-------------------------------------------------------------------*\
    | Screen Handlers
    \*-------------------------------------------------------------------*/

    //### handleCommand ##################################
    public void handleCommand(int key)
                //####################################
    {
        // Command 255 ends the application with destroyApp and then notifyDestroyed; any failure
        // is swallowed.
        if (key == 255) // Exit
        {
            try
            {
                Talk.instance.destroyApp(true);
                Talk.instance.notifyDestroyed();
            }
            catch (Throwable e)
            {
            }
        }
        else
        {
            super.handleCommand(key);
        }
    }

    //### onShown ##################################
    public void onShown()
              //####################################
    {
    }
}
