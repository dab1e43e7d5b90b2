package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

//---------------------------------
// Base Information:
// Blurb: Error when attempting to forcepost advice
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Error when attempting to forcepost advice<br>
 * <br>
 * <em><strong>Detail:</strong></em> An error has occurred while attempting to forcepost advice.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <ol start="0">
 * <li>Error code.</li>
 * <li>Reason for advice decline (forcepost id).</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmErrorForcepostingAdvice extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = null;

    /**
     * Fixed identifier for the forcepost-advice error event. Every constructor passes it to the
     * base class.
     */
    public static final int EVENT_ID = -2147478084;
    /**
     * Derived from EVENT_ID during static initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    /**
     * Null, with CLOSES_SUPPORT_IDS, so this event closes nothing.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmErrorForcepostingAdvice (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // Here PARAM_SOURCES is null, unlike classes such as CmCommandInvalid. Any params_i
        // supplied are therefore handed to the base class with no source mapping. Severity is
        // Warning, followed by OperationalIssue.
        super (EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] {
                   Warning.getInstance (),
                   OperationalIssue.getInstance (),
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

    public CmErrorForcepostingAdvice ()
    {
        // Overloads pass null for whatever the caller omits and delegate to the three-argument
        // constructor.
        this (null, null, null);
    }

    public CmErrorForcepostingAdvice (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmErrorForcepostingAdvice (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmErrorForcepostingAdvice (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmErrorForcepostingAdvice (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmErrorForcepostingAdvice (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmErrorForcepostingAdvice (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
