/*
 * Defines an event record filed under three categories: Error, SystemicAlert and OperationalIssue.
 * Its parameter-source list names two context classes and no integers. As in the sibling records,
 * every constructor funnels into the three-argument one, which is the only one that calls
 * AEventRecord, passing the fixed id, the "RealtimeSDK" interface and the support id together with
 * whatever contexts, details and data the caller gave, or null in their place.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Behaviour comes entirely from AEventRecord. This subclass only fixes the constant arguments.
 */
public class PosEntityEmulatorInterchangeRequiresClientConnection extends AEventRecord
{
    /**
     * Contains only Class entries, InterchangeContext followed by ApplicationContext, in the order
     * the base constructor receives them.
     */
    private static final Object[] PARAM_SOURCES = { InterchangeContext.class, ApplicationContext.class };

    public static final int EVENT_ID = 0xC000023D;
    /**
     * Evaluated once at class initialization through the inherited getLowWord, so it always
     * matches EVENT_ID.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * This event declares no closing ids, so both arrays are null when handed on.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PosEntityEmulatorInterchangeRequiresClientConnection()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PosEntityEmulatorInterchangeRequiresClientConnection( AContext[] contexts, Object[] details, byte[] data )
    {
        // Builds a new three-element category array on every construction, in the order Error,
        // SystemicAlert, OperationalIssue.
        super( EVENT_ID
                ,SUPPORT_INTERFACE
                ,SUPPORT_ID
                ,new ACategory[] {  Error.getInstance()
                                   ,SystemicAlert.getInstance()
                                   ,OperationalIssue.getInstance() }
                ,contexts
                ,details
                ,PARAM_SOURCES
                ,CLOSES
                ,CLOSES_SUPPORT_IDS
                ,data );
    }

    public PosEntityEmulatorInterchangeRequiresClientConnection( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    /**
     * Passing an AContext[] here resolves to the contexts-only constructor instead, because that
     * parameter type is more specific than Object[].
     */
    public PosEntityEmulatorInterchangeRequiresClientConnection( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PosEntityEmulatorInterchangeRequiresClientConnection( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PosEntityEmulatorInterchangeRequiresClientConnection( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    /**
     * When the arguments are typed (AContext[], byte[]), this overload beats the (Object[],
     * byte[]) one on specificity.
     */
    public PosEntityEmulatorInterchangeRequiresClientConnection( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PosEntityEmulatorInterchangeRequiresClientConnection( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
