import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class LoginScreen extends BaseScreen {
    private ChoiceField accountChoice;

    private TextField emailField;

    private TextField passwordField;

    private TextField confirmField;

    private TextField serverField;
    
    private int pendingFocus = -1;
    
    private TextLabel titleLabel;

    /*-------------------------------------------------------------------*\
    | Constructors
    \*-------------------------------------------------------------------*/

    //### Constructor ##################################
    public LoginScreen(Display display, String text, boolean loggedIn)
                  //####################################
    {
        super(display);
        setFullScreen(true);
        setHeading(ResourceStrings.get(112));
        this.titleLabel = new TextLabel(this, text, getContentWidth(), 1);
        this.titleLabel.setColor(0xff0000);
        addItem(this.titleLabel);

        if (loggedIn && Settings.jid.length() != 0)
        {
            addAction(253, 4, 3);
            addAction(254, 6, 1);
        }
        else
        {
            addAction(252, 109, 2);
            addAction(255, 43, 1);
            ScrollBar.addAction(246, 9, false, 53);
            ScrollBar.addAction(249, 45, false, 57);
        }
        // Account Choices
        this.accountChoice = new ChoiceField(this, ResourceStrings.get(113));
        this.accountChoice.addChoice("Gizmo Project", StatusText.get(32));
        this.accountChoice.addChoice("Google Talk", StatusText.get(32));
        this.accountChoice.addChoice("Jabber", StatusText.get(32));
        this.accountChoice.addChoice("Bridano", StatusText.get(32));
        this.accountChoice.addChoice("Register new Bridano account", StatusText.get(32));
        this.accountChoice.setCommand(12, 250);

        // Default account type
        if (Settings.accountType.length() == 0) {
            accountChoice.setSelected("Register new Bridano account");
        }
        else {
            accountChoice.setSelected(Settings.accountType);
        }

        addItem(this.accountChoice);

        this.emailField = new TextField(this, "", Settings.jid);
        this.passwordField = new TextField(this, ResourceStrings.get(114), Settings.password,
                               65536, 100);
        this.confirmField = new TextField(this, ResourceStrings.get(115), Settings.password,
                               65536, 100);
        this.serverField = new TextField(this, ResourceStrings.get(116), Settings.server,
                                3, 100);
        this.serverField.setCommand(12, 251);

        if (Settings.server.length() > 0)
        {
            handleCommand(251);
        }

        addItem(this.emailField);
        addItem(this.passwordField);
        addItem(this.serverField);

        handleCommand(250);
    }

    /*-------------------------------------------------------------------*\
    | Screen Handlers
    \*-------------------------------------------------------------------*/

    //### isJidValid ##################################
    private boolean isJidValid()
                  //####################################
    {
        String name = "";
        String domain = "";
        int idx = this.emailField.getString().indexOf("@");

        if (idx != -1) {
            name = this.emailField.getString().substring(0, idx);
            domain = this.emailField.getString().substring(idx + 1);
        }
        else {
            name = this.emailField.getString();
        }

        // Bridano accounts accept no other domain than their own
        if (domain.length() > 0 && !domain.equals("im.example") &&
            (accountChoice.getSelected().equals("Bridano") || accountChoice.getSelected().equals("Register new Bridano account")))
        {
            return false;
        }

        // Default domains based on account type
        if (domain.length() == 0 && accountChoice.getSelected().equals("Google Talk")) {
            domain = "gmail.com";
        }
        else if (domain.length() == 0 &&
                 (accountChoice.getSelected().equals("Bridano") || accountChoice.getSelected().equals("Register new Bridano account")))
        {
            domain = "im.example";
        }
        else if (domain.length() == 0 && accountChoice.getSelected().equals("Gizmo Project")) {
            domain = "chat.gizmoproject.com";
        }

        return ErrorLog.isValidJid(name + "@" + domain);
    }

    //### handleCommand ##################################
    public void handleCommand(int key)
                //####################################
    {
        if (key == 255)
        {
            close(true, 0);
        }
        else if (key == 246)
        {
            new InfoScreen(getDisplay()).show((Displayable) this);
        }
        else if (key == 252 || key == 254)
        {
            emailField.setSubtitle("");
            passwordField.setSubtitle("");
            confirmField.setSubtitle("");
            // Validate form data
            if (accountChoice.getSelected().equals("Jabber") && emailField.getString().length() == 0) {
                emailField.setSubtitle(ResourceStrings.get(117));
                emailField.setSubtitleOffset(0xff0000);
                setFocus(2);
            }
            else if (emailField.getString().length() == 0) {
                emailField.setSubtitle(ResourceStrings.get(118));
                emailField.setSubtitleOffset(0xff0000);
                setFocus(2);
            }
            else if (accountChoice.getSelected().equals("Jabber") && !isJidValid()) {
                emailField.setSubtitle(ResourceStrings.get(119));
                emailField.setSubtitleOffset(0xff0000);
                setFocus(2);
            }
            else if ((accountChoice.getSelected().equals("Bridano") || 
                      accountChoice.getSelected().equals("Register new Bridano account")) && 
                     !isJidValid()) {
                emailField.setSubtitle(ResourceStrings.get(120));
                emailField.setSubtitleOffset(0xff0000);
                setFocus(2);
            }
            else if (accountChoice.getSelected().equals("Google Talk") && !isJidValid()) {
                emailField.setSubtitle(ResourceStrings.get(121));
                emailField.setSubtitleOffset(0xff0000);
                setFocus(2);
            }
            else if (accountChoice.getSelected().equals("Gizmo Project") && !isJidValid()) {
                emailField.setSubtitle(ResourceStrings.get(260));
                emailField.setSubtitleOffset(0xff0000);
                setFocus(2);
            }
            else if (passwordField.getString().length() == 0) {
                passwordField.setSubtitle(ResourceStrings.get(122));
                passwordField.setSubtitleOffset(0xff0000);
                setFocus(3);
            }
            else if (!ErrorLog.isValidPassword(passwordField.getString())) {
                passwordField.setSubtitle(ResourceStrings.get(123));
                passwordField.setSubtitleOffset(0xff0000);
                setFocus(3);
            }
            else if (accountChoice.getSelected().equals("Register new Bridano account") &&
                     !passwordField.getString().equals(confirmField.getString())) {
                confirmField.setSubtitle(ResourceStrings.get(124));
                confirmField.setSubtitleOffset(0xff0000);
                setFocus(4);
            }
            else if (serverField.getString().length() == 0) {
                serverField.setSubtitle(ResourceStrings.get(125));
                serverField.setSubtitleOffset(0xff0000);
                setFocus(accountChoice.getSelected().equals("Register new Bridano account") ? 5 : 4);
            }
            else {
                titleLabel.setText("");

                // Compare with the stored credentials before they are overwritten
                boolean unchanged = Settings.jid.equals(emailField.getString()) &&
                                    Settings.password.equals(passwordField.getString()) &&
                                    Settings.accountType.equals(accountChoice.getSelected()) &&
                                    Settings.server.equals(ErrorLog.normalizeServer(serverField.getString()));

                // Store the entered login credentials
                Settings.jid = emailField.getString();
                Settings.password = passwordField.getString();
                Settings.accountType = accountChoice.getSelected();
                Settings.server = ErrorLog.normalizeServer(serverField.getString());
                
                if (key == 252 || !unchanged)
                {
                    Settings.authToken = "";

                    //### Save Settings
                    Settings.save();

                    //### Show Main Form
                    Talk.showMainForm();
                }
                else
                {
                    //### Save Settings
                    Settings.save();

                    goBack();
                }
            }
        }
        else if (key == 253)
        {
            goBack();
        }
        else if (key == 249) // Exit
        {
            try
            {
                Talk.instance.notifyDestroyed();
            }
            catch (Throwable e)
            {
            }
        }
        else if (key == 251)
        {
        }
        else if (key == 250) // Account type selected
        {
            // Adjust the address label to the selected account type
            if (pendingFocus >= 0)
            {
                removeItem(pendingFocus);
                pendingFocus = -1;
            }
            String accountDefault = "";
            if ((accountDefault = accountChoice.getSelected()).equals("Google Talk"))
            {
                emailField.setLabel(ResourceStrings.get(127));
            }
            else if (accountDefault.equals("Gizmo Project"))
            {
                emailField.setLabel(ResourceStrings.get(39));
            }
            else if (accountDefault.equals("Jabber"))
            {
                emailField.setLabel(ResourceStrings.get(106));
            }
            else if (accountDefault.equals("Bridano"))
            {
                emailField.setLabel(ResourceStrings.get(128));
            }
            else if (accountDefault.equals("Register new Bridano account"))
            {
                emailField.setLabel(ResourceStrings.get(128));
                confirmField.setString(Settings.password);
                insertItem(4, confirmField);
                pendingFocus = 4;
            }
            setFocus(2);
            emailField.setSubtitle("");
            passwordField.setSubtitle("");
            confirmField.setSubtitle("");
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
        if (StatusBar.getAction(3) == 253)
        {
            goBack();
        }
    }
}
