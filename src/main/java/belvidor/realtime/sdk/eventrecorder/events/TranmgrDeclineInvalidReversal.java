/*
 * Builds an event record on top of AEventRecord that carries five categories: Warning, Declined,
 * SoftwareError, OperationalIssue and LegacyEventLogEvent. Seven convenience constructors replace
 * any missing contexts, details or associated data with null and hand off to the three-argument
 * constructor. That constructor makes the single super call, joining the caller's values with the
 * static id, support id, interface label and parameter sources. Nothing else in the class holds
 * per-instance state.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class TranmgrDeclineInvalidReversal extends AEventRecord {
    /**
     * Four context Class tokens and then a single autoboxed Integer, 0. The same static array is
     * handed to the superclass for every instance, so its order and contents are fixed for all
     * records of this type.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { NodeContext.class, AcquirerContext.class, CardAcceptorContext.class, TerminalContext.class, 0 };
    public static final int EVENT_ID = -2147478587;
    /**
     * Taken from EVENT_ID by the superclass helper at class initialisation, so it always matches
     * the current EVENT_ID.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**
     * Null closing lists, passed to the superclass as they are.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TranmgrDeclineInvalidReversal() {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclineInvalidReversal(byte[] associatedData) {
        this((AContext[]) null, (Object[]) null, associatedData);
    }

    public TranmgrDeclineInvalidReversal(AContext[] contexts) {
        this(contexts, (Object[]) null, (byte[]) null);
    }

    public TranmgrDeclineInvalidReversal(AContext[] contexts, byte[] associatedData) {
        this(contexts, (Object[]) null, associatedData);
    }

    public TranmgrDeclineInvalidReversal(Object[] details) {
        this((AContext[]) null, details, (byte[]) null);
    }

    public TranmgrDeclineInvalidReversal(Object[] details, byte[] associatedData) {
        this((AContext[]) null, details, associatedData);
    }

    public TranmgrDeclineInvalidReversal(AContext[] contexts, Object[] details) {
        this(contexts, details, (byte[]) null);
    }

    /**
     * The one place that calls super. It allocates a five-element category array per record and
     * forwards contexts, details and associatedData without inspecting them.
     */
    public TranmgrDeclineInvalidReversal(AContext[] contexts, Object[] details, byte[] associatedData) {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), Declined.getInstance(), SoftwareError.getInstance(), OperationalIssue.getInstance(),
                LegacyEventLogEvent.getInstance() }, contexts, details, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, associatedData);
    }
}
