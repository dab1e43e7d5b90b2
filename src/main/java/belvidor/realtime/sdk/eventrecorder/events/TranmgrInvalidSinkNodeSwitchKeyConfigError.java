/*
 * Declares a single event record type over AEventRecord. The no-argument and six partial
 * constructors pass null in place of missing arguments and delegate to the three-argument
 * constructor. That constructor gives the superclass the fixed event id, interface name and
 * derived support id, a freshly allocated Error and ConfigurationError category pair, the caller's
 * contexts, parameters and raw detail, and a one-entry PARAM_SOURCES table.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;

public class TranmgrInvalidSinkNodeSwitchKeyConfigError extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC0001470;
    /**
     * Calculated once from EVENT_ID by the inherited getLowWord at class initialisation, so
     * editing EVENT_ID changes it too.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * Holds one autoboxed Integer, and every super call receives this same static array reference.
     */
    private static final Object[]             PARAM_SOURCES    = { 0 };

    public TranmgrInvalidSinkNodeSwitchKeyConfigError ()
    {
        this (null, null, null);
    }

    public TranmgrInvalidSinkNodeSwitchKeyConfigError (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // Each instance gets a new category array, and both closing arrays are passed as null.
        super (
            EVENT_ID,
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] 
            { 
                Error.getInstance (), 
                ConfigurationError.getInstance () 
            },
            contexts,
            parameters,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            rawDetail
            );
    }

    public TranmgrInvalidSinkNodeSwitchKeyConfigError (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    public TranmgrInvalidSinkNodeSwitchKeyConfigError (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    /**
     * If the first argument is statically AContext[], Java picks the (AContext[], byte[]) overload
     * below, since it is more specific. A null literal first argument is ambiguous.
     */
    public TranmgrInvalidSinkNodeSwitchKeyConfigError (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidSinkNodeSwitchKeyConfigError (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidSinkNodeSwitchKeyConfigError (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidSinkNodeSwitchKeyConfigError (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }
}
