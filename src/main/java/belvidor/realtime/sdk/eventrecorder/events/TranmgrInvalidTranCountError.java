/*
 * Provides one event record type over AEventRecord. Every partial constructor and the no-argument
 * one fill gaps with null and forward to the three-argument constructor. That constructor passes
 * the superclass the constant ids, a new category array of Error then OperationalIssue, the
 * caller's three arguments, and a five-entry PARAM_SOURCES table.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TranmgrInvalidTranCountError extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC0001460;
    /**
     * Derived at class initialisation from EVENT_ID by the inherited static getLowWord, so it
     * moves with EVENT_ID.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * Five autoboxed Integer entries, 0 through 4 in order. The same static array reference
     * reaches every super call.
     */
    private static final Object[]             PARAM_SOURCES    = { 0, 1, 2, 3, 4 };

    public TranmgrInvalidTranCountError ()
    {
        this (null, null, null);
    }

    public TranmgrInvalidTranCountError (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // A new two-entry category array is created on each construction, and both closing arrays
        // are forwarded as null.
        super (
            EVENT_ID,
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] 
            { 
                Error.getInstance (), 
                OperationalIssue.getInstance () 
            },
            contexts,
            parameters,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            rawDetail
            );
    }

    public TranmgrInvalidTranCountError (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    /**
     * An argument typed as AContext[] resolves to the contexts overload instead, the more specific
     * match. An untyped null argument will not compile.
     */
    public TranmgrInvalidTranCountError (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    public TranmgrInvalidTranCountError (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidTranCountError (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidTranCountError (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidTranCountError (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
