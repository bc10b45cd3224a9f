package db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.Transformers;

/**
 * An abstract TableModel with items from a Hibernate query (via Criterion).
 */
public abstract class HibernateQueryTableModel<E> extends AbstractTableModel
  implements Rows<E>, SortableTableModel {
  /**
   * Each cached row holds the projected values: index 0 is the entity id, then one value per
   * column. Rows are only added and cleared on the EDT.
   */
  private final List<List<?>> cache = new ArrayList<List<?>>();
  private final Class<E> entity;
  private final String[] columns;
  private final ProjectionList projections;
  private Criterion criterion;
  
  private String sortProperty;
  private boolean reverse;
  
  private Update update;
    
  /**
   * Create a table model with items of class/entity {@code entity} and
   * {@code String}-named {@code columns}.
   */
  protected HibernateQueryTableModel(final Class<E> entity,
      String... columns) {
    this.entity = entity;
    this.columns = columns; 
    projections = Projections.projectionList();
    // The id goes first, so getValueAt shifts the column by one and getRow reads index 0.
    projections.add(Projections.id()); // used for row retrieval only
    for (String p : columns) projections.add(Projections.property(p));
  }

  protected void setCriterion(Criterion criterion) {
    this.criterion = criterion;
    updateList();
  }
  
  public void sort(int column) {
    String property = columns[column];
    // Sorting on the same column again flips the direction. A different column always starts
    // ascending.
    if (property.equals(sortProperty)) reverse = !reverse;
    else reverse = false;
    sortProperty = property;
    updateList();
  }
  
  /**
   * Cancels any previous updates and starts a new one.
   */
  protected synchronized void updateList() {
    // The new thread is handed the previous one so it can cancel it before touching the cache. The
    // method is synchronized so two callers never chain onto the same previous update.
    update = new Update(update, criterion);
    update.start();
  }
  
  /**
   * Update the persistent list off-thread, so the interface isn't
   * blocked; cancel previous updates when a new update is created.
   */
  private class Update extends Thread {
    private final Criterion criterion;
    private Update previous;
    private volatile boolean interrupt;
    
    public Update(final Update previous,
        final Criterion criterion) {
      this.previous = previous;
      this.criterion = criterion;
    }
    
    @Override
    public void run() {
      // If waiting for the previous update is interrupted, this update is abandoned entirely.
      if ((previous != null) && !previous.cancel())
        // our previous update does not want to die
        return;
      
      // Dropping the reference keeps finished updates from forming an ever-growing chain.
      previous = null;
      if (interrupt) return;
      
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          cache.clear();
          fireTableDataChanged();
        }
      });
      
      if (criterion != null) withTx();
    }
    
    /**
     * Cancel this update. Return true iff it will not continue to modify
     * the list, that is, it is immediately reusable.
     */
    private boolean cancel() {
      interrupt = true;
      if (!isAlive()) return true; // already finished
      try {
        join();
        // flushes out any pending table models updates
        Runnable r = new Runnable() {
          public synchronized void run() {
            notify();
          }
        };
        synchronized (r) { SwingUtilities.invokeLater(r); r.wait(); }
        return true;
      } catch (InterruptedException e) {
        return false;
      }
    }
    
    @Transactional private void withTx() {
      Session session = TransactionalAspect.getCurrentSession();
      Criteria criteria = session.createCriteria(entity);
      criteria.add(criterion);
      if (sortProperty != null)
        if (reverse)
          criteria.addOrder(Order.desc(sortProperty));
        else
          criteria.addOrder(Order.asc(sortProperty));
      criteria.setProjection(projections);
      criteria.setResultTransformer(Transformers.TO_LIST);
      final ScrollableResults results = criteria.scroll(ScrollMode.FORWARD_ONLY);
      // The flag is checked per row, so a cancelled update stops after at most one more row.
      while ((!interrupt) && results.next()) {
        // TO_LIST makes each result a list in projection order: id, then the columns.
        final List<?> row = (List<?>) results.get(0);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            cache.add(row);
            int lastRow = cache.size() - 1;
            fireTableRowsInserted(lastRow, lastRow);
          }
        });
      }
    }
  }
    
  /**
   * Fetches a row from the database.
   */
  @Transactional public E getRow(int row) {
    Session session = TransactionalAspect.getCurrentSession();
    // The row index must be valid for the cache as currently seen on the EDT.
    Serializable id = (Serializable) cache.get(row).get(0);
    return entity.cast(session.get(entity, id));
  }
  
  // Implementation of TableModel interface
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    return cache.get(rowIndex).get(columnIndex + 1);
  }
  
  public int getRowCount() {
    return cache.size();
  }

  public int getColumnCount() {
    return columns.length;
  }
}
