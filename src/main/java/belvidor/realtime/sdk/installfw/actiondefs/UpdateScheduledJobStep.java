/*
 * Replaces one step's definition inside a named scheduled job through SchedulerHelper, after
 * checking first that the job exists and then that the step exists. If either is missing, it logs
 * and skips rather than failing. init requires the job name attribute and a step element.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ScheduledJob;

/**
 * Replaces the definition in the database for a job step with the new one. If
 * the job step does not exists, nothing will be done.
 */
public class UpdateScheduledJobStep extends AAction {

	private String jobName = null;

	private ScheduledJob.Step step = null;

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobName() {
		return replaceProperties(jobName);
	}

	/**
	 * Only one step is kept; a later step element replaces an earlier one.
	 */
	public void addStep(ScheduledJob.Step step) {
		this.step = step;
	}

	public void init() throws InstallException {
		if (jobName == null) {
			throw new AttributeNotSetException(this, "jobname");
		}

		if (step == null) {
			throw new ElementNotSetException(this, "step");
		}
	}

	public void execute(IProgressMonitor monitor) throws InstallException {
		// Expanded once so the log, both checks and the update all use the same name.
		String jobName = getJobName();
		log("Updating step \""
				+ step.getName() + "\" of scheduled job " + "\"" + jobName
				+ "\"", monitor);

		try {
			SchedulerHelper helper = SchedulerHelper
					.getInstance(getProject());

			// The job is checked before the step so the log says which one is missing.
			if (!helper.doesScheduledJobExist(jobName)) {
				log(
						"Skipping update of step \""
								+ step.getName() + "\""
								+ " to scheduled job \"" + jobName
								+ "\""
								+ " as no job with that name exists.",
						3);
				return;
			}

			if (!helper.doesJobStepExist(jobName, step.getName())) {
				log(
						"Skipping update of step \""
								+ step.getName() + "\""
								+ " from scheduled job \"" + jobName
								+ "\""
								+ " as no step with that name exists.",
						3);
				return;
			}
			helper.updateScheduledJobStep(jobName, step);
		} catch (Exception e) {
			// Any failure, including one from the existence checks, is wrapped with the step and
			// job names.
			throw new InstallException(this,
					"Unable to update step \"" + step.getName()
							+ "\"" + " of scheduled job \"" + jobName
							+ "\".",
					1, e);
		}
	}

}
