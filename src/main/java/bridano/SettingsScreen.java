/*
 * Form for choosing a chat service, account id, password, domain and language, and for writing the
 * result into Settings2. Command 254 validates the fields in a fixed order and shows the first
 * failure on its field or in the status line. On success it saves and either leaves the screen or
 * opens a progress screen that later sends 244. Command 245 takes the other path through
 * connectOrSave, which needs a domain: a fixed one for the Bridano service, or otherwise one typed
 * into a ServerPrompt that answers with 242. The menu opens the contact and account loaders or
 * closes sessions.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

// Account settings form

final class SettingsScreen extends BaseScreen
{
    /**
     * Items are added in a fixed order with the status line as item 0, which showErrorOn relies on
     * when it selects index 0.
     */
    public SettingsScreen(AppContext appContext)
    {
        super(appContext);
        accountLoader = null;
        contactLoader = null;
        serverScreen = null;
        progressScreen = null;

        setTitle("Bridano");

        // 254 is the save command and 255 opens the menu.
        addCommand(254, 55, 2);

        addCommand(255, 23, 1);

        // Main contents
        statusLabel = new LabelField(this, "", getClientWidth(), 1);
        statusLabel.setTextColor(16711680);
        addItem(statusLabel);

        serviceChoice = new Choice(this, Messages.get(57));
        serviceChoice.append("Google Talk", ResourceStrings.getImage(27));
        serviceChoice.append("Jabber", ResourceStrings.getImage(27));
        serviceChoice.append("Bridano", ResourceStrings.getImage(27));
        // Tagged with 252, the code whose handler relabels the id field to match the chosen
        // service.
        serviceChoice.setAttribute(12, 252);

        // With no saved service, the choice defaults to Jabber.
        serviceChoice.select(Settings2.service.length() == 0 ? "Jabber" : Settings2.service);
        addItem((Item) serviceChoice);

        jidField = new TextField(this, serviceCode(serviceChoice.getSelectedValue()), Settings2.jid, 4);
        addItem((Item) jidField);

        passwordField = new TextField(this, Messages.get(58), Settings2.password, 65536);
        addItem((Item) passwordField);

        useTlsToggle = new ToggleItem(this, Messages.get(259), false);
        // Tagged with 246, whose handler adds command 245 when the toggle is checked and 254
        // otherwise.
        useTlsToggle.setAttribute(12, 246);
        addItem(useTlsToggle);

        domainField = new TextField(this, Messages.get(59), Settings2.domain, 3);

        // Tagged with 253, whose handler checks the typed domain and writes the result back into
        // the field.
        domainField.setAttribute(12, 253);
        addItem((Item) domainField);

        languageChoice = new Choice(this, Messages.get(103));
        languageChoice.setAttribute(12, 241);

        // Adds one choice entry per key of the message map, using the mapped value as the entry
        // value, and then preselects the saved language.
        ObjectMap enc = Messages.getMap();
        ItemList keys = enc.keys();

        for (int n = 0; n < keys.size(); ++n)
        {
            String label = (String) keys.elementAt(n);
            String value = (String) enc.get(label);

            languageChoice.append(label, value, ResourceStrings.getImage(27));
        }
        languageChoice.setValue(Settings2.language);
        addItem((Item) languageChoice);
    }

    private LabelField statusLabel;
    private Choice serviceChoice;
    private TextField jidField;
    private TextField passwordField;
    private TextField domainField;
    private ToggleItem useTlsToggle;
    private Choice languageChoice;
    /**
     * Domain used by connectOrSave; an empty value means it must ask for one.
     */
    private String autoDomain = "";

    // Reload labels after a language change

    private void resetLabels()
    {
        addCommand(254, 55, 2);
        addCommand(255, 23, 1);
        serviceChoice.setLabel(Messages.get(57));
        jidField.setLabel(serviceCode(serviceChoice.getSelectedValue()));
        passwordField.setLabel(Messages.get(58));
        useTlsToggle.setLabel(Messages.get(259));
        domainField.setLabel(Messages.get(59));
        languageChoice.setLabel(Messages.get(103));
    }

    // Helper to find field label

    private static String serviceCode(String service)
    {
        String result = "";

        if (service.equals("Google Talk"))
            result = Messages.get(69);
        else if (service.equals("Jabber"))
            result = Messages.get(52);
        else if (service.equals("Bridano"))
            result = Messages.get(70);
        return result;
    }

    // Handle form commands by code

    public final void handleCommand(int cmd)
    {
        if (cmd == 255)
        {
            // fill the menu
            menu.clear();
            // Menu entries 249, 248 and 251 are handled below: the contact loader, the account
            // loader and closing the sessions.
            menu.addMenuItem(249, 56, false, 50);
            menu.addMenuItem(248, 6, false, 53);
            menu.addMenuItem(251, 25, false, 57);

            // show as menu
            setMenuVisible(true, 0);
        }
        else if (cmd == 245)
        {
            // Once configured, the progress screen runs first and returns 243, which repeats the
            // same domain choice below.
            if (Settings2.configured)
                openProgress(243);
            else
            {
                // Only the Bridano service has a fixed domain. The other services leave it
                // empty, so connectOrSave asks for one.
                autoDomain = serviceChoice.getSelectedValue().equals("Bridano") ? "chat.example" : "";
                connectOrSave();
            }
        }
        else if (cmd == 242)
        {
            // use domain info
            autoDomain = serverScreen.getInput();
            if (autoDomain.length() > 0)
                connectOrSave();
        }
        else if (cmd == 254)
        {
            // validate and save

            // clear status
            statusLabel.setText("");

            serviceChoice.setText("");

            jidField.setText("");

            passwordField.setText("");

            String service = serviceChoice.getSelectedValue();
            String jid = jidField.getString();
            String password = passwordField.getString();
            String domain = domainField.getString();
            String language = languageChoice.getValue();

            // Checks stop at the first failure, in this order: empty id (message 60 for Jabber, 61
            // otherwise), id format per service, empty or invalid password, empty domain, and a
            // domain that normalizes to nothing. For example, a Jabber id that fails
            // ColorUtil.matches shows message 62 on the id field and nothing is saved.
            if (service.equals("Jabber") && jid.length() == 0)
                showErrorOn(Messages.get(60), jidField);

            else if (jid.length() == 0)
                showErrorOn(Messages.get(61), jidField);

            else if (service.equals("Jabber") && !ColorUtil.matches(jid, service))
                showErrorOn(Messages.get(62), jidField);

            else if (service.equals("Bridano") && !ColorUtil.matches(jid, service))
                showErrorOn(Messages.get(63), jidField);

            else if (service.equals("Google Talk") && !ColorUtil.matches(jid, service))
                showErrorOn(Messages.get(64), jidField);

            else if (password.length() == 0)
                showErrorOn(Messages.get(65), passwordField);

            else if (!ColorUtil.isValidHost(password))
                showErrorOn(Messages.get(66), passwordField);

            else if (domain.length() == 0)
                showErrorOn(Messages.get(67), domainField);

            else if (JidUtil.normalize(ColorUtil.normalize(domain)).length() == 0)
                showErrorOn(Messages.get(68), domainField);

            else
            {
                // This path clears hostOverride and host, while connectOrSave sets hostOverride.
                Settings2.hostOverride = false;
                Settings2.host = "";
                Settings2.jid = jid;
                Settings2.password = password;
                Settings2.service = service;

                Settings2.domain = ColorUtil.normalize(domain);

                // save languages
                Settings2.language = language;
                Settings2.save();

                // First-time setup leaves the screen at once; otherwise a progress screen runs and
                // returns 244, which also leaves.
                if (!Settings2.configured)
                {
                    finishSetup();
                }
                else
                    openProgress(244);
            }
        }
        else if (cmd == 252)
        {
            // change server code
            jidField.setLabel(serviceCode(serviceChoice.getSelectedValue()));
            this.repaint();
        }
        else if (cmd == 241)
        {
            // The message language switches immediately, before any save, and then all labels are
            // re-read.
            Messages.setLanguage(languageChoice.getValue());
            resetLabels();
        }
        else if (cmd == 244)
            finishSetup();

        else if (cmd == 243)
        {
            autoDomain = serviceChoice.getSelectedValue().equals("Bridano") ? "chat.example" : "";
            connectOrSave();
        }
        else if (cmd == 249)
        {
            contactLoader = new ContactLoader(getNavigator(), serviceChoice.getSelectedValue());
            contactLoader.show((Displayable) this);
        }
        else if (cmd == 248)
        {
            accountLoader = new AccountLoader(getNavigator());
            accountLoader.show((Displayable) this);
        }
        else if (cmd == 251)
        {
            Sessions.close();
        }
        else if (cmd == 246)
        {
            // switch the command by toggle state
            if (useTlsToggle.isChecked())
                addCommand(245, 191, 3);
            else
                addCommand(254, 55, 3);
        }
        else if (cmd == 253)
        {
            // validate domain

            if (domainField.getString().length() > 0)
            {
                // The typed domain is normalized by ColorUtil and then by JidUtil. A non-empty
                // result is shown with its domain part in color 0; otherwise message 68 is shown
                // in the status line's color.
                String resource = "";
                String host = ColorUtil.normalize(domainField.getString());
                resource = JidUtil.normalize(host);

                if (resource.length() > 0)
                {
                    host = JidUtil.domain(resource);
                    domainField.setText(Messages.get(17) + " (" + resource + ") " + host);
                    domainField.setTextColor(0);
                }
                else
                {
                    domainField.setText(Messages.get(68));
                    domainField.setTextColor(16711680);
                }
            }
        }
        else
            super.handleCommand(cmd);
    }
    private AccountLoader accountLoader;
    private ProgressScreen progressScreen;
    private ServerPrompt serverScreen;
    private ContactLoader contactLoader;

    // Refresh layout on resizing

    public final void refreshFields()
    {
        // update width
        super.refreshFields();

        // Only the four width-sensitive fields are resized after the base refresh; the toggle, the
        // language choice and the status line keep their widths.
        serviceChoice.setWidth(width);
        jidField.setWidth(width);
        passwordField.setWidth(width);
        domainField.setWidth(width);
    }

    // Show progress screen after command

    private void openProgress(int nextCommand)
    {
        progressScreen = new ProgressScreen(getNavigator(), this, nextCommand);
        progressScreen.show((Displayable) this);
    }

    /**
     * Static: goes back through Navigator no matter which screen is current.
     */
    private static void finishSetup()
    {
        Navigator.back();
    }

    /**
     * With no domain, a ServerPrompt is shown and answers with 242. Otherwise the service and
     * domain are stored with hostOverride set, and the screen is left.
     */
    private void connectOrSave()
    {
        if (autoDomain.length() == 0)
        {
            // retrieve domain
            serverScreen = new ServerPrompt(getNavigator(), this, 242);
            serverScreen.show((Displayable) this);
        }
        else
        {
            // update settings
            Settings2.service = serviceChoice.getSelectedValue();
            Settings2.hostOverride = true;
            Settings2.host = "";
            Settings2.autoDomain = autoDomain;
            Settings2.save();

            finishSetup();
        }
    }

    // Show error in the status line

    public final void showError(String message)
    {
        showErrorOn(message, null);
    }

    // Show error for control

    private void showErrorOn(String message, Item target)
    {
        // Finds the target among the items. Key 25 marks it as a TextField and key 23 as a Choice.
        // The message is written into it in the status color and the item is selected. A null
        // target, or one that is not found or supports neither key, falls back to the status line
        // at index 0.
        if (target != null)
        {
            for (int n = 0; n < itemCount(); ++n)
            {
                Item item;
                if ((item = itemAt(n)) == target)
                {
                    if (item.supportsKey(25))
                    {
                        ((TextField) item).setText(message);

                        ((TextField) item).setTextColor(16711680);
                        setSelectedIndex(n);
                        this.repaint();
                        return;
                    }
                    else if (item.supportsKey(23))
                    {
                        ((Choice) item).setText(message);

                        ((Choice) item).setTextColor(16711680);
                        setSelectedIndex(n);
                        this.repaint();
                        return;
                    }
                }
            }
        }

        // show in status bar
        statusLabel.setText(message);

        // select status line
        setSelectedIndex(0);

        this.repaint();
    }
}
