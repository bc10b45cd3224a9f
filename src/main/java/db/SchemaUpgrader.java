/*
 * Opens the embedded database through DriverManager, creates it when new, or else reads its schema
 * version and runs the Upgrader entries in order until the version reaches the length of the
 * upgraders array. A one-column tovaschema table holds the version. The Configuration for the
 * current mapped classes supplies both the creation script and the SQL dialect used by every
 * migration step. Each migration step runs in its own JDBC transaction and commits its new version
 * with it, and checkVersion returns the current Configuration for the caller to build its session
 * factory from.
 */
package db;

import data.EventType;
import data.SessionInfo;
import data.SubjectInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.tool.hbm2ddl.DatabaseMetadata;

/**
 * Creates the database or migrates it to the current schema version.
 */
public class SchemaUpgrader {
  /**
   * Indexed by the schema version each one starts from, so the array length is the current
   * version: two entries make version 2 current.
   */
  private static final Upgrader[] upgraders = new Upgrader[] {
    new UpgradeFrom0(),
    new UpgradeFrom1()
  };
  
  /**
   * Check that the database version is supported and migrates
   * the database to the newest version if necessary.
   */
  public static Configuration checkVersion(Progress progress,
      Properties dbprops, boolean exists) throws SQLException {
    String location = dbprops.getProperty("hibernate.connection.url");
    
    int current = upgraders.length;
    int version = 0;
    
    Connection c;
    // A new database gets Derby's create=true attribute; if a plain connection to an existing one
    // fails, one retry is made with upgrade=true before the error propagates.
    try {
      c = DriverManager.getConnection(location +
          (exists ? "" : ";create=true"));
    } catch (SQLException e) {
      if (!exists) throw e;
      c = DriverManager.getConnection(location + ";upgrade=true");      
    }

    Statement st = c.createStatement();
    
    // This runs while auto-commit is still on, so the table is kept even if a later rollback
    // happens; the error raised when it already exists is swallowed.
    try {
      // may throw exception if tovaschema already exists
      st.executeUpdate("create table tovaschema (version integer)");      
    } catch (SQLException e) { }
    
    Configuration currentconf = new Configuration()
      .addClass(SubjectInfo.class)
      .addClass(SessionInfo.class)
      .addClass(EventType.class)
      .addProperties(dbprops);
    
    // The dialect comes from the current configuration and is reused for every migration script
    // below.
    Dialect dialect = currentconf.buildSettings().getDialect();

    if (!exists) {
      c.setAutoCommit(false);
      try {
        
        // new database, has to be created
        for (String update : currentconf.generateSchemaCreationScript(dialect))
          st.executeUpdate(update);      
        
        st.executeUpdate("insert into tovaschema (version) values (" +
            current + ")");
        c.commit();
        
      } catch (SQLException e) {
        c.rollback();
        throw e;
      } finally {
        st.close();
        c.close();
      }
      
      return currentconf;
    } else {
      
      // pre-existing database, check schema version

      ResultSet r = st.executeQuery("select version from tovaschema");

      // An empty tovaschema leaves version at 0, so the whole upgrader chain runs from the start.
      if (r.next())
        version = r.getInt(1);

      if (version > current)
        throw new SQLException("Can't use old software on a newer database!");

      c.setAutoCommit(false);
      
      /*
       * This is the actual database schema migration. The migration step count
       * is only needed to show progress to the user.
       */
      try {
        
        // The value returned by upgrade becomes both the stored version and the next array index.
        while (version < current) {
          Upgrader u = upgraders[version];
          
          progress.startPhase("Upgrading to schema version " + version,
              2 + u.getMigrationStepCount(st));

          progress.setNote("Upgrading schema...");
          
          Configuration conf = u.getMigrationConfiguration();
          conf.addProperties(dbprops);
          
          // Metadata is read from the live connection on each pass, so the update script only adds
          // what the database does not already have.
          DatabaseMetadata dbmeta = new DatabaseMetadata(c, dialect);
          
          // intermediates to get persistent classes and mappings right
          for (String update : conf.generateSchemaUpdateScript(dialect, dbmeta))
            st.executeUpdate(update);
          
          SessionFactory factory = conf.buildSessionFactory();
          // The session shares the JDBC connection, so its work joins the same transaction that is
          // committed below.
          Session session = factory.openSession(c);
          version = u.upgrade(session, progress);    
          session.close();
          factory.close();
          
          progress.setNote("Committing to database...");
          
          // Replacing the single row and committing per step means a failure in a later step rolls
          // back only that step, and earlier versions stay recorded.
          st.executeUpdate("delete from tovaschema");
          st.executeUpdate("insert into tovaschema (version) values (" +
              version + ")");
          c.commit();
        }
        
      } catch (SQLException e) {
        c.rollback();
        throw e;
      } finally {
        st.close();
        c.close();
      }
      
      return currentconf;
    }
  }
}
