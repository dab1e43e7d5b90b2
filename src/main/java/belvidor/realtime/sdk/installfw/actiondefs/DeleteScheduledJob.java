package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
* The DeleteScheduledJob class represents the &lt;DeleteScheduledJob&gt; XML tag. When it is
* executed it deletes the specified scheduled job from the Belvidor database.scheduled_jobs table.
* 
* The name attribute may contain "*" wildcards. For example, specifing "msg_router*" for 
* the name attribute will cause the scheduler to delete jobs with a name of "msg_router-RTEP", 
* "msg_router-HSM", etc.
*/
public class DeleteScheduledJob
extends AAction {

	/** The name of the scheduled job which this task removes. */
	private String name = null;

	/**
	 * Sets the name of the scheduled job which this task removes from the job scheduler.
	 *
	 * @param name The name of the scheduled job which this task removes from the job scheduler.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of the scheduled job which this task removes from the job scheduler.
	 * This value is guaranteed to be property replaced.
	 * 
	 * @return The name of the scheduled job which this task removes from the job scheduler.
	 */
	public String getName() {
		return replaceProperties(this.name);
	}

	/**
	 * Validate input.
	 *
	 * @throws InstallException The following conditions will generate this exception:
	 * <UL>
	 * <LI>The name attribute has not been set.</LI>
	 * </UL>
	 */
	public void init()
	throws InstallException {

		// Validate attributes.
		if (this.name == null) {
			throw new AttributeNotSetException(this, "name");
		}
	}

	/**
	 * This method contains the calls required to carry out the operations that this task should 
	 * perform during the actual installation phase.
	 *
	 * @param monitor The progress monitor which should be used during this operation. Note that this
	 * method should not call IProgressMonitor#done().
	 * 
	 * @throws InstallException The following conditions will generate this exception:
	 * <UL>
	 * <LI>An exception occurred while reading the scheduled jobs from the database.</LI>
	 * </UL>
	 */
	public void execute(IProgressMonitor monitor)
	throws InstallException {

		// Only SQLException is turned into a failure of the whole task here; failures on
		// individual jobs go through the retry prompt below.
		try {
			// Get a list of the scheduled jobs to delete.
			List<String> matching_jobs = getMatchingScheduledJob(getName());

			// With no match, the task logs at info level and returns before a sub-monitor is
			// created, so no progress is reported.
			if (matching_jobs.isEmpty()) {
				getProject().log(	this, 
									"No matching jobs found for scheduled job \"" + getName() + "\".",
									3);
				return;
			}

			// Create a subprogress monitor for the length of time the operation should take.
			SubProgressMonitor sub_monitor = new SubProgressMonitor(monitor, matching_jobs.size());
	
			// Delete each job.
			Iterator<String>matching_jobs_iter = matching_jobs.iterator();
			while (matching_jobs_iter.hasNext()) {

				// Get the next job name.
				String job_name = matching_jobs_iter.next();

				int user_response;
				
				do {
					// Reset on every pass so a successful attempt leaves the value at -1 and ends
					// the retry loop.
					user_response = -1;
					
					// Delete the scheduled job.
					getProject().log(	this, 
										"Deleting scheduled job \"" + job_name + "\"", 
										3);
			
					try {
						deleteScheduledJob(sub_monitor, job_name);
						getProject().log(	this, 
											"Sucessfully deleted scheduled job \"" + job_name + "\".",
											3);
					} 
			
					catch (InstallException e) {
						// Response 8 from reportException repeats the attempt for this job; any
						// other response moves on to the next job.
						user_response = getProject().reportException(e);
					}
					
					catch (Exception e) {
						InstallException ie = new InstallException( this,
																	"Unable to delete scheduled job \"" + 
																	job_name + "\".",
																	1,
																	e);
						user_response = getProject().reportException(ie);		
					}
					
				// Retry while the user asks for it.
				} while (user_response == IDialogConstants.RETRY_ID);
			}
	
			// Mark the subprogress monitor as complete.
			sub_monitor.done();
		}
			
		catch (SQLException e) {
			throw new InstallException("Unable to read scheduled jobs data from the database. Reason: " +
										e.getMessage(), 1, e);
		}
	}

	/**
	 * @param name The name of the job to search for.
	 * 
	 * @return Returns a list of the scheduled jobs with a name which matches the name.
	 *  
	 * @throws SQLException Occurs when, a reading from the Belvidor database failed.
	 */
	protected List<String> getMatchingScheduledJob(String name)
	throws SQLException {

		// Set return value defaults.
		List<String> job_names = new ArrayList<String>();

		// Initialize JDBC resources.
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			// Connect to the database then prepare and execute the query.
			cn = JdbcManager.getDefaultConnection();
			// LIKE matching means "_" and "%" in the name also act as wildcards, as well as the
			// "*" translated below.
			stmt = cn.prepareStatement("SELECT job_name FROM scheduled_jobs WHERE job_name LIKE ?");

			// Substitute asterisk for percent.
			stmt.setString(1, name.replace('*', '%'));

			// Execute the query.
			rs = stmt.executeQuery();
				
			// Fetch the result.
			while (rs.next()) {
				job_names.add(rs.getString(1));
			}

			// Commit changes if a transaction was opened.
			JdbcManager.commit(cn);
		} 

		catch (SQLException e) {
			// InstallException is not an SQLException, so execute's SQLException handler never
			// sees this failure; it propagates out of execute as is.
			throw new InstallException("Unable to read scheduled jobs data from the database. Reason: " +
										e.getMessage(), 1, e);
		}
		finally {

			// Clean up JDBC resources.
			JdbcManager.cleanup(cn, stmt, rs);
		}

		// Return to the calling method.
		return job_names;
	}

	/**
	 * @param monitor The progress monitor which should be used during this operation. Note that this
	 * method should not call IProgressMonitor#done().
	 * 
	 * @param name The name of the scheduled job to delete.
	 * 
	 * @throws InstallException The following conditions will generate this exception:
	 * <UL>
	 * <LI>An exception occurred while deleting the scheduled job.</LI>
	 * </UL>
	 */
	protected void deleteScheduledJob(IProgressMonitor monitor, String name)
	throws InstallException {

		// Declare variables.
		boolean job_exists = false;

		try {

			// Check whether the scheduled job exists in the database.
			ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper.getInstance("realtime");
			// The existence check is an exact match on the name, unlike the LIKE query used to
			// list matching jobs.
			job_exists =	meta_data_helper.exists(	"SELECT 1 FROM scheduled_jobs WHERE job_name=?", 
														name);

			// Does the scheduled job exist?
			if (!job_exists) {
				log("Skipping deletion of scheduled job \"" + name + "\" as it does not exists.", 3);
				// A job that vanished between listing and deletion is skipped without error.
				return;
			}

			// Get a scheduler helper to delete the scheduled job.
			SchedulerHelper.getInstance(getProject()).deleteScheduledJob(name);
		}

		catch (Exception e) {
			// The original exception is not attached as a cause, so only this message reaches the
			// retry prompt.
			throw new InstallException(	this,
										"Unable to delete scheduled job \"" + name + "\".",
										1);
		}
	}
}
