/*
 * Defines the informational event record for application start, tagged Informational,
 * SystemicAlert, OperationalState and LegacyEventLogEvent. It is the only record in this group
 * whose closing lists are filled, and it names ApplicationDown through that class's EVENT_ID and
 * SUPPORT_ID. Each constructor passes these static settings to AEventRecord along with the
 * caller's context, detail and dump arrays. The overloads reach that call through the
 * three-argument constructor, with null for omitted inputs.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 *  Recorded when the application has started; closes ApplicationDown.
 *
 */
public class ApplicationStarted extends AEventRecord
{
    /**
     * One entry, the ApplicationContext class, matching ApplicationDown's table.
     */
    private static final Object[] PARAM_SOURCES =
    {
           ApplicationContext.class
    };

    public static final int EVENT_ID = 1073742432;
    /**
     * Derived from EVENT_ID during class initialization.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Runs parallel to CLOSES_SUPPORT_IDS: position 0 in each names ApplicationDown, and any entry
     * added here needs a partner at the same index there.
     */
    private static final int[] CLOSES =
    {
       ApplicationDown.EVENT_ID
    };
    /**
     * ApplicationDown.SUPPORT_ID is not a compile-time constant, so reading it makes
     * ApplicationDown initialize before this array is built.
     */
    private static final int[] CLOSES_SUPPORT_IDS =
    {
       ApplicationDown.SUPPORT_ID
    };
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";


    /**
     * Gives the superclass the same arguments as the three-argument constructor with three nulls.
     */
    public ApplicationStarted()
    {
        super(
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Informational.getInstance(), 
                        SystemicAlert.getInstance(), 
                        OperationalState.getInstance(), 
                        LegacyEventLogEvent.getInstance() }, 
                null, 
                null, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                null);
    } //  end: ApplicationStarted()


    /**
     * A category array is built on each call, while the closing arrays are the shared static ones.
     */
    public ApplicationStarted (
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
                        SystemicAlert.getInstance(), 
                        OperationalState.getInstance(), 
                        LegacyEventLogEvent.getInstance() }, 
                context, 
                detail, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                dumpiso);
    }

    
    /**
     * Null dump.
     */
    public ApplicationStarted(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }


    public ApplicationStarted(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }


    public ApplicationStarted(Object[] detail, byte[] dumpiso) {
        this((AContext[]) null, detail, dumpiso);
    }


    /**
     * Context only; a bare null needs a cast here.
     */
    public ApplicationStarted(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }


    public ApplicationStarted(AContext[] context, byte[] dumpiso) {
        this(context, (Object[]) null, dumpiso);
    }


    /**
     * Dump only.
     */
    public ApplicationStarted(byte[] dumpiso) {
        this((AContext[]) null, (Object[]) null, dumpiso);
    }


}
