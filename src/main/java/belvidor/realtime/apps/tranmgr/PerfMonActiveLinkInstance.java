/*
 * Keeps one active link's performance counters: in-flight gauges, sent and received message
 * counts, fractional response-time counters, and incoming and outgoing SAF and state queue sizes.
 * The constructor fetches each counter by its PerfDefns key and only then calls open(). Each
 * update, increment and decrement method returns at once when the instance is closed. Otherwise it
 * repeats the same call on an optional total instance before changing its own counter, so one
 * total instance gathers the traffic of every link built with it. The queue-size getters read this
 * instance's counters back as int, giving 0 when closed.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.activelink.IActiveLinkPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

class PerfMonActiveLinkInstance extends PerfMonInstance implements IActiveLinkPerfMonInstance
{
// -----------------------------------------------------------------------------------------------------------
// initialisation
// -----------------------------------------------------------------------------------------------------------

	private PerfMonActiveLinkInstance total_instance = null;

	/**
	 * Builds an instance that forwards to no total instance, so its counters change only through
	 * its own calls.
	 */
	PerfMonActiveLinkInstance( PerfObject active_link_perf_object, String name )
	{
		this( active_link_perf_object, null, name );
	}
	
	/**
	 * When total_instance is non-null, every update is applied to it first and then here, so the
	 * total's counters move with each link that names it.
	 */
	PerfMonActiveLinkInstance( PerfObject active_link_perf_object, PerfMonActiveLinkInstance total_instance, String name )
	{
		super( active_link_perf_object, name );
		// With dummy instances in use the constructor stops here: total_instance stays null, no
		// counter is fetched and open() is not called, so the counter fields remain null.
		if ( PerfMonManager.useDummyInstances() )
			return;
		
		this. total_instance = total_instance;

		// get counters
		online_messages_in_flight = getNumericCounter( PerfDefns.ACTIVE_LINK_OL_MESSAGES_IN_FLIGHT );
		saf_messages_in_flight = getNumericCounter( PerfDefns.ACTIVE_LINK_SAF_MESSAGES_IN_FLIGHT );
		online_messages_received_per_second = getNumericCounter( PerfDefns.ACTIVE_LINK_OL_MESSAGES_RECV_PER_SEC );
		online_messages_sent_per_second = getNumericCounter( PerfDefns.ACTIVE_LINK_OL_MESSAGES_SENT_PER_SEC );
		saf_messages_received_per_second = getNumericCounter( PerfDefns.ACTIVE_LINK_SAF_MESSAGES_RECV_PER_SEC );
		saf_messages_sent_per_second = getNumericCounter( PerfDefns.ACTIVE_LINK_SAF_MESSAGES_SENT_PER_SEC );
		average_online_message_received_response_time = getFractionalCounter( PerfDefns.ACTIVE_LINK_OL_RX_RSP_TIME );
		average_online_message_sent_response_time = getFractionalCounter( PerfDefns.ACTIVE_LINK_OL_TX_RSP_TIME );
		average_saf_message_received_response_time = getFractionalCounter( PerfDefns.ACTIVE_LINK_SAF_RX_RSP_TIME );
		average_saf_message_sent_response_time = getFractionalCounter( PerfDefns.ACTIVE_LINK_SAF_TX_RSP_TIME );
		incoming_saf_messages_enqueued = getNumericCounter( PerfDefns.ACTIVE_LINK_INCOMING_SAF_QUEUE_SIZE );
		outgoing_saf_messages_enqueued = getNumericCounter( PerfDefns.ACTIVE_LINK_OUTGOING_SAF_QUEUE_SIZE );
		incoming_state_messages_enqueued = getNumericCounter( PerfDefns.ACTIVE_LINK_INCOMING_STATE_QUEUE_SIZE );
		outgoing_state_messages_enqueued = getNumericCounter( PerfDefns.ACTIVE_LINK_OUTGOING_STATE_QUEUE_SIZE );
		// open() runs only after all fourteen counters are assigned.
		super.open();
	}

// -----------------------------------------------------------------------------------------------------------
// IActiveLinkPerfMonInstance implementation
// -----------------------------------------------------------------------------------------------------------

	public void initializeCounterValues()
	{
		// Sets nothing, so the counters keep the values they had when fetched.
		if ( isClosed() )
			return;
	}

	public void decrementOnlineMessagesInFlight()
	{
		if ( isClosed() )
			return;
		// The total is decremented before this link, mirroring the increment methods.
		if ( total_instance != null )
			total_instance.decrementOnlineMessagesInFlight();
		
		online_messages_in_flight.decrement( 1 );
	}
	
	public void decrementSafMessagesInFlight()
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.decrementSafMessagesInFlight();
		
		saf_messages_in_flight.decrement( 1 );
	}

	public void incrementOnlineMessagesInFlight()
	{
		if ( isClosed() )
			return;
		// Forwarding comes before the local change. With links A and B both built on total T, one
		// increment on A and one on B leave A and B at 1 each and T at 2.
		if ( total_instance != null )
			total_instance.incrementOnlineMessagesInFlight();
		
		online_messages_in_flight.increment( 1 );
	}
	
	public void incrementSafMessagesInFlight()
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.incrementSafMessagesInFlight();
		
		saf_messages_in_flight.increment( 1 );
	}

	/**
	 * The total receives the same absolute value rather than a sum. If link A sets 5 and then link
	 * B sets 3, T shows 3 while A shows 5 and B shows 3. The other set-style methods (queue sizes,
	 * SAF in flight, and response times passed to setValue) overwrite the total the same way.
	 */
	public void updateOnlineMessagesInFlight( int in_flight )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateOnlineMessagesInFlight( in_flight );
		
		online_messages_in_flight.setValue( in_flight );
	}

	public void updateOnlineMessageSent()
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateOnlineMessageSent();
		
		// Each sent message adds 1 to both this link's sent counter and the total's.
		online_messages_sent_per_second.increment( 1 );
	}

	public void updateOnlineResponseReceived( long rsp_time )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateOnlineResponseReceived( rsp_time );
		
		// Unlike the other three response-time methods, which call setValue with 1000, this one
		// calls increment on the fractional counter with 100 as the second argument.
		average_online_message_received_response_time.increment( rsp_time, 100 );
	}

	public void updateOutgoingSafQueueSize( int queue_size )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateOutgoingSafQueueSize( queue_size );
		
		outgoing_saf_messages_enqueued.setValue( queue_size );
	}
	
	/**
	 * Narrows the counter's long value to int. A closed instance reports 0 rather than its last
	 * value, and the total instance is not consulted.
	 */
	public int getOutgoingSafQueueSize()
	{
		if ( isClosed() )
			return 0;
		
		return (int) outgoing_saf_messages_enqueued.getValue();
	}

	public void updateOutgoingStateQueueSize( int queue_size )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateOutgoingStateQueueSize( queue_size );
		
		outgoing_state_messages_enqueued.setValue( queue_size );
	}
	
	public int getOutgoingStateQueueSize()
	{
		if ( isClosed() )
			return 0;
		
		return (int) outgoing_state_messages_enqueued.getValue();
	}

	public void updateSafMessageSent()
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateSafMessageSent();
		
		saf_messages_sent_per_second.increment( 1 );
	}

	public void updateSafMessagesInFlight( int in_flight )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateSafMessagesInFlight( in_flight );
		
		saf_messages_in_flight.setValue( in_flight );
	}

	public void updateSafResponseReceived( long rsp_time )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateSafResponseReceived( rsp_time );
		
		average_saf_message_received_response_time.setValue( rsp_time, 1000 );
	}

	/**
	 * The value returned is this link's own counter, narrowed to int, or 0 when closed.
	 */
	public int getIncomingSafQueueSize()
	{
		if ( isClosed() )
			return 0;
		if ( total_instance != null )
			total_instance.getIncomingSafQueueSize();
		
		return (int) incoming_saf_messages_enqueued.getValue();
	}

	public int getIncomingStateQueueSize()
	{
		if ( isClosed() )
			return 0;
		if ( total_instance != null )
			total_instance.getIncomingStateQueueSize();
		
		return (int) incoming_state_messages_enqueued.getValue();
	}

	public void updateIncomingSafQueueSize( int queue_size )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateIncomingSafQueueSize( queue_size );
		
		incoming_saf_messages_enqueued.setValue( queue_size );
	}

	public void updateIncomingStateQueueSize( int queue_size )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateIncomingStateQueueSize( queue_size );
		
		incoming_state_messages_enqueued.setValue( queue_size );
	}

	public void updateOnlineMessageReceived()
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateOnlineMessageReceived();
		
		online_messages_received_per_second.increment( 1 );
	}

	public void updateOnlineResponseSent( long rsp_time )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateOnlineResponseSent( rsp_time );
		
		average_online_message_sent_response_time.setValue( rsp_time, 1000 );
	}

	public void updateSafMessageReceived()
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateSafMessageReceived();
		
		saf_messages_received_per_second.increment( 1 );
	}

	public void updateSafResponseSent( long rsp_time )
	{
		if ( isClosed() )
			return;
		if ( total_instance != null )
			total_instance.updateSafResponseSent( rsp_time );
		
		average_saf_message_sent_response_time.setValue( rsp_time, 1000 );
	}

// -----------------------------------------------------------------------------------------------------------
// private
// -----------------------------------------------------------------------------------------------------------

	// counter variables
	private ICounterNumeric online_messages_in_flight = null;
	private ICounterNumeric saf_messages_in_flight = null;
	private ICounterNumeric online_messages_sent_per_second = null;
	private ICounterNumeric online_messages_received_per_second = null;
	private ICounterNumeric saf_messages_sent_per_second = null;
	private ICounterNumeric saf_messages_received_per_second = null;
	/**
	 * The fractional counters have no initializer, but they still default to null until the
	 * constructor assigns them.
	 */
	private ICounterFractional average_online_message_sent_response_time;
	private ICounterFractional average_online_message_received_response_time;
	private ICounterFractional average_saf_message_sent_response_time;
	private ICounterFractional average_saf_message_received_response_time;
	private ICounterNumeric outgoing_saf_messages_enqueued = null;
	private ICounterNumeric incoming_saf_messages_enqueued = null;
	private ICounterNumeric outgoing_state_messages_enqueued = null;
	private ICounterNumeric incoming_state_messages_enqueued = null;
}
