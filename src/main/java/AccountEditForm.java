/*
 * Edits one account's settings held in a FormState and hands the result back to a caller-supplied
 * listener. The constructor copies the state's mode, title, text, enabled, position and message
 * values into six fields. On OK, commandAction checks the number and the dropdown, writes the
 * values back into that same FormState, and fires resultCommand at the listener. Tapping the
 * dropdown fires browseCommand so the listener can supply entries to showSelector. Picking an
 * entry there comes back as selectCommand and fills the dropdown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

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
	
	/**
	 * The caller's own FormState, updated in place on a successful OK; getState returns this same
	 * object.
	 */
	private FormState accountSettings;
	
	private DropdownField jidField;
	
	/**
	 * These three unlabeled ITEM commands are never added to the menu; they only serve as internal
	 * signals from child items and the selector back into commandAction.
	 */
	private Command pointerCommand = new Command("", Command.ITEM, 0);
	
	private Command selectCommand = new Command("", Command.ITEM, 0);
	
	private Command clearCommand = new Command("", Command.ITEM, 0);
	
	/**
	 * Set by showSelector and cleared once a choice is taken, so it holds a list only while the
	 * selector is in use.
	 */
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
		
		// The int mode is shown as text, e.g. 5 becomes "5", and is parsed back on OK.
		numberField = new MultiTapTextField(this, Lang.getString(399), "" + state.mode);
		addComponent(numberField);
		
		serverField = new MultiTapTextField(this, Lang.getString(400), state.title);
		// commandAction answers clearCommand by emptying the dropdown, so changing this field
		// drops the JID chosen earlier.
		serverField.setCommand("change", clearCommand);
		addComponent(serverField);
		
		jidField = new DropdownField(this, Lang.getString(401));
		jidField.setText(state.text);
		jidField.setCommand("pointerClick", pointerCommand);
		addComponent(jidField);
		
		tlsOption = new CheckBoxItem(this, Lang.getString(395), state.enabled);
		addComponent(tlsOption);
		
		portField = new MultiTapTextField(this, Lang.getString(402), "" + state.position);
		addComponent(portField);
		
		resourceField = new MultiTapTextField(this, Lang.getString(403), state.message);
		addComponent(resourceField);
		
		// Focus starts on the number field, the first component added.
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
				// Parsing as long and casting to int; any parse failure leaves number at 0, which
				// the range check rejects. For example "abc" gives 0 and "1000" gives 1000, and
				// both show the footer error.
				number = (int) Long.parseLong(numberField.getString());
			}
			catch (final Throwable e)
			{}
			
			// Only numbers 1..999 are accepted. Otherwise a red message shows under the field and
			// nothing is saved.
			if ((number >= 1) && (number <= 999))
			{
				// Checked before anything is written, so a rejected OK leaves the FormState
				// exactly as it was.
				if (jidField.getText().length() == 0)
				{
					jidField.setHintWidth(0xff0000);
					jidField.setHint(Lang.getString(405));
					return;
				}
				
				accountSettings.mode = number;
				accountSettings.title = serverField.getString();
				accountSettings.text = jidField.getText();
				accountSettings.enabled = tlsOption.isChecked();
				
				try
				{
					// A port text that fails to parse keeps the previous position value instead of
					// zeroing it.
					accountSettings.position = (int) Long.parseLong(portField.getString());
				}
				catch (final Throwable e)
				{}
				
				accountSettings.message = resourceField.getString();
				// The listener receives resultCommand with this form's displayable and can read
				// the updated values through getState.
				resultListener.commandAction(resultCommand, d);
				return;
			}
			
			numberField.setFooterMode(0xff0000);
			numberField.setFooterText(Lang.getString(404));
			return;
		}
		
		if (c == pointerCommand)
		{
			// The form does not build the list itself; the listener is expected to gather entries
			// and call showSelector.
			resultListener.commandAction(browseCommand, d);
			return;
		}
		
		if (c == selectCommand)
		{
			// Copies the chosen name, returns the display to this form and releases the selector.
			jidField.setText(selectorForm.getSelectedName());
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
		// Returns the same instance passed to the constructor, not a copy.
		return accountSettings;
	}
	
	/**
	 * Builds the selector with the current JID preselected and shows it over this form, which it
	 * returns to.
	 */
	public final void showSelector(final Vector entries)
	{
		serverField.getString();
		final EntryListForm form = new EntryListForm(getDisplay());
		form.setListener(this, selectCommand);
		form.setHeaderText(Lang.getString(401));
		
		// Each NamePair contributes only its name; the display text and the selection value are
		// the same string.
		for (int i = 0; i < entries.size(); ++i)
		{
			final String name = ((NamePair) entries.elementAt(i)).name;
			form.appendItem(new MenuItem(name));
			
			// If several entries equal the current text, the last match wins because later calls
			// overwrite the selection.
			if (name.equals(jidField.getText()))
			{
				form.setSelectedIndex(i);
			}
		}
		
		selectorForm = form;
		// Once the selector finishes, it returns to this form's displayable.
		selectorForm.setNextDisplayable(getDisplayable());
	}
}
