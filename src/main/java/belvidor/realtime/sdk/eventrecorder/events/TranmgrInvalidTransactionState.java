/*
 * Declares a single event record type built on AEventRecord. The no-argument and six partial
 * constructors pass null for missing arguments and delegate to the three-argument constructor.
 * That constructor hands the superclass the class's fixed id constants, a fresh category array of
 * Error then LegacyEventLogEvent, the caller's contexts, parameters and raw bytes, and a one-entry
 * PARAM_SOURCES table.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

public class TranmgrInvalidTransactionState extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC00013E8;
    /**
     * Computed once from EVENT_ID by the inherited getLowWord at class initialisation, so changing
     * EVENT_ID changes this too.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * One autoboxed Integer entry, in a static array that every instance shares by reference.
     */
    private static final Object[]             PARAM_SOURCES    = { 0 };

    public TranmgrInvalidTransactionState ()
    {
        this (null, null, null);
    }
    
    public TranmgrInvalidTransactionState (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // Each instance receives its own newly built category array, while CLOSES and
        // CLOSES_SUPPORT_IDS are passed as null.
        super (
            EVENT_ID,
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] 
            { 
                Error.getInstance (), 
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

    public TranmgrInvalidTransactionState (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    public TranmgrInvalidTransactionState (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    public TranmgrInvalidTransactionState (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    /**
     * An AContext[] argument selects this overload over the Object[] one, being more specific. A
     * bare null argument is ambiguous among the one-argument constructors.
     */
    public TranmgrInvalidTransactionState (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidTransactionState (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidTransactionState (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
