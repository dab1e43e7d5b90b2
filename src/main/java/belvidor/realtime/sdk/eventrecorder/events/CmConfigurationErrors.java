/*
 * Represents a startup error for a node as an event record classed Error, ConfigurationError and
 * LegacyEventLogEvent, with one detail parameter. The fixed id, derived support id, category list
 * and single parameter source go into one AEventRecord super call together with the caller's
 * arguments. Every other constructor reaches that call by passing null for the arguments it lacks.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

//---------------------------------
// Base Information:
// Blurb: Startup error
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Startup error<br>
 * <br>
 * <em><strong>Detail:</strong></em> A system error has occurred starting the %s.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <ol start="0">
 * <li>Node</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmConfigurationErrors extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = {0};

    public static final int EVENT_ID = -1073736264;
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmConfigurationErrors (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // Error is written in full because the simple name would otherwise resolve to
        // java.lang.Error, which is imported implicitly and is not an ACategory. The one-entry
        // PARAM_SOURCES matches the single Node parameter documented above, and params_i is still
        // passed on whole even if it has more entries.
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

    public CmConfigurationErrors ()
    {
        this (null, null, null);
    }

    public CmConfigurationErrors (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmConfigurationErrors (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmConfigurationErrors (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    /**
     * A byte[] is not an Object[], so unlike an AContext[] a raw byte array can never reach the
     * params overload.
     */
    public CmConfigurationErrors (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmConfigurationErrors (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmConfigurationErrors (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
