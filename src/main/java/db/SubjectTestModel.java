/*
 * Hibernate interceptor that records which SubjectInfo or SessionInfo entities a transaction
 * saves, flushes as dirty or deletes, and after a commit notifies every registered listener on the
 * Swing event thread. The save, flush and delete callbacks feed changed, which fills shared
 * per-transaction state. afterTransactionCompletion copies that state, schedules the notification
 * and then resets it, whether or not the transaction committed.
 */
package db;

import data.SessionInfo;
import data.SubjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

/**
 * Provides cross-window notification of modifications to {@link SubjectInfo}
 * or {@link SessionInfo} entities. All changes to subjects and tests should be
 * made from inside Hibernate sessions with this model added as interceptor!
 */
public class SubjectTestModel extends EmptyInterceptor {
  private static SubjectTestModel instance;
  private SubjectTestModel() { }
  /**
   * Lazy singleton; the synchronized getter keeps two threads from creating separate instances.
   */
  public static synchronized SubjectTestModel getInstance() {
    if (instance == null) instance = new SubjectTestModel();
    return instance;
  }
  
  /**
   * Subjects whose sessions changed in the current transaction; a HashSet, so each subject is
   * notified once.
   */
  private final Set<SubjectInfo> updatedTests = new HashSet<>();
  private boolean updatedSubjects;
  
  /**
   * Listeners are weak keys with null values, so a listener that is no longer referenced elsewhere
   * drops out without removeListener.
   */
  private WeakHashMap<SubjectTestListener, Object> listeners =
    new WeakHashMap<>();
  
  public void addListener(SubjectTestListener listener) {
    listeners.put(listener, null);
  }
  
  public void removeListener(SubjectTestListener listener) {
    listeners.remove(listener);
  }
    
  protected void fireSubjectsChanged() {
    for (SubjectTestListener l : listeners.keySet())
      l.fireSubjectsChanged();
  }
  
  protected void fireTestsChanged(final SubjectInfo parent) {
    for (SubjectTestListener l : listeners.keySet())
      l.fireTestsChanged(parent);
  }  
  
  @Override public synchronized void afterTransactionCompletion(Transaction tx) {
    if (tx.wasCommitted()) {
      // Copies are taken because the fields are reset below, before the scheduled runnable runs.
      final boolean updatedSubjects = this.updatedSubjects;
      final List<SubjectInfo> updatedTests = new ArrayList<>(this.updatedTests);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // A subject change fires only fireSubjectsChanged and skips the per-subject test
          // notifications.
          if (!updatedSubjects) {
            for (SubjectInfo parent : updatedTests)
              fireTestsChanged(parent);
          } else {
            fireSubjectsChanged();
          }
        }
      });
    }
    // reset our state after every transaction
    this.updatedSubjects = false;
    updatedTests.clear();
  }
  
  private synchronized void changed(Object entity) {
    if (entity instanceof SubjectInfo) {
      updatedSubjects = true;
    } else if (entity instanceof SessionInfo) {
      // A changed session is recorded under its parent subject.
      updatedTests.add(((SessionInfo) entity).getSubject());
    }    
  }
  
  public void onDelete(Object entity, Serializable id, Object[] state,
      String[] propertyNames, Type[] types) {
    changed(entity);
  }
  
  @Override
  public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState,
      Object[] previousState, String[] propertyNames, Type[] types) {
    changed(entity);
    // Returning false tells Hibernate the entity state was not modified here.
    return false;
  }

  @Override
  public boolean onSave(Object entity, Serializable id, Object[] state,
      String[] propertyNames, Type[] types) {
    changed(entity);
    return super.onSave(entity, id, state, propertyNames, types);
  }
}
