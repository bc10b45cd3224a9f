package ui;

/**
 * Displays "t" when current value is true, otherwise "f".
 */
public class BooleanRenderer extends FormattedRenderer<Boolean> {

    private final String t, f;

    public BooleanRenderer(String t, String f) {
        super(Boolean.class);
        this.t = t;
        this.f = f;
    }

    @Override
    protected Object format(Boolean orig) {
        // Only reached for non-null Boolean cells, because FormattedRenderer passes other values
        // through unformatted.
        return orig ? t : f;
    }

}
