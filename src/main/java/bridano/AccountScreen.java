/*
 * Shows an account form where the user picks a provider and enters a username, password, optional
 * confirmation and phone number. On submit it validates them, stores them in Settings, and then
 * either starts a new session or saves and logs in. All input items are created once in the
 * constructor. buildForm appends them, and it runs again after removeAll whenever the provider
 * changes; readFields first copies the typed values into the string fields so they survive the
 * rebuild. Item positions are status 0, provider 1, username 2, password 3, confirmation 4
 * (registration only) and phone 4 or 5, and the focus calls depend on this order.
 */
package bridano;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class AccountScreen extends FormScreen {
    private InputField usernameField;
    private InputField passwordField;
    private InputField confirmPasswordField;
    private InputField phoneField;
    private TextItem statusField;
    private ChoiceItem providerChoice;

    /**
     * These strings hold the form's values between rebuilds. buildForm writes them into the items,
     * and readFields refreshes them from the items.
     */
    private String statusText;
    String provider;
    private String username;
    private String password;
    private String phoneNumber;

    private DialogScreen dialog = null;

    private AboutScreen aboutScreen = null;

    /**
     * If newMus is false or no username is saved, the screen gets submit 0xfc, exit 0xff and menu
     * entries for 0xf7, 0xf6 and 0xf9. Otherwise it gets 0xfd, which logs in with the stored
     * settings, and 0xfe, which validates, saves and logs in. Initial values are copied from
     * Settings, and the phone is formatted by Util.formatPhone for display.
     */
    public AccountScreen(MidletFront front, String statusText, boolean newMus) {

        super(front);

        setTitle(Lang.get(112));

        if ((!newMus) || (Settings.username.length() == 0)) {
            addCommand(0xfc, 109, 2);
            addCommand(0xff, 43, 1);
            menu
                    .addItem(0xf7, 110, false,
                            50);
            menu
                    .addItem(0xf6, 9, false,
                            53);
            menu
                    .addItem(0xf9, 45, false,
                            57);
        } else {
            addCommand(0xfd, 4, 3);
            addCommand(0xfe, 6, 1);
        }
        this.statusText = statusText;
        username = Settings.username;
        password = Settings.password;
        phoneNumber = Util.formatPhone(Settings.phone);
        // An empty saved provider selects the registration option, so a first run also shows the
        // confirmation field.
        provider =
                Settings.provider.length() == 0 ? "Register new Bridano account" : Settings.provider;

        statusField = new TextItem(this, "", getWidth(), 1);
        statusField.setTextColor(0xff0000);

        providerChoice = new ChoiceItem(this, Lang.get(113));
        providerChoice.addOption("Gizmo Project", Icons.get(
                32));

        providerChoice.addOption("Google Talk", Icons.get(
                32));

        providerChoice.addOption("Jabber", Icons.get(32));
        providerChoice.addOption("Bridano", Icons.get(32));
        providerChoice.addOption("Register new Bridano account",
                           Icons.get(32));

        // Changing the provider rebuilds the form (command 245)
        providerChoice.bindCommand(12, 245);
        providerChoice.setValue(Settings.provider.length() == 0 ?
                          "Register new Bridano account" : Settings.provider);
        usernameField = new InputField(this,
                Lang.get(39), "", TextField.URL);
        passwordField =
                new InputField(this, Lang.get(114), "",
                TextField.
                PASSWORD);
        confirmPasswordField = new InputField(this,
                Lang.get(115), "", TextField.PASSWORD);
        phoneField =
                new InputField(this, Lang.get(116), "",
                TextField.PHONENUMBER);
        // Editing the phone number shows the detected country (command 251)
        phoneField.bindCommand(12, 251);
        buildForm();
    }

    /**
     * Values are set before each item is appended. The username hint is chosen by provider; a
     * provider matching none of the branches leaves the hint unchanged.
     */
    private void buildForm() {
        statusField.setValue(statusText);
        append(statusField);
        providerChoice.setValue(provider);
        append((FormItem) providerChoice);
        usernameField.setValue(username);
        if (provider.equals("Google Talk")) {
            usernameField.setHint(Lang.get(0x7f));
        } else if (provider.equals("Gizmo Project")) {
            usernameField.setHint(Lang.get(0x27));
        } else if (provider.equals("Jabber")) {
            usernameField.setHint(Lang.get(0x6a));
        } else if (provider.equals("Bridano") ||
                provider.equals("Register new Bridano account")) {
            usernameField.setHint(Lang.get(128));
        }

        passwordField.setValue(password);
        confirmPasswordField.setValue(password);
        phoneField.setValue(phoneNumber);
        // With a stored phone, command 251 (0xfb) runs at once, so the country note appears
        // without the field being edited.
        if (phoneNumber.length() > 0) {
            onCommand(251);
        }
        append((FormItem) usernameField);
        append((FormItem) passwordField);
        // Only registration shows the confirmation field, which moves the phone field from index 4
        // to 5.
        if (provider.equals("Register new Bridano account")) {
            append((FormItem) confirmPasswordField);
        }
        append((FormItem) phoneField);
    }

    /**
     * This must run before removeAll and buildForm, and before values are stored in Settings;
     * otherwise older values come back or get saved.
     */
    private void readFields() {
        statusText = statusField.getText();
        provider = providerChoice.getSelected();
        username = usernameField.getString();
        password = passwordField.getString();
        confirmPasswordField.getString();
        phoneNumber = phoneField.getString();
    }

    // Checks user@domain from the username field, using the provider's default domain when none is typed.
    private boolean isUsernameValid() {
        // The text is split at the first "@". With no "@", the whole text is the user and the
        // domain starts empty.
        int atIndex =
                usernameField.getString().indexOf(
                "@");
        String domain = "";
        String user;
        if (atIndex != -1) {
            user = usernameField.getString().substring(0, atIndex);

            domain = usernameField.getString().substring(atIndex + 1);
        } else {
            user = usernameField.getString();

        }

        // Bridano and registration accept only their fixed domain. Any other typed domain fails
        // here, before Util.isValidJid is consulted.
        if ((domain.length() > 0) &&
            (!domain.equals(
                       "messenger.example")) &&
            ((providerChoice.getSelected().equals(
                    "Bridano")) ||
                 (providerChoice.
                  getSelected().equals("Register new Bridano account")))) {
            return false;
        } else {
            if ((domain.length() == 0) &&
                (providerChoice.getSelected().equals(
                        "Google Talk"))) {
                domain = "gmail.com";
            } else {
                if ((domain.length() == 0) &&
                    ((providerChoice.getSelected().equals(
                              "Bridano")) ||
                         (providerChoice.getSelected().
                          equals("Register new Bridano account")))) {
                    domain = "messenger.example";
                } else {
                    if ((domain.length() == 0) && (providerChoice.getSelected().equals("Gizmo Project"))) {
                      domain = "chat.gizmoproject.com";
                    }
                }
            }
        }
        return Util.isValidJid(user +
                "@" + domain);

    }

    /**
     * Ids come from commands, menu items and bound items; any id not matched here goes to the
     * superclass.
     */
    public final void onCommand(int kk) {

        if (kk == 0xff) {
            exitApp(true, 0);
        } else if (kk == 0xf2) {
            goBack();
        } else if (kk == 0xf7) {
            dialog = new DialogScreen(getFront());
            dialog.show((Displayable) this);
        } else if (kk == 0xf6) {

            System.gc();
            aboutScreen =
                    new AboutScreen(getFront(), this,
                    0xf2);
            aboutScreen.show((Displayable) this);
        } else if ((kk == 0xfc) || (kk == 0xfe)) {
            usernameField.setNote("");
            passwordField.setNote("");
            confirmPasswordField.setNote("");
            // An empty Jabber username gets its own message here, so the general empty check below
            // is reached only for other providers.
            if (providerChoice.getSelected().equals("Jabber") && (usernameField.getString().length() == 0)) {
                usernameField.setNote(Lang.get(0x75));
                usernameField.setNoteColor(0xff0000);
                focus(2);
                return;
            }
            if (usernameField.getString().length() == 0) {
                usernameField.setNote(Lang.get(0x76));
                usernameField.setNoteColor(0xff0000);
                focus(2);
                return;
            } else if (providerChoice.getSelected().equals("Jabber") &&
                    !isUsernameValid()) {
                usernameField.setNote(Lang.get(119));
                usernameField.setNoteColor(0xff0000);
                focus(2);
                return;
            } else {
                // Each provider except Jabber gets its own invalid-username message here; Jabber
                // was checked above.
                if ((providerChoice.getSelected().equals("Bridano")) ||
                    (providerChoice.getSelected().equals("Register new Bridano account"))) {
                    if (!isUsernameValid()) {
                        usernameField.setNote(Lang.get(0x78));
                        usernameField.setNoteColor(0xff0000);
                        focus(2);
                        return;
                    }
                } else if (providerChoice.getSelected().equals("Google Talk")) {
                    if (!isUsernameValid()) {
                        usernameField.setNote(Lang.get(0x79));
                        usernameField.setNoteColor(0xff0000);
                        focus(2);
                        return;
                    }
                } else if (providerChoice.getSelected().equals("Gizmo Project")) {
                    if (!isUsernameValid()) {
                        usernameField.setNote(Lang.get(0x104));
                        usernameField.setNoteColor(0xff0000);
                        focus(2);
                        return;
                    }
                }
                if (passwordField.getString().length() == 0) {
                    passwordField.setNote(Lang.get(122));
                    passwordField.setNoteColor(0xff0000);
                    focus(3);
                    return;
                }
                if (!Util.isValidPassword(passwordField.getString())) {
                    passwordField.setNote(Lang.get(0x7b));
                    passwordField.setNoteColor(0xff0000);
                    focus(3);
                    return;

                }
            }
            // Only registration requires the two password entries to match.
            if (providerChoice.getSelected().equals("Register new Bridano account") &&
                !passwordField.getString().equals(confirmPasswordField.getString())) {
                confirmPasswordField.setNote(Lang.get(0x7c));
                confirmPasswordField.setNoteColor(0xff0000);
                focus(4);
                return;
            }
            if (phoneField.getString().length() == 0) {
                phoneField.setNote(Lang.get(0x7d));
                phoneField.setNoteColor(0xff0000);
                // The phone sits at index 5 when the confirmation field is present and at 4
                // otherwise.
                focus(providerChoice.getSelected().equals("Register new Bridano account") ? 5 : 4);
                return;
            }
            // After normalization, the number must resolve to a country code; an empty result
            // means no known prefix matched.
            if (CountryCodes.codeOf(Util.normalizePhone(phoneField.getString())).length() == 0) {
                phoneField.setNote(Lang.get(0x7e));
                phoneField.setNoteColor(0xff0000);
                focus(providerChoice.getSelected().equals("Register new Bridano account") ? 5 : 4);
                return;
            }
            statusField.setValue("");
            // Values are read from the items only after every check has passed, so Settings
            // receives the validated values.
            readFields();
            Settings.username = username;
            Settings.password = password;
            Settings.provider = provider;
            // Settings keeps the normalized phone, while the form shows the formatted one.
            Settings.phone = Util.normalizePhone(phoneNumber);

            // With automatic language on, a "+7" number switches to "ru" before the session or
            // login starts.
            if (Settings.autoLanguage && CountryCodes.codeOf(Settings.phone).equals("+7")) {
                Settings.language = "ru";
                Lang.load("ru");
            }

            // Both paths save: 0xfc saves inside startNewSession after clearing lastSession, and
            // 0xfe saves before logging in.
            if (kk == 0xfc) {
                startNewSession();
            } else {
                Settings.save();
                login();
            }

        } else if (kk == 0xfd) {

            login();
        } else if (kk == 0xf9) {
            Device.launch();
        } else if (kk == 0xfb) {
            // An empty phone leaves any earlier note unchanged. A detected code shows its country
            // name in color 0, and no match shows the error note in red.
            if (phoneField.getString().length() > 0) {
                String pa =
                        Util.normalizePhone(phoneField.getString());
                String ca = CountryCodes.codeOf(pa);
                String cn = "";
                if (ca.length() > 0) {
                    cn = CountryCodes.nameOf(ca);
                    phoneField.setNote(Lang.get(0x1b) + " (" + ca + ") " + cn);
                    phoneField.setNoteColor(0);
                } else {
                    phoneField.setNote(Lang.get(0x7e));
                    phoneField.setNoteColor(0xff0000);
                }
            }
        } else if (kk == 0xf5) {

            readFields();

            // The focused index is captured before removeAll, but the rebuilt form may have one
            // item more or less, so it is range-checked. Focus on the phone at 5 when leaving
            // registration finds only 5 items (0 to 4), so focus is not restored.
            int oldProviderInd = getFocusedIndex();

            removeAll();
            buildForm();

            if ((oldProviderInd >= 0) && (oldProviderInd < items.size())) {
                focus(oldProviderInd);
            }

        } else if (kk == 0xf4) {

            closeSession();
            goBack();
        } else {
            super.onCommand(kk);
        }
    }

    private static void closeSession() {

        Session.current.close();

    }

    /**
     * lastSession is emptied and saved before Session.start, so the new session starts without the
     * previous session's value.
     */
    private static void startNewSession() {
        Settings.lastSession = "";
        Settings.save();
        Session.start();
    }

    /**
     * Every input item gets the font for Settings.fontSize before the superclass update runs.
     */
    public final void updateFonts() {
        providerChoice.setFont(Util.fontFor(Settings.fontSize));
        usernameField.setFont(Util.fontFor(Settings.fontSize));
        passwordField.setFont(Util.fontFor(Settings.fontSize));
        confirmPasswordField.setFont(Util.fontFor(Settings.fontSize));
        phoneField.setFont(Util.fontFor(Settings.fontSize));

        super.updateFonts();
    }

    /**
     * Runs each time the screen is shown. When startup option 3 maps to 253 (0xfd), it logs in
     * with the stored settings without waiting for input.
     */
    public final void onShown() {

        if (StartupOptions.commandFor(3) == 253) {
            login();
        }
    }
}
