/*
 * Builds an event record in the Error, ConfigurationError and LegacyEventLogEvent categories whose
 * support interface name comes from the caller rather than a constant. There is no no-argument
 * constructor. Each shorter constructor forwards its support_interface string, fills omitted
 * arguments with null and chains to the four-argument constructor, the only one that calls
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;

/**
 * <p>
 * EventID: <b>-1073741619</b>
 * <br>EventName: <b>CryptoAtallaCmd100Failed</b>
 * <br>Category: <b>Error</b>, <b>ConfigurationError</b>, <b>LegacyEventLogEvent</b>
 * <br>SupportInterface: supplied by the caller
 */
public class CryptoAtallaCmd100Failed extends AEventRecord {

    private static final Object[] PARAM_SOURCES = {
            0,
            1,
    };

    /**
     * Negative because both top bits are set: -1073741824 plus 0xCD (205) gives -1073741619.
     */
    public static final int EVENT_ID = 0xC00000CD; // -1073741619

    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    public CryptoAtallaCmd100Failed(String support_interface, AContext[] context, Object[] detail, byte[] data) {
        // support_interface is passed through unchanged as the support-interface argument, so
        // records can carry different names while the ID, categories and parameter sources stay
        // fixed.
        super(
                EVENT_ID,
                support_interface,
                SUPPORT_ID,
                new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()},
                context,
                detail,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
        );
    }


    public CryptoAtallaCmd100Failed(String support_interface, AContext[] context, Object[] detail) {
        this(support_interface, context, detail, null);
    }

    public CryptoAtallaCmd100Failed(String support_interface, Object[] detail) {
        this(support_interface, (AContext[])null, detail, null);
    }

    public CryptoAtallaCmd100Failed(String support_interface, Object[] detail, byte[] data) {
        this(support_interface, (AContext[])null, detail, data);
    }

    public CryptoAtallaCmd100Failed(String support_interface, AContext[] context) {
        this(support_interface, context, (Object[])null, null);
    }

    public CryptoAtallaCmd100Failed(String support_interface, AContext[] context, byte[] data) {
        this(support_interface, context, (Object[])null, data);
    }

    /**
     * A bare null after the string matches this overload, the (String, Object[]) one and the
     * (String, AContext[]) one, so such a call needs a cast to compile.
     */
    public CryptoAtallaCmd100Failed(String support_interface, byte[] data) {
        this(support_interface, (AContext[])null, (Object[])null, data);
    }

}
