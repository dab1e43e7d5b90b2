/*
 * Defines a warning event record that the base class also files under OperationalIssue. All
 * overloads end in the three-argument constructor, which alone forwards to AEventRecord the id,
 * the support id, the "RealtimeSDK" interface, the two categories and a parameter-source list.
 * Contexts, details and data are whatever the caller passed; any omitted one is null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Every instance carries the same identity and categories. Only the caller-supplied arrays vary.
 */
public class PersistentTimedHashtableMetadataTableError extends AEventRecord
{
    /**
     * Lists the autoboxed Integer 0 first, then the ExceptionContext class object. The base
     * constructor gets this order unchanged.
     */
    private static final Object[] PARAM_SOURCES = { 0, ExceptionContext.class };

    public static final int EVENT_ID = 0x8000003A;
    /**
     * Computed at class initialization by running EVENT_ID through the inherited getLowWord.
     */
    public static final int SUPPORT_ID = getLowWord( EVENT_ID );

    /**
     * No closing ids are given, so both arrays reach the base constructor as null.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public PersistentTimedHashtableMetadataTableError()
    {
        this( ( AContext[] )null, ( Object[] )null, ( byte[] )null );
    }

    public PersistentTimedHashtableMetadataTableError( AContext[] contexts, Object[] details, byte[] data )
    {
        // The category array is created fresh per instance, in the order Warning then
        // OperationalIssue.
        super( EVENT_ID
                ,SUPPORT_INTERFACE
                ,SUPPORT_ID
                ,new ACategory[] {  Warning.getInstance()
                                   ,OperationalIssue.getInstance() }
                ,contexts
                ,details
                ,PARAM_SOURCES
                ,CLOSES
                ,CLOSES_SUPPORT_IDS
                ,data );
    }

    /**
     * Casting null to byte[] when calling the three-argument form keeps the call unambiguous and
     * shows which slot is left empty.
     */
    public PersistentTimedHashtableMetadataTableError( AContext[] contexts, Object[] details )
    {
        this( contexts, details, ( byte[] )null );
    }

    public PersistentTimedHashtableMetadataTableError( Object[] details )
    {
        this( ( AContext[] )null, details, ( byte[] )null );
    }

    public PersistentTimedHashtableMetadataTableError( Object[] details, byte[] data )
    {
        this( ( AContext[] )null, details, data );
    }

    public PersistentTimedHashtableMetadataTableError( AContext[] contexts )
    {
        this( contexts, ( Object[] )null, ( byte[] )null );
    }

    /**
     * Explicit casts select the three-argument form. Uncast nulls would leave the target
     * constructor undeclared to a reader.
     */
    public PersistentTimedHashtableMetadataTableError( AContext[] contexts, byte[] data )
    {
        this( contexts, ( Object[] )null, data );
    }

    public PersistentTimedHashtableMetadataTableError( byte[] data )
    {
        this( ( AContext[] )null, ( Object[] )null, data );
    }
}
