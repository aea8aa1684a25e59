/*
 * Screen with a status choice, a text field and a number field, each filled from the constructor
 * arguments. OK passes the constructor's command to the listener, which then reads the entries
 * through getChoiceValue, getText and getCountValue. Back closes the screen without calling the
 * listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class NumberInputScreen
    extends BaseScreen
{
    private Command okCommand = new Command (Texts.getString (2), Talk.altCommandPriority, 0);
    private Command backCommand12 = new Command (Texts.getString (1), Talk.commandPriority, 0);

    private EditableItem choice;

    private TextInputItem textField;

    private TextInputItem countField;

    private Command command;
    private CommandListener listener;

    public NumberInputScreen (Display owner, CommandListener listener, Command command,
                              int choiceValue, String text, int countValue)
    {
        super (owner);

        setDebugMode (Settings.debugMode);

        this.listener = listener;
        this.command = command;

        setHeader (Texts.getString (256));

        addCommand (okCommand);
        addCommand (backCommand12);

        choice = new EditableItem (this, Texts.getString (108));
        // Each entry's key is a status number as a string, shown with that status's icon; the
        // on-screen order is 1, 4, 3, 5, 2.
        choice.addLabeledImage ("1", Texts.getString (251),
                                 ContactItem.getStatusIcon (1));
        choice.addLabeledImage ("4", Texts.getString (252),
                                 ContactItem.getStatusIcon (4));
        choice.addLabeledImage ("3", Texts.getString (254),
                                 ContactItem.getStatusIcon (3));
        choice.addLabeledImage ("5", Texts.getString (255),
                                 ContactItem.getStatusIcon (5));
        choice.addLabeledImage ("2", Texts.getString (253),
                                 ContactItem.getStatusIcon (2));
        // choiceValue is turned into the same string form as the keys.
        choice.setEditorValue (choiceValue + "");
        indexOfItem (choice);

        textField = new TextInputItem (this,
                                        Texts.getString (257),
                                        text, 0, 500, 3);
        indexOfItem (textField);

        countField = new TextInputItem (this,
                                         Texts.getString (258),
                                         countValue + "", TextField.NUMERIC, 4);
        indexOfItem (countField);

        removeItemAt (0);
    }

    public final void commandAction (Command cmd, Displayable d)
    {
        if (cmd == okCommand)
        {
            listener.commandAction (command, d);
        }
        else if (cmd == backCommand12)
        {
            restoreScreen ();
        }
        else
        {
            super.commandAction (cmd, d);
        }
    }

    public final int getChoiceValue ()
    {
        // Returns -1 when the value cannot be parsed, including a missing value, since any
        // Throwable is caught.
        try
        {
            return Integer.parseInt (choice.getValue ());
        }
        catch (Throwable t)
        {
            return -1;
        }
    }

    public final String getText ()
    {
        return textField.getString ();
    }

    public final int getCountValue ()
    {
        int value;
        
        // Empty or non-numeric text gives 0.
        try
        {
             value = Integer.parseInt (countField.getString ());
        }
        catch (Throwable t)
        {
             value = 0;
        }
        
        // Clamped to -128 through 127: "300" returns 127 and "-500" returns -128.
        if (value < -128)
             value = -128;
        if (value > 127)
             value = 127;
        
        return value;
    }
}
