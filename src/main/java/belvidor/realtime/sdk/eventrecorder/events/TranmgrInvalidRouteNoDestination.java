/*
 * Defines a fixed event record type on AEventRecord. Every constructor ends in the three-argument
 * one, which passes the superclass this class's constant id, interface name and derived support
 * id. It also passes a fresh category array of Error then ConfigurationError, the caller's
 * contexts, parameters and raw bytes, and a two-entry PARAM_SOURCES table. Arguments a caller
 * leaves out arrive at the superclass as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;

public class TranmgrInvalidRouteNoDestination extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC0001449;
    /**
     * Computed once, at class initialisation, from EVENT_ID by the inherited getLowWord, so
     * editing EVENT_ID also changes this value.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * The ints autobox to Integer. This single static array is handed by reference to every super
     * call, so all instances share it.
     */
    private static final Object[]             PARAM_SOURCES    = { 0, 1 };

    public TranmgrInvalidRouteNoDestination ()
    {
        this (null, null, null);
    }
    
    public TranmgrInvalidRouteNoDestination (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // A new categories array is built per instance, while both closing arrays go through as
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

    public TranmgrInvalidRouteNoDestination (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    /**
     * An argument whose static type is AContext[] selects the contexts overload instead, being
     * more specific than Object[]. A bare null here will not compile because it is ambiguous.
     */
    public TranmgrInvalidRouteNoDestination (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    public TranmgrInvalidRouteNoDestination (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidRouteNoDestination (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidRouteNoDestination (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidRouteNoDestination (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
