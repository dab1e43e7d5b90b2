/*
 * Rolls back SQL Server Agent jobs whose names match a configured name. It does this by
 * re-enabling each agent job whose scheduler row in scheduled_jobs exists and is enabled. execute
 * asks SchedulerHelper for the matching job ids and handles each id in turn. Failures are reported
 * to the project, and the same id is retried for as long as the report returns RETRY_ID.
 * rollBackSqlAgentJob maps the name to a scheduler job name and reads that job's enabled flag over
 * the default connection. It then skips the id when the job is missing or not enabled, and
 * otherwise enables the agent job by its id.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import org.eclipse.jface.dialogs.IDialogConstants;

public class RollBackSqlAgentJob extends AAction
{
   /**
    * Required, as checked by init. It is both the pattern used to list agent jobs and the name
    * that is logged and mapped for every matched job.
    */
   private String name           = null;
   /**
    * Optional scheduler job name; when it is null, rollBackSqlAgentJob derives the scheduler name
    * from name through SchedulerHelper.
    */
   private String scheduler_name = null;

   public String getName()
   {
      return(replaceProperties(name));
   }
   
   public String getSchedulerName()
   {
     return(replaceProperties(scheduler_name));
   }

   public void setName(String name)
   {
      this.name = name;
   }
   
   public void setSchedulerName(String scheduler_name) 
   {
	this.scheduler_name = scheduler_name;
   }


   public void init() throws InstallException
   {
      if (name == null)
         throw (new AttributeNotSetException(this, "name"));
   }

   public void execute(IProgressMonitor progress_monitor)
         throws InstallException
   {
      getProject().log(this,
            "Rolling back scheduled jobs that match this name: \"" + getName()
                  + "\"", 3);

      // Raw List; each element is cast to String when read, so a non-String element would fail
      // with ClassCastException inside the loop.
      List job_ids = null;
      try
      {
         SchedulerHelper sh = SchedulerHelper.getInstance(getProject());
         job_ids = sh.listMatchingSqlAgentJobs(getName());
      }
      catch (Exception e)
      {
         throw (new InstallException(this, "Unable to list scheduled jobs for rollback.",
               1, e));
      }

      // Counts every id whose rollback returned normally, including ids skipped because their
      // scheduler job was missing or disabled.
      int nr_rolled_back = 0;
      for (int i = 0; i < job_ids.size(); i++)
      {
         String job_id = (String) job_ids.get(i);
         int user_response = -1;

         do
         {
            getProject().log(this,
                  "Rolling back scheduled job \"" + getName() + "\"",
                  3);

            // Reset before each attempt, so a successful retry leaves -1 and ends the loop. Any
            // response other than RETRY_ID moves on to the next id without counting it.
            user_response = -1;
            try
            {
               rollBackSqlAgentJob(getName(), job_id);
               getProject().log(
                     this,
                     "Sucessfully rolled back scheduled job \"" + getName()
                           + "\".", 3);
               nr_rolled_back++;
            }
            catch (InstallException e)
            {
               // InstallExceptions are reported as they are; any other exception is wrapped at
               // level 1 before it is reported.
               user_response = getProject().reportException(e);
            }
            catch (Exception e)
            {
               InstallException ie = new InstallException(this,
                     "Unable to roll back scheduled job \"" + getName() + "\".",
                     1, e);
               user_response = getProject().reportException(ie);
            }
         }
         // RETRY_ID is the user's response asking to retry
         while (user_response == IDialogConstants.RETRY_ID);

      }

      // Example: with 3 matching ids, where one fails and the user does not retry, the summary
      // reads 2 of 3. With no ids, only the level 2 "No matching jobs" message is logged.
      if (job_ids.size() > 0)
      {
         getProject().log(
               this,
               "Sucessfully rolled back " + nr_rolled_back + " of "
                     + job_ids.size() + " SQL Server Agent jobs.",
               3);
      }
      else
      {
         getProject().log(this, "No matching jobs found.", 2);
      }
   }

   protected void rollBackSqlAgentJob(String name, String job_id)
   {

      // The scheduler name depends only on name, not on job_id, so every matched id looks up the
      // same scheduler row.
      String scheduler_name = null ;
      if(getSchedulerName() == null)
      {
        scheduler_name = SchedulerHelper.getInstance(getProject())
                    .upgradeSqlAgentJobName(name);
      }
      else
         scheduler_name = getSchedulerName();

      // Now we know the scheduler name,
      // find out if this scheduled job exists.
      // If it does, get it's state. If it does not skip.
      int enabled = 0;
      Connection cn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try
      {
         // Uses the default connection rather than a named data source.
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
            // A missing scheduler job is logged at level 2 and the method returns normally, so
            // execute counts the id as rolled back.
            JdbcManager.commit(cn, stmt, rs);
            return;
         }
         // Any value other than 1, such as 0, ends the method after cleanup and leaves the agent
         // job untouched.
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
         // A cleanup failure is also thrown as an InstallException; if the try block had already
         // thrown, this one replaces that exception.
         try {
			JdbcManager.cleanup(cn, stmt, rs);
		} catch (SQLException e) {
	        throw (new InstallException(this, "Unable to roll back scheduled job \""
	  	    		  + name + "\".", 1, e));
			
		}
      }

      if (enabled != 1)
         return;

      // If we get here then the scheduled job exists and is enabled
      // and we need to re-enable the job in the SQLServer Agent.
      // Rolling back disabled jbos or jobs that don't exist will be skipped
      try
      {
         // Enables the matched agent job by its id, so each id from the list is handled separately
         // even though all share one scheduler lookup.
         SchedulerHelper.getInstance(getProject()).enableSqlAgentScheduledJobById(job_id);
      }
      catch (SQLException e)
      {
         throw (new InstallException(this, "Unable to roll back scheduled job \""
               + name + "\".", 1, e));
      }
   }

}
