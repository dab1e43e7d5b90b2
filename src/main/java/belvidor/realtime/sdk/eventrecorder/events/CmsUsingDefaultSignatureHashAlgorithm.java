/*
 * Builds an event record in the Warning and OperationalIssue categories for the "Certificate
 * Manager" support interface. Each constructor other than the three-argument one fills the missing
 * context, detail or data with null and delegates to it. That constructor alone calls
 * AEventRecord, passing the caller's values with this class's fixed ID, support ID, categories,
 * parameter sources and null closing arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * <p>
 * EventID: <b>-2147482303</b>
 * <br>EventName: <b>CmsUsingDefaultSignatureHashAlgorithm</b>
 * <br>Category: <b>Warning</b>, <b>OperationalIssue</b>
 * <br>SupportInterface: <b>Certificate Manager</b>
 */
public class CmsUsingDefaultSignatureHashAlgorithm extends AEventRecord {

    /**
     * Three autoboxed Integer entries; every instance hands AEventRecord the same static array
     * object, and this class never reads it.
     */
    private static final Object[] PARAM_SOURCES = {
            0,
            1,
            2,
    };

    /**
     * Bit 31 of the literal is set, so the int is negative: -2147483648 plus 0x541 (1345) gives
     * -2147482303.
     */
    public static final int EVENT_ID = 0x80000541; // -2147482303

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "Certificate Manager";

    public CmsUsingDefaultSignatureHashAlgorithm() {
        // NOTE: We are calling "this" (and not "super") because we
        // will be calling super in the 'parent's constructor.
        //
        this((AContext[])null, (Object[])null, (byte[])null);
    }

    public CmsUsingDefaultSignatureHashAlgorithm(AContext[] context, Object[] detail, byte[] data) {
        // A new category array is built on each construction, so no two records share one.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[]{Warning.getInstance(), OperationalIssue.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public CmsUsingDefaultSignatureHashAlgorithm(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public CmsUsingDefaultSignatureHashAlgorithm(Object[] detail) {
        this(null, detail, null);
    }

    public CmsUsingDefaultSignatureHashAlgorithm(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public CmsUsingDefaultSignatureHashAlgorithm(AContext[] context) {
        this(context, null, null);
    }

    public CmsUsingDefaultSignatureHashAlgorithm(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public CmsUsingDefaultSignatureHashAlgorithm(byte[] data) {
        this(null, null, data);
    }

}
