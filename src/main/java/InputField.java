/*
 * Unlabelled, initially empty text field accepting up to 500 characters of any input.
 */
import javax.microedition.lcdui.TextField;

final class InputField extends TextField implements TextInput
{
    public InputField()
    {
        super(null, null, 500, TextField.ANY);
    }
}
