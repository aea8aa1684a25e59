/*
 * Collects a phone number with its country, an optional prefix and an optional custom number, and
 * saves the phone number to Settings2 before notifying the listener. The country list is built
 * once into the static countries field, ordered by country name, and shared by all instances.
 * Commands link the fields: 255 writes "+code" for the picked country into the phone field, 254
 * selects the country matching the phone text and flags an unknown code, 253 shows or hides the
 * custom number field, and 252 validates and submits.
 */
package bridano;

final class PhoneCallForm extends BaseScreen {
	static ItemList countries;
	private Choice countryChoice;
	private TextField phoneField;
	private ToggleItem customToggle;
	private TextField numberField;
	private TextField prefixField;
	private int resultCode;
	private ChangeListener listener;
	
	public PhoneCallForm(AppContext context, ChangeListener listener, int resultCode) {
		super(context);
		this.listener = listener;
		this.resultCode = resultCode;
		setTitle(Messages.get(227));
		addCommand(252, 98, 1);
		addCommand(7566134, 1, 2);
		this.countryChoice = new Choice(this, Messages.get(17));
		// countries is static, so the sorted list is built only on first use and then reused.
		if (countries == null) {
			loadCountries();
		}
		// The first entry has an empty value, so picking it writes just "+" into the phone field.
		countryChoice.add("", "<None>", ResourceStrings.getIcon(27));
		for (int i = 0; i < countries.size(); i++) {
			String number = (String)countries.elementAt(i);
			countryChoice.add(number, describeCountry(number), ResourceStrings.getIcon(27));
		}
		// Preselects the country whose code begins the saved number; an empty code selects the
		// label from message 278.
		countryChoice.select(describeCountry(JidUtil.findCountryCode(Settings2.phoneNumber)));
		countryChoice.setProperty(12, 255);
		append((Item)this.countryChoice);
		this.phoneField = new TextField(this, Messages.get(9), Settings2.phoneNumber, 3);
		this.phoneField.setProperty(12, 254);
		append((Item)this.phoneField);
		this.prefixField = new TextField(this, Messages.get(77), "", 0, 3);
		append((Item)this.prefixField);
		this.customToggle = new ToggleItem(this, Messages.get(277), false);
		this.customToggle.setProperty(12, 253);
		append((Item)this.customToggle);
		// numberField is not appended here; command 253 adds it when the toggle is checked.
		this.numberField = new TextField(this, Messages.get(235), "");
		// Focus starts on the country choice when the saved number has no digits, and on the phone
		// field otherwise.
		setFocus(ColorUtil.digitsOnly(this.phoneField.getString()).length() == 0 ? 0 : 1);
	}
	
	public final void handleCommand(int command) {
		switch (command) {
		case 252: {
			// Re-runs the country lookup first so that the choice and the error message match the
			// current text.
			handleCommand(254);
			String number = JidUtil.findCountryCode(ColorUtil.digitsOnly(this.phoneField.getString()));
			// Only a number with a recognised code is saved and reported; otherwise the error set
			// by 254 stays.
			if (number.length() > 0) {
				Settings2.phoneNumber = this.phoneField.getString();
				Settings2.save();
				this.listener.onChange(this.resultCode);
			}
			break;
		}
		case 253:
			if (this.customToggle.isChecked()) {
				append((Item)this.numberField);
			} else {
				// Removes numberField wherever it sits; if it is not in the form, nothing is
				// removed.
				for (int i = 0; i < getItemCount(); i++) {
					if (getItem(i) == this.numberField) {
						deleteItem(i);
						break;
					}
				}
			}
			break;
		case 254: {
			String number = JidUtil.findCountryCode(ColorUtil.digitsOnly(this.phoneField.getString()));
			this.countryChoice.select(describeCountry(number));
			if (number.length() == 0) {
				this.phoneField.setMessage(Messages.get(251));
				this.phoneField.setMessageColor(16711680);
			} else {
				this.phoneField.setMessage("");
			}
			break;
		}
		case 255: {
			String country = this.countryChoice.getSelectedValue();
			// Replaces the whole phone field with "+" and the chosen code; for example, code 49
			// gives "+49".
			phoneField.setString(new StringBuffer().append("+").append(country).toString());
			break;
		}
		default:
			super.handleCommand(command);
		}
	}

	private static void loadCountries() {
		ObjectMap codeMap = JidUtil.getCountryCodes();
		ItemList keys = codeMap.keys();
		ItemList names = new ItemList();
		ItemList values = new ItemList();
		int k;
		// Each name is inserted at the position ColorUtil.sortedIndex gives among the names so
		// far, and its code at the same index in values, which keeps codes aligned with their
		// names.
		for (int i = 0; i < keys.size(); i++) {
			String code = (String)keys.elementAt(i);
			String name = (String)codeMap.get(code);
			k = ColorUtil.sortedIndex(names, name);
			names.insertElementAt(name, k);
			values.insertElementAt(code, k);
		}
		countries = values;
	}
	
	private static String describeCountry(String country) {
		if (country.length() > 0) {
			// A code such as "49" becomes the country name followed by " (+49)".
			return new StringBuffer().append(JidUtil.getCountryName(country)).append(" (+").append(country).append(")").toString();
		}
		return Messages.get(278);
	}
	
	public final String getNumber() {
		return this.numberField.getString();
	}
	
	public final boolean isCustom() {
		return this.customToggle.isChecked();
	}
	
	public final String getPhone() {
		return this.phoneField.getString();
	}
	
	public final String getPrefix() {
		return this.prefixField.getString();
	}
}
