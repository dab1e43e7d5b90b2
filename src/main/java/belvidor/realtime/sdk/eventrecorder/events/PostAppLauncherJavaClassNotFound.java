/*
 * Defines an error event record for the "Postal" support interface, filed under Error and
 * LegacyEventLogEvent, with a single parameter source. All constructors route through the
 * three-argument form, which alone calls AEventRecord with the fixed id and support id. Whatever
 * contexts, details or data the caller omits are passed as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * Holds no fields of its own. Identity and categories come from the static constants passed along
 * the constructor chain.
 */
public class PostAppLauncherJavaClassNotFound extends AEventRecord
{
    /**
     * Contains one entry, the autoboxed Integer 0, handed unchanged to the base constructor.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public static final int EVENT_ID = 0xC00002B0;
    /**
     * Computed once, at class initialization, from EVENT_ID by the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * No closing ids are declared, so both arrays are null when passed on.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Postal";

    public PostAppLauncherJavaClassNotFound()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherJavaClassNotFound( AContext[] contexts, Object[] details, byte[] data )
    {
        // A fresh category array, Error then LegacyEventLogEvent, is created for each instance.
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

    public PostAppLauncherJavaClassNotFound( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    public PostAppLauncherJavaClassNotFound( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PostAppLauncherJavaClassNotFound( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PostAppLauncherJavaClassNotFound( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherJavaClassNotFound( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    /**
     * Calling with a bare null will not compile without a cast, because AContext[] and byte[] are
     * unrelated types.
     */
    public PostAppLauncherJavaClassNotFound( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
