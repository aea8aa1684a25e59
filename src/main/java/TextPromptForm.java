import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class TextPromptForm extends AlertScreen {
	private MultiTapTextField inputField;
	private TextItem hintItem;
	private CommandListener listener; private Command okCommand;
	private Command cancelCommand;
	public TextPromptForm(Display display, String label, CommandListener listener, Command okCommand, Command cancelCommand) {
		super(display); this.listener = listener;
		setHeaderText(Lang.getString(97) + " " + label);
		setScrollPosition(0); headerBar.setTextAlign(0);
		this.okCommand = okCommand; this.cancelCommand = cancelCommand;
		addCommand(this.okCommand); addCommand(this.cancelCommand); inputField = new MultiTapTextField(this, Lang.getString(98), "", 0, 60, 2);addComponent(inputField);
		hintItem = new TextItem(this, "", getSmallFont2(), 1); hintItem.setVisible(false);
		addComponent(hintItem); setImage(Icons.get(48)); setSelectedIndex(1);
	}
	public final void populateOptions() {
		Vector items = new Vector(); items.addElement(Icons.get(48)); items.addElement(Icons.get(47));
		items.addElement(Icons.get(46)); super.startAnimation(items, 400);
	}
	public final String getInput() {return inputField.getString();}
	public final void commandAction(Command command, Displayable displayable) {
		// OK does nothing while the input is empty; otherwise it is removed so it cannot fire
		// twice, and the listener is told. The prompt stays open for the hint the listener sets.
		if (command == okCommand) {if (getInput().length() > 0) {
				removeCommand(okCommand); listener.commandAction(command, displayable);}}
		else if (command == cancelCommand) {dismiss(); listener.commandAction(command, displayable);}
		else super.commandAction(command, displayable);
	}
	/**
	 * This also makes the hint visible.
	 */
	public final void setHint(String value) {hintItem.setText(value); hintItem.setVisible(true); repaint();}
}
