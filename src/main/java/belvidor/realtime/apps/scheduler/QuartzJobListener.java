package belvidor.realtime.apps.scheduler;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Global Quartz job listener: tells the scheduled job monitor when a job starts and completes, so
 * that the job's state, events and monitoring information follow each run.
 */
class QuartzJobListener implements JobListener
{
    /**
     * Quartz tells job listeners apart by name, so this name must stay unique among the registered
     * job listeners.
     */
    private static final String NAME = "QuartzJobListener";


    public String getName()
    {
        return NAME;
    }


    /**
     * Called just before the job runs, after no trigger listener vetoed it.
     */
    public void jobToBeExecuted( JobExecutionContext context )
    {
        // The Quartz job is named after the scheduled job, so this is the scheduled job's name.
        ScheduledJobMonitor.getInstance().notifyJobStarted( context.getJobDetail().getName() );
    }


    /**
     * Called instead of running the job when a trigger listener vetoed it (the job was still
     * running); the job was not started, so the monitor only records the action.
     */
    public void jobExecutionVetoed( JobExecutionContext context )
    {
        ScheduledJobMonitor.reportAction( "jobExecutionVetoed", context.getJobDetail().getName(), null );
    }


    /**
     * Called after the job has run; job_exception is null unless the run failed.
     */
    public void jobWasExecuted( JobExecutionContext context, JobExecutionException job_exception )
    {
        // Reached only for runs that started. jobToBeExecuted and this call bracket each run that
        // was not vetoed.
        ScheduledJobMonitor.getInstance().notifyJobCompleted( context.getJobDetail().getName(), job_exception );
    }
}
