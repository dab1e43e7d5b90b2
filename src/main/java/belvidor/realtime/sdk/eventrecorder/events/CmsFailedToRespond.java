/*
 * Defines a warning event from the "Certificate Manager" interface as an AEventRecord subclass.
 * The fixed values live in static fields. The three-argument constructor forwards them, together
 * with the caller's contexts, parameters and raw bytes, to the superclass. The other constructors
 * fill their missing arguments with null before calling it.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

public class CmsFailedToRespond
extends AEventRecord
{
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**
     * Unlike the other events shown here, this array pairs a Class token, EndpointContext.class,
     * with an autoboxed Integer. AEventRecord receives it as is, together with the contexts and
     * parameters.
     */
    private static final Object[] PARAM_SOURCES =  { EndpointContext.class, 0 };

    public static final int EVENT_ID = -2147482341;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsFailedToRespond() {
        this((AContext[]) null, (Object[]) null, null);
    }

    public CmsFailedToRespond(AContext[] contexts, Object[] parameters, byte[] dataBytes) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, contexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, dataBytes);
    }

    public CmsFailedToRespond(AContext[] contexts, Object[] parameters) {
        this(contexts, parameters, null);
    }

    /**
     * The single-argument constructors also accept AContext[] and byte[], so new
     * CmsFailedToRespond(null) is ambiguous and does not compile. Cast the null to the intended
     * array type.
     */
    public CmsFailedToRespond(Object[] parameters) {
        this((AContext[]) null, parameters, null);
    }

    public CmsFailedToRespond(Object[] parameters, byte[] dataBytes) {
        this((AContext[]) null, parameters, dataBytes);
    }

    public CmsFailedToRespond(AContext[] contexts) {
        this(contexts, (Object[]) null, null);
    }

    public CmsFailedToRespond(AContext[] contexts, byte[] dataBytes) {
        this(contexts, (Object[]) null, dataBytes);
    }

    public CmsFailedToRespond(byte[] dataBytes) {
        this((AContext[]) null, (Object[]) null, dataBytes);
    }
}
