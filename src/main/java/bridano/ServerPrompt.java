/*
 * Form with a label and a text field prefilled from Settings2.autoDomain, used to ask for a server
 * domain. On command 255 it checks the field and, when text is present, sends requestCode to the
 * listener, which then reads the value through getInput.
 */
package bridano;

// Prompt for a server domain

final class ServerPrompt extends BaseScreen
{
    public ServerPrompt(AppContext appContext, ChangeListener listener, int notify)
    {
        super(appContext);
        this.listener = listener;
        requestCode = notify;

        setTitle(Messages.get(260));

        // 255 is the confirm command handled below.
        addCommand(7566134, 1, 2);

        addCommand(255, 271, 1);

        // Main contents
        serverField = new LabelField(this, Messages.get(268), 1);
        addItem(serverField);
        inputField = new TextField(this, Messages.get(269), Settings2.autoDomain, 4);
        addItem((Item) inputField);

        // select input field
        setSelectedIndex(1);
    }

    private LabelField serverField;
    private TextField inputField;
    private ChangeListener listener;
    private int requestCode;

    // Message processing

    public final void handleCommand(int cmd)
    {
        if (cmd == 255)
        {
            inputField.setText("");

            // check service domain
            if (inputField.getString().length() == 0)
            {
                // When the field is empty, message 270 is written into the field with a colored
                // text and no notification is sent.
                inputField.setText(Messages.get(270));

                inputField.setTextColor(16711680);
            }
            else if (listener != null)
                listener.handleCommand(requestCode);
        }
        else
            super.handleCommand(cmd);
    }

    public final String getInput()
    {
        return inputField.getString();
    }
}
