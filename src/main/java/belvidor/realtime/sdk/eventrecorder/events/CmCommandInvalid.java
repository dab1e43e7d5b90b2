/*
 * Defines the event record for an invalid command. It carries a fixed event id, a support id
 * derived from that id, three category singletons and a fixed parameter-source list. It hands all
 * of these, plus the caller's contexts, parameters and raw context bytes, to the AEventRecord
 * constructor. Every shorter constructor chains into the three-argument one and fills each omitted
 * argument with null, so all construction goes through one super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

//---------------------------------
// Base Information:
// Blurb: Invalid command
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Invalid command<br>
 * <br>
 * <em><strong>Detail:</strong></em> The command is not valid.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <ol start="0">
 * <li>Command name</li>
 * <li>Node</li>
 * <li>Error id</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmCommandInvalid extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = {0, 1, 2};

    /**
     * This is a compile-time constant, so classes that read it inline the value and must be
     * recompiled if it changes, while SUPPORT_ID below picks up the new value when this class is
     * initialised.
     */
    public static final int EVENT_ID = -2147478086;
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmCommandInvalid (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // A new category array is built for each record, with Warning first and
        // LegacyEventLogEvent last. The PARAM_SOURCES entries 0, 1 and 2 line up with the command
        // name, node and error id parameters documented above.
        super (EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] {
                   Warning.getInstance (),
                   CommandReceived.getInstance (),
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

    public CmCommandInvalid ()
    {
        this (null, null, null);
    }

    /**
     * Through array covariance an AContext[] also fits the Object[] overload, but Java picks this
     * more specific constructor, so an argument typed AContext[] binds here and is never taken as
     * params.
     */
    public CmCommandInvalid (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    /**
     * A bare null literal matches this constructor, the AContext[] one and the byte[] one alike,
     * so such a call does not compile without a cast.
     */
    public CmCommandInvalid (Object[] params_i)
    {
        this (null, params_i, null);
    }

    public CmCommandInvalid (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmCommandInvalid (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmCommandInvalid (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmCommandInvalid (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
