package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * The EnableSqlAgentScheduledJob class represents the &lt;EnableSqlAgentScheduledJob&gt; XML
 * tag. The task enables a job in the SQL Server Agent service
 */
public class EnableSqlAgentScheduledJob
extends AAction {

	/** The name of the scheduled job to enable. */
	private String name = null;

	/**
	 * Get the name for the SQL scheduled job.
	 * The name will be defined in the XML script.
	 * 
	 * @return Name for the SQL scheduled job.
	 */
	public String getName() {
			// A null name here would be passed to replaceProperties; init rejects a null name
			// before execute runs.
			return replaceProperties(this.name);
	}

	/**
	 * Set the name for the SQL scheduled job.
	 * The name will be defined in the XML script.
	 * 
	 * @param name The name for the SQL scheduled job.
	 */
	public void setName(String name) {
			this.name = name;
	}

	/**
	 * Validates attributes and nested elements specified for the task.
	 * 
	 * @throws AttributeNotSetException Thrown if the name attribute is not set.
	 */
	public void init()
	throws InstallException {
		// Validate attributes.
		if (this.name == null) {
			throw new AttributeNotSetException(this, "name");
		}
	}

	/**
	 * Enables the scheduled job in the SQL Server Agent service.
	 *
	 * @param monitor The progress monitor which should be used during this operation. Note that this
	 * method should not call IProgressMonitor#done().
	 * 
	 * @throws InstallException Thrown if a problem arises.
	 */
	public void execute(IProgressMonitor monitor)
	throws InstallException {

			// The name is read once so the log, the enable call and the error message all use the
			// same replaced value.
			String name = getName();
			
			getProject().log(	this, 
								"Enabling the scheduled job \"" + name + "\"",
								3);

			// Attempt to enable the scheduled job.
			try {
					// The job is enabled by exact name in a single call, with no retry prompt,
					// unlike the disable task.
					SchedulerHelper.getInstance(getProject()).enableSqlAgentScheduledJob(name);
			} 

			catch (Exception e) {
					// Any failure aborts the task with the original exception as its cause.
					throw new InstallException(this, "Unable to enable scheduled job \"" + name + 
							"\".", 1, e);
			}
	}
}
