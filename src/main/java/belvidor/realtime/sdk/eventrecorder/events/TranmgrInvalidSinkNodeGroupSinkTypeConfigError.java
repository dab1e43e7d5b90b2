/*
 * Defines one event record type layered on AEventRecord. The no-argument and six partial
 * constructors pass null for whatever they lack and forward to the three-argument constructor.
 * That constructor supplies the superclass with the class constants, a fresh Error and
 * ConfigurationError category array, the caller's three arguments and a two-entry PARAM_SOURCES
 * table.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;

public class TranmgrInvalidSinkNodeGroupSinkTypeConfigError extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC000145D;
    /**
     * Derived from EVENT_ID at class initialisation by the inherited getLowWord, so the two must
     * be changed together.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * Two autoboxed Integer entries, 0 then 1. The same static array instance reaches the
     * superclass from every construction.
     */
    private static final Object[]             PARAM_SOURCES    = { 0, 1 };

    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError ()
    {
        this (null, null, null);
    }
    
    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // A distinct category array is created per instance, and both closing arrays are passed as
        // null.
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

    /**
     * A call with two untyped nulls matches this overload and both other two-argument overloads,
     * so it will not compile without casts.
     */
    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidSinkNodeGroupSinkTypeConfigError (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
