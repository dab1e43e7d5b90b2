package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

//---------------------------------
// Base Information:
// Blurb: Error due to misconfiguration
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Error due to misconfiguration<br>
 * <br>
 * <em><strong>Detail:</strong></em> A system misconfiguration is preventing %s from starting. This might be due to
 * missing or incorrect parameter file settings.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <ol start="0">
 * <li>Node</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmErrorDueToMisconfiguration extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = {0};

    /**
     * Fixed identifier for the misconfiguration event. Every constructor passes it to the base
     * class.
     */
    public static final int EVENT_ID = -1073736257;
    /**
     * Computed from EVENT_ID when the class loads.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Both CLOSES arrays are null: this event closes no earlier event.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmErrorDueToMisconfiguration (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // Error is fully qualified so that it is not resolved to java.lang.Error. The single
        // parameter source 0 supplies the node that fills the %s in the detail text.
        super (EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] {
                   belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (),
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

    public CmErrorDueToMisconfiguration ()
    {
        // Each shorter overload fills in null for the missing pieces and delegates to the main
        // constructor.
        this (null, null, null);
    }

    public CmErrorDueToMisconfiguration (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmErrorDueToMisconfiguration (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmErrorDueToMisconfiguration (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmErrorDueToMisconfiguration (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmErrorDueToMisconfiguration (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmErrorDueToMisconfiguration (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
