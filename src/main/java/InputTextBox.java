/*
 * Wraps an LCDUI TextBox shown on a given Display and passes every command on it to the output
 * listener. The short constructor uses constraint 0 (TextField.ANY) and a 500-character limit.
 * Commands can be added as lcdui objects or built from numeric ids through IdCommand.of.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class InputTextBox extends TextBox implements CommandListener, TextInput {
  private CommandListener m_outputDisplay;
  private Display m_inputDisplay;

  public InputTextBox(CommandListener output, Display input, String title,
                      String text, Command defaultCommand, Command cancelCommand) {
    this(output, input, title, text, defaultCommand, cancelCommand, 0, 500);
  }

  public InputTextBox(CommandListener output, Display input, String title,
                      String text, Command defaultCommand, Command cancelCommand,
                      int constraints, int maxSize) {
    // TextBox takes the size before the constraints, the reverse of this constructor's parameter
    // order.
    super(title, text, maxSize, constraints);

    m_outputDisplay = output;
    m_inputDisplay = input;

    if (defaultCommand != null)
      addCommand(defaultCommand);
    if (cancelCommand != null)
      addCommand(cancelCommand);
    setCommandListener(this);
  }

  // Main version's int-coded commands; the third argument is the lcdui command type.
  public final void addCommand(int id, int labelId, int type) {
    addCommand(IdCommand.of(id, labelId, type));
  }

  public final void addLabeledCommand(int id, String label, int type) {
    addCommand(IdCommand.of(id, label, type));
  }

  /**
   * The parent argument is ignored; the box simply becomes the current screen of the input
   * display.
   */
  public final void show(Displayable parent) {
    m_inputDisplay.setCurrent(this);
  }

  public final void commandAction(Command c, Displayable source) {
    m_outputDisplay.commandAction(c, source);
  }
}
