/*
 * Shows a contact's address under an icon, followed by a hint line, and passes OK and cancel on to
 * the caller's listener. Both commands are created by the caller and matched by identity, so the
 * listener gets back the same objects it supplied. getAddress returns the raw address given to the
 * constructor, while the screen shows the text produced by decodeAddress.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Contact address form
 */
final class AddressForm extends CanvasForm {
    private CommandListener listener;
    private Command okCommand;
    private Command cancelCommand2;
    private String address;


    public AddressForm(Display d, CommandListener cl, String Address,
                       Command okCommand, Command cancelCommand2) {
        super(d);
        setScrollPosition(1);
        this.listener = cl;
        address = Address;
        setHeaderText(Lang.getString(99));

        this.okCommand = okCommand;
        this.cancelCommand2 = cancelCommand2;
        addCommand(this.okCommand);
        addCommand(this.cancelCommand2);

        ImagePanel copyButton = new ImagePanel(this, Icons.get(45));

        addComponent(copyButton);

        TextItem enterAddress =
                new TextItem(this, decodeAddress(address), getSmallFont(), 1);
        addComponent(enterAddress);

        enterAddress =
                new TextItem(this, Lang.getString(100),
                        1);
        addComponent(enterAddress);
    }

    public final void commandAction(Command c, Displayable d) {
        // Both caller commands are forwarded only when a listener was given; with a null listener
        // they are ignored. Other commands go to CanvasForm.
        if (c == okCommand) {
            if (listener != null)
                listener.commandAction(c, d);
        } else if (c == cancelCommand2) {
            if (listener != null)
                listener.commandAction(c, d);
        } else
            super.commandAction(c, d);
    }


    public final String getAddress() {
        return address;
    }

    /**
     * Unwraps gateway addresses. When the part after the first '@' ends with either gateway host,
     * the part before it is returned with every '%' turned into '@'. If it has no '%', every
     * "_at_" is turned into '@' instead, so "a%b@..." and "a_at_b@..." both give "a@b". Any other
     * address, including one without '@', is returned unchanged.
     */
    private static String decodeAddress(String address) {
        String result = address;
        String hosting = null;

        int atIndex = address.indexOf("@");
        if (atIndex != -1) {
            hosting = address.substring(atIndex + 1);
        } else {
            hosting = "";
        }

        // Gateway addresses carry the real address encoded in the user part
        if (hosting.endsWith("im-gateway.example") || hosting.endsWith("chat-service.example")) {
            String user = address.substring(0, atIndex);
            if (user.indexOf('%') != -1) {
                user = Utils.replaceAll(user, "%", "@");
                result = user;
            } else {
                user = Utils.replaceAll(user, "_at_", "@");
                result = user;
            }
        }

        return result;
    }
}
