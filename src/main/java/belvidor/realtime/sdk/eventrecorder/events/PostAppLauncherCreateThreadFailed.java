/*
 * Defines an error event record for the "Postal" support interface, filed under Error and
 * LegacyEventLogEvent. The three-argument constructor is the only path to AEventRecord: it passes
 * the fixed id and support id, the categories and a one-entry parameter-source list. Every other
 * overload fills the arguments it lacks with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * Carries no state of its own. Its constants, passed through the constructor chain, are what set
 * it apart.
 */
public class PostAppLauncherCreateThreadFailed extends AEventRecord
{
    /**
     * One autoboxed Integer entry, 0, shared by all instances.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public static final int EVENT_ID = 0xC00002AD;
    /**
     * Set during class initialization from EVENT_ID by the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * Both closing arrays are passed on as null, since this event declares none.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Postal";

    public PostAppLauncherCreateThreadFailed()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherCreateThreadFailed( AContext[] contexts, Object[] details, byte[] data )
    {
        // A separate category array is allocated for each instance.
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

    public PostAppLauncherCreateThreadFailed( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    /**
     * A caller holding an AContext[] reaches the contexts-only constructor rather than this one,
     * because AContext[] is the more specific match.
     */
    public PostAppLauncherCreateThreadFailed( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PostAppLauncherCreateThreadFailed( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PostAppLauncherCreateThreadFailed( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherCreateThreadFailed( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PostAppLauncherCreateThreadFailed( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
