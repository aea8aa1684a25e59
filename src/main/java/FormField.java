/*
 * Wraps one field of an XML data form, with types such as boolean, list-single or text-private.
 * The constructor reads the field's type, var, label, desc, option and value children, then builds
 * the matching control: a checkbox, text item, multi-select, dropdown or multi-tap text field.
 * Painting, sizing and all input events are forwarded to that control. toString writes the field
 * back out as a field element with its current value elements, for submitting the form.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class FormField
		extends InteractiveComponent {

	/**
	 * This is the numeric code from parseType, 1 for boolean through 9 for text-private and 10 for
	 * anything else, or the caller's positive multiTapOptions.
	 */
	private int type;
	/**
	 * When this is empty, toString returns an empty string for the field.
	 */
	private String varName = "";
	private InteractiveComponent control;
	/**
	 * This is only set for hidden fields (type 3), and toString writes it back as stored.
	 */
	private String hiddenValue = "";

	public FormField(FormHost host, XmlParser parser) {
		// Passing -1 makes the type come from the XML type attribute.
		this(host, parser, -1);
	}

	public FormField(FormHost host, XmlParser parser, int multiTapOptions) {
		super(host);
		Vector optionValues = new Vector(10);
		Vector optionLabels = new Vector(10);

		// A positive multiTapOptions is used as the type code directly and skips the attribute, so
		// it should be one of the codes parseType produces.
		this.type = multiTapOptions > 0 ? multiTapOptions : FormField.parseType(parser.findAttribute("type"));
		this.varName = parser.findAttribute("var");
		parser.findChild("required").readElementText().equals("true");
		String title = parser.findAttribute("label");
		String hint = parser.findChild("desc").readElementText();
		XmlParser tag = null;
		parser.resetMark();
		// Option children become label/value pairs, and bare value children collect the field's
		// current values. Any other child is ignored.
		while ((tag = parser.nextChild()) != null) {
			if (tag.readName().equals("option")) {
				String label = tag.findAttribute("label");
				String value = tag.findChild("value").readElementText();
				optionLabels.addElement(new LabeledValue(label, value));
				continue;
			}
			if (tag.readName().equals("value")) {
				String value = tag.readElementText();
				optionValues.addElement(value);
				continue;
			}
		}
		// Single-valued controls take only the first value as their default, while multi-select
		// types compare every value.
		String defaultValue = optionValues.size() > 0 ? (String) optionValues.elementAt(0) : "";
		if (this.type == 1) {
			// Only "true" or "1" checks the box, so "0", "false" or a missing value leaves it
			// unchecked.
			boolean value2 = defaultValue.equals("true") || defaultValue.equals("1");
			this.control = new CheckBoxItem(host, title, value2);
			return;
		}
		if (this.type == 2) {
			// A fixed field is read-only text in the small font.
			this.control = new TextItem(host, defaultValue, host.getSmallFont(), 1);
			return;
		}
		if (this.type == 3) {
			this.hiddenValue = defaultValue;
			// A hidden field shows an empty text item and keeps its value in hiddenValue.
			this.control = new TextItem(host, "");
			return;
		}
		if (this.type == 6 || this.type == 4) {
			this.control = new MultiSelectField(host, title);
			// Options are walked backwards and each is inserted at index 0, so they end up in XML
			// order: A, B, C inserts C, then B before it, then A.
			for (int i = optionLabels.size() - 1; i >= 0; --i) {
				LabeledValue option = (LabeledValue) optionLabels.elementAt(i);
				String value3 = option.getValue();
				boolean selected = false;
				// An option is preselected when its value equals any of the value children.
				for (int j = optionValues.size() - 1; j >= 0; --j) {
					if (!value3.equals((String) optionValues.elementAt(j)))
						continue;
					selected = true;
					break;
				}
				((MultiSelectField) this.control).insertItem(0, value3, option.getLabel(), selected);
			}
			((MultiSelectField) this.control).updateSummary();
			// Only jid-multi gets an extra trailing ">..." entry after its options.
			if (this.type == 4) {
				((MultiSelectField) this.control).addItemWithImage(">...", Lang.getString(170) + " JID ...", Icons.get(32));
			}
			if (hint.length() > 0) {
				((MultiSelectField) this.control).setHint(hint);
			}
			return;
		}
		if (this.type == 7 || this.type == 5) {
			this.control = new DropdownField(host, title);
			for (int i = optionLabels.size() - 1; i >= 0; --i) {
				LabeledValue option = (LabeledValue) optionLabels.elementAt(i);
				((DropdownField) this.control).insertItem(0, option.getValue(), option.getLabel());
			}
			((DropdownField) this.control).selectByLabel(defaultValue);
			if (hint.length() > 0) {
				((DropdownField) this.control).setHint(hint);
			}
			return;
		}
		if (this.type == 8) {
			this.control = new MultiTapTextField(host, title, defaultValue, 0, 500, 3);
			if (hint.length() > 0) {
				((MultiTapTextField) this.control).setFooterText(hint);
			}
			return;
		}
		if (this.type == 9) {
			this.control = new MultiTapTextField(host, title, defaultValue, 65536, 500);
			if (hint.length() > 0) {
				((MultiTapTextField) this.control).setFooterText(hint);
			}
			return;
		}
		// Any other type, including text-single and unrecognised ones (code 10), gets a plain text
		// field.
		this.control = new MultiTapTextField(host, title, defaultValue);
		if (hint.length() > 0) {
			((MultiTapTextField) this.control).setFooterText(hint);
		}
	}

	public String toString() {
		Hashtable selected;
		Enumeration vals;
		String result = "";
		String content = "";
		// A field without var produces nothing. Otherwise the output looks like <field
		// var='x'><value>...</value></field>.
		if (this.varName.length() > 0) {
			content = content + "<field var='" + Utils.escapeXml(this.varName) + "'>";
			// MultiSelectField extends DropdownField, so its branch has to come before the
			// DropdownField one. Otherwise a multi-select would be written as a single selected
			// value.
			if (this.control instanceof MultiTapTextField) {
				String value2 = ((MultiTapTextField) this.control).getString();
				content = content + "<value>" + Utils.escapeXml(value2) + "</value>";
			} else if (this.control instanceof MultiSelectField) {
				// The map holds only highlighted items, mapped to their checked state. Only the
				// checked ones are written, one value element each, in whatever order the
				// Hashtable enumerates them.
				selected = ((MultiSelectField) this.control).getSelection();
				vals = selected.keys();
				while (vals.hasMoreElements()) {
					String val = (String) vals.nextElement();
					Boolean isSelected = (Boolean) selected.get(val);
					if (isSelected.booleanValue() == true) {
						content = content + "<value>" + Utils.escapeXml(val) + "</value>";
					}
				}
			} else if (this.control instanceof DropdownField) {
				String value2 = ((DropdownField) this.control).getSelectedValue();
				content = content + "<value>" + Utils.escapeXml(value2) + "</value>";
			} else if (this.control instanceof CheckBoxItem) {
				// A checkbox is written as 1 or 0, not true or false.
				String value2 = ((CheckBoxItem) this.control).isChecked() ? "1" : "0";
				content = content + "<value>" + Utils.escapeXml(value2) + "</value>";
			}
			// A TextItem matches none of the branches above, so a fixed field gets no value
			// element, and a hidden field gets its stored value here.
			if (this.type == 3) {
				content = content + "<value>" + Utils.escapeXml(this.hiddenValue) + "</value>";
			}
			result = content + "</field>";
		}
		return result;
	}

	private static int parseType(String type) {
		int result = 0;
		// Any string not listed here, including text-single, maps to 10.
		result = type.equals("boolean") ? 1
				: type.equals("fixed") ? 2
				: type.equals("hidden") ? 3
				: type.equals("jid-multi") ? 4
				: type.equals("jid-single") ? 5
				: type.equals("list-multi") ? 6
				: type.equals("list-single") ? 7
				: type.equals("text-multi") ? 8
				: type.equals("text-private") ? 9 : 10;
		return result;
	}

	public void paint(Graphics g, boolean focused) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).paint(g, focused);
		} else if (this.control instanceof MultiSelectField) {
			// Only the multi-select paint is guarded: a Throwable from it is logged instead of
			// reaching the form's paint.
			try {
				((MultiSelectField) this.control).paint(g, focused);
			} catch (Throwable t) {
				Utils.logThrowable(t);
			}
		} else {
			if (this.control instanceof DropdownField) {
				((DropdownField) this.control).paint(g, focused);
				return;
			}
			if (this.control instanceof TextItem) {
				((TextItem) this.control).paint(g, focused);
				return;
			}
			if (this.control instanceof CheckBoxItem) {
				((CheckBoxItem) this.control).paint(g, focused);
			}
		}
	}

	/**
	 * The constructor always builds one of these five classes, so the final 0 is not reached for a
	 * constructed field.
	 */
	public int getContentHeight() {
		if (this.control instanceof MultiTapTextField) {
			return ((MultiTapTextField) this.control).getContentHeight();
		}
		if (this.control instanceof MultiSelectField) {
			return ((MultiSelectField) this.control).getContentHeight();
		}
		if (this.control instanceof DropdownField) {
			return ((DropdownField) this.control).getContentHeight();
		}
		if (this.control instanceof TextItem) {
			return ((TextItem) this.control).getContentHeight();
		}
		if (this.control instanceof CheckBoxItem) {
			return ((CheckBoxItem) this.control).getContentHeight();
		}
		return 0;
	}

	/**
	 * This method and the event methods below all forward to the wrapped control, testing the same
	 * five classes in the same order.
	 */
	public void resize(int newWidth, int newHeight) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).resize(newWidth, newHeight);
		} else if (this.control instanceof MultiSelectField) {
			((MultiSelectField) this.control).resize(newWidth, newHeight);
		} else if (this.control instanceof DropdownField) {
			((DropdownField) this.control).resize(newWidth, newHeight);
		} else if (this.control instanceof TextItem) {
			((TextItem) this.control).resize(newWidth, newHeight);
		} else if (this.control instanceof CheckBoxItem) {
			((CheckBoxItem) this.control).resize(newWidth, newHeight);
		}
	}

	public void pressAt(int x, int y) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).pressAt(x, y);
		} else if (this.control instanceof MultiSelectField) {
			((MultiSelectField) this.control).pressAt(x, y);
		} else if (this.control instanceof DropdownField) {
			((DropdownField) this.control).pressAt(x, y);
		} else if (this.control instanceof TextItem) {
			((TextItem) this.control).pressAt(x, y);
		} else if (this.control instanceof CheckBoxItem) {
			((CheckBoxItem) this.control).pressAt(x, y);
		}
	}

	public void releaseAt(int x, int y) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).releaseAt(x, y);
		} else if (this.control instanceof MultiSelectField) {
			((MultiSelectField) this.control).releaseAt(x, y);
		} else if (this.control instanceof DropdownField) {
			((DropdownField) this.control).releaseAt(x, y);
		} else if (this.control instanceof TextItem) {
			((TextItem) this.control).releaseAt(x, y);
		} else if (this.control instanceof CheckBoxItem) {
			((CheckBoxItem) this.control).releaseAt(x, y);
		}
	}

	public void dragAt(int x, int y) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).dragAt(x, y);
		} else if (this.control instanceof MultiSelectField) {
			((MultiSelectField) this.control).dragAt(x, y);
		} else if (this.control instanceof DropdownField) {
			((DropdownField) this.control).dragAt(x, y);
		} else if (this.control instanceof TextItem) {
			((TextItem) this.control).dragAt(x, y);
		} else if (this.control instanceof CheckBoxItem) {
			((CheckBoxItem) this.control).dragAt(x, y);
		}
	}

	public void onKeyPressed(int code) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).onKeyPressed(code);
		} else if (this.control instanceof MultiSelectField) {
			((MultiSelectField) this.control).onKeyPressed(code);
		} else if (this.control instanceof DropdownField) {
			((DropdownField) this.control).onKeyPressed(code);
		} else if (this.control instanceof TextItem) {
			((TextItem) this.control).onKeyPressed(code);
		} else if (this.control instanceof CheckBoxItem) {
			((CheckBoxItem) this.control).onKeyPressed(code);
		}
	}

	public void onKey(int code) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).onKey(code);
		} else if (this.control instanceof MultiSelectField) {
			((MultiSelectField) this.control).onKey(code);
		} else if (this.control instanceof DropdownField) {
			((DropdownField) this.control).onKey(code);
		} else if (this.control instanceof TextItem) {
			((TextItem) this.control).onKey(code);
		} else if (this.control instanceof CheckBoxItem) {
			((CheckBoxItem) this.control).onKey(code);
		}
	}

	public void onSelect2(int code) {
		if (this.control instanceof MultiTapTextField) {
			((MultiTapTextField) this.control).onSelect2(code);
		} else if (this.control instanceof MultiSelectField) {
			((MultiSelectField) this.control).onSelect2(code);
		} else if (this.control instanceof DropdownField) {
			((DropdownField) this.control).onSelect2(code);
		} else if (this.control instanceof TextItem) {
			((TextItem) this.control).onSelect2(code);
		} else if (this.control instanceof CheckBoxItem) {
			((CheckBoxItem) this.control).onSelect2(code);
		}
	}
}
