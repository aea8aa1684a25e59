/*
 * Builds the account login form on a CanvasForm and turns its commands into changes to the shared
 * Settings. The constructor stacks a title, an account-type dropdown and the address, password and
 * server fields, then runs command 250 so that the address label and the optional confirmation
 * field match the preselected type. Submitting (commands 252 and 254) checks the fields in a fixed
 * order and stops at the first failure, showing a red footer and focusing that field; if every
 * check passes it stores and saves the values. Other commands open the menu or an about form, go
 * to the next screen, or exit the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class LoginScreen extends CanvasForm {
    /**
     * Its selected text sets the address label, the default domain in isJidValid and which submit
     * checks run; the dropdown is bound to command 250, the account-type handler.
     */
    private DropdownField accountChoice;

    private MultiTapTextField emailField;

    private MultiTapTextField passwordField;

    /**
     * On the form only for the registration choice; command 250 inserts it at index 4 and removes
     * it again on the next type change.
     */
    private MultiTapTextField confirmField;

    private MultiTapTextField serverField;
    
    /**
     * Component index where command 250 inserted confirmField, or -1 when it is not on the form;
     * the next run of command 250 removes that index first, so the field is never added twice.
     */
    private int pendingFocus = -1;
    
    private TextItem titleLabel;

    /*-------------------------------------------------------------------*\
    | Constructors
    \*-------------------------------------------------------------------*/

    //### Constructor ##################################
    public LoginScreen(Display display, String text, boolean loggedIn)
                  //####################################
    {
        super(display);
        setPendingFullScreen(true);
        setHeaderText(Lang.getString(112));
        this.titleLabel = new TextItem(this, text, getSmallFont2(), 1);
        this.titleLabel.setTextColor(0xff0000);
        addComponent(this.titleLabel);

        // With an existing session and a stored login, the form offers command 253 (go to the next
        // screen without saving) and 254 (save, going to the main form only if something changed).
        // Otherwise it offers 252 and the menu command 255, with menu entries for about (246) and
        // exit (249).
        if (loggedIn && Settings.login.length() != 0)
        {
            addCommand(253, 4, 3);
            addCommand(254, 6, 1);
        }
        else
        {
            addCommand(252, 109, 2);
            addCommand(255, 43, 1);
            menuPanel.addMenuItem(246, 9, false, 53);
            menuPanel.addMenuItem(249, 45, false, 57);
        }
        // Account Choices
        this.accountChoice = new DropdownField(this, Lang.getString(113));
        this.accountChoice.addItem("Gizmo Project", Icons.get(32));
        this.accountChoice.addItem("Google Talk", Icons.get(32));
        this.accountChoice.addItem("Jabber", Icons.get(32));
        this.accountChoice.addItem("Bridano", Icons.get(32));
        this.accountChoice.addItem("Register new Bridano account", Icons.get(32));
        this.accountChoice.setCommand(12, 250);

        // Default account type
        if (Settings.accountType.length() == 0) {
            // An empty stored type preselects the registration choice, the last item in the list.
            accountChoice.setText("Register new Bridano account");
        }
        else {
            accountChoice.setText(Settings.accountType);
        }

        addComponent(this.accountChoice);

        this.emailField = new MultiTapTextField(this, "", Settings.login);
        // Both password fields start with the stored password, so an untouched registration form
        // passes the match check on submit.
        this.passwordField = new MultiTapTextField(this, Lang.getString(114), Settings.password,
                               65536, 100);
        this.confirmField = new MultiTapTextField(this, Lang.getString(115), Settings.password,
                               65536, 100);
        this.serverField = new MultiTapTextField(this, Lang.getString(116), Settings.phoneNumber,
                                3, 100);
        this.serverField.setCommand(12, 251);

        if (Settings.phoneNumber.length() > 0)
        {
            handleCommand(251);
        }

        // After these calls the components are 0 title, 1 dropdown, 2 address, 3 password and 4
        // server; when confirmField is inserted at 4 the server field moves to 5, which is why the
        // server check on submit focuses 5 for the registration choice and 4 otherwise.
        addComponent(this.emailField);
        addComponent(this.passwordField);
        addComponent(this.serverField);

        // Runs the account-type handler once so the label and the confirmation field reflect the
        // preselected type; it must come after the fields are added, because it inserts at index 4
        // and selects index 2.
        handleCommand(250);
    }

    /*-------------------------------------------------------------------*\
    | Screen Handlers
    \*-------------------------------------------------------------------*/

    //### isJidValid ##################################
    private boolean isJidValid()
                  //####################################
    {
        // Splits the address at the first '@', adds a default domain for choices that have one,
        // and passes the result to Utils.isValidEmail. For example, with the Google choice the
        // entry 'user' is checked as user at the Google mail domain. The generic Jabber choice has
        // no default, so an entry without '@' is checked as 'user@'.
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
            (accountChoice.getText().equals("Bridano") || accountChoice.getText().equals("Register new Bridano account")))
        {
            // Both own-service choices reject any explicit domain other than the service's own,
            // before any default is applied.
            return false;
        }

        // Default domains based on account type
        if (domain.length() == 0 && accountChoice.getText().equals("Google Talk")) {
            domain = "gmail.com";
        }
        else if (domain.length() == 0 &&
                 (accountChoice.getText().equals("Bridano") || accountChoice.getText().equals("Register new Bridano account")))
        {
            domain = "im.example";
        }
        else if (domain.length() == 0 && accountChoice.getText().equals("Gizmo Project")) {
            domain = "chat.gizmoproject.com";
        }

        return Utils.isValidEmail(name + "@" + domain);
    }

    //### handleCommand ##################################
    public void handleCommand(int key)
                //####################################
    {
        // Dispatches on the command number; anything not matched here falls through to
        // CanvasForm.handleCommand at the end.
        if (key == 255)
        {
            openMenu(true, 0);
        }
        else if (key == 246)
        {
            new AboutForm(getDisplay()).setNextDisplayable((Displayable) this);
        }
        else if (key == 252 || key == 254)
        {
            // Earlier error footers are cleared so only the failure found on this pass shows. The
            // checks below run in order and stop at the first that fails, focusing index 2 for
            // address errors, 3 for password errors, 4 for the confirmation and 4 or 5 for the
            // server.
            emailField.setFooterText("");
            passwordField.setFooterText("");
            confirmField.setFooterText("");
            // Validate form data
            if (accountChoice.getText().equals("Jabber") && emailField.getString().length() == 0) {
                emailField.setFooterText(Lang.getString(117));
                emailField.setFooterMode(0xff0000);
                setSelectedIndex(2);
            }
            else if (emailField.getString().length() == 0) {
                emailField.setFooterText(Lang.getString(118));
                emailField.setFooterMode(0xff0000);
                setSelectedIndex(2);
            }
            else if (accountChoice.getText().equals("Jabber") && !isJidValid()) {
                emailField.setFooterText(Lang.getString(119));
                emailField.setFooterMode(0xff0000);
                setSelectedIndex(2);
            }
            else if ((accountChoice.getText().equals("Bridano") || 
                      accountChoice.getText().equals("Register new Bridano account")) && 
                     !isJidValid()) {
                emailField.setFooterText(Lang.getString(120));
                emailField.setFooterMode(0xff0000);
                setSelectedIndex(2);
            }
            else if (accountChoice.getText().equals("Google Talk") && !isJidValid()) {
                emailField.setFooterText(Lang.getString(121));
                emailField.setFooterMode(0xff0000);
                setSelectedIndex(2);
            }
            else if (accountChoice.getText().equals("Gizmo Project") && !isJidValid()) {
                emailField.setFooterText(Lang.getString(260));
                emailField.setFooterMode(0xff0000);
                setSelectedIndex(2);
            }
            else if (passwordField.getString().length() == 0) {
                passwordField.setFooterText(Lang.getString(122));
                passwordField.setFooterMode(0xff0000);
                setSelectedIndex(3);
            }
            else if (!Utils.isPrintableAscii(passwordField.getString())) {
                passwordField.setFooterText(Lang.getString(123));
                passwordField.setFooterMode(0xff0000);
                setSelectedIndex(3);
            }
            else if (accountChoice.getText().equals("Register new Bridano account") &&
                     !passwordField.getString().equals(confirmField.getString())) {
                // Only the registration choice compares the confirmation field, because only then
                // is that field on the form.
                confirmField.setFooterText(Lang.getString(124));
                confirmField.setFooterMode(0xff0000);
                setSelectedIndex(4);
            }
            else if (serverField.getString().length() == 0) {
                serverField.setFooterText(Lang.getString(125));
                serverField.setFooterMode(0xff0000);
                setSelectedIndex(accountChoice.getText().equals("Register new Bridano account") ? 5 : 4);
            }
            else {
                titleLabel.setText("");

                // Compare with the stored credentials before they are overwritten
                boolean unchanged = Settings.login.equals(emailField.getString()) &&
                                    Settings.password.equals(passwordField.getString()) &&
                                    Settings.accountType.equals(accountChoice.getText()) &&
                                    Settings.phoneNumber.equals(Utils.normalizeServer(serverField.getString()));

                // Store the entered login credentials
                Settings.login = emailField.getString();
                Settings.password = passwordField.getString();
                Settings.accountType = accountChoice.getText();
                // The server entry goes through Utils.normalizeServer both for the comparison
                // above and for storage, so only differences that survive normalization count as a
                // change.
                Settings.phoneNumber = Utils.normalizeServer(serverField.getString());
                
                // Command 252 always clears the stored token, saves and shows the main form.
                // Command 254 does the same only when the login, password, account type or server
                // changed; otherwise it saves and returns to the next displayable, keeping the
                // token.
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

                    showNextDisplayable();
                }
            }
        }
        else if (key == 253)
        {
            showNextDisplayable();
        }
        else if (key == 249) // Exit
        {
            try
            {
                // Exit path: destroyApp followed by notifyDestroyed, with any error swallowed so
                // the command never throws.
                Talk.instance.destroyApp(true);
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
                // Removing the previously inserted confirmation field first restores the base
                // component indexes before a new insert.
                removeComponentAt(pendingFocus);
                pendingFocus = -1;
            }
            String accountDefault = "";
            if ((accountDefault = accountChoice.getText()).equals("Google Talk"))
            {
                emailField.setLabelText(Lang.getString(127));
            }
            else if (accountDefault.equals("Gizmo Project"))
            {
                emailField.setLabelText(Lang.getString(39));
            }
            else if (accountDefault.equals("Jabber"))
            {
                emailField.setLabelText(Lang.getString(106));
            }
            else if (accountDefault.equals("Bridano"))
            {
                emailField.setLabelText(Lang.getString(128));
            }
            else if (accountDefault.equals("Register new Bridano account"))
            {
                emailField.setLabelText(Lang.getString(128));
                // The confirmation field is refilled with the stored password each time it is
                // shown.
                confirmField.setString(Settings.password);
                insertComponent(4, confirmField);
                pendingFocus = 4;
            }
            // After every type change, focus returns to the address field and stale error footers
            // are cleared.
            setSelectedIndex(2);
            emailField.setFooterText("");
            passwordField.setFooterText("");
            confirmField.setFooterText("");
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
        // When the soft key bar holds command 253 at position 3 (the logged-in layout), showing
        // the screen moves straight on to the next displayable, as command 253 does.
        if (softKeyBar.getCommand(3) == 253)
        {
            showNextDisplayable();
        }
    }
}
