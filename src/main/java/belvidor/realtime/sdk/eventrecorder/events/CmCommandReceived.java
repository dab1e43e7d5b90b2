/*
 * Builds the record for a received command, classed as Informational rather than Warning. It
 * passes a fixed event id, a support id derived from it, and fixed category and parameter-source
 * lists to the AEventRecord constructor, together with the caller's contexts, parameters and raw
 * context bytes. Each of the six convenience constructors delegates to the three-argument one,
 * passing null for whatever it omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

//---------------------------------
// Base Information:
// Blurb: Command received
//---------------------------------

/**
 * <em><strong>Blurb:</strong></em> Command received<br>
 * <br>
 * <em><strong>Detail:</strong></em> A command was received.<br>
 * <br>
 * <em><strong>Detail parameters:</strong></em><br>
 * <ol start="0">
 * <li>Command name</li>
 * <li>Node</li>
 * <li>Node type</li>
 * </ol>
 * <br>
 * <em><strong>Additional property rules:</strong></em><br>
 */
public class CmCommandReceived extends AEventRecord
{
    //----------------------------------------
    // Definitions.
    //----------------------------------------

    private static final Object[] PARAM_SOURCES = {0, 1, 2};

    public static final int EVENT_ID = 1073747385;
    /**
     * This is not a compile-time constant because it comes from a method call, so it is computed
     * when the class is initialised, after EVENT_ID is already fixed.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    //----------------------------------------
    // Method for the main working Constructor.
    //----------------------------------------

    public CmCommandReceived (AContext[] contexts_i, Object[] params_i, byte[] nonNativeContext_i)
    {
        // PARAM_SOURCES holds the boxed Integers 0 to 2, matching the command name, node and node
        // type parameters. Both closes arrays are null and are passed to the superclass unchanged.
        super (EVENT_ID,
               SUPPORT_INTERFACE,
               SUPPORT_ID,
               new ACategory[] {
                   Informational.getInstance (),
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

    public CmCommandReceived ()
    {
        // Every argument reaches the superclass as null, so a record built this way has only its
        // fixed id, categories and parameter sources.
        this (null, null, null);
    }

    public CmCommandReceived (AContext[] contexts_i)
    {
        this (contexts_i, null, null);
    }

    public CmCommandReceived (Object[] params_i)
    {
        this (null, params_i, null);
    }

    /**
     * The two-argument overloads share their arity, so a call such as (contexts, null) cannot
     * choose between the Object[] and byte[] forms, and fails to compile without a cast.
     */
    public CmCommandReceived (AContext[] contexts_i, Object[] params_i)
    {
        this (contexts_i, params_i, null);
    }

    public CmCommandReceived (byte[] nonNativeContext_i)
    {
        this (null, null, nonNativeContext_i);
    }

    public CmCommandReceived (AContext[] contexts_i, byte[] nonNativeContext_i)
    {
        this (contexts_i, null, nonNativeContext_i);
    }

    public CmCommandReceived (Object[] params_i, byte[] nonNativeContext_i)
    {
        this (null, params_i, nonNativeContext_i);
    }
}
