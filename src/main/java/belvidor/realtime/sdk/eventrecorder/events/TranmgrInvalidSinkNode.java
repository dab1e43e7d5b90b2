/*
 * Declares an event record type whose constructors all reach one three-argument constructor, with
 * missing arguments replaced by null. That constructor passes AEventRecord the constant event id,
 * interface name and derived support id. It also passes a newly built three-category array of
 * Warning, ConfigurationError and LegacyEventLogEvent, the caller's contexts, parameters and raw
 * bytes. Unlike tables holding only integers, the PARAM_SOURCES table here mixes three context
 * classes with an integer index.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;

public class TranmgrInvalidSinkNode extends AEventRecord
{
    public static final int             EVENT_ID         = 0x800013DC;
    /**
     * Taken from EVENT_ID via the inherited getLowWord at class initialisation, so it changes
     * whenever EVENT_ID does.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * Four entries in a fixed order: the MessageContext, TransactionContext and SinkNodeContext
     * Class objects, then an autoboxed Integer 0. The single static array is shared by reference
     * across all instances.
     */
    private static final Object[]             PARAM_SOURCES    = { MessageContext.class, TransactionContext.class, SinkNodeContext.class, 0 };

    public TranmgrInvalidSinkNode ()
    {
        this (null, null, null);
    }
    
    public TranmgrInvalidSinkNode (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // Three categories are allocated fresh per instance, and CLOSES and CLOSES_SUPPORT_IDS go
        // through as null.
        super (
            EVENT_ID,
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] 
            { 
                Warning.getInstance (), 
                ConfigurationError.getInstance (),
                LegacyEventLogEvent.getInstance ()
            },
            contexts,
            parameters,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            rawDetail
            );
    }

    public TranmgrInvalidSinkNode (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    /**
     * An argument declared as AContext[] resolves to the contexts constructor instead, because it
     * is the more specific overload. A bare null argument is ambiguous.
     */
    public TranmgrInvalidSinkNode (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    public TranmgrInvalidSinkNode (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidSinkNode (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidSinkNode (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidSinkNode (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
