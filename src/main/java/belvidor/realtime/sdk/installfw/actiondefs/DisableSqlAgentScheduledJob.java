package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * The DisableSqlAgentScheduledJob class represents the &lt;DisableSqlAgentScheduledJob&gt; XML tag. 
 * The task disables a scheduled job in the SQL Server Agent.
 */
public class DisableSqlAgentScheduledJob
extends AAction {

	/** The name for the SQL scheduled job. */
	private String name = null;

	/**
	 * Returns the name for the SQL scheduled job.
	 * 
	 * @return The name for the SQL scheduled job.
	 */
	public String getName() {
		return replaceProperties(this.name);
	}

	/**
	 * Sets the name for the SQL scheduled job.
	 * 
	 * @param name The name for the SQL scheduled job.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Initialize this task.
	 * 
	 * @throws AttributeNotSetException Thrown to indicate that the name attribute was not set.
	 */
	public void init()
	throws InstallException {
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
	 * @throws InstallException Since this task may disable multiple jobs, this exception is thrown
	 * to indicate that the initial attempt to list the database agent jobs failed.
	 */
	public void execute(IProgressMonitor monitor)
	throws InstallException {

		getProject().log(	this, 
							"Disabling scheduled jobs that match this name: \"" + getName() + "\"",
							3);

		List job_ids = null;
		try {
			// Failure to list the jobs aborts the whole task, because nothing can be disabled
			// without the job ids.
			job_ids = SchedulerHelper.getInstance(getProject()).listMatchingSqlAgentJobs(getName());
		} 

		catch (Exception e) {
			throw new InstallException(	this,
										"Unable to list scheduled jobs for disabling.",
										1,
										e);
		}

		int nr_disabled = 0;
		
		//Iterate through the list of scheduled jobs and disable them.
		for (int i=0; i<job_ids.size(); i++) {
			String job_id = (String) job_ids.get(i);

			int user_response;

			// Retry until the operation succeeded or the user manually instructed us to quit.
			do {
				// Disable the scheduled job.
				getProject().log(	this, 
									"Disabling scheduled job \"" + getName() + "\"", 
									3);
		
				user_response = -1;
				try {
					disableSqlAgentJob(job_id);
					getProject().log(	this, 
										"Sucessfully disabled scheduled job \"" + getName() + "\".",
										3);
					// Counted only on success, so jobs the user skipped after an error lower the
					// final tally.
					nr_disabled++;
				} 
		
				catch (InstallException e) {
					user_response =	getProject().reportException(e);
				}
				
				catch (Exception e) {
					InstallException ie = new InstallException(	this,
																"Unable to disable scheduled job \"" +
																getName() + "\".",
																1,
																e);
					user_response =	getProject().reportException(ie);		
				}
				
			} while (user_response == IDialogConstants.RETRY_ID);
		}

		if (job_ids.size() > 0) {
			getProject().log(	this, 
								"Sucessfully disabled " + nr_disabled + " of " + job_ids.size() + " SQL Server Agent jobs.",
								3);
		}

		else {
			getProject().log(	this,  
								"No matching jobs found.",
								2);
		}
	}

	/**
	 * @param job_id The id of the job to disable.
	 * @throws InstallException Occurs when, attempting to disable the job fails.
	 */
	protected void disableSqlAgentJob(String job_id) {
		// InstallException thrown here is reported by execute through the retry prompt rather than
		// ending the task.
		try {
			SchedulerHelper.getInstance(getProject()).disableSqlAgentScheduledJobById(job_id);
		} 

		catch (Exception e) {
			throw new InstallException(this, "Unable to disable scheduled job \"" + job_id + "\".", 
										1, e);
		}
	}
}
