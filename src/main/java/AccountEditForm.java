import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Edits a FormState in place. Fields are written back only on OK with a valid number and a
 * non-empty JID.
 */
final class AccountEditForm extends CanvasForm
{
	private Command cancelCommand = new Command(Lang.getString(1), Command.BACK, 0);
	
	private Command okCommand = new Command(Lang.getString(6), Command.SCREEN, 0);
	
	private CommandListener resultListener;
	
	private Command resultCommand;
	
	private Command browseCommand;
	
	private MultiTapTextField numberField;
	
	private MultiTapTextField serverField;
	
	private MultiTapTextField portField;
	
	private MultiTapTextField resourceField;
	
	private CheckBoxItem tlsOption;
	
	private FormState accountSettings;
	
	private DropdownField jidField;
	
	private Command pointerCommand = new Command("", Command.ITEM, 0);
	
	private Command selectCommand = new Command("", Command.ITEM, 0);
	
	private Command clearCommand = new Command("", Command.ITEM, 0);
	
	private EntryListForm selectorForm;
	
	public AccountEditForm(final Display display, final FormState state,
			final CommandListener resultListener, final Command resultCommand,
			final Command browseCommand)
	{
		super(display);
		setBlinkEnabled(true);
		setHeaderText(Lang.getString(398));
		accountSettings = state;
		this.resultListener = resultListener;
		this.resultCommand = resultCommand;
		this.browseCommand = browseCommand;
		addCommand(cancelCommand);
		addCommand(okCommand);
		
		numberField = new MultiTapTextField(this, Lang.getString(399), "" + state.number);
		addComponent(numberField);
		
		serverField = new MultiTapTextField(this, Lang.getString(400), state.server);
		// Any change to the server text empties the JID field.
		serverField.bindEvent("change", clearCommand);
		addComponent(serverField);
		
		jidField = new DropdownField(this, Lang.getString(401));
		jidField.setText(state.jid);
		// Tapping the JID field asks the result listener, through browseCommand, to supply entries
		// for showSelector().
		jidField.bindEvent("pointerClick", pointerCommand);
		addComponent(jidField);
		
		tlsOption = new CheckBoxItem(this, Lang.getString(395), state.tls);
		addComponent(tlsOption);
		
		portField = new MultiTapTextField(this, Lang.getString(402), "" + state.port);
		addComponent(portField);
		
		resourceField = new MultiTapTextField(this, Lang.getString(403), state.resource);
		addComponent(resourceField);
		
		setSelectedIndex(0);
	}
	
	public final void commandAction(final Command c, final Displayable d)
	{
		if (c == cancelCommand)
		{
			showNextDisplayable();
			return;
		}
		
		if (c == okCommand)
		{
			int number = 0;
			
			try
			{
				// An unparsable number leaves 0, which fails the range check.
				number = (int) Long.parseLong(numberField.getString());
			}
			catch (final Throwable e)
			{}
			
			// Only numbers 1..999 are accepted. Otherwise the label turns red and nothing is
			// saved.
			if ((number >= 1) && (number <= 999))
			{
				if (jidField.getText().length() == 0)
				{
					jidField.setLabelColor(0xff0000);
					jidField.setMessage(Lang.getString(405));
					return;
				}
				
				accountSettings.number = number;
				accountSettings.server = serverField.getString();
				accountSettings.jid = jidField.getText();
				accountSettings.tls = tlsOption.isChecked();
				
				try
				{
					// An unparsable port keeps the previous port value.
					accountSettings.port = (int) Long.parseLong(portField.getString());
				}
				catch (final Throwable e)
				{}
				
				accountSettings.resource = resourceField.getString();
				// The listener is notified only after every field is stored.
				resultListener.commandAction(resultCommand, d);
				return;
			}
			
			numberField.setLabelColor(0xff0000);
			numberField.setMessage(Lang.getString(404));
			return;
		}
		
		if (c == pointerCommand)
		{
			resultListener.commandAction(browseCommand, d);
			return;
		}
		
		if (c == selectCommand)
		{
			// Copies the chosen entry, returns to this form and drops the selector.
			jidField.setText(selectorForm.getSelectedText());
			getDisplay().setCurrent(getDisplayable());
			selectorForm = null;
			return;
		}
		
		if (c == clearCommand)
		{
			jidField.setText("");
			return;
		}
		
		super.commandAction(c, d);
	}
	
	public final String getServer()
	{
		return serverField.getString();
	}
	
	public final FormState getState()
	{
		return accountSettings;
	}
	
	/**
	 * Builds the selector with the current JID preselected. It is only prepared here and is not
	 * shown.
	 */
	public final void showSelector(final Vector entries)
	{
		serverField.getString();
		final EntryListForm form = new EntryListForm(getDisplay());
		form.setListener(this, selectCommand);
		form.setHeaderText(Lang.getString(401));
		
		for (int i = 0; i < entries.size(); ++i)
		{
			final String name = ((ListEntry) entries.elementAt(i)).name;
			form.appendItem(new MenuItem(name));
			
			if (name.equals(jidField.getText()))
			{
				form.setSelectedIndex(i);
			}
		}
		
		selectorForm = form;
		selectorForm.setNextDisplayable(getDisplayable());
	}
}
