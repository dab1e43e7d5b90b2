package belvidor.realtime.sdk.datamigration;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * An audit trail data migration listener. Logs the start of a migration to the audit trail table.
 */
public class AuditTrailMigrationListener extends AMigrationListener
{
   /**
    * Only the start of a migration reaches the audit trail; the batch, finish and exception
    * callbacks below are deliberately empty.
    */
   @Override public void startedMigration()
   {
      log (getTableName(), 
           String.format("Migration started for %s (Key column: %s) (Columns: %s).", 
                         getTableName(), 
                         getKeyColumnName(), 
                         columnNamesToString())); 
   }
   
   @Override public void startedBatch (Long start) {}
   
   @Override public void finishedBatch (long time, int[] results) {}
   
   @Override public void finishedMigration (long time) {}
   
   @Override public void onException (Throwable throwable) {}
   
   /**
    * Logs a message to the audit trail table. 
    * 
    * @param table_name the name of the migration table
    * @param message the message to be logged
    */
   private void log (String table_name, String message)
   {
      // Both stay null until acquired so the finally block can release whatever was actually
      // opened.
      Connection cn = null;
      CallableStatement stmt = null;

      try
      {
         cn = JdbcManager.getDefaultConnection();
         stmt = cn.prepareCall ("{call dm_at_log (?,?)}");
         stmt.setString (1, String.format("(data migration: %s)", table_name));
         stmt.setString (2, message);
         stmt.execute();
         JdbcManager.commit (cn, stmt);
      }
      catch (SQLException e)
      {
         // A failed audit write is recorded as an event and swallowed, so it never aborts the
         // migration itself.
         EventRecorder.recordEvent (e);
      }
      finally
      {
         try
         {
            JdbcManager.cleanup (cn, stmt);
         }
         catch (SQLException e)
         {
            EventRecorder.recordEvent (e);
         }
      }
   }
}
