package ui;

/**
 * Formats a numeric value using a string array;
 * the numeric value is assumed to be an index into
 * a string list.
 */
public class EnumRenderer extends FormattedRenderer<Number> {
    private final String[] labels;

    public EnumRenderer(String... labels) {
        super(Number.class);
        this.labels = labels;
    }

    @Override
    protected Object format(Number orig) {
        // The value is truncated to int and must lie between 0 and labels.length - 1, or the array
        // access throws.
        return labels[orig.intValue()];
    }
}
