/*
 * Defines one event record type whose constructors all delegate to the three-argument form, with
 * omitted arguments given as null. That form passes AEventRecord the constant event id, interface
 * name and derived support id. It also passes a fresh three-category array of Warning,
 * ConfigurationError and LegacyEventLogEvent, the caller's contexts, parameters and raw bytes. Its
 * PARAM_SOURCES table leads with a context class followed by two integer indexes.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrInvalidTmNodeConfiguration extends AEventRecord
{
    public static final int             EVENT_ID         = 0x800013E4;
    /**
     * Set at class initialisation from EVENT_ID by the inherited getLowWord, so the two constants
     * stay tied together.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);

    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * Three entries in a fixed order: the NodeContext Class object, then autoboxed Integers 0 and
     * 1. The static array is shared by reference across all instances.
     */
    private static final Object[]             PARAM_SOURCES    = { NodeContext.class, 0, 1 };

    public TranmgrInvalidTmNodeConfiguration ()
    {
        this (null, null, null);
    }
    
    public TranmgrInvalidTmNodeConfiguration (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // The three-entry category array is allocated anew per instance, and CLOSES and
        // CLOSES_SUPPORT_IDS go through as null.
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

    public TranmgrInvalidTmNodeConfiguration (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    public TranmgrInvalidTmNodeConfiguration (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    public TranmgrInvalidTmNodeConfiguration (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    /**
     * Because AContext[] is a subtype of Object[], an AContext[] argument selects this overload
     * over the parameters one. A bare null argument is ambiguous and fails to compile.
     */
    public TranmgrInvalidTmNodeConfiguration (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }
    
    public TranmgrInvalidTmNodeConfiguration (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    public TranmgrInvalidTmNodeConfiguration (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
