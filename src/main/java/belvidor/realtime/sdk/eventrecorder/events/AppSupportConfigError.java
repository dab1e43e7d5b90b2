/*
 * Defines an error event record tagged Error, ConfigurationError and SupportFrameworkError. It
 * passes fixed identifiers, those three category singletons and a parameter-source table to the
 * AEventRecord constructor. Context, detail and dump bytes are the only per-instance inputs; the
 * rest are static fields shared by every instance. Each convenience constructor delegates to the
 * three-argument one with nulls for what it omits, and the no-argument constructor sends those
 * nulls straight to the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.SupportFrameworkError;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class AppSupportConfigError
        extends AEventRecord
{
    /**
     * Three entries in this order: the ApplicationContext class, then the Integers 0 and 1. Every
     * instance hands this same array object to the superclass.
     */
    private static final Object[] PARAM_SOURCES =
    {
        ApplicationContext.class, 0, 1
    };

    public static final int EVENT_ID = -1073740915;
    /**
     * Computed once at class initialization from EVENT_ID via AEventRecord.getLowWord, so it
     * follows any edit to EVENT_ID.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Both closing arrays are null, so this event names no other event as closed.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";


    /**
     * Passes the same arguments the three-argument constructor would receive with three nulls.
     */
    public AppSupportConfigError()
    {
        super(
                EVENT_ID, 
                SUPPORT_INTERFACE,
                SUPPORT_ID, 
                new ACategory[] {
                        Error.getInstance(), 
                        ConfigurationError.getInstance(), 
                        SupportFrameworkError.getInstance() }, 
                null,
                null, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                null);
    } //  end: AppSupportConfigError()


    /**
     * A new category array is allocated per call, and context, detail and dumpiso go to the
     * superclass exactly as given, null included.
     */
    public AppSupportConfigError (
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
                        ConfigurationError.getInstance(), 
                        SupportFrameworkError.getInstance() }, 
                context, 
                detail, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                dumpiso);
    }

    
    public AppSupportConfigError(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }


    /**
     * Each cast null shows which parameter of the three-argument constructor it fills. Outside
     * callers need a cast too, because a bare null is ambiguous among the one-array overloads.
     */
    public AppSupportConfigError(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }


    public AppSupportConfigError(Object[] detail, byte[] dumpiso) {
        this((AContext[]) null, detail, dumpiso);
    }


    public AppSupportConfigError(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }


    public AppSupportConfigError(AContext[] context, byte[] dumpiso) {
        this(context, (Object[]) null, dumpiso);
    }


    public AppSupportConfigError(byte[] dumpiso) {
        this((AContext[]) null, (Object[]) null, dumpiso);
    }


}
