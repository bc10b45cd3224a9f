/*
 * AspectJ aspect that opens the embedded Derby database and wraps every method annotated with
 * Transactional in a Hibernate transaction on the calling thread's current session. init picks the
 * database directory, runs SchemaUpgrader, builds the session factory with SubjectTestModel as
 * interceptor, and then marks the aspect ready. Until then, the before advice blocks transactional
 * calls on the aspect's monitor and brings the progress dialog forward. The static query helpers
 * and getCurrentSession read the same session factory, so they need init to have finished.
 */
package db;

import data.EventType;
import data.TestInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.aspectj.lang.Aspects;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;

/**
 * Don't place {@link Transactional} methods on the EDT!
 */
@Aspect public class TransactionalAspect {
  private Progress progress;
  private boolean ready = false;
  private SessionFactory sessions;
  
  /**
   * Open and migrate database. Must be called before use!
   * 
   * @param progress  A Progress instance. Will be notified, then
   *                  asked to show itself on first database access.
   */
  public static void init(final Progress progress) {
    // ask user for database to use
    String user = System.getProperty("user.home");
    String sys = System.getProperty("os.name");
    String privatedir, shareddir;
    // Each supported system has a per-user and a machine-wide location; any other os.name stops
    // start-up.
    if (sys.equals("Mac OS X")) {
      privatedir = user + "/Library/Application Support/TOVA/data";
      shareddir = "/Users/Shared/TOVA/data";
    } else if (sys.startsWith("Windows")) {
      privatedir = System.getenv("APPDATA") + "\\TOVA\\data";
      shareddir = System.getenv("AllUsersProfile") + "\\Application Data\\TOVA\\data";
    } else if (sys.equals("Linux")) {
      privatedir = user + "/.tova/data";
      shareddir = "/var/lib/TOVA/data";
    } else {
      throw new RuntimeException("Unsupported system: " + sys);
    }
    
    boolean privateexists = new File(privatedir).exists();
    boolean sharedexists = new File(shareddir).exists();

    boolean usePrivate = privateexists;
    // The dialog appears only when both or neither directory exist: with only the private one
    // present usePrivate stays true, and with only the shared one it stays false.
    if (privateexists == sharedexists) {
      Object[] choices = { "Shared", "Private" };
      int ret = JOptionPane.showOptionDialog(null,
          "Would you like to use a shared or a private database?",
          privateexists ? "Select a database" : "Welcome to TOVA!",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
              null, choices, choices[1]);
      // -1 means the dialog was closed without a choice; index 1 is Private, which is also the
      // default button.
      if (ret == -1) throw new RuntimeException("No database selected!");
      usePrivate = ret == 1;
    }
    String dir = usePrivate ? privatedir : shareddir;
    boolean exists = usePrivate ? privateexists : sharedexists;
    
    // The aspect instance managed by AspectJ, whose fields the advice methods below read.
    TransactionalAspect self = Aspects.aspectOf(TransactionalAspect.class);

    // Published under the monitor so that beforeTransaction can activate the dialog while init is
    // still migrating.
    synchronized (self) { self.progress = progress; }
    
    Properties dbprops = new Properties();
    dbprops.setProperty("hibernate.dialect",
    "org.hibernate.dialect.DerbyDialect");
    dbprops.setProperty("hibernate.connection.driver_class",
        "org.apache.derby.jdbc.EmbeddedDriver");
    dbprops.setProperty("hibernate.connection.url", "jdbc:derby:" + dir);
    
    // Instantiating the driver loads its class, which registers the embedded driver with
    // DriverManager before checkVersion connects.
    new EmbeddedDriver();

    Configuration conf;
    try {
      conf = SchemaUpgrader.checkVersion(progress, dbprops, exists);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }

    // progress dialog shows itself on first database access from this point
    self.sessions = conf
      .setProperty("hibernate.current_session_context_class",
          "thread")
      .setProperty("hibernate.jdbc.batch_size", "50")
      .setInterceptor(SubjectTestModel.getInstance())
      .buildSessionFactory();
    
    // Wakes every transactional call blocked in beforeTransaction; progress is cleared so later
    // calls no longer activate the dialog.
    synchronized (self) {
      self.ready = true;
      self.progress = null;
      self.notifyAll();
    }
    
    progress.done();
    
    // this must be placed _after_ the notifyAll, since the session
    // factory has to be ready before the database is accessed
    if (!exists) EventType.initTable();
    TestInfo.loadEventTypes();
  }

  /**
   * Used for Query. If possible, use a {@link Transactional} method
   * instead!
   */
  public static Session getCurrentSession() {
    return Aspects.aspectOf(TransactionalAspect.class).sessions.getCurrentSession();
  }
  
  /**
   * Outsource creation of standard queries to here.
   */
  public static <E> List<E> query(Class<E> entity) {
    // Runs on the calling thread's current session, so inside a Transactional method it uses the
    // transaction begun by the advice.
    Criteria c = getCurrentSession().createCriteria(entity);
    @SuppressWarnings("unchecked") List<E> ret = c.list();
    return ret;
  }
  
  /**
   * Outsource creation of standard queries to here.
   */
  public static <E> List<E> query(Class<E> entity,
      Criterion query) {
    Criteria c = getCurrentSession().createCriteria(entity).add(query);
    @SuppressWarnings("unchecked") List<E> ret = c.list();
    return ret;
  }
  
  @Pointcut("execution(@db.Transactional * *(..))")
  void transaction() {}
  
  @Before("transaction()")
  public void beforeTransaction() {
    synchronized (this) {
      // Before init finishes, callers wait on this monitor until the notifyAll in init.
      if (!ready) try {
        if (progress != null) progress.activate();
        wait();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    // With the thread session context each thread has its own current session; the transaction is
    // begun on it here and ended by one of the two advices below.
    sessions.getCurrentSession().beginTransaction();
  }
  
  @AfterReturning("transaction()")
  public void afterReturningTransaction() {
    // Runs only when the annotated method returns normally; an exception reaches the rollback
    // advice instead.
    sessions.getCurrentSession().getTransaction().commit();
  }
  
  @AfterThrowing("transaction()")
  public void afterThrowingTransaction() {
    sessions.getCurrentSession().getTransaction().rollback();
  }
}
