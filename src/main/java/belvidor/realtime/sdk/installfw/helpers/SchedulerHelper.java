package belvidor.realtime.sdk.installfw.helpers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.apps.scheduler.CommandResult;
import belvidor.realtime.apps.scheduler.JobStepDefn;
import belvidor.realtime.apps.scheduler.ScheduledJobDefn;
import belvidor.realtime.apps.scheduler.SchedulerManager;
import belvidor.realtime.apps.scheduler.XSchedulerException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.loggers.InstallHandler;
import belvidor.realtime.sdk.installfw.typedefs.ScheduledJob;
import belvidor.realtime.sdk.jdbc.JdbcManager;

public class SchedulerHelper
{
	// instance member declarations
	Project proj = null;

	// class member declarations
	private static SchedulerHelper scheduler_helper = null;
	private static SchedulerManager scheduler_manager = null;

	protected SchedulerHelper()
	{
	}

	/**
	 * The project and logger are fixed by the first caller; later calls with another project still
	 * get the helper bound to the first one.
	 */
	public static SchedulerHelper getInstance(Project proj)
	{
		// if the scheduler helper has not already been instantiated
		if (scheduler_helper == null)
		{
			// get the scheduler manager instance
			scheduler_manager = SchedulerManager.getInstance(null);

			// set the scheduler manager logger
			scheduler_manager.setEngineLogger(new InstallHandler(proj));

			// instantiate the scheduler helper
			scheduler_helper = new SchedulerHelper();

			// assign reference to project
			scheduler_helper.proj = proj;
		}

		return scheduler_helper;
	}

	public void createScheduledJob(ScheduledJobDefn scheduled_job_defn) throws Exception
	{
		// ensure that a scheduled job definition was supplied
		if (scheduled_job_defn == null)
		{
			throw new InstallException("Specified ScheduledJobDefn instance may not be null.", 1);
		}

		// add the scheduled job
		CommandResult result = scheduler_manager.addScheduledJob(scheduled_job_defn);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}
	}

	/**
	 * Unlike the ScheduledJobDefn overload, this does no null check on the argument.
	 */
	public void createScheduledJob(ScheduledJob scheduled_job) throws Exception
	{
		// retreive the underlying ScheduledJobDefn instance
		ScheduledJobDefn scheduled_job_defn = scheduled_job.getScheduledJobDefn();

		// add the scheduled job
		CommandResult result = scheduler_manager.addScheduledJob(scheduled_job_defn);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}
	}

	public void deleteScheduledJob(String name) throws Exception
	{
		// create a scheduledjobdefn to delete
		ScheduledJobDefn scheduled_job_defn = new ScheduledJobDefn();
		scheduled_job_defn.setName(name);

		// delete the scheduled job
		CommandResult result = scheduler_manager.deleteScheduledJob(scheduled_job_defn);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}
	}

	/**
	 * The rename adds a copy under the new name before deleting the old one, so a failed delete
	 * leaves both jobs in place.
	 */
	public void renameScheduledJob(String old_name, String new_name)
	{
		// ensure that a scheduled job with the new name does not already exist.
		CommandResult result = scheduler_manager.getScheduledJob(new_name);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}

		// if a scheduled job with the new_name already exists
		if (result.getResults().size() > 0)
		{
			throw new InstallException("Cannot rename scheduled job \"" +
				old_name + "\" to \"" + new_name + "\" because a job with the new name already exists.",
				1);
		}

		// fetch the scheduled job
		result = scheduler_manager.getScheduledJob(old_name);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}

		// if no job with the old name exists
		if (result.getResults().size() == 0)
		{
			throw new InstallException(
				"Cannot rename scheduled job \"" + old_name + "\" because no job " +
				"with that name exists.",
				1);
		}

		// get the scheduled job
		ScheduledJobDefn job = (ScheduledJobDefn)result.getResults().get(0);

		// change its name
		job.setName(new_name);

		// save it to the database
		result = scheduler_manager.addScheduledJob(job);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}

		// now remove the old one
		job.setName(old_name);
		result = scheduler_manager.deleteScheduledJob(job);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}
	}

	/**
	 * The job is fetched, checked for a duplicate step name, then saved with the step appended at
	 * the end.
	 */
	public void addScheduledJobStep(String job_name, ScheduledJob.Step step) throws InstallException
	{
		try
		{
			// get the specified job definition
			ScheduledJobDefn job_defn = getScheduledJobDefn(job_name);
			if (job_defn == null)
			{
				throw new InstallException("The scheduled job \"" + job_name + "\" does not exist.", 1);
			}
			else if (doesJobStepExist(job_name, step.getName()))
			{
				throw new InstallException("The step \"" + step.getName() + "\" already exists on the " +
						"\"" + job_name + "\" scheduled job.", 1);
			}

			// add the new step
			job_defn.addJobStep(step.getStepDefn());

			// update the scheduled job
			CommandResult update_result = scheduler_manager.updateScheduledJob(job_defn);

			if (!update_result.isOk())
			{
				throw new InstallException(update_result.getMessage(), 1);
			}
		}
		catch (XSchedulerException e)
		{
			throw new InstallException(
				"An error occurred while adding the step \"" + step.getName() + "\" to the scheduled job \"" + job_name + "\".",
				1, e);
		}
	}

	public void updateScheduledJobStep(String job_name, ScheduledJob.Step step) throws InstallException
	{
		updateScheduledJobStep(job_name, step.getStepDefn());
	}

	public void updateScheduledJobStep(String job_name, JobStepDefn updated_step) throws InstallException
	{
		try
		{
			// get the specified job definition
			ScheduledJobDefn job_defn = getScheduledJobDefn(job_name);
			if (job_defn == null)
			{
				throw new InstallException("The scheduled job \"" + job_name + "\" does not exist.", 1);
			}

			// get the specified step definition
			JobStepDefn step_defn = getJobStepDefn(job_name, updated_step.getName());
			if (step_defn == null)
			{
				throw new InstallException("The step \"" + updated_step.getName() + "\" does not exist on the " +
						"\"" + job_name + "\" scheduled job.", 1);
			}

			// Replacing at the same index keeps the step's position in the job's run order.
			int index = job_defn.getJobSteps().indexOf(step_defn);

			job_defn.getJobSteps().remove(index);
			job_defn.addJobStep(index, updated_step);

			// update the scheduled job
			CommandResult update_result = scheduler_manager.updateScheduledJob(job_defn);

			if (!update_result.isOk())
			{
				throw new InstallException(update_result.getMessage(), 1);
			}
		}
		catch (XSchedulerException e)
		{
			throw new InstallException(
				"An error occurred while updating the step \"" + updated_step.getName() + "\" of the scheduled job \"" +
				job_name + "\".",
				1, e);
		}
	}

	public void updateDisplayName(String job_name, String display_name) throws InstallException
	{
		try
		{
			// get the specified job definition
			ScheduledJobDefn job_defn = getScheduledJobDefn(job_name);
			if (job_defn == null)
			{
				throw new InstallException("The scheduled job \"" + job_name + "\" does not exist.", 1);
			}

			// set the new display name
			job_defn.setDisplayName(display_name);

			// update the scheduled job
			CommandResult update_result = scheduler_manager.updateScheduledJob(job_defn);

			if (!update_result.isOk())
			{
				throw new InstallException(update_result.getMessage(), 1);
			}
		}
		catch (XSchedulerException e)
		{
			throw new InstallException(
				"An error occurred while updating the display name of the scheduled job \"" +
				job_name + "\".",
				1, e);
		}
	}

	public void deleteScheduledJobStep(String job_name, String step_name) throws InstallException
	{
		try
		{
			// get the specified job definition
			ScheduledJobDefn job_defn = getScheduledJobDefn(job_name);
			if (job_defn == null)
			{
				throw new InstallException("The scheduled job \"" + job_name + "\" does not exist.", 1);
			}

			// get the specified step definition
			JobStepDefn step_defn = getJobStepDefn(job_name, step_name);
			if (step_defn == null)
			{
				throw new InstallException("The step \"" + step_name + "\" does not exist on the " +
						"\"" + job_name + "\" scheduled job.", 1);
			}

			// Removes from the list returned by the definition; this relies on that list being the
			// definition's own, not a copy.
			job_defn.getJobSteps().remove(step_defn);

			// update the scheduled job
			CommandResult update_result = scheduler_manager.updateScheduledJob(job_defn);

			if (!update_result.isOk())
			{
				throw new InstallException(update_result.getMessage(), 1);
			}
		}
		catch (XSchedulerException e)
		{
			throw new InstallException(
				"An error occurred while deleting the step \"" + step_name +
				"\" from the scheduled job \"" + job_name + "\".",
				1, e);
		}
	}

	/**
	 * Writes straight to the SQL Server Agent job table, bypassing the scheduler manager; every
	 * job with this exact name is disabled.
	 */
	public void disableSqlAgentScheduledJob(String job_name) throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;

		try
		{
			// prepare our UPDATE statement with the disabled flag and the name of the source-job
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("update msdb.dbo.sysjobs set enabled = ? where name = ?");

			// bind the enabled flag and the job name
			stmt.setInt(1, 0);
			stmt.setString(2, job_name);

			// execute the statement
			stmt.execute();

			// commit the statement
			JdbcManager.commit(cn, stmt);
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to disable source-jobs from the database. Reason: " + e.getMessage(),
				1, e);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Disables the scheduled job with the specified
	 * <code>job_name<code>.
	 *
	 * @param job_name Name of the scheduled job to disable.
	 *
	 * @throws Exception Failed to disable specified job.
	 */
	public void disableScheduledJob(String job_name) throws Exception
	{
		setEnabledScheduledJob(job_name, false);
	}

	/**
	 * Enables the scheduled job with the specified
	 * <code>job_name<code>.
	 *
	 * @param job_name Name of the scheduled job to enable.
	 *
	 * @throws Exception Failed to enable specified job.
	 */
	public void enableScheduledJob(String job_name) throws Exception
	{
		setEnabledScheduledJob(job_name, true);
	}

	/**
	 * Disables the scheduled job with the specified <code>job_id<code>.
	 *
	 * @param job_id The unique identifier reflecting a specific Scheduled job instance.
	 *
	 * @throws Exception Failed to disable specified job.
	 */
	public void disableSqlAgentScheduledJobById(String job_id) throws Exception
	{
		Connection cn = null;
		PreparedStatement stmt = null;

		try
		{
			// prepare our UPDATE statement with the disabled flag and the identifier of the source-job
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("update msdb.dbo.sysjobs set enabled = ? where job_id = ?");

			// bind the enabled flag and the unique identifier
			stmt.setInt(1, 0);
			stmt.setString(2, job_id);

			// execute the statement
			stmt.execute();

			// commit the statement
			JdbcManager.commit(cn, stmt);
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to disable source-jobs from the database. Reason: " + e.getMessage(),
				1, e);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Enables the scheduled job with the specified
	 * <code>job_name<code>.
	 *
	 * @param job_name Name of the scheduled job to enable.
	 *
	 * @throws SQLException Failed to enable specified job.
	 */
	public void enableSqlAgentScheduledJob(String job_name) throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;

		try
		{
			// prepare our UPDATE statement with the enabled flag and the name of the source-job
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("update msdb.dbo.sysjobs set enabled = ? where name = ?");

			// bind the enabled flag and the job name
			stmt.setInt(1, 1);
			stmt.setString(2, job_name);

			// execute the statement
			stmt.execute();

			// commit the statement
			JdbcManager.commit(cn, stmt);
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to enable source-jobs from the database. Reason: " + e.getMessage(),
				1, e);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Enables the scheduled job with the specified <code>job_id<code>.
	 *
	 * @param job_id The unique identifier reflecting a specific Scheduled job instance.
	 *
	 * @throws SQLException Failed to enable specified job.
	 */
	public void enableSqlAgentScheduledJobById(String job_id) throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;

		try
		{
			// prepare our UPDATE statement with the enabled flag and the identifier of the source-job
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("update msdb.dbo.sysjobs set enabled = ? where job_id = ?");

			// bind the enabled flag and the unique identifier
			stmt.setInt(1, 1);
			stmt.setString(2, job_id);

			// execute the statement
			stmt.execute();

			// commit the statement
			JdbcManager.commit(cn, stmt);
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to enable source-jobs from the database. Reason: " + e.getMessage(),
				1, e);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Returns a <code>java.util.List</code> containing the following data (in this order):
	 * <ul>
	 * 	<li>The <code>java.lang.String</code> Scheduled job identifier for the Scheduled Jobs
	 *		that match the specified <code>name</code>.
	 * </ul>
	 *
	 * @param name The name of the scheduled job; asterisks act as wildcards.
	 */
	public List listMatchingSqlAgentJobs(String name) throws SQLException
	{
		ArrayList job_ids = new ArrayList();

		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String jobs_stmt = "select job_id from msdb.dbo.sysjobs where name like ? order by name";

		try
		{
			// connect to the database
			cn = JdbcManager.getDefaultConnection();

			// instanciate the statement
			stmt = cn.prepareStatement(jobs_stmt);

			// replace asterisks with SQL wildcards
			name = name.replace('*', '%');

			// bind the Scheduled Job name to the standard select statement
			stmt.setString(1, name);

			// execute the query
			rs = stmt.executeQuery();

			// add each matching job identifier to the list
			while(rs.next())
			{
				job_ids.add(rs.getString(1));
			}

			// The read-only query is still committed to end the transaction before the connection
			// is cleaned up.
			JdbcManager.commit(cn);
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to read source-job data from the database. Reason: " + e.getMessage(),
				1, e);
		}
		finally
		{
			// cleanup the database resources
			JdbcManager.cleanup(cn, stmt, rs);
		}

		return job_ids;
	}

	/**
	 * Converts the job_name provided by this component to a corresponding Scheduled Job name.
	 *
	 * @param name The job name to upgrade (e.g. "Database Administration - Backup") to
	 * the corresponding SDK Scheduled Job name (e.g. "/databaseadministration/Backup")
	 */
	public String upgradeSqlAgentJobName(String name)
	{
		String app_name = null;
		String prefix = null;
		String compressed_name = name;

		// Example: "Database Administration - Backup" becomes "DatabaseAdministration/Backup",
		// then "/databaseadministration/Backup".
		compressed_name = compressed_name.replace(" ",""); // Removes spaces
		compressed_name = compressed_name.replace(".","(dot)"); // Replaces periods
		compressed_name = compressed_name.replace("_",""); // Removes underscores
		compressed_name = compressed_name.replace("-","/"); // Adds path trail

		// split the string so that it can be transformed to an SDK-compatible format;
		// a name without a path separator falls back to the default prefix
		try
		{
			// With no '/', lastIndexOf gives -1, so app_name is the whole name and substring(0,-1)
			// throws, which selects the "belvidor" prefix; '&' is not replaced on that path.
			app_name = compressed_name.substring(compressed_name.lastIndexOf("/")+1);
			app_name = app_name.replace("&","And"); // Replaces ampersands
			prefix = compressed_name.substring(0,compressed_name.lastIndexOf("/")).toLowerCase();
		}
		catch(Exception e)
		{
			app_name = compressed_name;
			prefix = "belvidor";
		}

		return ("/" + prefix + "/" + app_name);
	}

	public String constructDownloadJobSchedulerDisplayName(String scheduler_display_name_prefix,
		String institution)
	{
		String institution_suffix = null;
		String prefix = scheduler_display_name_prefix.trim();

		// Avoids doubling the dash: "Download -" gives "Download - X", while "Download" gives
		// "Download - X".
		if (prefix.endsWith(" -"))
		{
			institution_suffix = " " + institution;
		}
		else
		{
			institution_suffix = " - " + institution;
		}

		// The untrimmed prefix is what gets returned, so its trailing spaces are kept.
		return (scheduler_display_name_prefix + institution_suffix);
	}

	public String constructDownloadJobSchedulerName(String scheduler_name_prefix,
		String institution)
	{
		String institution_suffix = null;

		// Ensures exactly one '/' is added: "/jobs/" and "/jobs" both give "/jobs/X".
		if (scheduler_name_prefix.endsWith("/"))
		{
			institution_suffix = institution;
		}
		else
		{
			institution_suffix = "/" + institution;
		}

		return (scheduler_name_prefix + institution_suffix);
	}

	/**
	 * Returns <code>boolean</code> which indicates whether or not
	 * a scheduled job for the specified <code>job_name<code> exists.
	 *
	 * @param job_name the name of the scheduled job to check for
	 *
	 * @throws InstallException if a scheduled job error occurs.
	 */
	public boolean doesScheduledJobExist(String job_name) throws InstallException
	{
		try
		{
			return (getScheduledJobDefn(job_name) != null);
		}
		catch (XSchedulerException e)
		{
			throw new InstallException("An error occurred while retrieving scheduled job definition: " + e.getMessage(), 1, e);
		}
	}

	/**
	 * Returns <code>boolean</code> which indicates whether or not
	 * a scheduled job step for the specified <code>step_name<code> exists.
	 *
	 * @param job_name the name of the scheduled job to check for
	 * @param step_name the name of the step to check for
	 *
	 * @throws InstallException if a scheduled job error occurs.
	 */
	public boolean doesJobStepExist(String job_name, String step_name) throws InstallException
	{
		try
		{
			return (getJobStepDefn(job_name, step_name) != null);
		}
		catch (XSchedulerException e)
		{
			throw new InstallException(
					"An error occurred while retrieving scheduled job step definition: " + e.getMessage(),
					1, e);
		}
	}

	public ScheduledJobDefn getScheduledJobDefn(String job_name) throws XSchedulerException
	{
		return scheduler_manager.getScheduledJobDefn(job_name);
	}

	private JobStepDefn getJobStepDefn(String job_name, String step_name) throws XSchedulerException
	{
		ScheduledJobDefn job_defn = getScheduledJobDefn(job_name);

		if (job_defn != null)
		{
			for (Iterator step_iter = job_defn.getJobSteps().iterator(); step_iter.hasNext(); )
			{
				JobStepDefn step_defn = (JobStepDefn)step_iter.next();

				// Step names are compared exactly, so the match is case-sensitive; a step with a
				// null name throws here.
				if (step_defn.getName().compareTo(step_name) == 0)
				{
					return step_defn;
				}
			}
		}

		return null;
	}

	/**
	 * Every job returned for the name is updated; an empty result changes nothing and throws
	 * nothing.
	 */
	private void setEnabledScheduledJob(String name, boolean enabled) throws Exception
	{
		// get the scheduled job
		CommandResult result = scheduler_manager.getScheduledJob(name);

		if (!result.isOk())
		{
			throw new InstallException(result.getMessage(), 1);
		}

		// fetch the array we need to manipulate
		List results = result.getResults();

		// iterate the array and update the jobs
		for (Iterator result_iter = results.iterator(); result_iter.hasNext(); )
		{
			// get the scheduled job
			ScheduledJobDefn scheduled_job_defn = (ScheduledJobDefn)result_iter.next();

			// set the enabled value
			scheduled_job_defn.setEnabled(enabled);

			// update the scheduled job
			CommandResult update_result = scheduler_manager.updateScheduledJob(scheduled_job_defn);

			// check the command success
			if (!update_result.isOk())
			{
				throw new InstallException(update_result.getMessage(), 1);
			}
		}
	}
}
