/*
 * Builds the About list screen: a wrapped text block with the name, the descriptor's
 * MIDlet-Version value and a notice line, then a logo image. Back returns to the previous screen,
 * and Bug report is handed to the shared screen manager.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AboutScreen extends ListScreen {
    private Command backCommand = new Command("Back", 3, 0);
    private Command bugReportCommand = new Command("Bug report", 4, 0);

    public AboutScreen(Display display) {
        super(display);
        setSelectedIndex(1);
        setTitle("About");
        addCommand(this.backCommand);
        addCommand(this.bugReportCommand);
        // If the descriptor has no MIDlet-Version, this is null, and StringBuffer.append writes it
        // as the text "null".
        String version = Talk.instance.getAppProperty("MIDlet-Version");
        addItem(new WrappedText(this, new StringBuffer().append("Bridano\nVersion ").append(version).append("\n").append("\u00a9 2006 Sample Studio").toString(), 1));
        addItem(new ImageItem(this, Talk.loadImage("/talko.png")));
    }

    public final void commandAction(Command command, Displayable from) {
        if (command == this.backCommand) {
            returnToPrevious();
        } else if (command == this.bugReportCommand) {
            Talk.screenManager.openScreen((Displayable) this);
        }
    }
}
