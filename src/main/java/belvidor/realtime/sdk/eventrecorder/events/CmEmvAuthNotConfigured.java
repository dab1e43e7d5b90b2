/*
 * Records that no EMV authentication stage is configured, as an event tagged Error,
 * ConfigurationError, AlertUserOfDecline, Declined and LegacyEventLogEvent. Its parameter-source
 * list mixes null slots, two context classes and one index. That list goes to the AEventRecord
 * constructor with the fixed id, the derived support id, the category list and the caller's
 * arguments. All other constructors funnel into that three-argument constructor and substitute
 * null for what they omit.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.IssuerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;

//---------------------------------
// Base Information:
// Blurb: EMV Authentication Stage not configured
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> EMV Authentication Stage not configured<br>
 * <br>
 * <em><strong>Detail:</strong></em> No EMV authentication object is configured, therefore chip transactions cannot be authenticated.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <em><strong>Contexts parameters:</strong></em><br>
 * <ol start="0">
 * <li>{@link belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext}</li>
 * <li>{@link belvidor.realtime.sdk.eventrecorder.contexts.IssuerContext}</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmEmvAuthNotConfigured extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = {null, null, null, null, SinkNodeContext.class, IssuerContext.class, 0};

    public static final int EVENT_ID = -1073736258;
    /**
     * Because getLowWord runs during class initialisation, an exception from it would surface as
     * an ExceptionInInitializerError the first time this class is used.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmEmvAuthNotConfigured (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // PARAM_SOURCES has seven entries: four nulls, then SinkNodeContext.class and
        // IssuerContext.class in the order the contexts are documented above, then the boxed index
        // 0. The superclass receives this array as is, so reordering it changes which source sits
        // in which slot.
        super (EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] {
                   belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (),
                   ConfigurationError.getInstance (),
                   AlertUserOfDecline.getInstance (),
                   Declined.getInstance (),
                   LegacyEventLogEvent.getInstance ()
               },
               contexts_i,
               params_i,
               PARAM_SOURCES,
               CLOSES,
               CLOSES_SUPPORT_IDS,
               nonNativeContext_i);
    }

    //----------------------------------------
    // Constructors used by derived classes and methods that can use the default values for some super class
    // constructor parameters.
    //----------------------------------------

    public CmEmvAuthNotConfigured ()
    {
        // With every argument null, the record still lists the two context classes in
        // PARAM_SOURCES but carries no contexts of its own.
        this (null, null, null);
    }

    public CmEmvAuthNotConfigured (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmEmvAuthNotConfigured (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmEmvAuthNotConfigured (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmEmvAuthNotConfigured (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    /**
     * Supplies contexts and raw bytes without parameters, which fits this event because its
     * documented detail parameter list is empty.
     */
    public CmEmvAuthNotConfigured (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmEmvAuthNotConfigured (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
