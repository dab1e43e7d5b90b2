/*
 * Runs a step's SQL statement over a connection from JdbcManager, returning the update count and
 * recording it on the job step. stmt is held in a field so interrupt can cancel the running
 * statement from another thread.
 */
package belvidor.realtime.apps.scheduler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerCommandNotSpecified;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerSqlError;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerUnexpectedError;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Executes an SQL Statement
 * 
 */
class ActionSqlStatement extends AAction
{
  private Statement stmt;

  public ActionSqlStatement(AStepDefn step)
  {
    setStep(step);
  }

  /**
   * Execute a command.
   */
  public int execute(JobStepDefn step)
  {
    // The step must hold a StepSqlStatementDefn; a null statement text records
    // command-not-specified with the job's name and returns -1.
    StepSqlStatementDefn sql_defn = (StepSqlStatementDefn)step.getStep();

    String sql_statement = sql_defn.getSQLStatement();
    String datasource = sql_defn.getDatasource();
    boolean autocommit = sql_defn.isAutoCommit();
    
    if(sql_statement==null)
    {
      // no statement defined
      EventRecorder.recordEvent(
          new SchedulerCommandNotSpecified(
              new String[]{step.getScheduledJob().getName()}));
      
      return -1;
    }

    Connection cn = null;
    stmt = null;
    ResultSet rs = null;
    int row_count = 0;

    try
    {
      // With no datasource name the default connection is used.
      if(datasource!=null)
        cn = JdbcManager.getConnection(datasource);
      else
        cn = JdbcManager.getDefaultConnection();
      cn.setAutoCommit(autocommit);

      stmt = cn.createStatement();

      // the SQL statement could return a value so use execute()
      if(stmt.execute(sql_statement))
        rs = stmt.getResultSet();
      else
      {
        // A statement that yields a result set leaves row_count at 0; an update count of -1,
        // meaning none is available, is also reported as 0.
        row_count = stmt.getUpdateCount();

        if(row_count==-1)
          row_count = 0;
      }

      // commit if needed
      JdbcManager.commit(cn,stmt,rs);

      step.setStateInformation(false,row_count,null,null);

      return row_count;
    }
    catch(SQLException e)
    {
      // SQL errors are recorded with the job name, message and exception context; other exceptions
      // are recorded as they are; both return -1 and store the message as error text.
      SchedulerSqlError sqle = new SchedulerSqlError(
          new String[] { step.getScheduledJob().getName(), e.getMessage() });
      sqle.addContext(new ExceptionContext(e));
      EventRecorder.recordEvent(sqle);
      step.setStateInformation(true,-1,null,e.getMessage());
      return -1;
    }
    catch(Exception e)
    {
      EventRecorder.recordEvent(e);
      step.setStateInformation(true,-1,null,e.getMessage());
      return -1;
    }
    finally
    {
      try
      {
        // Runs on every path; a cleanup failure is only recorded and leaves the return value
        // unchanged.
        JdbcManager.cleanup(cn,stmt,rs);
      }
      catch(SQLException e)
      {
        SchedulerUnexpectedError ue = new SchedulerUnexpectedError(
            new String[] { step.getScheduledJob().getName()});
        ue.addContext(new ExceptionContext(e));
        
        EventRecorder.recordEvent(ue);
      }
    }
  }

  public void interrupt()
  throws Exception
  {
    if(stmt!=null)
    {
      stmt.cancel();
    }
  }
}
