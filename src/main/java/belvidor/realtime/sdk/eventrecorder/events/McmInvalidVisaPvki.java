/*
 * Defines an MCM Server event record under error, configuration error and legacy categories. Its
 * parameter sources combine an index with a crypto key context class. Each convenience constructor
 * substitutes null for what it omits and delegates to the three-argument constructor, which calls
 * AEventRecord with the class's fixed values.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

public class McmInvalidVisaPvki extends AEventRecord {
    /**
     * The index 0 comes first and the CryptoKeyContext class second, the reverse of the order used
     * by the MBean events. Keep the order as it is, since the superclass receives entries by
     * position.
     */
    private static final Object[] PARAM_SOURCES = {0, CryptoKeyContext.class};

    public static final int EVENT_ID = 0xC00000CE;
    /**
     * Derived by getLowWord from this class's own EVENT_ID at class initialisation, so every
     * instance reports the same value.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "MCM Server";

    public McmInvalidVisaPvki() {
        this(null, null, null);
    }

    public McmInvalidVisaPvki(AContext[] context, Object[] detail, byte[] data) {
        super(  EVENT_ID, 
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] {
                        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                        belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(),
                        belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() 
                },
                context,
                detail,
                PARAM_SOURCES, 
                CLOSES,
                CLOSES_SUPPORT_IDS,
                data
            );
    }

    public McmInvalidVisaPvki(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public McmInvalidVisaPvki(Object[] detail) {
        this(null, detail, null);
    }

    public McmInvalidVisaPvki(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public McmInvalidVisaPvki(AContext[] context) {
        this(context, null, null);
    }

    public McmInvalidVisaPvki(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public McmInvalidVisaPvki(byte[] data) {
        this(null, null, data);
    }
}
