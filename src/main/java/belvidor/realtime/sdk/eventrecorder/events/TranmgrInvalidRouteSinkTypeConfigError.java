/*
 * Declares one event record type whose constructors all delegate to a single three-argument form.
 * That form gives AEventRecord the class's constant event id, interface name, derived support id
 * and a newly built Error plus ConfigurationError category pair. The caller's contexts, parameters
 * and raw detail are forwarded along with a one-entry PARAM_SOURCES table. Any argument the caller
 * omits is sent on as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;

public class TranmgrInvalidRouteSinkTypeConfigError extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC000145E;
    /**
     * Derived from EVENT_ID through the inherited getLowWord when the class initialises, so the
     * two constants must change together.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * One autoboxed Integer entry. The same static array reference goes to the superclass for
     * every instance created.
     */
    private static final Object[]             PARAM_SOURCES    = { 0 };

    public TranmgrInvalidRouteSinkTypeConfigError ()
    {
        this (null, null, null);
    }
    
    public TranmgrInvalidRouteSinkTypeConfigError (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // The category array is allocated anew on each construction. CLOSES and CLOSES_SUPPORT_IDS
        // are forwarded as null.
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

    public TranmgrInvalidRouteSinkTypeConfigError (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    public TranmgrInvalidRouteSinkTypeConfigError (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    /**
     * When the first argument is typed AContext[], Java picks the (AContext[], byte[]) overload
     * below, since AContext[] is a subtype of Object[]. Passing an untyped null first is
     * ambiguous.
     */
    public TranmgrInvalidRouteSinkTypeConfigError (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidRouteSinkTypeConfigError (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidRouteSinkTypeConfigError (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidRouteSinkTypeConfigError (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
