/*
 * Reorganizes, on a DB2 LUW database, every table in the current schema that
 * SYSIBMADM.ADMINTABINFO flags as reorg pending. The data source can be given as a DataSource
 * element or as a name attribute; the element wins when both are set, and init requires at least
 * one. shouldExecute limits the action to that platform, as reported by JdbcManager. execute first
 * lists the pending tables, then issues REORG TABLE for each one through SYSPROC.ADMIN_CMD on its
 * own connection, advancing the progress monitor by one per table.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.jdbc.JdbcManager;

public class Reorg extends AAction
{
   /**
    * Raw name attribute, used only when no DataSource element has been added.
    */
   private String         datasource_name = null;
   private DataSource     datasource      = null;

   public void setDatasource(String datasource)
   {
      this.datasource_name = datasource;
   }

   public String getDatasource()
   {
      return(replaceProperties(datasource_name));
   }

   public void addDatasource(DataSource datasource)
   {
      this.datasource = datasource;
   }
  
   @Override
   public void init()
   {
      // Runs the base validation first. It then requires either an element or a non-blank name; a
      // name of only spaces counts as missing.
      super.init();
      
      if (datasource == null
            && (datasource_name == null || datasource_name.trim().length() == 0))
      {
         throw new InstallException(
               this,
               "Either a datasource reference object or a datasource name "
                     + "must be specified for a \"reorg\" action.",
               1);
      }
   }

   /**
    * Gets a new connection on every call and passes it, with the statement, to JdbcManager.cleanup
    * in finally, including when the call or the commit throws.
    */
   private void reorgTable(String datasource_name, String table_name) throws SQLException
   {
      Connection cn = null;
      CallableStatement stmt = null;

      try
      {
         cn = JdbcManager.getConnection(datasource_name);
         stmt = cn.prepareCall("{call SYSPROC.ADMIN_CMD(?)}");
         // The table name is appended without a schema; the list it comes from was already limited
         // to CURRENT SCHEMA.
         stmt.setString(1, "REORG TABLE " + table_name);
         stmt.execute();
         JdbcManager.commit(cn, stmt);
      }
      finally
      {
         JdbcManager.cleanup(cn, stmt);
      }
   }

   private ArrayList<String> getReorgPendingTables(String datasource_name)
         throws SQLException
   {
      Connection cn = null;
      Statement stmt = null;
      ResultSet rs = null;

      ArrayList<String> table_list = new ArrayList<String>();

      try
      {
         cn = JdbcManager.getConnection(datasource_name);
         stmt = cn.createStatement();

         // Runs on its own connection, separate from the ones reorgTable opens for each table.
         rs = stmt
               .executeQuery("SELECT TABNAME,TABSCHEMA FROM SYSIBMADM.ADMINTABINFO WHERE REORG_PENDING='Y' AND TABSCHEMA=CURRENT SCHEMA");

         while (rs.next())
         {
            // Only TABNAME is kept; the schema is implied by the CURRENT SCHEMA filter.
            table_list.add(rs.getString(1));
         }
         
         JdbcManager.commit(cn, stmt, rs);
      }
      finally
      {
   		JdbcManager.cleanup(cn, stmt, rs);
      }
      return table_list;
   }

   /**
    * Returns true only when the base check passes and the data source's platform is DB2 LUW; on
    * any other platform the action is skipped rather than failed. A SQLException during the
    * platform lookup is thrown as an InstallException instead of returning false.
    */
   public boolean shouldExecute()
   {
      if (super.shouldExecute())
      {
         // Chooses the data source the same way execute does: the element's name when present,
         // otherwise the name attribute.
         String datasource_name = null;
         if (datasource != null)
         {
            datasource_name = datasource.getName();
         }
         else
         {
            datasource_name = getDatasource();
         }

         try
         {
            JdbcManager.DatabasePlatform platform = JdbcManager.getDatabasePlatform(datasource_name);
            return (platform.equals(JdbcManager.DatabasePlatform.DB2LUW));
         }
         catch (SQLException e)
         {
            String msg = 
               "A database exception occurred while attempting to determine " +
               "the platform for datasource [" + datasource_name + "]";
         
            throw(new InstallException(this, msg, 1, e));
         }
      }
      
      return false;
   }

   public void execute(IProgressMonitor progress_monitor)
   {
      String datasource_name = null;
      if (datasource != null)
      {
         datasource_name = datasource.getName();
      }
      else
      {
         datasource_name = getDatasource();
      }

      ArrayList<String> table_list;
      try
      {
         table_list = getReorgPendingTables(datasource_name);
      }
      catch (SQLException e)
      {
         String msg = 
            "A database exception occurred while attempting to determine " +
            "which tables requiring reorganization.";
         
         throw(new InstallException(this, msg, 1, e));
      }
      
      // With no pending tables, the method returns before any task is started on the monitor.
      if (table_list.size() == 0)
         return;
         
      progress_monitor.startTask("Executing Reorg table action", table_list.size());
      
      // Stops at the first table that fails. Tables already reorganized stay done, and done() is
      // not called on the monitor.
      for(String table_name : table_list)
      {
         try
         {
            reorgTable(datasource_name, table_name);
         }
         catch (Exception e)
         {
            String msg = 
               "A database exception occurred while attempting to reorg table [" + 
               table_name + "] for datasource [" + datasource_name + "]";
         
            throw(new InstallException(this, msg, 1, e));
         }
         
         progress_monitor.worked(1);
      }
      
      progress_monitor.done();
   }
}
