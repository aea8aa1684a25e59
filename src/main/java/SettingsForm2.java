/*
 * Builds a settings form with three fields: a type dropdown of five icon entries, a text field
 * capped at 500, and a numeric field. The fields are filled from the constructor's n2, string and
 * n3. OK does not close the form. It forwards the command given to the constructor to the stored
 * listener, which then reads the edited values through getChoice, getText and getIntValue. Cancel
 * moves on with showNextDisplayable.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SettingsForm2
extends CanvasForm {
    /**
     * In MIDP command types, 1 is SCREEN and 2 is BACK, so OK is a screen command and Cancel is
     * the back command.
     */
    private Command okCommand = new Command(Lang.getString(2), 1, 0);
    private Command cancelCommand19 = new Command(Lang.getString(1), 2, 0);
    private CommandListener commandListener;
    private Command command;
    private DropdownField choice;
    private MultiTapTextField textField;
    private MultiTapTextField numberField;

    /**
     * n2 is turned into its decimal text to preselect a dropdown entry, and n3 becomes the numeric
     * field's initial text.
     */
    public SettingsForm2(Display display, CommandListener commandListener, Command command, int n2, String string, int n3) {
        super(display);
        this.setBlinkEnabled(true);
        this.commandListener = commandListener;
        this.command = command;
        this.setHeaderText(Lang.getString(256));
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand19);
        this.choice = new DropdownField(this, Lang.getString(108));
        // Entries are listed in the order 1, 4, 3, 5, 2, and getChoice returns the entry's string
        // value, not its position. For example, picking the second entry yields 4.
        this.choice.addItemWithImage("1", Lang.getString(251), ContactItem.getTypeIcon(1));
        this.choice.addItemWithImage("4", Lang.getString(252), ContactItem.getTypeIcon(4));
        this.choice.addItemWithImage("3", Lang.getString(254), ContactItem.getTypeIcon(3));
        this.choice.addItemWithImage("5", Lang.getString(255), ContactItem.getTypeIcon(5));
        this.choice.addItemWithImage("2", Lang.getString(253), ContactItem.getTypeIcon(2));
        this.choice.selectByLabel(new StringBuffer().append("").append(n2).toString());
        this.addComponent(this.choice);
        this.textField = new MultiTapTextField(this, Lang.getString(257), string, 0, 500, 1);
        this.addComponent(this.textField);
        this.numberField = new MultiTapTextField(this, Lang.getString(258), new StringBuffer().append("").append(n3).toString(), 2, 4);
        this.addComponent(this.numberField);
        this.setSelectedIndex(0);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The listener receives the constructor's command, not okCommand, so that command is how
        // the listener recognises a confirmed form.
        if (command == this.okCommand) {
            this.commandListener.commandAction(this.command, displayable);
        } else if (command == this.cancelCommand19) {
            this.showNextDisplayable();
        } else {
            super.commandAction(command, displayable);
        }
    }

    public final int getChoice() {
        // Any failure to parse the selected value, including a null value, is swallowed and gives
        // -1.
        int n2 = -1;
        try {
            n2 = Integer.parseInt(this.choice.getSelectedValue());
        }
        catch (Throwable e) {
        }
        return n2;
    }

    public final String getText() {
        return this.textField.getString();
    }

    /** Parsed number field value, clamped to the byte range; 0 if not a number. */
    public final int getIntValue() {
        int n2 = 0;
        try {
            n2 = Integer.parseInt(this.numberField.getString());
        }
        catch (Throwable e) {
        }
        // Worked cases: "300" gives 127, "-200" gives -128, and "abc" stays 0.
        if (n2 < -128) {
            n2 = -128;
        }
        if (n2 > 127) {
            n2 = 127;
        }
        return n2;
    }
}
