package belvidor.realtime.apps.scheduler;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

/**
 * The Quartz job that runs a scheduled job. Quartz creates one instance for each run and names
 * the job after the scheduled job, so the definition is loaded from the scheduler's job cache and
 * handed to the job's runner (the default runner, or the custom one the job names).
 * <p>
 * Quartz instantiates this class itself, so it must stay public with a public no-argument
 * constructor.
 */
public class QuartzJobRunner implements InterruptableJob
{
    // The runner of the run in progress, if any; interrupt() reaches it from another thread.
    private AScheduledJobRunner job_runner = null;


    public QuartzJobRunner()
    {
    }


    /**
     * Runs the scheduled job named by the Quartz job.
     *
     * @param context the Quartz execution context of this run.
     * @throws JobExecutionException if the job cannot be loaded or its runner fails.
     */
    public void execute( JobExecutionContext context ) throws JobExecutionException
    {
        String job_name = context.getJobDetail().getName();

        ScheduledJobDefn scheduled_job = null;
        try
        {
            scheduled_job = SchedulerManager.getInstance().getScheduledJobDefn( job_name );
        }
        catch ( XSchedulerException e )
        {
            ScheduledJobMonitor.reportInstantiationError( job_name, "Unable to load the scheduled job definition.", e );
            throw new JobExecutionException( e );
        }

        // The cache returns null for a job it does not know.
        if ( scheduled_job == null )
        {
            ScheduledJobMonitor.reportInstantiationError( job_name, "The scheduled job is not defined." );
            throw new JobExecutionException( "The scheduled job " + job_name + " is not defined." );
        }

        AScheduledJobRunner runner = null;
        try
        {
            runner = ScheduledJobManager.createScheduledJobRunner( scheduled_job.getCustomJobRunner() );
        }
        catch ( Exception e )
        {
            ScheduledJobMonitor.reportInstantiationError( job_name, "Unable to create the job runner [" + scheduled_job.getCustomJobRunner() + "].", e );
            // The runner cannot be built, so the run never starts. The failure is reported as an
            // instantiation error and rethrown to the listener.
            throw new JobExecutionException( e );
        }
        // The runner gets its job and schedule before it becomes visible to interrupt().
        runner.setScheduledJob( scheduled_job );
        // The trigger is named after the schedule that fired it.
        runner.setCurrentScheduleName( context.getTrigger().getName() );

        synchronized ( this )
        {
            // Published under the lock only once the runner is fully set up. interrupt() reads it
            // under the same lock.
            job_runner = runner;
        }
        try
        {
            // The runner reports its own failures; they only need to reach the job listener here.
            runner.run();
        }
        catch ( Exception e )
        {
            throw new JobExecutionException( e );
        }
        finally
        {
            synchronized ( this )
            {
                // Cleared even when the run fails, so a late interrupt() never reaches a finished
                // runner.
                job_runner = null;
            }
        }
    }


    /**
     * Interrupts the run in progress, if any.
     *
     * @throws UnableToInterruptJobException if the runner fails to interrupt the job.
     */
    public void interrupt() throws UnableToInterruptJobException
    {
        AScheduledJobRunner runner;
        synchronized ( this )
        {
            // Copied under the lock and interrupted outside it, so a slow interrupt does not hold
            // up the clearing in execute.
            runner = job_runner;
        }
        if ( runner == null )
        {
            // With no run in progress there is nothing to interrupt, and no exception is thrown.
            return;
        }

        try
        {
            runner.interrupt();
        }
        catch ( Exception e )
        {
            throw new UnableToInterruptJobException( e );
        }
    }
}
