package db;

import javax.swing.table.TableModel;

/**
 * {@link TableModel} which supports sorting.
 */
public interface SortableTableModel extends TableModel {
  /**
   * Reorders the rows by the model column at the given index.
   */
  public void sort(int column);
}
