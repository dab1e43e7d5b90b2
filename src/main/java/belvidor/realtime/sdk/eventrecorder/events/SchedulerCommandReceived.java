/*
 * Declares a Scheduler event filed under three categories, Informational, CommandReceived and
 * OperationalIssue. Its parameter sources are three positions plus EndpointContext. Every
 * constructor ends in the three-argument one, which passes the class constants to AEventRecord
 * together with the caller's contexts, params and raw data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class SchedulerCommandReceived extends AEventRecord
{
    /**
     * Three boxed indexes followed by the EndpointContext class. It is the only event among these
     * that names an endpoint context rather than ExceptionContext or no context.
     */
    private static final Object[]   PARAM_SOURCES           = new Object[] {0, 1, 2, EndpointContext.class};

    public static final int         EVENT_ID                = 0x40001F53;
    public static final int         SUPPORT_ID              = getLowWord(EVENT_ID);
    private static final int[]      CLOSES                  = null;
    private static final int[]      CLOSES_SUPPORT_IDS      = null;
    private static final String     SUPPORT_INTERFACE       = "Scheduler";

    public SchedulerCommandReceived()
    {
        this(null, null, null);
    }

    public SchedulerCommandReceived(AContext[] abstractContexts, Object[] params, byte[] rawData)
    {
        super(  EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {Informational.getInstance(), CommandReceived.getInstance(), OperationalIssue.getInstance()},
                abstractContexts,
                params,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                rawData);
    }

    /**
     * The raw data is omitted and filled with null before delegating, so a record built this way
     * carries only contexts and params.
     */
    public SchedulerCommandReceived(AContext[] abstractContexts, Object[] params)
    {
        this(abstractContexts, params, null);
    }

    public SchedulerCommandReceived(Object[] params)
    {
        this(null, params, null);
    }

    public SchedulerCommandReceived(Object[] params, byte[] rawData)
    {
        this(null, params, rawData);
    }

    public SchedulerCommandReceived(AContext[] abstractContexts)
    {
        this(abstractContexts, null, null);
    }

    public SchedulerCommandReceived(AContext[] abstractContexts, byte[] rawData)
    {
        this(abstractContexts, null, rawData);
    }

    public SchedulerCommandReceived(byte[] rawData)
    {
        this(null, null, rawData);
    }
}
