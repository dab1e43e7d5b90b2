package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

//---------------------------------
// Base Information:
// Blurb: Invalid value configured for card record in the current policy
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Invalid value configured for card record in the current policy<br>
 * <br>
 * <em><strong>Detail:</strong></em> A card record is referred to that no longer exists or has an invalid format.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <em><strong>Contexts parameters:</strong></em><br>
 * <ol start="0">
 * <li>{@link belvidor.realtime.sdk.eventrecorder.contexts.PanContext}</li>
 * </ol>
 * <ol start="0">
 * <li>Card owner details.</li>
 * <li>Pan.</li>
 * <li>Exception messages.</li>
 * <li>Source node.</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmInvalidValueConfiguredForCardRecord extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = {PanContext.class, 0, 1, 2, 3};

    /**
     * Fixed identifier for the card-record configuration event. Every constructor passes it to the
     * base class.
     */
    public static final int EVENT_ID = -2147478080;
    /**
     * Derived from EVENT_ID when the class loads, so the two cannot get out of step.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Both CLOSES arrays are null: this event closes nothing.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmInvalidValueConfiguredForCardRecord (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // Same PARAM_SOURCES layout as CmInvalidScriptResultsReceived: PanContext.class first,
        // then indices 0 to 3. Here those indices stand for card owner details, pan, exception
        // messages and source node. Severity is Warning, together with ConfigurationError.
        super (EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] {
                   Warning.getInstance (),
                   ConfigurationError.getInstance (),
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

    public CmInvalidValueConfiguredForCardRecord ()
    {
        // Every convenience overload passes null for the arguments it omits and delegates to the
        // three-argument constructor.
        this (null, null, null);
    }

    public CmInvalidValueConfiguredForCardRecord (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmInvalidValueConfiguredForCardRecord (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmInvalidValueConfiguredForCardRecord (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmInvalidValueConfiguredForCardRecord (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmInvalidValueConfiguredForCardRecord (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmInvalidValueConfiguredForCardRecord (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
