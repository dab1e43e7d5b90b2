/*
 * Defines an informational event tagged as command-received and as an operational issue, with one
 * interchange context class as its only parameter source. It follows the same constructor layout
 * as its sibling events. Six convenience constructors supply null for any missing context,
 * parameter values or data, then delegate to the full constructor, which makes the single
 * superclass call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class NodeInterchangeClosed extends AEventRecord {

    /**
     * This array has a single element, so only one source class accompanies any paramValues given.
     */
    private static final Object[] PARAM_SOURCES = {InterchangeContext.class};
    public static final int EVENT_ID = 0x4000021e;
    /**
     * SUPPORT_ID is computed once when the class loads, and it is static, so it is shared by all
     * instances.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public NodeInterchangeClosed() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public NodeInterchangeClosed(AContext[] context, Object[] paramValues, byte[] data) {
        // No Error category appears here. The categories are Informational, CommandReceived and
        // OperationalIssue, created for each construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Informational.getInstance(), CommandReceived.getInstance(), OperationalIssue.getInstance()}, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public NodeInterchangeClosed(AContext[] context, Object[] paramValues) {
        this(context, paramValues, (byte[]) null);
    }

    public NodeInterchangeClosed(Object[] paramValues) {
        this((AContext[]) null, paramValues, (byte[]) null);
    }

    public NodeInterchangeClosed(Object[] paramValues, byte[] data) {
        this((AContext[]) null, paramValues, data);
    }

    /**
     * Passing a context array alone leaves both paramValues and data null.
     */
    public NodeInterchangeClosed(AContext[] context) {
        this(context, (Object[]) null, (byte[]) null);
    }

    public NodeInterchangeClosed(AContext[] context, byte[] data) {
        this(context, (Object[]) null, data);
    }

    public NodeInterchangeClosed(byte[] data) {
        this((AContext[]) null, (Object[]) null, data);
    }
}
