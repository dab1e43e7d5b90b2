/*
 * Declares a warning-level event record in the OperationalIssue category that names
 * ExceptionContext as its only parameter source. The constructors differ only in which of
 * contexts, parameters and raw data they accept. Each missing argument becomes null before the
 * three-argument constructor forwards everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class ResyncCannotCheckForDeadlockedWorkerThread extends AEventRecord
{
    /**
     * The single entry is the ExceptionContext class object itself, not an integer position, and
     * this one shared array is handed to the base class for every instance.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] {ExceptionContext.class};

    public static final int         EVENT_ID                = 0x80000032;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "RealtimeSDK";

    public ResyncCannotCheckForDeadlockedWorkerThread()
    {
        this(null, null, null);
    }

    public ResyncCannotCheckForDeadlockedWorkerThread(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {Warning.getInstance(), OperationalIssue.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    public ResyncCannotCheckForDeadlockedWorkerThread(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    /**
     * The overload is picked by the argument's static type. An AContext[] variable selects the
     * contexts constructor, but the same array held in an Object[] variable lands here as
     * parameters, because Java array types are covariant.
     */
    public ResyncCannotCheckForDeadlockedWorkerThread(Object[] params)
    {
        this(null, params, null);
    }

    public ResyncCannotCheckForDeadlockedWorkerThread(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    public ResyncCannotCheckForDeadlockedWorkerThread(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public ResyncCannotCheckForDeadlockedWorkerThread(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    public ResyncCannotCheckForDeadlockedWorkerThread(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
