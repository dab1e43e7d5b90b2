/*
 * Defines the event record for the application going down, tagged with the Error and
 * OperationalState categories. Every constructor ends in one AEventRecord constructor call that
 * combines shared static identifiers and tables with the per-instance context, detail and dump
 * arrays. The convenience overloads reach that call through the three-argument constructor and
 * supply null for omitted inputs. ApplicationStarted reads EVENT_ID and SUPPORT_ID from here to
 * name this event in its closing lists.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 *  Recorded when the application goes down.
 *
 */
public class ApplicationDown
        extends AEventRecord
{
    /**
     * A single entry, the ApplicationContext class, with no Integer entries.
     */
    private static final Object[] PARAM_SOURCES =
    {
        ApplicationContext.class
    };

    /**
     * Public because ApplicationStarted copies this value into its CLOSES array, so changing it
     * changes what that event closes.
     */
    public static final int EVENT_ID = -1073741799;
    /**
     * Also referenced by ApplicationStarted, whose CLOSES_SUPPORT_IDS holds this value at the
     * position matching its CLOSES entry.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null, so this event names no events that it closes.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";


    /**
     * Gives the superclass the same arguments as the three-argument constructor given three nulls.
     */
    public ApplicationDown()
    {
        super(
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Error.getInstance(), 
                        OperationalState.getInstance() }, 
                null, 
                null, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                null);
    } //  end: ApplicationDown ()


    public ApplicationDown (
            AContext [] context, 
            Object [] detail, 
            byte[] dumpiso)
    {
        super (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Error.getInstance(), 
                        OperationalState.getInstance() }, 
                context, 
                detail, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                dumpiso);
    }

    
    /**
     * Omits only the dump, which becomes null.
     */
    public ApplicationDown(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }


    public ApplicationDown(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }


    public ApplicationDown(Object[] detail, byte[] dumpiso) {
        this((AContext[]) null, detail, dumpiso);
    }


    /**
     * Three overloads take a single array, so passing a bare null to a one-argument constructor
     * won't compile and the caller must cast it.
     */
    public ApplicationDown(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }


    public ApplicationDown(AContext[] context, byte[] dumpiso) {
        this(context, (Object[]) null, dumpiso);
    }


    public ApplicationDown(byte[] dumpiso) {
        this((AContext[]) null, (Object[]) null, dumpiso);
    }


}
