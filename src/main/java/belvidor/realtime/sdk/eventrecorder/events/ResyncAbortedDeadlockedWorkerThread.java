/*
 * Defines an event record whose identifier, support interface string and categories (an error
 * category plus OperationalIssue) are fixed for the class, while contexts, parameters and raw
 * bytes come from the caller. Every constructor delegates to the three-argument one, which passes
 * all values to AEventRecord's constructor, so storage and formatting happen in the base class.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ResyncAbortedDeadlockedWorkerThread extends AEventRecord
{
    /**
     * Null rather than an empty array: this event declares no parameter sources, and the value
     * reaches the base constructor unchanged.
     */
    private static final Object[]   PARAM_SOURCES           = null;

    public static final int         EVENT_ID                = 0xC0000031;
    /**
     * A method call is not a compile-time constant, so this value is computed by getLowWord when
     * the class initializes; EVENT_ID is a constant, so its value is inlined into any class that
     * reads it.
     */
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "RealtimeSDK";

    public ResyncAbortedDeadlockedWorkerThread()
    {
        this(null, null, null);
    }

    public ResyncAbortedDeadlockedWorkerThread(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public ResyncAbortedDeadlockedWorkerThread(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    public ResyncAbortedDeadlockedWorkerThread(Object[] params)
    {
        this(null, params, null);
    }

    public ResyncAbortedDeadlockedWorkerThread(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    public ResyncAbortedDeadlockedWorkerThread(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public ResyncAbortedDeadlockedWorkerThread(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    public ResyncAbortedDeadlockedWorkerThread(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
