/*
 * Migrates a version 1 database by rewriting the short codes in tovaeventtypes to longer
 * descriptive ones and saving six event types for the added TovaEvent values. All of this uses the
 * connection and session that SchemaUpgrader passes in, so it commits together with the version
 * row. The migration Configuration maps only EventType, and the returned 2 is the new schema
 * version.
 */
package db;

import data.EventType;
import data.TovaEvent;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

public class UpgradeFrom1 implements Upgrader {
  
  public Configuration getMigrationConfiguration() {
    return new Configuration()
      .addClass(EventType.class);            
  }
  
  /**
   * A fixed single step, so the phase started by SchemaUpgrader has 3 steps.
   */
  public int getMigrationStepCount(Statement st) throws SQLException {
    return 1;
  }
  
  public int upgrade(Session session, Progress progress) throws SQLException {
    
    progress.setNote("Converting to new event codes");
    
    Connection c = session.connection();
    Statement st = c.createStatement();
    // Plain JDBC runs on the session's connection, so these updates and the saves below share one
    // transaction.
    st.executeUpdate("update tovaeventtypes set code = 'stop'                    where code = 'stp' ");
    st.executeUpdate("update tovaeventtypes set code = 'tova auditory off'       where code = 'tao' ");
    st.executeUpdate("update tovaeventtypes set code = 'tova auditory target'    where code = 'tat' ");
    st.executeUpdate("update tovaeventtypes set code = 'tova auditory nontarget' where code = 'tan' ");
    st.executeUpdate("update tovaeventtypes set code = 'tova visual focus point' where code = 'tvf' ");
    st.executeUpdate("update tovaeventtypes set code = 'tova visual target'      where code = 'tvt' ");
    st.executeUpdate("update tovaeventtypes set code = 'tova visual nontarget'   where code = 'tvn' ");
    st.executeUpdate("update tovaeventtypes set code = 'microswitch 1 down'      where code = 'm1d' ");
    st.executeUpdate("update tovaeventtypes set code = 'microswitch 1 up'        where code = 'm1u' ");
    st.executeUpdate("update tovaeventtypes set code = 'usbd error'              where code = 'err' ");
    st.close();
    
    session.save(new EventType(TovaEvent.TOVA_COUNT_ONE));
    session.save(new EventType(TovaEvent.TOVA_COUNT_TWO));
    session.save(new EventType(TovaEvent.TOVA_COUNT_THREE));
    session.save(new EventType(TovaEvent.TOVA_START));
    session.save(new EventType(TovaEvent.TOVA_PAUSE));
    session.save(new EventType(TovaEvent.TOVA_RESUME));
    
    // Flushing sends the inserts before SchemaUpgrader closes the session and commits.
    session.flush();
    
    return 2;
  }
}
