/*
 * Builds a single kind of event record through AEventRecord. The six convenience constructors and
 * the no-argument one fill missing arguments with null and forward to the three-argument
 * constructor. That constructor adds the class constants, a new Error and ConfigurationError
 * category array, and a one-entry PARAM_SOURCES table before calling super.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;

public class TranmgrInvalidServerIDConfig extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC000146F;
    /**
     * Set at class initialisation from EVENT_ID by the inherited static getLowWord, so it always
     * follows EVENT_ID.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * Holds one Integer after autoboxing, and this shared static array is passed by reference on
     * every construction.
     */
    private static final Object[]             PARAM_SOURCES    = { 0 };

    public TranmgrInvalidServerIDConfig ()
    {
        this (null, null, null);
    }
    
    public TranmgrInvalidServerIDConfig (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // Each instance gets its own freshly built category array. The two closing arrays are
        // passed as null.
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

    public TranmgrInvalidServerIDConfig (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    public TranmgrInvalidServerIDConfig (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    /**
     * If the first argument's static type is AContext[], overload resolution chooses the
     * contexts-and-rawDetail constructor, not this one. A literal null first argument is ambiguous
     * and fails to compile.
     */
    public TranmgrInvalidServerIDConfig (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidServerIDConfig (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidServerIDConfig (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidServerIDConfig (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
