package belvidor.realtime.apps.scheduler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs the job steps of a scheduled job in turn.
 */

public class ScheduledJobRunner extends AScheduledJobRunner
{

    private static final String UNINITIALISED = "UNINITIALISED";

    private AAction job_step_action;

    private boolean interrupted = false;
    /**
     * Guards job_step_action so that interrupt and the step loop do not race when one sets it and
     * the other reads or clears it.
     */
    private Object interruption_mutex = new Object();

    // package scoped constructor to prevent anyone but the parent package to
    // instantiate this class
    // instantiates the job runner, but no scheduled job to work with
    ScheduledJobRunner()
    {
        this(null);
    }

    // instantiates the job runner, giving it a scheduled job to work
    // with.
    ScheduledJobRunner(ScheduledJobDefn scheduled_job)
    {
        super(scheduled_job);
    }

    /*
     * Execute the scheduled job.
     */
    public void run() throws Exception
    {
        if (scheduled_job == null)
        {
            ScheduledJobMonitor.reportInstantiationError("Unknown", "No Scheduled Job defined.");

            throw new Exception("No scheduled job defined.");
        }

        // ----- ready to run the job steps...
        runAllJobSteps();
    }

    /*
     * Interrupts the current job being processed.
     */
    public void interrupt() throws Exception
    {
        synchronized (interruption_mutex)
        {
            // With no step in progress the call does nothing and interrupted stays false.
            if (job_step_action != null)
            {
                try
                {
                    job_step_action.interrupt();
                }
                finally
                {
                    // Set in finally so the loop stops after the current step even if the action's
                    // interrupt throws.
                    interrupted = true;
                }
            }
        } // end synchronized
    }

    private void runAllJobSteps() throws Exception
    {
        ArrayList job_steps = (ArrayList) scheduled_job.getJobSteps();

        // An empty job is treated as an error and thrown rather than completing silently.
        if (job_steps == null || job_steps.size() == 0)
        {
            ScheduledJobMonitor.reportInstantiationError(scheduled_job.getName(), "Unable to run this job as there are no job steps defined.");

            throw new Exception("No job steps defined for " + scheduled_job.getName());

        }

        for (Iterator iterator = job_steps.iterator(); iterator.hasNext();)
        {
            try
            {
                JobStepDefn job_step = (JobStepDefn) iterator.next();
                // A false result means the step failed and continue-on-fail is off, so remaining
                // steps are skipped.
                if (runJobStep(job_step))
                {
                    // clear the action once the step has finished
                    synchronized (interruption_mutex)
                    {
                        job_step_action = null;
                    }

                    // Checked after each completed step, so an interrupt stops the job before the
                    // next step starts.
                    if (!interrupted)
                    {
                        continue;
                    }
                }

                // leave loop because job step was interrupted or decided to
                // abort all processing
                break;
            }
            catch (Exception e)
            {
                // Any exception from a step is reported, then rethrown, which ends the job at that
                // step.
                ScheduledJobMonitor.reportInstantiationError(scheduled_job.getName(), "System error whilst executing a job step", e);

                throw e;
            }
        }
    }

    private boolean runJobStep(JobStepDefn job_step) throws Exception
    {
        job_step.setScheduledJob(scheduled_job);

        scheduled_job.getName();

        AStepDefn step = job_step.getStep();
        // Stored in the field, which is only written here, so interrupt can reach the action that
        // is running.
        job_step_action = step.getAction();

        ScheduledJobMonitor.getInstance().notifyStepStarting(scheduled_job, job_step);
        reportAction("Executing Job", scheduled_job, job_step);

        // execute the step action
        int result = job_step_action.execute(job_step);
        logResult(scheduled_job, job_step, result);

        // Completion is reported even on failure so the step's phase is always closed in the
        // process log.
        ScheduledJobMonitor.getInstance().notifyStepCompleted(scheduled_job, job_step);

        // CONTINUE ON FAIL CHECK
        if (result == -1)
        {
            return job_step.getContinueOnFail();
        }
        return true;
    }

    private void logResult(ScheduledJobDefn job, JobStepDefn step, int result)
    {
        if (step.isFailure() || result == -1)
        {
            reportJobStepFailure(job, step);
        }
        else
        {
            reportAction("The Step Completed Successfully", job, step);
        }
    }

    private void reportJobStepFailure(ScheduledJobDefn job, JobStepDefn step)
    {
        ScheduledJobMonitor.reportJobFailedExecution(job, step);
    }

    private void reportAction(String event, ScheduledJobDefn scheduled_job, JobStepDefn job_step)
    {
        ScheduledJobMonitor.reportAction(event, scheduled_job, job_step);
    }
}
