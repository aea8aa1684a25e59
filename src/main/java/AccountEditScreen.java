/*
 * Edits one FieldEntry account on a form. The constructor copies the account's values into the
 * form-data fields and picks the service from the current server string, then buildForm creates
 * the components from those values. The OK command reads the components back, checks that name and
 * then server are non-empty, writes the values into the same FieldEntry and forwards
 * listenerCommand to the outer listener. The change command, which is attached to the service
 * dropdown, saves the entered values and rebuilds the form for the newly chosen service.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AccountEditScreen extends CanvasForm {
    private Command cancelCommand = new Command(Lang.getString(1), 2, 0);
    private Command okCommand = new Command(Lang.getString(6), 1, 0);
    /**
     * Has an empty label and is bound to the service dropdown; commandAction rebuilds the form
     * when it fires.
     */
    private Command changeCommand = new Command("", 8, 0);

    private CommandListener listener;
    /**
     * Passed to listener only after a successful OK, so the caller learns that the account was
     * saved.
     */
    private Command listenerCommand;
    private FieldEntry account;

    // Form fields
    private MultiTapTextField nameField;
    private DropdownField serviceField;
    private MultiTapTextField providerField;
    private MultiTapTextField serverField;
    private MultiTapTextField portField;
    private MultiTapTextField prefixField;
    private CheckBoxItem checkBoxItem1;
    private CheckBoxItem checkBoxItem2;
    private TextItem infoItem;
    
    // Form data
    private String name;
    /**
     * These copies keep the entered values while the components are thrown away and rebuilt, since
     * buildForm fills new fields from them.
     */
    private String provider;
    private String server;
    private int portNumber;
    private String prefix;
    private boolean checkBoxValue1;
    private boolean checkBoxValue2;
    private String service;

    public AccountEditScreen(Display display, FieldEntry account, CommandListener listener, Command command) {
        super(display);
        this.setBlinkEnabled(true);
        this.setHeaderText(Lang.getString(391));
        this.account = account;
        this.listener = listener;
        this.listenerCommand = command;
        this.addCommand(this.cancelCommand);
        this.addCommand(this.okCommand);
        this.name = this.account.host;
        this.provider = this.account.authName;
        this.server = this.account.user;
        this.portNumber = this.account.port;
        this.prefix = this.account.proxy;
        this.checkBoxValue1 = this.account.enabled;
        this.checkBoxValue2 = this.account.secure;
        String serviceName;
        // Only these two exact server strings map to a known service; any other server, including
        // an empty one, gives "Other".
        if (this.server.equals("sipnet.ru")) {
            serviceName = "Sipnet";
        } else if (this.server.equals("proxy01.sipphone.com")) {
            serviceName = "Gizmo";
        } else {
            serviceName = "Other";
        }

        this.service = serviceName;
        this.buildForm();
    }

    private void readFields() {
        this.name = this.nameField.getString();
        this.provider = this.providerField.getString();
        this.server = this.serverField.getString();

        try {
            // If the text does not parse, for example "" or "abc", portNumber keeps its earlier
            // value instead of failing.
            this.portNumber = Integer.parseInt(this.portField.getString());
        } catch (Throwable ignored) {
        }

        this.prefix = this.prefixField.getString();
        this.checkBoxValue1 = this.checkBoxItem1.isChecked();
        this.checkBoxValue2 = this.checkBoxItem2.isChecked();
        // Reading the dropdown here is what carries a new service choice into the next buildForm
        // call.
        this.service = this.serviceField.getText();
    }

    private void buildForm() {
        this.serviceField = new DropdownField(this, Lang.getString(408));
        this.serviceField.addItem("Sipnet", Icons.get(32));
        this.serviceField.addItem("Gizmo", Icons.get(32));
        this.serviceField.addItem("Other", Icons.get(32));
        this.serviceField.setCommand("change", this.changeCommand);
        this.serviceField.setText(this.service);
        this.addComponent(this.serviceField);
        this.nameField = new MultiTapTextField(this, Lang.getString(128), this.name);
        this.addComponent(this.nameField);
        this.providerField = new MultiTapTextField(this, Lang.getString(114), this.provider, 65536, 500);
        this.addComponent(this.providerField);
        this.serverField = new MultiTapTextField(this, Lang.getString(392), this.server);
        // The server, port and prefix fields are always created, even when they are not added. On
        // OK, readFields therefore reads the fixed values set below for a known service.
        this.portField = new MultiTapTextField(this, Lang.getString(393), "" + this.portNumber);
        this.prefixField = new MultiTapTextField(this, Lang.getString(394), this.prefix);
        this.checkBoxItem2 = new CheckBoxItem(this, Lang.getString(396), this.checkBoxValue2);
        // Known services get fixed connection settings
        if (this.serviceField.getText().equals("Sipnet")) {
            this.serverField.setString("sipnet.ru");
            this.portField.setString("5060");
            this.prefixField.setString("+");
            this.checkBoxItem2.setChecked(true);
        } else if (this.serviceField.getText().equals("Gizmo")) {
            this.serverField.setString("proxy01.sipphone.com");
            this.portField.setString("5060");
            this.prefixField.setString("+");
            this.checkBoxItem2.setChecked(true);
        }

        // Only "Other" shows the editable connection fields and the second check box, so it has 9
        // components. A known service has 5: service, name, provider, first check box and info.
        if (this.serviceField.getText().equals("Other")) {
            this.addComponent(this.serverField);
            this.addComponent(this.portField);
            this.addComponent(this.prefixField);
        }

        this.checkBoxItem1 = new CheckBoxItem(this, Lang.getString(395), this.checkBoxValue1);
        this.addComponent(this.checkBoxItem1);
        if (this.serviceField.getText().equals("Other")) {
            this.addComponent(this.checkBoxItem2);
        }

        // The parenthesised part appears only when account.displayName is non-empty.
        this.infoItem = new TextItem(this, Lang.getString(108) + ": " + this.account.realm + (this.account.displayName.length() > 0 ? " (" + this.account.displayName + ")" : ""));
        this.addComponent(this.infoItem);
        this.setSelectedIndex(0);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.cancelCommand) {
            this.showNextDisplayable();
        } else if (command == this.okCommand) {
            this.readFields();
            // Both footers are cleared first so that an old error goes away. Only the first
            // failing check then sets a new one.
            this.nameField.setFooterText("");
            this.serverField.setFooterText("");
            if (this.name.length() == 0) {
                this.nameField.setFooterMode(16711680);
                this.nameField.setFooterText(Lang.getString(118));
            } else if (this.server.length() == 0) {
                this.serverField.setFooterMode(16711680);
                this.serverField.setFooterText(Lang.getString(397));
            } else {
                // The caller's FieldEntry is changed in place, and getSettings returns this same
                // object.
                this.account.host = this.name;
                this.account.authName = this.provider;
                this.account.user = this.server;
                this.account.port = this.portNumber;
                this.account.proxy = this.prefix;
                this.account.enabled = this.checkBoxValue1;
                this.account.secure = this.checkBoxValue2;
                this.listener.commandAction(this.listenerCommand, displayable);
            }
        } else if (command == this.changeCommand) {
            this.readFields();
            int selectedIndex = this.getSelectedIndex();
            // The old components are removed before buildForm adds new ones, so none are
            // duplicated.
            this.clearComponents();
            this.buildForm();
            // The layout can shrink from 9 to 5 components. For example, index 7 is out of range
            // after switching to Sipnet, so the selection stays at 0 as set by buildForm.
            if (selectedIndex >= 0 && selectedIndex < this.getComponentCount()) {
                this.setSelectedIndex(selectedIndex);
            }
        } else {
            // Any other command goes to the base form's handling.
            super.commandAction(command, displayable);
        }

    }

    public final FieldEntry getSettings() {
        return this.account;
    }
}
