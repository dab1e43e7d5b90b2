package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

//---------------------------------
// Base Information:
// Blurb: Invalid script results received
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Invalid script results received<br>
 * <br>
 * <em><strong>Detail:</strong></em> The script result is not valid.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <em><strong>Contexts parameters:</strong></em><br>
 * <ol start="0">
 * <li>{@link belvidor.realtime.sdk.eventrecorder.contexts.PanContext}</li>
 * </ol>
 * <ol start="0">
 * <li>Foreign Id.</li>
 * <li>Function tag.</li>
 * <li>Causing error id.</li>
 * <li>Causing exception caught.</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmInvalidScriptResultsReceived extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = {PanContext.class, 0, 1, 2, 3};

    /**
     * Fixed identifier for the invalid-script-results event. Every constructor passes it to the
     * base class.
     */
    public static final int EVENT_ID = -2147478078;
    /**
     * Computed from EVENT_ID during static initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Null, together with CLOSES_SUPPORT_IDS, so this event closes no other event.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmInvalidScriptResultsReceived (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // PARAM_SOURCES starts with PanContext.class, followed by indices 0 to 3. Those indices
        // match the four documented parameters: foreign id, function tag, causing error id and
        // causing exception. Only the Warning and LegacyEventLogEvent categories are attached.
        super (EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] {
                   Warning.getInstance (),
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

    public CmInvalidScriptResultsReceived ()
    {
        // Shorter overloads substitute null for the omitted contexts, params or non-native context
        // and then delegate.
        this (null, null, null);
    }

    public CmInvalidScriptResultsReceived (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmInvalidScriptResultsReceived (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmInvalidScriptResultsReceived (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmInvalidScriptResultsReceived (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmInvalidScriptResultsReceived (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmInvalidScriptResultsReceived (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
