/*
 * Defines a warning event record for the "Postal" support interface, filed under Warning and
 * LegacyEventLogEvent. All overloads converge on the three-argument constructor, which alone calls
 * AEventRecord with the constant id, the support id, the categories and the parameter-source list.
 * Contexts, details or data that the caller omits arrive there as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Every instance shares the same identity and categories. Only the arrays passed in differ.
 */
public class PostAppLauncherDebugKeyExists extends AEventRecord
{
    /**
     * Holds the single autoboxed Integer 0 and is passed to the base constructor unchanged.
     */
    private static final Object[] PARAM_SOURCES = { 0 };

    public static final int EVENT_ID = 0x800002B7;
    /**
     * Computed once at class initialization by the inherited getLowWord from EVENT_ID.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * No closing ids are declared, so both arrays reach the base class as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Postal";

    public PostAppLauncherDebugKeyExists()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherDebugKeyExists( AContext[] contexts, Object[] details, byte[] data )
    {
        // Warning comes before LegacyEventLogEvent in this freshly built array.
        super( EVENT_ID
                ,SUPPORT_INTERFACE
                ,SUPPORT_ID
                ,new ACategory[] {  Warning.getInstance()
                                   ,LegacyEventLogEvent.getInstance() }
                ,contexts
                ,details
                ,PARAM_SOURCES
                ,CLOSES
                ,CLOSES_SUPPORT_IDS
                ,data );
    }

    public PostAppLauncherDebugKeyExists( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    public PostAppLauncherDebugKeyExists( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PostAppLauncherDebugKeyExists( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PostAppLauncherDebugKeyExists( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    public PostAppLauncherDebugKeyExists( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    /**
     * A bare null argument will not compile against the single-argument overloads without a cast,
     * because byte[] and AContext[] are unrelated types.
     */
    public PostAppLauncherDebugKeyExists( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
