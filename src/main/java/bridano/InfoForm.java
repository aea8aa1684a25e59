/*
 * Shows an image above an empty text field and reports the given command id to the listener, which
 * can then read the typed text with getInput and the stored title with getTitle. The form's own
 * title comes from Messages, not from the title argument.
 */
package bridano;

final class InfoForm extends BaseScreen {
	private TextField inputField;
	private String title;
	private ImageView list;
	private ChangeListener listener;
	private int commandId;

	public InfoForm(AppContext context, String title_param, Image image, ChangeListener listener_param, int commandId_param) {
		super(context);
		this.title = title_param;
		this.listener = listener_param;
		this.commandId = commandId_param;
		setTitle(Messages.get(31));
		addCommand(this.commandId, 2, 1);
		this.list = new ImageView(this, image);
		append((Item)this.list);
		this.inputField = new TextField(this, "", "");
		this.inputField.setMessage(Messages.get(32));
		append((Item)this.inputField);
		// Focus starts on the text field, the second item appended.
		setFocus(1);
	}

	public void onShow() {
	}

	public final void handleCommand(int command) {
		if (command == this.commandId) {
			this.listener.onChange(command);
			return;
		}
		super.handleCommand(command);
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	public final String getInput() {
		return this.inputField.getString();
	}
}
