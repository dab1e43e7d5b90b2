/*
 * Defines an informational event record sharing the "RealtimeSDK" support interface with its
 * neighbours. Its three-argument constructor alone calls AEventRecord, and it supplies the event
 * id, support id, the Informational category and an ordered parameter-source list. The other
 * overloads only decide which of contexts, details and data are filled in, and they pass null for
 * the rest.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * The instance state is whatever AEventRecord keeps from the constructor arguments. This class
 * adds no fields.
 */
public class PersistentTimedHashtableBackingTableStructureAdjusted extends AEventRecord
{
    /**
     * Mixes one Class entry, ApplicationContext, with the autoboxed Integer values 0, 1, 2 and 3.
     * The array is shared by every instance.
     */
    private static final Object[] PARAM_SOURCES = { ApplicationContext.class, 0, 1, 2, 3 };

    public static final int EVENT_ID = 0x40000037;
    /**
     * Fixed when the class initializes, by applying the inherited getLowWord to EVENT_ID.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * This event declares no closing ids, so null is passed for both arrays.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PersistentTimedHashtableBackingTableStructureAdjusted()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    /**
     * Each call builds its own one-element category array before handing everything to the base
     * constructor.
     */
    public PersistentTimedHashtableBackingTableStructureAdjusted( AContext[] contexts, Object[] details, byte[] data )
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

    public PersistentTimedHashtableBackingTableStructureAdjusted( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    /**
     * Calling with an AContext[] picks the contexts-only constructor instead of this one, since
     * that parameter type is more specific.
     */
    public PersistentTimedHashtableBackingTableStructureAdjusted( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PersistentTimedHashtableBackingTableStructureAdjusted( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PersistentTimedHashtableBackingTableStructureAdjusted( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    public PersistentTimedHashtableBackingTableStructureAdjusted( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PersistentTimedHashtableBackingTableStructureAdjusted( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
