package db;

import data.SubjectInfo;

/**
 * Don't use this directly, use {@link SubjectTestModel} instead!
 */
public interface SubjectTestListener {
  /**
   * Called on the EDT after a committed transaction changed subjects.
   */
  public void fireSubjectsChanged();
  public void fireTestsChanged(SubjectInfo parent);
}
