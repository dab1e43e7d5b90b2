/*
 * Defines an error event for a configuration problem, also tagged as a legacy event-log event. An
 * application context class is its sole parameter source. Its overloaded constructors differ only
 * in which of contexts, parameter values and data they accept. Each overload forwards nulls for
 * the rest to the full constructor, which alone calls AEventRecord with the class constants.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

public class NodeInterchangeNoneConfigured extends AEventRecord {

    /**
     * There is one source class, so the superclass sees exactly one element here.
     */
    private static final Object[] PARAM_SOURCES = {ApplicationContext.class};
    public static final int EVENT_ID = 0xc000020a;
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * This array and the next are null rather than empty, and both are passed unchanged to the
     * superclass.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeInterchangeNoneConfigured() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeInterchangeNoneConfigured(AContext[] context, Object[] paramValues, byte[] data) {
        // Three categories are built per call. Error is fully qualified so that java.lang.Error is
        // not picked up instead.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeInterchangeNoneConfigured(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeInterchangeNoneConfigured(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeInterchangeNoneConfigured(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    /**
     * A single AContext[] argument selects this overload over the Object[] and byte[] ones. That
     * holds because the argument's static type is AContext[].
     */
    public NodeInterchangeNoneConfigured(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeInterchangeNoneConfigured(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeInterchangeNoneConfigured(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
