/*
 * Keeps one active link's performance counters: online and SAF messages in flight, per-second send
 * and receive counts, response-time averages and the sizes of four queues. The constructor fetches
 * every counter from the perf object and only then calls open(). Each update method returns at
 * once if the instance is closed. Otherwise it passes the same call to the optional total instance
 * before changing its own counter, so one shared total collects updates from every link that
 * points to it. The queue getters return 0 once closed.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonInterchangeActiveLinkInstance
	extends PerfMonActiveLinkInstance
{
	/**
	 * Aggregate instance that receives every update before this instance's own counter changes; it
	 * stays null when built through the two-argument constructor, and then nothing is forwarded.
	 */
	private PerfMonActiveLinkInstance total_instance = null;

	/**
	 * In-flight counts move by single increments and decrements and also by absolute setValue
	 * calls, so whichever call ran last decides the value.
	 */
	private ICounterNumeric online_messages_in_flight = null;

	private ICounterNumeric saf_messages_in_flight = null;

	/**
	 * The per-second counters are only ever incremented by one per message in this class; nothing
	 * here resets them.
	 */
	private ICounterNumeric online_messages_sent_per_second = null;

	private ICounterNumeric online_messages_received_per_second = null;

	private ICounterNumeric saf_messages_sent_per_second = null;

	private ICounterNumeric saf_messages_received_per_second = null;

	/**
	 * Response-time counters take each sample together with a second value passed by the calling
	 * method.
	 */
	private ICounterFractional average_online_message_sent_response_time;
	
	private ICounterFractional average_online_message_received_response_time;

	private ICounterFractional average_saf_message_sent_response_time;

	private ICounterFractional average_saf_message_received_response_time;
	
	
	/**
	 * Queue-size counters are always set to an absolute size, never incremented; the outgoing ones
	 * can be read back through the int getters.
	 */
	private ICounterNumeric outgoing_saf_messages_enqueued = null;

	private ICounterNumeric incoming_saf_messages_enqueued = null;

	private ICounterNumeric outgoing_state_messages_enqueued = null;

	private ICounterNumeric incoming_state_messages_enqueued = null;


	
	
	
	
	
	
	
	
	/**
	 * With no total instance, every update touches only this link's own counters.
	 */
	PerfMonInterchangeActiveLinkInstance(PerfObject active_link_perf_object, String name)
	{
		this(active_link_perf_object, null, name);
	}
	
	
	PerfMonInterchangeActiveLinkInstance(
			PerfObject active_link_perf_object,
			PerfMonActiveLinkInstance total_instance,
			String name)
	{
		super(active_link_perf_object, name);

		// In dummy mode the constructor returns before any counter is fetched or open() is called,
		// leaving every counter field null and total_instance unassigned.
		if (PerfMonManager.useDummyInstances())	return;

		this.total_instance = total_instance;
		
		online_messages_in_flight = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT);
		saf_messages_in_flight = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT);
		online_messages_received_per_second = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC);
		online_messages_sent_per_second = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC);
		saf_messages_received_per_second = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC);
		saf_messages_sent_per_second = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC);

		average_online_message_received_response_time = getFractionalCounter(
				InterchangePerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME);
		average_online_message_sent_response_time = getFractionalCounter(
				InterchangePerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME);
		average_saf_message_received_response_time = getFractionalCounter(
				InterchangePerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME);
		average_saf_message_sent_response_time = getFractionalCounter(
				InterchangePerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME);
		

		incoming_saf_messages_enqueued = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE);

		outgoing_saf_messages_enqueued = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE);

		incoming_state_messages_enqueued = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE);

		outgoing_state_messages_enqueued = getNumericCounter(
				InterchangePerfDefns.ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE);

		// open() is called only after every counter field has been assigned.
		super.open(); // finish up initialization
	}


	/**
	 * Apart from the closed check this does nothing; no counter gets a starting value here.
	 */
	public void initializeCounterValues()
	{
		if (isClosed()) return;
	}
	
	
	public void decrementOnlineMessagesInFlight()
	{
		if (isClosed()) return;
		
		// The total is updated first, so if the local decrement throws, the total has already
		// changed.
		if (total_instance != null) total_instance.decrementOnlineMessagesInFlight();
		
		online_messages_in_flight.decrement(1);
	}

	
	public void decrementSafMessagesInFlight()
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.decrementSafMessagesInFlight();

		saf_messages_in_flight.decrement(1);
	}
	
	
	public void incrementOnlineMessagesInFlight()
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.incrementOnlineMessagesInFlight();
		
		online_messages_in_flight.increment(1);
	}

	
	public void incrementSafMessagesInFlight()
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.incrementSafMessagesInFlight();
		
		saf_messages_in_flight.increment(1);
	}

	
	/**
	 * The same absolute value, not a difference, is handed to the total instance, followed by an
	 * overwrite of this link's count.
	 */
	public void updateOnlineMessagesInFlight(int in_flight)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateOnlineMessagesInFlight(in_flight);
		
		online_messages_in_flight.setValue(in_flight);
	}

	
	public void updateOnlineMessageSent()
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateOnlineMessageSent();

		online_messages_sent_per_second.increment(1);
	}

	
	/**
	 * The response time is added as a sample through increment(rsp_time, 100), which is the same
	 * two-argument call the diagnostics class uses for its elapsed-time averages.
	 */
	public void updateOnlineResponseReceived(long rsp_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateOnlineResponseReceived(rsp_time);
		
		average_online_message_received_response_time.increment(rsp_time, 100);
	}

	
	public void updateOutgoingSafQueueSize(int queue_size)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateOutgoingSafQueueSize(queue_size);

		outgoing_saf_messages_enqueued.setValue(queue_size);
	}

	
	/**
	 * Reads back the last value stored by updateOutgoingSafQueueSize, narrowed to int.
	 */
	public int getOutgoingSafQueueSize()
	{
		if (isClosed()) return 0;
		
		return (int)outgoing_saf_messages_enqueued.getValue();
	}
	

	public void updateOutgoingStateQueueSize(int queue_size)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateOutgoingStateQueueSize(queue_size);
		
		outgoing_state_messages_enqueued.setValue(queue_size);
	}

	
	public int getOutgoingStateQueueSize()
	{
		if (isClosed()) return 0;
		
		return (int)outgoing_state_messages_enqueued.getValue();
	}

	
	public void updateSafMessageSent()
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateSafMessageSent();

		saf_messages_sent_per_second.increment(1);
	}

	
	public void updateSafMessagesInFlight(int in_flight)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateSafMessagesInFlight(in_flight);
		
		saf_messages_in_flight.setValue(in_flight);
	}

	
	public void updateSafResponseReceived(long rsp_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateSafResponseReceived(rsp_time);
		
		// The SAF received response-time counter is overwritten with setValue(rsp_time, 1000)
		// rather than given an added sample.
		average_saf_message_received_response_time.setValue(rsp_time, 1000);
	}

	
	public int getIncomingSafQueueSize()
	{
		if (isClosed()) return 0;
		
		if (total_instance != null) total_instance.getIncomingSafQueueSize();

		// The returned size comes only from this instance's own counter.
		return (int)incoming_saf_messages_enqueued.getValue();
	}

	
	public int getIncomingStateQueueSize()
	{
		if (isClosed()) return 0;
		
		if (total_instance != null) total_instance.getIncomingStateQueueSize();

		return (int)incoming_state_messages_enqueued.getValue();
	}

	
	public void updateIncomingSafQueueSize(int queue_size)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateIncomingSafQueueSize(queue_size);
		
		incoming_saf_messages_enqueued.setValue(queue_size);
	}

	
	public void updateIncomingStateQueueSize(int queue_size)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateIncomingStateQueueSize(queue_size);
		
		incoming_state_messages_enqueued.setValue(queue_size);
	}

	
	public void updateOnlineMessageReceived()
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateOnlineMessageReceived();

		online_messages_received_per_second.increment(1);
	}

	
	public void updateOnlineResponseSent(long rsp_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateOnlineResponseSent(rsp_time);
		
		// Like the SAF variants, this overwrites the counter with setValue(rsp_time, 1000).
		average_online_message_sent_response_time.setValue(rsp_time, 1000);
	}
	

	public void updateSafMessageReceived()
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateSafMessageReceived();
		
		saf_messages_received_per_second.increment(1);
	}
	
	
	public void updateSafResponseSent(long rsp_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null) total_instance.updateSafResponseSent(rsp_time);
		
		average_saf_message_sent_response_time.setValue(rsp_time, 1000);
	}
}
