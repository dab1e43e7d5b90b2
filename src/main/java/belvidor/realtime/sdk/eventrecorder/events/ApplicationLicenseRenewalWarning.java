/*
 * Defines a warning event record for a failed license renewal, carrying four categories: Warning,
 * SystemicAlert, OperationalIssue and LegacyEventLogEvent. Each instance combines shared static
 * settings with its own context, detail and dump arrays in a single AEventRecord constructor call.
 * Convenience constructors delegate to the three-argument form and fill missing inputs with null,
 * while the no-argument form calls the superclass with those nulls itself. Nothing beyond
 * construction is defined here.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 *  Warning recorded when the application license could not be renewed.
 *
 */
public class ApplicationLicenseRenewalWarning
        extends AEventRecord
{
    /**
     * The ApplicationContext class first, then the Integers 0 and 1; every instance shares this
     * same array object.
     */
    private static final Object[] PARAM_SOURCES =
    {
           ApplicationContext.class, 0, 1
    };

    /**
     * A compile-time constant from which SUPPORT_ID is derived at class initialization.
     */
    public static final int EVENT_ID = -2147483033;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Left null together with CLOSES_SUPPORT_IDS, so this warning closes no other event; the two
     * are paired and must change together.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";


    /**
     * Behaves like the three-argument constructor called with three nulls, each cast to its array
     * type.
     */
    public ApplicationLicenseRenewalWarning()
    {
        super(
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Warning.getInstance(), 
                        SystemicAlert.getInstance(), 
                        OperationalIssue.getInstance(), 
                        LegacyEventLogEvent.getInstance() }, 
                null, 
                null, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                null);
    } //  end: ApplicationLicenseRenewalWarning()


    /**
     * The four categories are passed in the order written, in a fresh array built on each
     * construction.
     */
    public ApplicationLicenseRenewalWarning (
            AContext [] context, 
            Object [] detail, 
            byte[] dumpiso)
    {
        super (
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Warning.getInstance(), 
                        SystemicAlert.getInstance(), 
                        OperationalIssue.getInstance(), 
                        LegacyEventLogEvent.getInstance() }, 
                context, 
                detail, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                dumpiso);
    }

    
    /**
     * The dump is omitted, while context and detail are passed through.
     */
    public ApplicationLicenseRenewalWarning(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }


    /**
     * Detail only, so context and dump both become null.
     */
    public ApplicationLicenseRenewalWarning(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }


    public ApplicationLicenseRenewalWarning(Object[] detail, byte[] dumpiso) {
        this((AContext[]) null, detail, dumpiso);
    }


    public ApplicationLicenseRenewalWarning(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }


    public ApplicationLicenseRenewalWarning(AContext[] context, byte[] dumpiso) {
        this(context, (Object[]) null, dumpiso);
    }


    /**
     * Dump bytes only, with no context or detail.
     */
    public ApplicationLicenseRenewalWarning(byte[] dumpiso) {
        this((AContext[]) null, (Object[]) null, dumpiso);
    }


}
