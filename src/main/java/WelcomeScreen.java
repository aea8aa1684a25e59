import javax.microedition.lcdui.Display;

final class WelcomeScreen extends BaseScreen {
    public WelcomeScreen(Display display)
    {
        super(display);

        Listener.welcomeShown = true;

        setStyle(1);

        setCaption(ResourceStrings.get(67));

        // Exit
        addAction(255, 45, 3);
        addItem(new TextLabel(this, ResourceStrings.get(68), 1, false));

        setFocus(0);
    }

    /*-------------------------------------------------------------------*\
    | Screen Handlers
    \*-------------------------------------------------------------------*/

    //### handleCommand ##################################
    public void handleCommand(int key)
                //####################################
    {
        if (key == 255) // Exit
        {
            try
            {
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
