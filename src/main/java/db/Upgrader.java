package db;

import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

/**
 * The upgrader at index v migrates from version v. It runs inside the caller's transaction, so it
 * must not commit. It must return a version above v, or the upgrade loop never advances.
 */
public interface Upgrader {

  /**
   * Get a Configuration which adds all database tables needed for a
   * database migration to this version.
   */
  Configuration getMigrationConfiguration();

  /**
   * Number of custom additional steps before upgrade.
   */
  public abstract int getMigrationStepCount(Statement st) throws SQLException;

  /**
   * Update the database to a version after the one this
   * Upgrader is made for.
   * 
   * @return  New schema version.
   */
  public abstract int upgrade(Session session, Progress progress)
      throws SQLException;
}
