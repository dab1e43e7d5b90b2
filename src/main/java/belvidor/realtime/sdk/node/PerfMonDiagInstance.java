/*
 * Base for diagnostic performance instances that report processing queue, timing, thread, logging,
 * blocking and heap statistics. It binds to the perf object's total instance instead of a named
 * one, and subclasses implement each update.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.perfmon.PerfObject;

abstract class PerfMonDiagInstance extends PerfMonInstance
{
    /**
     * When PerfMonManager uses dummy instances, the base constructor leaves no instance, so every
     * counter fetched later is a no-op.
     */
    protected PerfMonDiagInstance(PerfObject perf_object)
    {
        super(perf_object);
        if(PerfMonManager.useDummyInstances())
        {
            return;
        }
    }

    public abstract void updateProcessingQueueLength(int value);

    public abstract void updateAverageEventEnqueuedTime(int pet);

    public abstract void updateAverageEventProcessingTime(int pet);    

    public abstract void updateProcessorThreadCount(int num);

    public abstract void updateSupportEventsLogged(int deltaEventCount);

    public abstract void updateProcessorsBlocked(int blocked);
    
    public abstract void updateHeapStats();
}
