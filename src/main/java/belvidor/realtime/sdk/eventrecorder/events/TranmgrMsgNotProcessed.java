package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * A message has not been processed.
 */
public class TranmgrMsgNotProcessed extends AEventRecord {

	/** The constant evaluated event type ID that is specific to this event. */
	public static final int EVENT_ID = -2147478646;

	/** The support ID for this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	/** The sources of the event parameters. */
	private static final Object[] PARAM_SOURCES = { NodeContext.class };

	/** The IDs of events that this event closes, if any. */
	private static final int[] CLOSES = null;

	/** The IDs of support events that this event closes, if any. */
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/** The name of the support interface under which the event occurred. */
	private static final String SUPPORT_INTERFACE = "Transaction Manager";

	// ----------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------------------------------

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event.
	 */
	public TranmgrMsgNotProcessed() {

		// All arguments are null. The event still takes its three fixed categories from the main
		// constructor.
		this(null, null, null);
	}

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event with the specified
	 * context(s), detail and data.
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 * @param detail the event detail, or <code>null</code>
	 * @param data the event data, or <code>null</code>
	 */
	public TranmgrMsgNotProcessed(AContext[] aContexts, Object[] detail, byte[] data) {

		// Every overload reaches the superclass through here. The category list has three entries,
		// Warning, OperationalIssue and LegacyEventLogEvent, and is rebuilt on each construction.
		// PARAM_SOURCES holds only NodeContext, so parameters come from contexts, not detail.
		super(EVENT_ID, //
				SUPPORT_INTERFACE, //
				SUPPORT_ID, //
				new ACategory[] { Warning.getInstance(), //
						OperationalIssue.getInstance(),
						LegacyEventLogEvent.getInstance() }, //
				aContexts, //
				detail, //
				PARAM_SOURCES, //
				CLOSES, //
				CLOSES_SUPPORT_IDS, //
				data);
	}

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event with the specified
	 * context(s) (but no detail).
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 */
	public TranmgrMsgNotProcessed(AContext[] aContexts) {

		// Supplying a NodeContext here is the only way this event's single parameter source can be
		// filled.
		this(aContexts, null, null);
	}

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event with the specified
	 * detail and data (but no context).
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param detail the event detail, or <code>null</code>
	 * @param data the event data, or <code>null</code>
	 */
	public TranmgrMsgNotProcessed(Object[] detail, byte[] data) {

		// No context is passed, so the NodeContext parameter source has nothing to match even when
		// detail is given.
		this(null, detail, data);
	}

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event with the specified
	 * context(s) and detail.
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 * @param detail the event detail, or <code>null</code>
	 */
	public TranmgrMsgNotProcessed(AContext[] aContexts, Object[] detail) {

		this(aContexts, detail, null);
	}

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event with the specified
	 * detail (but no context).
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param detail the event detail, or <code>null</code>
	 */
	public TranmgrMsgNotProcessed(Object[] detail) {

		// Detail alone does not feed any parameter, because PARAM_SOURCES names no integer
		// position.
		this(null, detail, null);
	}

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event with the specified
	 * data (but no context or detail).
	 * 
	 * @param data the event data, or <code>null</code>
	 */
	public TranmgrMsgNotProcessed(byte[] data) {

		this(null, null, data);
	}

	/**
	 * Constructs a new <code>TranmgrMsgNotProcessed</code> event with the specified
	 * context(s) and data (but no detail).
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 * @param data the event data, or <code>null</code>
	 */
	public TranmgrMsgNotProcessed(AContext[] aContexts, byte[] data) {

		this(aContexts, null, data);
	}
}
