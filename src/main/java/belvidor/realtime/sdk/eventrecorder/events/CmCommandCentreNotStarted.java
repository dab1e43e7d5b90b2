package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

//---------------------------------
// Base Information:
// Blurb: Command centre was not properly started
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Command centre was not properly started<br>
 * <br>
 * <em><strong>Detail:</strong></em> The command centre is not started properly. Other additional errors may indicate possible configuration issues that need resolution.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <ol start="0">
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmCommandCentreNotStarted extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = { 0 };

    /**
     * Fixed identifier for this event type. Every constructor passes it to the base class, so
     * changing it changes the identity of every record this class creates.
     */
    public static final int EVENT_ID = -2147478089;
    /**
     * Derived from EVENT_ID when the class loads, so it always follows any edit to EVENT_ID and
     * needs no separate update.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Null: this event names no other events that it closes, and CLOSES_SUPPORT_IDS below is null
     * to match.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmCommandCentreNotStarted (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // All other constructors end up here. The category list is rebuilt on each call, with the
        // severity category first, and the order is kept as written.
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

    public CmCommandCentreNotStarted ()
    {
        // Every omitted argument is passed as null. The base class decides how it handles a
        // missing context, parameter or non-native context array.
        this (null, null, null);
    }

    public CmCommandCentreNotStarted (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmCommandCentreNotStarted (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmCommandCentreNotStarted (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmCommandCentreNotStarted (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmCommandCentreNotStarted (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmCommandCentreNotStarted (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
