/*
 * Provides one event record type whose every constructor funnels into the three-argument
 * constructor, with absent arguments passed as null. That constructor calls AEventRecord with the
 * constant event id, interface name and derived support id, a newly built Error and
 * ConfigurationError category array, the caller's contexts, parameters and raw bytes, and a
 * one-entry PARAM_SOURCES table.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;

public class TranmgrInvalidSinkNodeMappedFieldsConfiguration extends AEventRecord
{
    public static final int             EVENT_ID         = 0xC000147C;
    /**
     * Obtained from EVENT_ID through the inherited static getLowWord when the class initialises,
     * so it tracks EVENT_ID.
     */
    public static final int             SUPPORT_ID       = getLowWord (EVENT_ID);
    private static final String         SUPPORT_INTERFACE = "Transaction Manager";

    private static final int[]                CLOSES           = null;
    private static final int[]                CLOSES_SUPPORT_IDS = null;

    /**
     * A single autoboxed Integer. The static array is shared by reference among all instances of
     * this class.
     */
    private static final Object[]             PARAM_SOURCES    = { 0 };

    public TranmgrInvalidSinkNodeMappedFieldsConfiguration ()
    {
        this (null, null, null);
    }

    public TranmgrInvalidSinkNodeMappedFieldsConfiguration (
        AContext[]          contexts,
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        // The category array is rebuilt on each construction, while CLOSES and CLOSES_SUPPORT_IDS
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

    public TranmgrInvalidSinkNodeMappedFieldsConfiguration (
        AContext[]          contexts,
        Object[]            parameters
        )
    {
        this (contexts, parameters, null);
    }

    public TranmgrInvalidSinkNodeMappedFieldsConfiguration (
        Object[]            parameters
        )
    {
        this (null, parameters, null);
    }

    public TranmgrInvalidSinkNodeMappedFieldsConfiguration (
        Object[]            parameters,
        byte[]              rawDetail
        )
    {
        this (null, parameters, rawDetail);
    }

    public TranmgrInvalidSinkNodeMappedFieldsConfiguration (
        AContext[]          contexts
        )
    {
        this (contexts, null, null);
    }

    public TranmgrInvalidSinkNodeMappedFieldsConfiguration (
        AContext[]          contexts,
        byte[]              rawDetail
        )
    {
        this (contexts, null, rawDetail);
    }

    /**
     * Only rawDetail is supplied here, so the superclass receives null for both contexts and
     * parameters.
     */
    public TranmgrInvalidSinkNodeMappedFieldsConfiguration (
        byte[]              rawDetail
        )
    {
        this (null, null, rawDetail);
    }

}
