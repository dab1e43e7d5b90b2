/*
 * Defines an error event record for a license that failed validation, tagged Error, SystemicAlert,
 * OperationalIssue and LegacyEventLogEvent. The class holds only static settings and constructors.
 * Every constructor ends in one AEventRecord call that pairs those shared settings with the
 * caller's context, detail and dump arrays. The overloads reach that call through the
 * three-argument constructor, using null for anything omitted, while the no-argument constructor
 * passes those nulls to the superclass directly.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Recorded when the application license could not be validated.
 * 
 */
public class ApplicationLicenseValidationFailed extends AEventRecord
{
    /**
     * The ApplicationContext class and the Integer 0, one fewer Integer entry than the license
     * retrieval and renewal records have.
     */
    private static final Object[] PARAM_SOURCES =
    {
           ApplicationContext.class, 0
    };

    /**
     * SUPPORT_ID is derived from this value at class initialization.
     */
    public static final int EVENT_ID = -1073741211;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null together with CLOSES_SUPPORT_IDS, so this event closes nothing.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";


    /**
     * Makes the same superclass call as the three-argument constructor with three nulls.
     */
    public ApplicationLicenseValidationFailed()
    {
        super(
                EVENT_ID, 
                SUPPORT_INTERFACE, 
                SUPPORT_ID, 
                new ACategory[] {
                        Error.getInstance(), 
                        SystemicAlert.getInstance(),
                        OperationalIssue.getInstance(), 
                        LegacyEventLogEvent.getInstance() }, 
                null, 
                null, 
                PARAM_SOURCES, 
                CLOSES, 
                CLOSES_SUPPORT_IDS, 
                null);
    } //  end: ApplicationLicenseValidationFailed()


    /**
     * A fresh category array is built on each call, and the other fixed arguments are the static
     * fields.
     */
    public ApplicationLicenseValidationFailed (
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
     * Null dump.
     */
    public ApplicationLicenseValidationFailed(AContext[] context, Object[] detail) {
        this(context, detail, (byte[]) null);
    }


    /**
     * Detail only.
     */
    public ApplicationLicenseValidationFailed(Object[] detail) {
        this((AContext[]) null, detail, (byte[]) null);
    }


    public ApplicationLicenseValidationFailed(Object[] detail, byte[] dumpiso) {
        this((AContext[]) null, detail, dumpiso);
    }


    public ApplicationLicenseValidationFailed(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }


    public ApplicationLicenseValidationFailed(AContext[] context, byte[] dumpiso) {
        this(context, (Object[]) null, dumpiso);
    }


	/**
	 * Only dump bytes, so context and detail are null.
	 */
	public ApplicationLicenseValidationFailed(byte[] dumpiso) {
        this((AContext[]) null, (Object[]) null, dumpiso);
    }


}
