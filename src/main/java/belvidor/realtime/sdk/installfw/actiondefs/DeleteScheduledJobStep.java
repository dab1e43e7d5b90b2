package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
* The DeleteScheduledJobStep class represents the &lt;DeleteScheduledJobStep&gt; XML tag. When it is
* executed it removes a step from a scheduled job.
*/
public class DeleteScheduledJobStep
extends AAction
{
	/** Represents the name of the scheduled job whose steps should be removed. */
	private String	jobName		= null;

	/** Represents the name of the step to remove from the scheduled job. */
	private String	stepName	= null;

	/**
	 * Sets the value of the jobname attribute. This value is the name of the scheduled job from
	 * which the step should be removed.
	 */
	public void setJobName(String jobName)
	{
		this.jobName = jobName;
	}

	/** The jobname attribute specifies name of the job from which the step should be removed. */
	public String getJobName()
	{
		return replaceProperties(this.jobName);
	}

	/**
	 * Sets the value of the stepname attribute. This value is the name of step which should be 
	 * removed from the scheduled job.
	 */
	public void setStepName(String stepName)
	{
		this.stepName = stepName;
	}

	/** The stepname attribute specifies name of the step which should be removed from the scheduled job. */
	public String getStepName()
	{
		return replaceProperties(this.stepName);
	}

	/*
	 * (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
	 */
	public void init()
	throws InstallException
	{
		if (this.jobName == null)
		{
			throw new AttributeNotSetException(this, "jobname");
		}

		if (this.stepName == null)
		{
			throw new AttributeNotSetException(this, "stepname");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor)
	throws InstallException
	{
		// Declare variables.
		String jobName = getJobName();
		String stepName = getStepName();
		
		log("Removing job step \"" + stepName + "\" from scheduled job \"" + jobName + "\"", monitor);
		
		try 
		{
			// Get a scheduler helper.
			SchedulerHelper helper = SchedulerHelper.getInstance(getProject());
			
			// Both existence checks make the removal a no-op instead of a failure when the job or
			// step is already gone.
			if (!helper.doesScheduledJobExist(jobName))
			{
				log(	"Skipping removal of step \"" + stepName + "\" from scheduled job \"" +
						jobName + "\" as no job with that name exists.", 3);
				return;
			}
			
			if (!helper.doesJobStepExist(jobName, stepName))
			{
				log(	"Skipping removal of step \"" + stepName + "\" from scheduled job \"" +
						jobName + "\" as no step with that name exists.", 3);
				return;
			}
			
			helper.deleteScheduledJobStep(jobName, stepName);
		}
		catch (Exception e)
		{
			// Any failure, including in the existence checks, aborts the task with the original
			// exception as its cause.
			throw new InstallException(	this,
										"Unable to remove step \"" + stepName + "\" from " + 
										"scheduled job \"" + jobName + "\".",
										1,
										e);
		}
	}
}
