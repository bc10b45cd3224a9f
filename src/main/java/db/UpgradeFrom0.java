/*
 * Migrates a version 0 database. The migration Configuration lets SchemaUpgrader add the tables
 * for TestInfo0, Response and EventType. upgrade then fills the event type table, copies the
 * VISUAL column into TESTTYPE, walks every old test in batches, and drops the old tables and
 * columns, returning 2 as the new schema version.
 */
package db;

import data.EventType;
import data.Response;
import data.TestInfo;
import data.TestInfo0;
import data.TovaEvent;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.CacheMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

public class UpgradeFrom0 implements Upgrader {
  private static final int FLUSH_RATE = 50;
  
  public Configuration getMigrationConfiguration() {
    return new Configuration()
      .addClass(TestInfo0.class)
      .addClass(Response.class)
      .addClass(EventType.class);
  }

  /**
   * Number of custom additional steps before upgrade.
   */
  public int getMigrationStepCount(Statement st) throws SQLException {
    ResultSet r = st.executeQuery("select count(*) from tovatests");
    r.next();
    // Four fixed steps plus a count that grows with the number of tests: 100 tests give (5100 +
    // 50) / 50 = 103, so 107 steps.
    return 4 + (r.getInt(1) * 51 + FLUSH_RATE) / FLUSH_RATE;
  }
  
  public int upgrade(Session session, Progress progress) throws SQLException {
    
    progress.setNote("Populating event table...");
    
    List<EventType> eventTypes = new ArrayList<>();
    for (TovaEvent e : TovaEvent.values()) {
      EventType et = new EventType(e);
      eventTypes.add(et);
      session.save(et);
    }
    
    // Hands the saved list to TestInfo before the tests are walked.
    TestInfo.setEventTypes(eventTypes);
        
    progress.setNote("Renaming fields...");
    
    Statement st = session.connection().createStatement();
    st.executeUpdate("update TOVATESTS set TESTTYPE = VISUAL");
    st.close();
    
    progress.setNote("Loading tests...");
    
    // CacheMode.IGNORE and a forward-only cursor keep the walk from filling caches or loading all
    // rows at once.
    ScrollableResults tests = session.createCriteria(TestInfo0.class)
      .setCacheMode(CacheMode.IGNORE)
      .scroll(ScrollMode.FORWARD_ONLY);
    
    // The outer next plus up to 49 inner ones advance FLUSH_RATE rows per batch; flush and clear
    // then write the batch and empty the session, so memory stays bounded.
    while (tests.next()) {
      for (int i = 49; i > 0; i--) {
        progress.setNote("Converting tests...");
        if (!tests.next()) break;
      }
      progress.setNote("Flushing...");
      session.flush();
      session.clear();
      progress.setNote("Converting tests...");
    }
    tests.close();
    
    session.flush();
    
    progress.setNote("Removing obsolete tables...");
    
    st = session.connection().createStatement();
    st.executeUpdate("drop table TOVATIMES");
    st.executeUpdate("drop table TOVARESPONSES");
    // A drop fails when the column is already gone, and that error is ignored so the upgrade can
    // run again.
    for (String column : new String[] { "visual", "blocklength", "anticipatorytime" })
      try {
        st.executeUpdate("alter table TOVATESTS drop column " + column);
      } catch (SQLException e) { /* column dropped already */ }
    st.close();        
    
    return 2;
  }
}
