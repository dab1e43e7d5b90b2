package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessagePacked;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

/**
 * A message to a node has been generated.
 */

public class TranmgrMessageToNode extends AEventRecord {

	/** The constant evaluated event type ID that is specific to this event. */
	public static final int EVENT_ID = 1073746940;

	/** The support ID for this event. */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	/** The sources of the event parameters. */
	private static final Object[] PARAM_SOURCES = { MessageContext.class, NodeContext.class, EndpointContext.class,
			0 };

	/** The IDs of events that this event closes, if any. */
	private static final int[] CLOSES = null;

	/** The IDs of support events that this event closes, if any. */
	private static final int[] CLOSES_SUPPORT_IDS = null;

	/** The name of the support interface under which the event occurred. */
	private static final String SUPPORT_INTERFACE = "RealtimeSDK";

	// ----------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------------------------------

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event.
	 */
	public TranmgrMessageToNode() {

		// All three arguments are null. Unlike the other Transaction Manager events here, this
		// class reports under the "RealtimeSDK" support interface.
		this(null, null, null);
	}

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event with the specified
	 * context(s), detail and data.
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 * @param detail    the event detail, or <code>null</code>
	 * @param data      the event data, or <code>null</code>
	 */
	public TranmgrMessageToNode(AContext[] aContexts, Object[] detail, byte[] data) {

		// Single point where the ID, interface, categories and parameter sources are bound.
		// PARAM_SOURCES lists three context classes followed by one integer. Reordering them
		// changes which value fills each parameter position.
		super(EVENT_ID, //
				SUPPORT_INTERFACE, //
				SUPPORT_ID, //
				new ACategory[] { Informational.getInstance(), //
						MessagePacked.getInstance() }, //
				aContexts, //
				detail, //
				PARAM_SOURCES, //
				CLOSES, //
				CLOSES_SUPPORT_IDS, //
				data);
	}

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event with the specified
	 * context(s) (but no detail).
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 */
	public TranmgrMessageToNode(AContext[] aContexts) {

		// Detail is null, so the trailing integer source in PARAM_SOURCES has no detail array to
		// refer to.
		this(aContexts, null, null);
	}

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event with the specified
	 * detail and data (but no context).
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param detail the event detail, or <code>null</code>
	 * @param data   the event data, or <code>null</code>
	 */
	public TranmgrMessageToNode(Object[] detail, byte[] data) {

		// With no contexts, the Message, Node and Endpoint context sources all go unmatched on
		// this path.
		this(null, detail, data);
	}

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event with the specified
	 * context(s) and detail.
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 * @param detail    the event detail, or <code>null</code>
	 */
	public TranmgrMessageToNode(AContext[] aContexts, Object[] detail) {

		this(aContexts, detail, null);
	}

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event with the specified
	 * detail (but no context).
	 * <p>
	 * Unused detail positions can be null.
	 * 
	 * @param detail the event detail, or <code>null</code>
	 */
	public TranmgrMessageToNode(Object[] detail) {

		this(null, detail, null);
	}

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event with the specified
	 * data (but no context or detail).
	 * 
	 * @param data the event data, or <code>null</code>
	 */
	public TranmgrMessageToNode(byte[] data) {

		// Only data is passed, and contexts and detail stay null.
		this(null, null, data);
	}

	/**
	 * Constructs a new <code>TranmgrMessageToNode</code> event with the specified
	 * context(s) and data (but no detail).
	 * 
	 * @param aContexts the context(s) to which the event pertains, or <code>null</code>
	 * @param data      the event data, or <code>null</code>
	 */
	public TranmgrMessageToNode(AContext[] aContexts, byte[] data) {

		this(aContexts, null, data);
	}
}
