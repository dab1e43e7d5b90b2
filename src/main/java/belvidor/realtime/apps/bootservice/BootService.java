package belvidor.realtime.apps.bootservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.PostServiceStarted;
import belvidor.realtime.sdk.eventrecorder.events.PostServiceStopped;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Windows service host that waits for the database to answer before starting a thread that then
 * idles until the service is stopped.
 */
public class BootService extends Thread {
  /**
   * Total time main keeps polling the database; it also doubles as the start wait hint reported to
   * the wrapper.
   */
  private static final int MAX_START_WAIT_MILLIS = 120000;
  /**
   * Pause between database polls, so at 120000 and 30000 main makes at most four checks before
   * giving up.
   */
  private static final int MAX_RETRY_WAIT_MILLIS = 30000;


  private BootService() 
  {
  }
  
  /**
  * Run this application. 
  * At this stage this will simply hibernate forever.
  */
  public void run() 
  {
    // Recorded once the database check has passed, since run is only reached through start in
    // main.
    recordEvent (new PostServiceStarted (new String[] {"0","" } ) );

    // The loop re-enters wait after any wakeup or interrupt, so this thread never ends on its own.
    while (true) {
      synchronized (this) {
        try {
          // hibernate forever (well until the service is stopped / uninstalled)
          super.wait ();
        } catch (Exception e) {}
      }
    }
  }
  /**
   * Every event from this class carries the same application context so the log entries can be
   * grouped.
   */
  private static void recordEvent (AEventRecord ev) {
    ev.addContext (new ApplicationContext ("Boot Service"));
    EventRecorder.recordEvent (ev);
  }

  /**
  * Checks connectivity to the belvidor database.
  */
  protected static boolean isBelvidorDBOnline() 
  {
    Connection   cn   = null;
    Statement    stmt = null;
    ResultSet    rs   = null;
  
    // The query selects nothing because its condition is always false; it only proves the
    // connection, the tasks table and the permissions work.
    try {
      //------------------------------------------------
      // query a table to check that the database is online.
      //------------------------------------------------
      cn   = JdbcManager.getDefaultConnection ();
      stmt = cn.createStatement();
      rs   = stmt.executeQuery ("SELECT 1 FROM tasks WHERE 1=0");
                    
      // Any SQLException, including one from the commit, makes the check report offline rather
      // than failing startup.
      JdbcManager.commit (cn, stmt, rs);
      return true;
    } 
    catch (SQLException ex) 
    {
      return false;
    }
    finally {
      try {
        // Cleanup failures are swallowed so they cannot turn a successful check into an exception.
        JdbcManager.cleanup (cn, stmt, rs);
      } catch (SQLException e) {}
    }
  }

    
  /**
    * Called by the native wrapper to request a stop.  In this class
    * we do nothing.
    * @return <code>true</code> if the child process has grinded to a halt.
    */
  public static boolean stopRequest (String service_name) 
  {
    // Only records the stop event; the hibernating thread is not woken here.
    recordEvent (new PostServiceStopped ());
    return true;
  }
  
  /**
    * Called by the native wrapper to request a pause.  In this class
    * we do nothing.
    * @return <code>true</code> if the child process has grinded to a halt.
    */
  public static boolean pauseRequest (String service_name) 
  {
    return true;
  }

  /**
    * Called by the native wrapper to request a resume.  In this class
    * we do nothing.
    * @return <code>true</code> if the child process has grinded to a halt.
    */
  public static boolean resumeRequest (String service_name) 
  {
    return true;
  }
  /**
  * Called by the native wrapper to help it estimate how long
  * it will take to start the service.  
  * In this case we indicate 120 sec. If our service takes longer than 
  *this to complete its startup the Windows service control manager 
  * may assume an error has occurred.
  */
  public static int getStartWaitHint (String service_name) {
    // Matches the polling budget in main, so the hint covers the full wait for the database.
    return MAX_START_WAIT_MILLIS;
  }
  
  /**
  * Called by the native wrapper to help it estimate how long
  * it will take to stop the service.  
  * In this case we indicate 5 sec. If our service takes longer than 
  * this to complete stopping the Windows service control manager 
  * may assume an error has occurred.
  */
  public static int getStopWaitHint (String service_name) {
    return 5000;
  }

  /**
    * Called by the native wrapper to help it estimate how long
    * it will take to pause the service.	
    * In this case we indicate 5 sec. If our service takes longer than 
    * this to complete pausing the Windows service control manager 
    * may assume an error has occurred.
    */
  public static int getPauseWaitHint (String service_name) {
    return 5000;
  }
  
  /**
    * Called by the native wrapper to help it estimate how long
    * it will take to resume the service.	
    * In this case we indicate 5 sec. If our service takes longer than 
    * this to complete resuming the Windows service control manager 
    * may assume an error has occurred.
    */
  public static int getResumeWaitHint (String service_name) {
    return 5000;
  }

  /**
   * Registers the event log scribe first so failures during the database wait can be recorded.
   */
  public static void main (String[] args) 
  {
    EventRecorder.register (new EventLogScribe ("Boot Service"));

    long total_time = 0;
    try 
    {
      // Checks before each sleep: at 0, 30000, 60000 and 90000 ms, then stops once the total
      // reaches 120000.
      while (total_time < MAX_START_WAIT_MILLIS) {
        if (isBelvidorDBOnline ()) { 
          // Startup returns as soon as the thread is launched; the thread keeps the process alive.
          new BootService ().start();
          return;
        }
        System.out.println (".");
        Thread.sleep (MAX_RETRY_WAIT_MILLIS);
        total_time += MAX_RETRY_WAIT_MILLIS;
      }
      // Thrown when the wait runs out; it is caught just below so the timeout gets logged like any
      // other error.
      throw new RuntimeException ();
    } catch (Exception e) {
      recordEvent (EventRecorder.constructEventRecord (e));
      e.printStackTrace ();
      // Rethrown so the wrapper sees a failed start instead of a normal return.
      throw new RuntimeException ();
    }
  }
}
