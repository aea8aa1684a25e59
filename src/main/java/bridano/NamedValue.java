/*
 * Pairs a value with a display name and falls back to the value when the given name is empty, so
 * ("", "x") displays "x".
 */
package bridano;

final class NamedValue {
	private String displayName = "";
	private String value = "";

	public NamedValue() {
	}

	public NamedValue(String name, String value_param) {
		this.value = value_param;
		this.displayName = name.length() > 0 ? name : value_param;
	}

	public final String getDisplayName() {
		return this.displayName;
	}
	
	public final String getValue() {
		return this.value;
	}
}
