package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

//---------------------------------
// Base Information:
// Blurb: Error when attempting to forcepost issuer approved tran
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Error when attempting to forcepost issuer approved tran<br>
 * <br>
 * <em><strong>Detail:</strong></em> An error occurred when attempting to forcepost a transaction approved by the
 * issuer.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <ol start="0">
 * <li>Error code</li>
 * <li>Reason for advice decline (forcepost id)</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmErrorForcepostingIssuerApprovedTran extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = null;

    /**
     * Fixed identifier for this event type. Every constructor passes it to the base class.
     */
    public static final int EVENT_ID = -2147478085;
    /**
     * Derived from EVENT_ID when the class loads, so it follows any change to EVENT_ID.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    /**
     * No closing relationships are declared; CLOSES_SUPPORT_IDS is null as well.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmErrorForcepostingIssuerApprovedTran (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // Same categories and the same null PARAM_SOURCES as CmErrorForcepostingAdvice. Only
        // EVENT_ID and the documented text tell the two apart, so keep the identifiers distinct
        // when editing either class.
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

    public CmErrorForcepostingIssuerApprovedTran ()
    {
        // Omitted arguments are passed on as null to the main constructor.
        this (null, null, null);
    }

    public CmErrorForcepostingIssuerApprovedTran (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmErrorForcepostingIssuerApprovedTran (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmErrorForcepostingIssuerApprovedTran (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmErrorForcepostingIssuerApprovedTran (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmErrorForcepostingIssuerApprovedTran (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmErrorForcepostingIssuerApprovedTran (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
