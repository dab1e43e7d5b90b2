/*
 * Keeps performance counters for one active link: online and SAF messages in flight, per-second
 * sent and received counts, four response-time averages, and incoming and outgoing SAF and state
 * queue sizes. The constructor looks up every counter in PosEntityProcessorPerfDefns through the
 * base class and then opens the instance, unless dummy instances are in use. Each update method
 * returns at once if the instance is closed, then makes the same call on total_instance when there
 * is one, and only then changes its own counter. The getters read the local queue counters and
 * return 0 when closed.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonPosEntityProcessorActiveLinkInstance extends PerfMonActiveLinkInstance
{
	//------------------------------------------------------------------------
	// members
	//------------------------------------------------------------------------

	private PerfMonActiveLinkInstance total_instance = null;

	/**
	 * Gauges moved by one step at a time by the increment and decrement methods, or overwritten
	 * outright by updateOnlineMessagesInFlight and updateSafMessagesInFlight.
	 */
	private ICounterNumeric online_messages_in_flight = null;
	private ICounterNumeric saf_messages_in_flight = null;
	
	/**
	 * Each sent or received message adds exactly 1 to the matching counter; nothing here ever
	 * lowers or resets them.
	 */
	private ICounterNumeric online_messages_sent_per_second = null;
	private ICounterNumeric online_messages_received_per_second = null;
	private ICounterNumeric saf_messages_sent_per_second = null;
	private ICounterNumeric saf_messages_received_per_second = null;
	
	/**
	 * Response-time counters, each fed one sample per call by the matching
	 * update...ResponseReceived or update...ResponseSent method.
	 */
	private ICounterFractional average_online_message_sent_response_time;
	private ICounterFractional average_online_message_received_response_time;
	private ICounterFractional average_saf_message_sent_response_time;
	private ICounterFractional average_saf_message_received_response_time;
	
	/**
	 * Queue-size gauges that are only ever overwritten with setValue and read back through the
	 * matching getters, never incremented.
	 */
	private ICounterNumeric outgoing_saf_messages_enqueued = null;
	private ICounterNumeric incoming_saf_messages_enqueued = null;
	private ICounterNumeric outgoing_state_messages_enqueued = null;
	private ICounterNumeric incoming_state_messages_enqueued = null;
	
	//------------------------------------------------------------------------
	// construction
	//------------------------------------------------------------------------
	
	PerfMonPosEntityProcessorActiveLinkInstance(PerfObject active_link_perf_object, String name)
	{
		// Passes a null total, so every update on this instance stays local.
		this(active_link_perf_object, (PerfMonActiveLinkInstance)null, name);
	}

	PerfMonPosEntityProcessorActiveLinkInstance(PerfObject active_link_perf_object, PerfMonActiveLinkInstance total_instance, String name)
	{
		super(active_link_perf_object, name);

		// Under dummy instances the constructor stops here, so total_instance and every counter
		// stay null and open() is never called. The update methods touch the counters only after
		// isClosed() returns false.
		if (PerfMonManager.useDummyInstances()) // no real work required...
			return;

		this.total_instance = total_instance;

		online_messages_in_flight = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT);
		saf_messages_in_flight = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT);

		online_messages_received_per_second = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC);
		online_messages_sent_per_second = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC);
		saf_messages_received_per_second = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC);
		saf_messages_sent_per_second = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC);

		average_online_message_received_response_time = getFractionalCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME);
		average_online_message_sent_response_time = getFractionalCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME);
		average_saf_message_received_response_time = getFractionalCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME);
		average_saf_message_sent_response_time = getFractionalCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME);

		incoming_saf_messages_enqueued = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE);
		outgoing_saf_messages_enqueued = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE);
		incoming_state_messages_enqueued = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE);
		outgoing_state_messages_enqueued = getNumericCounter(PosEntityProcessorPerfDefns.ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE);

		super.open(); // must be done at the end
	}

	//------------------------------------------------------------------------
	// IPerfInstance impl.
	//------------------------------------------------------------------------

	public void initializeCounterValues()
	{
		if (isClosed())
			return;
	}

	//------------------------------------------------------------------------
	// updates
	//------------------------------------------------------------------------

	public void decrementOnlineMessagesInFlight()
	{
		if (isClosed())
			return;

		// Forward first, then change the local gauge; every update method below follows this same
		// order.
		if (total_instance != null)
			total_instance.decrementOnlineMessagesInFlight();

		// Lowers by 1, so each call should pair with an earlier incrementOnlineMessagesInFlight;
		// for example, three increments and three decrements bring the gauge back to where it
		// started.
		online_messages_in_flight.decrement(1);
	}
	
	public void decrementSafMessagesInFlight()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.decrementSafMessagesInFlight();

		// Same pairing rule as the online gauge, here with incrementSafMessagesInFlight.
		saf_messages_in_flight.decrement(1);
	}
	
	public void incrementOnlineMessagesInFlight()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.incrementOnlineMessagesInFlight();

		online_messages_in_flight.increment(1);
	}
	
	public void incrementSafMessagesInFlight()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.incrementSafMessagesInFlight();

		saf_messages_in_flight.increment(1);
	}
	
	/**
	 * Replaces the gauge value outright, so any count built up by earlier increment and decrement
	 * calls is discarded; a later increment starts from in_flight.
	 */
	public void updateOnlineMessagesInFlight(int in_flight)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateOnlineMessagesInFlight(in_flight);

		online_messages_in_flight.setValue(in_flight);
	}
	
	public void updateOnlineMessageSent()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateOnlineMessageSent();

		online_messages_sent_per_second.increment(1);
	}
	
	public void updateOnlineResponseReceived(long rsp_time)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateOnlineResponseReceived(rsp_time);

		// Adds the sample with increment(rsp_time, 100), while the other three response-time
		// methods call setValue(rsp_time, 1000), so each counter must be handled separately when
		// one of them is changed.
		average_online_message_received_response_time.increment(rsp_time, 100);
	}
	
	public void updateOutgoingSafQueueSize(int queue_size)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateOutgoingSafQueueSize(queue_size);

		outgoing_saf_messages_enqueued.setValue(queue_size);
	}
	
	/**
	 * Returns 0 when closed, so a caller cannot tell a closed instance from an empty queue;
	 * otherwise it casts the counter's value to int.
	 */
	public int getOutgoingSafQueueSize()
	{
		if (isClosed())
			return 0;

		return (int)outgoing_saf_messages_enqueued.getValue();
	}
	
	public void updateOutgoingStateQueueSize(int queue_size)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateOutgoingStateQueueSize(queue_size);

		outgoing_state_messages_enqueued.setValue(queue_size);
	}
	
	/**
	 * Mirrors getOutgoingSafQueueSize, reading the value last stored by
	 * updateOutgoingStateQueueSize.
	 */
	public int getOutgoingStateQueueSize()
	{
		if (isClosed())
			return 0;

		return (int)outgoing_state_messages_enqueued.getValue();
	}
	
	public void updateSafMessageSent()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateSafMessageSent();

		saf_messages_sent_per_second.increment(1);
	}
	
	public void updateSafMessagesInFlight(int in_flight)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateSafMessagesInFlight(in_flight);

		saf_messages_in_flight.setValue(in_flight);
	}
	
	public void updateSafResponseReceived(long rsp_time)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateSafResponseReceived(rsp_time);

		// setValue replaces the previous sample rather than adding to it, so the counter holds the
		// latest response time passed in.
		average_saf_message_received_response_time.setValue(rsp_time, 1000);
	}
	
	public int getIncomingSafQueueSize()
	{
		if (isClosed())
			return 0;

		if (total_instance != null)
			total_instance.getIncomingSafQueueSize();

		// The value returned is this instance's own counter, last stored by
		// updateIncomingSafQueueSize.
		return (int) incoming_saf_messages_enqueued.getValue();
	}
	
	public int getIncomingStateQueueSize()
	{
		if (isClosed())
			return 0;

		if (total_instance != null)
			total_instance.getIncomingStateQueueSize();

		// The value returned is this instance's own counter, last stored by
		// updateIncomingStateQueueSize.
		return (int) incoming_state_messages_enqueued.getValue();
	}
	
	public void updateIncomingSafQueueSize(int queue_size)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateIncomingSafQueueSize(queue_size);

		incoming_saf_messages_enqueued.setValue(queue_size);
	}
	
	public void updateIncomingStateQueueSize(int queue_size)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateIncomingStateQueueSize(queue_size);

		incoming_state_messages_enqueued.setValue(queue_size);
	}
	
	public void updateOnlineMessageReceived()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateOnlineMessageReceived();

		// One tick per received online message, the counterpart of updateOnlineMessageSent.
		online_messages_received_per_second.increment(1);
	}
	
	public void updateOnlineResponseSent(long rsp_time)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateOnlineResponseSent(rsp_time);

		// Overwrites the previous sample in the same way as updateSafResponseReceived.
		average_online_message_sent_response_time.setValue(rsp_time, 1000);
	}
	
	public void updateSafMessageReceived()
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateSafMessageReceived();

		saf_messages_received_per_second.increment(1);
	}
	
	public void updateSafResponseSent(long rsp_time)
	{
		if (isClosed())
			return;

		if (total_instance != null)
			total_instance.updateSafResponseSent(rsp_time);

		average_saf_message_sent_response_time.setValue(rsp_time, 1000);
	}
}
