package belvidor.realtime.apps.scheduler;

import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * Global Quartz trigger listener: keeps a job from running twice at the same time and reports the
 * runs that the engine missed.
 */
class QuartzTriggerListener implements TriggerListener
{
    /**
     * Quartz identifies listeners by this name, so it must stay unique among the registered
     * trigger listeners.
     */
    private static final String NAME = "QuartzTriggerListener";


    public String getName()
    {
        return NAME;
    }


    public void triggerFired( Trigger trigger, JobExecutionContext context )
    {
        // Nothing to do: the job listener follows the run itself.
    }


    /**
     * Vetoes the run while the previous run of the same job is still going on; the monitor holds
     * one state per job name.
     */
    public boolean vetoJobExecution( Trigger trigger, JobExecutionContext context )
    {
        // Returning true vetoes this fire. The run is skipped, not postponed, so a fire that
        // overlaps a run of the same job is dropped.
        return ScheduledJobMonitor.getInstance().isRunning( trigger.getJobName() );
    }


    /**
     * Called when the trigger could not fire in time (all engine threads were busy for longer than
     * the trigger timeout). Quartz calls this before it moves the trigger on, so the next fire time
     * is still the missed one.
     */
    public void triggerMisfired( Trigger trigger )
    {
        Date missed_time = trigger.getNextFireTime();
        // When the trigger has no further fire time, the current time is reported instead.
        if ( missed_time == null )
        {
            missed_time = new Date();
        }
        ScheduledJobMonitor.reportJobMissedExecution( trigger.getJobName(), missed_time );
    }


    public void triggerComplete( Trigger trigger, JobExecutionContext context, int trigger_instruction_code )
    {
        // Nothing to do: the job listener reports the completed run.
    }
}
