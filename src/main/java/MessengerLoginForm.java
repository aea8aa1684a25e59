/*
 * Edits the login and password for one of four gateway services named by a string, prefilling both
 * fields from the matching Settings values. The connect command opens the form's menu holding save
 * and clear. Save requires both fields to be non-empty and clear empties them; either one writes
 * the values back through saveAccount and then passes resultCommand to the listener. Cancel leaves
 * for the next screen without telling the listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class MessengerLoginForm extends CanvasForm {
    private Command connectCommand = new Command(Lang.getString(43), Command.SCREEN, 0);
    private Command saveCommand = new Command(Lang.getString(6), Command.ITEM, 0);
    private Command clearCommand = new Command(Lang.getString(136), Command.ITEM, 0);
    private Command cancelCommand = new Command(Lang.getString(4), Command.BACK, 1);
    private CommandListener listener;
    private Command resultCommand;
    private TextItem titleItem; private String service = ""; private MultiTapTextField loginField; private MultiTapTextField passwordField;
    public MessengerLoginForm(Display display, CommandListener listener, Command okCommand, String service, String title) {
        super(display);
        setBlinkEnabled(true);
        this.listener = listener;
        resultCommand = okCommand;
        this.service = service;
        // An unrecognised service leaves both fields empty with the default labels; only ICQ swaps
        // in a different login label.
        String headerTitle = service + " " + Lang.getString(137); String login = ""; String password = "";
        String loginLabel = Lang.getString(128); String passwordLabel = Lang.getString(114);
        if (service.equals("MSN")) {login = Settings.msnTransport; password = Settings.msnPassword;}
        else if (service.equals("ICQ")) {login = Settings.icqServer; password = Settings.icqPassword; loginLabel = Lang.getString(138);}
        else if (service.equals("YAHOO")) {login = Settings.yahooTransport; password = Settings.yahooPassword;}
        else if (service.equals("AIM")) {login = Settings.aimServer; password = Settings.aimPassword;}
        setHeaderText(headerTitle); titleItem = new TextItem(this, title, getSmallFont2(), 1);
        // The title line is drawn in a fixed highlight colour.
        titleItem.setTextColor(16711680);addComponent(titleItem);addCommand(connectCommand); addCommand(cancelCommand);
        // Save and clear go into this form's menu, which connectCommand opens.
        menuPanel.addMenuCommand(saveCommand); menuPanel.addMenuCommand(clearCommand);
        loginField = new MultiTapTextField(this, loginLabel, login);
        // The PASSWORD constraint masks what is typed.
        passwordField = new MultiTapTextField(this, passwordLabel, password,
        TextField.PASSWORD, 100);
        addComponent(loginField);
        addComponent(passwordField);
        setSelectedIndex(0);
    }
    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            // The login is checked before the password, so only one footer warning shows at a
            // time; returning keeps the form open and the listener is not called.
            if (loginField.getString().length() == 0) {
                loginField.setFooterText(Lang.getString(118));
                loginField.setFooterMode(16711680);
                return;
            } else if (passwordField.getString().length() == 0) {
                passwordField.setFooterText(Lang.getString(122));
                passwordField.setFooterMode(16711680);
                return;
            }
            // Passes resultCommand, not the save command, so the listener receives the caller's
            // own command.
            saveAccount(); listener.commandAction(resultCommand, displayable);
        } else if (command == cancelCommand) showNextDisplayable();
        else if (command == connectCommand) openMenu(true, 0);
        else if (command == clearCommand) {loginField.setString(""); passwordField.setString(""); saveAccount(); listener.commandAction(resultCommand, displayable);}
        else super.commandAction(command, displayable);
    }
    /**
     * Copies both fields into the Settings pair that belongs to the service; an unrecognised
     * service changes nothing, yet Settings.save still runs.
     */
    private void saveAccount() {
        String newLogin = loginField.getString(); String newPassword = passwordField.getString();
        if (service.equals("MSN")) {
            if (newLogin.length() > 0) Settings.msnTransport.length();
            Settings.msnTransport = newLogin; Settings.msnPassword = newPassword;
        } else if (service.equals("ICQ")) {Settings.icqServer = newLogin; Settings.icqPassword = newPassword;}
        else if (service.equals("YAHOO")) {
            if (newLogin.length() > 0) Settings.yahooTransport.length();
            Settings.yahooTransport = newLogin; Settings.yahooPassword = newPassword;
        } else if (service.equals("AIM")) {Settings.aimServer = newLogin; Settings.aimPassword = newPassword;}
        Settings.save();
    }
}
