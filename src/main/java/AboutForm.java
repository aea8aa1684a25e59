import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AboutForm extends BaseForm {
    private Command backCommand;
    private Command closeCommand;

    public AboutForm(Display display) {
        super(display);
        this.backCommand = new Command(Lang.get(1), Command.BACK, 0);
        this.closeCommand = new Command(Lang.get(8), Command.SCREEN, 0);

        // Set before the form is built, so the whole screen is redrawn.
        UiState.fullRepaint = true;
        setScrollPosition(1);
        setHeaderText(Lang.get(9));
        addCommand(backCommand);
        addCommand(closeCommand);

        String version = Talk.instance.getAppProperty("MIDlet-Version");
        Label label =
                new Label(this,
                        Lang.get(50) +
                                "\n" + Lang.get(48) + " " + version +
                                "\n© 2007 IM Gateway TEAM", 1,
                        false);

        addComponent(label);
        label =
                new Label(this,
                        "\n" +
                                "Thanks to:\nJohn Sample - german and ukrainian translation",
                        1, false);
        addComponent(label);
        label =
                new Label(this,
                        "Alex Example - testing",
                        1, false);
        addComponent(label);

        label =
                new Label(this, "\n" + Talk.platformName, 1,
                        false);
        addComponent(label);

        // Integer division truncates: 2,097,152 bytes shows as 2048 KB, and 1,500 bytes as 1 KB.
        label =
                new Label(this, Lang.get(370) + " " + Runtime.getRuntime().totalMemory() / 1024 + " KB",
                        1, false);
        addComponent(label);
        label =
                new Label(this, Lang.get(369) + " " + Runtime.getRuntime().freeMemory() / 1024 + " KB",
                        1, false);
        addComponent(label);

        // Starts with the first label selected.
        setSelectedIndex(0);
    }

    public final void commandAction(Command c, Displayable d) {
        // Back returns to the next displayable; close leaves through the navigator.
        if (c == backCommand) {
            showNextDisplayable();
        } else if (c == closeCommand) {
            Talk.navigator.show(this);
        } else {
            super.commandAction(c, d);
        }
    }
}
