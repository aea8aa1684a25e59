/**
 * Pairs a value with a display label and uses the value as the label when the given label is
 * empty; the label must not be null.
 */
final class LabeledValue {
    private String value;
    private String label;

    public LabeledValue(String p_label, String p_value) {
        this.value = p_value;
        this.label = p_label.length() > 0 ? p_label : p_value;
    }

    public final String getLabel() {
        return label;
    }

    public final String getValue() {
        return value;
    }
}
