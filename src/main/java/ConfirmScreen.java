/*
 * Shows a confirmation prompt: a header made of a localized prefix plus the given text, a disabled
 * text item with a localized message, and the accept and cancel commands. Both commands go
 * straight to the caller's listener, and any other command goes to the base form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ConfirmScreen
		extends CanvasForm {

	private TextItem contentItem;
	private Command cancelCommand;
	private Command acceptCommand;
	private CommandListener listener;

	public ConfirmScreen(Display display, String confirmText, CommandListener listener, Command acceptCommand, Command cancelCommand) {
		
		super(display);
		// Sets the static flag that is shared by all CanvasForm instances.
		CanvasForm.welcomeShown = true;
		this.listener = listener;
		this.setHeaderText(Lang.getString(55) + " " + confirmText);
		this.headerBar.setTextAlign(0);
		setScrollPosition(1);
		this.cancelCommand = cancelCommand;
		this.acceptCommand = acceptCommand;
		addCommand(this.cancelCommand);
		addCommand(this.acceptCommand);
		this.contentItem = new TextItem(this, Lang.getString(56), 1);
		this.contentItem.setEnabled(false);
		addComponent(this.contentItem);
		// Selects the only component, which is the disabled message item.
		setSelectedIndex(0);
	}

	@Override
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == this.cancelCommand) {
			this.listener.commandAction(cmd, disp);
		} else if (cmd == this.acceptCommand) {
			this.listener.commandAction(cmd, disp);
		} else {
			super.commandAction(cmd, disp);
		}
	}

	public void resetSoftKeys() {
		showNextDisplayable();
	}
}
