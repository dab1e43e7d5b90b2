/*
 * Action that adds one step to an existing scheduled job through SchedulerHelper. init requires
 * the job name attribute and the nested step. execute resolves the job name once, then logs and
 * skips when the job does not exist or already has a step of that name, so an existing step is
 * left as it is.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ScheduledJob;

public class AddScheduledJobStep extends AAction {

    private String jobName = null;
    private ScheduledJob.Step step = null;

    public void setJobName( String jobName ) {
        this.jobName = jobName;
    }

    public String getJobName() {
        return ( replaceProperties( jobName ) );
    }

    public void addStep( ScheduledJob.Step step ) {
        this.step = step;
    }

    public void init() throws InstallException {
        if ( jobName == null ) {
            throw new AttributeNotSetException( this, "jobname" );
        }

        if ( step == null ) {
            throw new ElementNotSetException( this, "step" );
        }
    }

    public void execute( IProgressMonitor monitor ) throws InstallException {
        // The local shadows the field and holds the resolved name, so the log lines, both checks
        // and the error message all use the same expanded value.
        String jobName = this.getJobName();
        log( "Creating job step \"" + step.getName() + "\" on scheduled job \"" + jobName + "\"", monitor );

        SchedulerHelper helper;
        try {
            helper = SchedulerHelper.getInstance(getProject());
            if (!helper.doesScheduledJobExist(jobName)) {
                // Skipping is not an error: the method logs the reason and returns, and the
                // installation goes on.
                log("Skipping addition of step \"" + step.getName() + "\" to scheduled job \"" + jobName + "\" as no job with that name exists.",
                    3);
                return;
            }

            if (helper.doesJobStepExist(jobName, step.getName())) {
                log("Skipping addition of step \"" + step.getName() + "\" to scheduled job \"" + jobName + "\" as a step with that name already exists.",
                    3);
                return;
            }

            helper.addScheduledJobStep(jobName, step);
        }
        catch (Exception e) {
            // Failures while getting the helper, checking for the job or step, or adding the step
            // all end up as one InstallException, with the cause kept.
            throw new InstallException(this, "Unable to add step \"" + step.getName() + "\" to scheduled job \"" + jobName + "\".", 1, e);
        }
    }
}
