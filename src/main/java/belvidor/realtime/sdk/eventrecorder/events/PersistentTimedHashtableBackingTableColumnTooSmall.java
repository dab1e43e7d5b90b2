/*
 * Defines an informational event record whose constructors all delegate to the three-argument
 * form. That form hands EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, a one-element Informational
 * category array and the parameter-source list to AEventRecord. Callers choose which of contexts,
 * details and data to supply, and the omitted ones reach the base class as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Adds no behaviour of its own. Everything that distinguishes it lives in the static constants
 * below.
 */
public class PersistentTimedHashtableBackingTableColumnTooSmall extends AEventRecord
{
    /**
     * Begins with the ApplicationContext class object, followed by the integers 0 to 3 autoboxed
     * to Integer. The base constructor receives the entries in exactly this order.
     */
    private static final Object[] PARAM_SOURCES = { ApplicationContext.class, 0, 1, 2, 3 };

    public static final int EVENT_ID = 0x40000036;
    /**
     * Derived from EVENT_ID by the inherited getLowWord during class initialization.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * No closing ids are declared, so both arrays are passed to the base constructor as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PersistentTimedHashtableBackingTableColumnTooSmall()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PersistentTimedHashtableBackingTableColumnTooSmall( AContext[] contexts, Object[] details, byte[] data )
    {
        super( EVENT_ID
                ,SUPPORT_INTERFACE
                ,SUPPORT_ID
                ,new ACategory[] {  Informational.getInstance() }
                ,contexts
                ,details
                ,PARAM_SOURCES
                ,CLOSES
                ,CLOSES_SUPPORT_IDS
                ,data );
    }

    public PersistentTimedHashtableBackingTableColumnTooSmall( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    public PersistentTimedHashtableBackingTableColumnTooSmall( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PersistentTimedHashtableBackingTableColumnTooSmall( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PersistentTimedHashtableBackingTableColumnTooSmall( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    /**
     * With arguments typed (AContext[], byte[]), this overload is chosen over the details-and-data
     * one because AContext[] is more specific than Object[].
     */
    public PersistentTimedHashtableBackingTableColumnTooSmall( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PersistentTimedHashtableBackingTableColumnTooSmall( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
