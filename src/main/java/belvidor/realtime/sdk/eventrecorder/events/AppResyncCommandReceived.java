/*
 * Defines the event record for a received resync command. Fixed identifiers, four category
 * singletons and a parameter-source table are passed to the AEventRecord constructor. Only the
 * context array, the detail array and the dump bytes vary between instances; every other argument
 * comes from static fields shared by all instances. The six convenience constructors all funnel
 * into the three-argument constructor and fill whatever they omit with null, while the no-argument
 * constructor passes those same nulls to the superclass directly. The class adds no methods of its
 * own.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/**
 *  Recorded when a resync command is received for an endpoint.
 *
 */
public class AppResyncCommandReceived
        extends AEventRecord
{
    /**
     * Two entries, the Integer 0 and the EndpointContext class. Every instance hands this same
     * array object to the superclass, so changing an element affects all of them.
     */
    private static final Object[] PARAM_SOURCES =
    {
           0, EndpointContext.class
    };

    /**
     * SUPPORT_ID is computed from this value during class initialization, so edit this value
     * rather than SUPPORT_ID to keep the two consistent.
     */
    public static final int EVENT_ID = 1073741861;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null for both closing arrays means this event lists no other events to close; they are
     * paired, so give both or neither.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";


    /**
     * Gives the superclass the same arguments as the three-argument constructor called with three
     * nulls, but reaches it directly rather than through this(...).
     */
    public AppResyncCommandReceived()
    {
        super(
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Informational.getInstance(), 
                        CommandReceived.getInstance(), 
                        OperationalIssue.getInstance(), 
                        LegacyEventLogEvent.getInstance() }, 
                null, 
                null, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                null);
    } //  end: AppResyncCommandReceived ()


    /**
     * The category array is built fresh on each call, and the remaining fixed arguments are the
     * shared static fields; context, detail and dumpiso pass through as given.
     */
    public AppResyncCommandReceived (
            AContext [] context, 
            Object [] detail, 
            byte[] dumpiso)
    {
        super (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Informational.getInstance(), 
                        CommandReceived.getInstance(), 
                        OperationalIssue.getInstance(), 
                        LegacyEventLogEvent.getInstance() }, 
                context, 
                detail, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                dumpiso);
    }

    
    public AppResyncCommandReceived(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }


    /**
     * The single-array overloads differ only in array type, so a caller passing a bare null must
     * cast it to pick one, and the same holds for the two-argument forms.
     */
    public AppResyncCommandReceived(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }


    public AppResyncCommandReceived(Object[] detail, byte[] dumpiso) {
        this((AContext[]) null, detail, dumpiso);
    }


    public AppResyncCommandReceived(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }


    public AppResyncCommandReceived(AContext[] context, byte[] dumpiso) {
        this(context, (Object[]) null, dumpiso);
    }


    public AppResyncCommandReceived(byte[] dumpiso) {
        this((AContext[]) null, (Object[]) null, dumpiso);
    }


}
