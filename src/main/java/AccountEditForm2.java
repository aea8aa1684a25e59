/*
 * Collects a new account or contact entry. The type dropdown at position 0 decides which input
 * field sits at position 1, what the info text says and whether OK or Next is offered. Changing
 * the type fires changeTypeCommand, which swaps the field in place. Editing the phone number fires
 * verifyPhoneCommand, which shows the matched country in the field footer. When OK or Next is
 * chosen, commandAction checks the input for the selected type and passes resultCommand to the
 * listener only on success; the listener can then read the values through the getters, while a
 * failed check keeps the form open with a message in the offending field's footer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AccountEditForm2 extends CanvasForm {
    private Command okCommand, cancelCommand;
    private Command nextCommand;
    private Command verifyPhoneCommand;
    private Command changeTypeCommand;
    
    /**
     * Holds the type names as plain text; every branch in commandAction compares getSelectedType
     * against these exact strings, so renaming an entry here needs the same change there.
     */
    private DropdownField accountTypeChoice;
    /**
     * Shared by every type except phone number, and only its label changes per type, so text typed
     * under one type is kept when switching to another.
     */
    private MultiTapTextField accountIdField;
    private MultiTapTextField phoneField;
    private MultiTapTextField statusField;
    private DropdownField groupChoice;
    
    private TextItem infoItem;
    
    /**
     * Receives resultCommand, with the displayable passed to commandAction, once the checks pass.
     */
    private CommandListener listener;
    private Command resultCommand;
    
    public AccountEditForm2(Display d, CommandListener listener, Command resultCommand, Vector groups) {
        super(d);
        
        this.okCommand = new Command(Lang.getString(10), Command.SCREEN, 0);
        this.nextCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
        this.cancelCommand = new Command(Lang.getString(4), Command.BACK, 0);
        // Empty-label item commands; they reach commandAction through the "change" bindings on the
        // type dropdown and the phone field, and by direct calls from the constructor and the
        // type-change branch.
        this.verifyPhoneCommand = new Command("", Command.ITEM, 0);
        this.changeTypeCommand = new Command("", Command.ITEM, 0);
        new Command("", Command.ITEM, 0);
        
        setBlinkEnabled(true);
        
        this.listener = listener;
        this.resultCommand = resultCommand;
        
        setHeaderText(Lang.getString(11));
        
        addCommand(cancelCommand);
        
        accountTypeChoice = new DropdownField(this, Lang.getString(12));

        accountTypeChoice.addItem("Phone number", Icons.get(32));
        accountTypeChoice.addItem("Google Talk/Jabber", Icons.get(32));
        // AIM and ICQ are offered only when a server for them is configured; an empty server
        // string hides the entry.
        if (Settings.aimServer.length() > 0) {
            accountTypeChoice.addItem("AOL Instant Messenger", Icons.get(32));
        }
        if (Settings.icqServer.length() > 0) {
            accountTypeChoice.addItem("ICQ", Icons.get(32));
        }
        accountTypeChoice.addItem("MSN/Live Messenger", Icons.get(32));
        accountTypeChoice.addItem("Yahoo! Messenger", Icons.get(32));
        accountTypeChoice.addItem("Gizmo Project", Icons.get(32));
        accountTypeChoice.addItem("SIP phone", Icons.get(32));
        
        // Each change of the selected type fires changeTypeCommand, which rebuilds position 1 of
        // the form.
        accountTypeChoice.setCommand("change", changeTypeCommand);
        
        // Starts on the phone number type, so the constructor's commandAction call below lays out
        // the phone field.
        accountTypeChoice.setText("Phone number");
        
        addComponent(accountTypeChoice);
        
        /* create fields for various input types */
        
        accountIdField = new MultiTapTextField(this, "", "");
        
        // The phone field is added at position 1 so that the first changeTypeCommand has a
        // component to remove; after that, position 1 holds the field for the current type.
        phoneField = new MultiTapTextField(this, Lang.getString(13), "", 3, 100);
        // Editing the number fires verifyPhoneCommand, which shows the matched country prefix and
        // name in the footer.
        phoneField.setCommand("change", verifyPhoneCommand);
        addComponent(phoneField);
        
        statusField = new MultiTapTextField(this, Lang.getString(14), "", 0, 200);
        addComponent(statusField);
        
        groupChoice = new DropdownField(this, Lang.getString(249));
        groupChoice.setText("");
        
        // With a null groups vector the group dropdown is never added to the form, yet getGroup
        // still reads its text, which starts empty.
        if (groups != null) {
            for (int j = 0; j < groups.size(); ++j) {
                String g = (String) groups.elementAt(j);
                
                // Empty group names are skipped, and the two entries appended after the loop
                // follow the named groups.
                if (g.length() > 0) groupChoice.addItem(g, Icons.get(32));
            }
            groupChoice.addItemWithImage("___NOGROUP___", Lang.getString(250), Icons.get(32));
            groupChoice.addItemWithImage("...", Lang.getString(248), Icons.get(32));
            
            addComponent(groupChoice);
        }
        
        infoItem = new TextItem(this, "", getSmallFont2());
        addComponent(infoItem);
        
        // Runs the type-change branch once so the field, info text and command match the initial
        // type; that branch ends by selecting index 1, which the next line overrides so the form
        // starts on the type dropdown.
        commandAction(changeTypeCommand, this);
        
        setSelectedIndex(0);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand || c == nextCommand) {
            // A phone number is accepted only when it is non-empty and DestinationTable.findPrefix
            // returns a non-empty country prefix for its digits.
            if (getSelectedType().equals("Phone number")) {
                final String number;
                String country;
                
                if (phoneField.getString().length() == 0) {
                    phoneField.setFooterText(Lang.getString(15));
                    phoneField.setFooterMode(16711680);
                    return;
                }
                
                number = Utils.extractDigits(phoneField.getString());
                country = DestinationTable.findPrefix(number);
                
                if (country.length() > 0) {
                    listener.commandAction(resultCommand, d);
                } else {
                    phoneField.setFooterText(Lang.getString(16));
                    phoneField.setFooterMode(16711680);
                }
            } else if (getSelectedType().equals("AOL Instant Messenger")) {
                // AIM, ICQ, Yahoo and Gizmo only require a non-empty id, and each type has its own
                // message for the empty case.
                if (accountIdField.getString().length() > 0) {
                    listener.commandAction(resultCommand, d);
                } else {
                    accountIdField.setFooterMode(16711680);
                    accountIdField.setFooterText(Lang.getString(17));
                }
            } else if (getSelectedType().equals("ICQ")) {
                if (accountIdField.getString().length() > 0) {
                    listener.commandAction(resultCommand, d);
                } else {
                    accountIdField.setFooterMode(16711680);
                    accountIdField.setFooterText(Lang.getString(18));
                }
            } else if (getSelectedType().equals("MSN/Live Messenger")) {
                // MSN needs an id that Utils.isValidEmail accepts, with separate messages for an
                // empty id and a malformed one.
                if (accountIdField.getString().length() > 0) {
                    if (Utils.isValidEmail(accountIdField.getString())) {
                        listener.commandAction(resultCommand, d);
                    } else {
                        accountIdField.setFooterMode(16711680);
                        accountIdField.setFooterText(Lang.getString(19));
                    }
                } else {
                    accountIdField.setFooterMode(16711680);
                    accountIdField.setFooterText(Lang.getString(20));
                }
            } else if (getSelectedType().equals("Yahoo! Messenger")) {
                if (accountIdField.getString().length() > 0) {
                    listener.commandAction(resultCommand, d);
                } else {
                    accountIdField.setFooterMode(16711680);
                    accountIdField.setFooterText(Lang.getString(21));
                }
            } else if (getSelectedType().equals("Gizmo Project")) {
                if (accountIdField.getString().length() > 0) {
                    listener.commandAction(resultCommand, d);
                } else {
                    accountIdField.setFooterMode(16711680);
                    accountIdField.setFooterText(Lang.getString(22));
                }
            } else if(Utils.isValidEmail(accountIdField.getString())) {
                listener.commandAction(resultCommand, d);
            } else if(Utils.isValidEmail(accountIdField.getString() + "@gmail.com") && (getSelectedType().equals("Google Talk/Jabber"))) {
                accountIdField.setString(accountIdField.getString() + "@gmail.com");
                listener.commandAction(resultCommand, d);
            } else {
                accountIdField.setFooterMode(16711680);
                
                // Picks the message by type and by whether the id is empty; a type matching none
                // of the four cases gets the footer mode but no new footer text here.
                if (getSelectedType().equals("Google Talk/Jabber") && accountIdField.getString().length() == 0) {
                    accountIdField.setFooterText(Lang.getString(23));
                } else if (getSelectedType().equals("SIP phone") && accountIdField.getString().length() == 0) {
                    accountIdField.setFooterText(Lang.getString(24));
                } else if (getSelectedType().equals("Google Talk/Jabber") && accountIdField.getString().length() > 0) {
                    accountIdField.setFooterText(Lang.getString(25));
                } else if (getSelectedType().equals("SIP phone") && accountIdField.getString().length() > 0) {
                    accountIdField.setFooterText(Lang.getString(26));
                }
            }
            
            // Validation never falls through to CanvasForm, whatever its outcome.
            return;
        }
        if (c == cancelCommand) {
            // Cancel leaves without validating or notifying the listener.
            showNextDisplayable();
            return;
        }
        if (c == verifyPhoneCommand) {
            // Clears the old footer first, so an empty number leaves no message at all.
            phoneField.setFooterText("");

            if (phoneField.getString().length() > 0) {
                String number;
                String country;
                
                number = Utils.extractDigits(phoneField.getString());
                country = DestinationTable.findPrefix(number);
                
                if (country.length() > 0) {
                    String countryName;
                    
                    countryName = DestinationTable.lookup(country);
                    // The footer reads the Lang text, then the prefix after a plus sign in
                    // parentheses, then the name DestinationTable.lookup gives for that prefix.
                    phoneField.setFooterText(Lang.getString(27) + " (+" + country + ") " + countryName);
                    phoneField.setFooterMode(0);
                } else {
                    phoneField.setFooterText(Lang.getString(16));
                    phoneField.setFooterMode(16711680);
                }
            }
            return;
        }
        if (c == changeTypeCommand) {
            // Drops whichever field currently sits at position 1 before inserting the one for the
            // new type; both footers are cleared so no message from the previous type remains.
            removeComponentAt(1);
            
            accountIdField.setFooterText("");
            phoneField.setFooterText("");
            
            if (getSelectedType().equals("Phone number")) {
                insertComponent(1, phoneField);
                
                infoItem.setText(Lang.getString(28));
                
                // A number kept from earlier is checked again at once, so its country footer
                // reappears.
                if (phoneField.getString().length() > 0) {
                    commandAction(verifyPhoneCommand, this);
                }
                
                // Phone and most account types offer Next, and only Google Talk/Jabber gets OK;
                // commandAction treats both alike.
                addCommand(nextCommand);
            } else if (getSelectedType().equals("Google Talk/Jabber")) {
                accountIdField.setLabelText(Lang.getString(29));
                insertComponent(1, accountIdField);

                infoItem.setText(Lang.getString(30));
                
                addCommand(okCommand);
            } else if (getSelectedType().equals("AOL Instant Messenger")) {
                accountIdField.setLabelText(Lang.getString(31));
                insertComponent(1, accountIdField);

                infoItem.setText(Lang.getString(32));

                addCommand(nextCommand);
            } else if (getSelectedType().equals("ICQ")) {
                accountIdField.setLabelText(Lang.getString(33));
                insertComponent(1, accountIdField);

                infoItem.setText(Lang.getString(34));

                addCommand(nextCommand);
            } else if (getSelectedType().equals("MSN/Live Messenger")) {
                accountIdField.setLabelText(Lang.getString(35));
                insertComponent(1, accountIdField);

                infoItem.setText(Lang.getString(36));

                addCommand(nextCommand);
            } else if (getSelectedType().equals("Yahoo! Messenger")) {
                accountIdField.setLabelText(Lang.getString(37));
                insertComponent(1, accountIdField);

                infoItem.setText(Lang.getString(38));

                addCommand(nextCommand);
            } else if (getSelectedType().equals("Gizmo Project")) {
                accountIdField.setLabelText(Lang.getString(39));
                insertComponent(1, accountIdField);

                infoItem.setText(Lang.getString(40));

                addCommand(nextCommand);
            } else if (getSelectedType().equals("SIP phone")) {
                accountIdField.setLabelText(Lang.getString(41));
                insertComponent(1, accountIdField);

                infoItem.setText(Lang.getString(42));
                
                addCommand(nextCommand);
            } else {
                setSelectedIndex(1);
                return;
            }
            
            // Moves the selection onto the newly inserted field.
            setSelectedIndex(1);
            return;
        }
        
        super.commandAction(c, d);
    }
    
    public final String getSelectedType() {
        return accountTypeChoice.getText();
    }
    
    public final String getAccountId() {
        return accountIdField.getString();
    }
    
    /**
     * Returns what Utils.extractDigits keeps of the entry, the same form that was checked against
     * DestinationTable.
     */
    public final String getPhoneNumber() {
        return Utils.extractDigits(phoneField.getString());
    }
    
    public final String getStatus() {
        return statusField.getString();
    }
    
    /**
     * Trimmed, so spaces around a group name are dropped; with no groups this is the empty text
     * set in the constructor.
     */
    public final String getGroup() {
        return groupChoice.getText().trim();
    }
}
