/*
 * Defines an error event record for the "Postal" support interface, filed under Error and
 * LegacyEventLogEvent, with one parameter source. The three-argument constructor is the only one
 * that reaches AEventRecord. The six convenience overloads choose which of contexts, details and
 * data to supply and pass null for the rest.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * Instances are distinguished only by the contexts, details and data supplied at construction.
 */
public class PostAppLauncherFunctionNotFound extends AEventRecord
{
    /**
     * A single entry, the autoboxed Integer 0, shared by every instance.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public static final int EVENT_ID = 0xC00002AC;
    /**
     * Fixed at class initialization by applying the inherited getLowWord to EVENT_ID.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * Both closing arrays go to the base constructor as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Postal";

    public PostAppLauncherFunctionNotFound()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherFunctionNotFound( AContext[] contexts, Object[] details, byte[] data )
    {
        // Builds its own category array on each call, so instances never share it.
        super( EVENT_ID
                ,SUPPORT_INTERFACE
                ,SUPPORT_ID
                ,new ACategory[] {  Error.getInstance()
                                   ,LegacyEventLogEvent.getInstance() }
                ,contexts
                ,details
                ,PARAM_SOURCES
                ,CLOSES
                ,CLOSES_SUPPORT_IDS
                ,data );
    }

    public PostAppLauncherFunctionNotFound( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    /**
     * An AContext[] argument binds to the contexts-only overload instead, since AContext[] is more
     * specific than Object[].
     */
    public PostAppLauncherFunctionNotFound( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PostAppLauncherFunctionNotFound( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PostAppLauncherFunctionNotFound( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherFunctionNotFound( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PostAppLauncherFunctionNotFound( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
