/*
 * Defines an error event record for the "Postal" support interface, filed under Error and
 * LegacyEventLogEvent. Unlike the other launcher records, its parameter-source list has two
 * entries. Every constructor funnels into the three-argument one, the sole caller of AEventRecord,
 * and nulls stand in for any contexts, details or data not supplied.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * The subclass only fixes the base-class arguments. All record behaviour is inherited.
 */
public class PostAppLauncherEntrypointNotFound extends AEventRecord
{
    /**
     * Two autoboxed Integer entries, 0 then 1, kept in the order the base constructor receives
     * them.
     */
    private static final Object[] PARAM_SOURCES = { 0, 1 };

    public static final int EVENT_ID = 0xC00002A8;
    /**
     * Derived at class initialization from EVENT_ID by the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * This event closes nothing, so null is passed for both closing arrays.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Postal";

    public PostAppLauncherEntrypointNotFound()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherEntrypointNotFound( AContext[] contexts, Object[] details, byte[] data )
    {
        // A new two-element category array is built per instance, with Error first.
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

    public PostAppLauncherEntrypointNotFound( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    public PostAppLauncherEntrypointNotFound( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PostAppLauncherEntrypointNotFound( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PostAppLauncherEntrypointNotFound( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    /**
     * With arguments typed (AContext[], byte[]), this overload is chosen over the details-and-data
     * one because AContext[] is more specific than Object[].
     */
    public PostAppLauncherEntrypointNotFound( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PostAppLauncherEntrypointNotFound( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
