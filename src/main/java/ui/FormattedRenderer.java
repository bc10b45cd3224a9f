/*
 * Serves as the base for table cell renderers. It turns a value of one declared type into display
 * text, then lets the default renderer draw it; subclasses supply only format.
 */
package ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Formats the value of a cell if the cell has the
 * correct type before rendering.
 */
public abstract class FormattedRenderer<E> extends DefaultTableCellRenderer {

    private final Class<E> kind;

    protected FormattedRenderer(Class<E> kind) {
        this.kind = kind;
    }

    protected abstract Object format(E item);

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        // Values of any other type, and null (isInstance is false for null), pass through
        // unchanged, so format never receives null.
        if (kind.isInstance(value))
            value = format(kind.cast(value));
        return super.getTableCellRendererComponent(table,
                value,
                isSelected,
                hasFocus,
                row,
                column);
    }
}
