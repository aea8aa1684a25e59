/*
 * Shows a scrollable about screen built from text items: the application name and the
 * MIDlet-Version property, credits, the platform name, and the total and free heap in kilobytes.
 * The heap figures are read once, when the form is built. Back and close both leave through
 * showNextDisplayable, and any other command is passed to CanvasForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AboutForm extends CanvasForm {
    private Command backCommand;
    private Command closeCommand;

    public AboutForm(Display display) {
        super(display);
        this.backCommand = new Command(Lang.getString(1), Command.BACK, 0);
        this.closeCommand = new Command(Lang.getString(8), Command.SCREEN, 0);

        // Sets the static flag shared through CanvasForm; it stays set after this form is closed.
        CanvasForm.welcomeShown = true;
        setScrollPosition(1);
        setHeaderText(Lang.getString(9));
        addCommand(backCommand);
        addCommand(closeCommand);

        // Read from the application descriptor or manifest; if the property is absent,
        // getAppProperty returns null and the text shows "null".
        String version = Talk.instance.getAppProperty("MIDlet-Version");
        TextItem label =
                new TextItem(this,
                        Lang.getString(50) +
                                "\n" + Lang.getString(48) + " " + version +
                                "\n© 2007 IM Gateway TEAM", 1,
                        false);

        addComponent(label);
        label =
                new TextItem(this,
                        "\n" +
                                "Thanks to:\nJohn Sample - german and ukrainian translation",
                        1, false);
        addComponent(label);
        label =
                new TextItem(this,
                        "Alex Example - testing",
                        1, false);
        addComponent(label);

        label =
                new TextItem(this, "\n" + Talk.platformName, 1,
                        false);
        addComponent(label);

        label =
                new TextItem(this, Lang.getString(370) + " " + Runtime.getRuntime().totalMemory() / 1024 + " KB",
                        1, false);
        addComponent(label);
        label =
                new TextItem(this, Lang.getString(369) + " " + Runtime.getRuntime().freeMemory() / 1024 + " KB",
                        1, false);
        addComponent(label);

        setSelectedIndex(0);
    }

    public final void commandAction(Command c, Displayable d) {
        // Back and close both return to the next displayable.
        if (c == backCommand) {
            showNextDisplayable();
        } else if (c == closeCommand) {
            showNextDisplayable();
        } else {
            super.commandAction(c, d);
        }
    }
}
