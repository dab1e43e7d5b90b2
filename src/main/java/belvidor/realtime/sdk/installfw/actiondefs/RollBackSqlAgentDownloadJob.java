package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Rollback variant for download jobs whose agent name ends in an institution name after the last "
 * - ".
 */
public class RollBackSqlAgentDownloadJob extends RollBackSqlAgentJob
{

   public void init() throws InstallException
   {
      super.init();
      
      // Download job names must carry this fixed prefix so the institution suffix can be
      // extracted.
      if (!getName().startsWith("Belvidor - Download - "))
      {
    	  throw (new InstallException("The \"name\" attribute " +
    	  		"must start with \"Belvidor - Download - \".",1));
      
      }
   }

   /**
    * This overload takes only the name; the base execute calls the two-argument version, not this
    * one.
    */
   protected void rollBackSqlAgentJob(String name)
   {

      // The institution is the text after the last " - "; for "Belvidor - Download - A.B & C" it
      // is "A.B & C".
      String institution = name.substring(name.lastIndexOf(" - ") + 3);
      String upgraded_institution = institution;
      // The order matters: dashes become "/" only after underscores and spaces are dropped, so
      // "A.B & C" yields "A(dot)BAndC".
      upgraded_institution = upgraded_institution.replace(" ", "");
      upgraded_institution = upgraded_institution.replace(".", "(dot)");
      upgraded_institution = upgraded_institution.replace("_", "");
      upgraded_institution = upgraded_institution.replace("-", "/");
      upgraded_institution = upgraded_institution.replace("&", "And");

      SchedulerHelper helper = SchedulerHelper.getInstance(getProject());

      String scheduler_name = getSchedulerName();
      // Without an explicit scheduler name the agent name is mapped directly; otherwise it is
      // built from the given name and the cleaned institution.
      if (scheduler_name == null)
         scheduler_name = helper.upgradeSqlAgentJobName(name);
      else
      {
         scheduler_name = helper.constructDownloadJobSchedulerName(scheduler_name, upgraded_institution);
      }

      // Now we know the scheduler name,
      // find out if this scheduled job exists.
      // If it does, get it's state. If it does not skip.
      int enabled = 0;
      Connection cn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try
      {
         cn = JdbcManager.getDefaultConnection();
         stmt = cn.prepareStatement("select enabled from scheduled_jobs where job_name = ?");
         stmt.setString(1, scheduler_name);
         rs = stmt.executeQuery();

         if (!rs.next())
         {
            getProject().log(
                  this,
                  new StringBuilder().append("Scheduled job \"").append(scheduler_name)
                     .append("\" could not be rolled ")
                     .append("back, because it does not exist in the Belvidor Scheduler ")
                     .append("(SQL Server Agent name:  \"").append(name).append("\").").toString(),
                  2);
            JdbcManager.commit(cn, stmt, rs);
            return;
         }
         enabled = rs.getInt(1);

         JdbcManager.commit(cn, stmt, rs);

      }
      catch (SQLException e)
      {
         throw (new InstallException(this, "Unable to roll back scheduled job \""
               + name + "\".", 1, e));
      }
      finally
      {
         try {
			JdbcManager.cleanup(cn, stmt, rs);
		} catch (SQLException e) {
	        throw (new InstallException(this, "Unable to roll back scheduled job \""
	  	    		  + name + "\".", 1, e));
			
		}
      }

      // Only jobs enabled in the scheduler (value 1) are re-enabled in the agent; any other value
      // leaves the agent job untouched.
      if (enabled != 1)
         return;

      // If we get here then the scheduled job exists and is enabled
      // and we need to reenable the job in the SQLServer Agent.
      // Rolling back disabled jbos or jobs that don't exist will be skipped
      try
      {
         // Re-enabling goes by agent job name here, not by job id as in the base class.
         helper.enableSqlAgentScheduledJob(name);
      }
      catch (SQLException e)
      {
         throw (new InstallException(this, "Unable to roll back scheduled job \""
               + name + "\".", 1, e));
      }
   }

}
