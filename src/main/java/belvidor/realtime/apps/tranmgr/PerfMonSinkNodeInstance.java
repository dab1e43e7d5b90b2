package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Sink Node Performance Monitor Instance
 */
class PerfMonSinkNodeInstance
extends PerfMonNodeInstance 
{
	/*------------------------------------------------------------------------
	 * Fields 
	 *------------------------------------------------------------------------
	 */
	
	/** A reference to the total PerfMonSinkNodeInstance, if any. */
	private PerfMonSinkNodeInstance total_instance;
	
	/** Counter that tracks the number of transactions per second */
	private ICounterNumeric transactions_per_second;
	
	/** Counter that tracks the number of request transactions per second */
	private ICounterNumeric request_transactions_per_second;
	
	/** Counter that tracks the number of advice transactions per second */
	private ICounterNumeric advice_transactions_per_second;

	/** Counter that tracks the Average Event Enqueue time */
	private ICounterFractional avg_event_enqueued_time;
	
	/** Counter that tracks the Average Event processing time */
	private ICounterFractional avg_event_processing_time;

	/** Counter that tracks the Average Response Time for request transactions */
	private ICounterFractional request_response_time;
	
	/** Counter that tracks the Average Response Time for advice transactions */
	private ICounterFractional advice_response_time;
	
	/** Counter that tracks the Average Response Time for notification transactions */
	private ICounterFractional notification_response_time;
	
	/** Counter that tracks the Average Late Response Time */
	private ICounterFractional late_response_time;
	
	/** Counter that tracks the Average number of approved transactions */
	private ICounterFractional transactions_approved;
	
	/** Counter that tracks the Average number of declined transactions */
	private ICounterFractional transactions_declined;
	
	/** Counter that tracks the Average advice timeout count */
	private ICounterFractional advice_timeouts;
	
	/** Counter that tracks the Average request timeout count */
	private ICounterFractional request_timeouts;
	
	/** Counter that tracks the arrival rate */
	private ICounterNumeric arrival_rate;
	
	/** Counter that tracks the dispatch rate */
	private ICounterNumeric dispatch_rate;

	/** Counter that tracks the number of entities for a particular node */
	private ICounterNumeric settlement_entities;
	
	/** Counter that tracks the processing queue length */
	private ICounterNumeric processing_queue_length;

	/** Counter that tracks the Store-and-Forward queue length */
	private ICounterNumeric safq_size;
	
	/** Counter that tracks the In-Flight requests */
	private ICounterNumeric req_in_flight;

	/** Counter that tracks the In-Flight advices */
	private ICounterNumeric adv_in_flight;

	/** Counter that tracks the In-Flight notifies */
	private ICounterNumeric ntf_in_flight;

	/** Counter to track the Total Transactions Approved */
    private ICounterNumeric num_trans_approved;

    /** Counter to track the Total Transactions Declined */
    private ICounterNumeric num_trans_declined;
    
    /** Counter to track the total number of transactions processed */
    private ICounterNumeric num_trans_processed;
   
	/*------------------------------------------------------------------------
	 * Constructor 
	 *------------------------------------------------------------------------
	 */
	
	/**
	 * Constructor
	 * @param node_perf_object The parent Performance object
	 * @param name Node instance name
	 */
	PerfMonSinkNodeInstance(PerfObject node_perf_object, String name)
	{
		// Instances made with this constructor have no total, so their updates are not rolled up.
		this(node_perf_object, null, name);
	}
	
	/**
	 * Constructor
	 * @param node_perf_object The parent Performance object
	 * @param total_instance A reference to the total PerfMonSinkNodeInstance
	 * @param name Node instance name
	 */
	PerfMonSinkNodeInstance(
		PerfObject node_perf_object, 
		PerfMonSinkNodeInstance total_instance, 
		String name)
	{
		// The dummy check and the open() call below follow the same pattern as the profiler
		// instance.
		super(node_perf_object, name);
		
		if (PerfMonManager.useDummyInstances()) 
		{ 
			/* Don't bother getting counters, as this is a Dummy instance. */
			return;
		}

		this.total_instance = total_instance;
		
		transactions_per_second = getNumericCounter(PerfDefns.SNK_TRANS_PER_SEC);
		request_transactions_per_second = getNumericCounter(PerfDefns.SNK_REQ_PER_SEC);
		advice_transactions_per_second = getNumericCounter(PerfDefns.SNK_ADV_PER_SEC);
		
		request_response_time = getFractionalCounter(PerfDefns.SNK_REQ_RSP_TIME);
		advice_response_time = getFractionalCounter(PerfDefns.SNK_ADV_RSP_TIME);
		notification_response_time = getFractionalCounter(PerfDefns.SNK_NOTIFY_RSP_TIME);
		
		late_response_time = getFractionalCounter(PerfDefns.SNK_LATE_RSP_TIME);
		
		transactions_approved = getFractionalCounter(PerfDefns.SNK_TRANS_APPR);
		transactions_declined = getFractionalCounter(PerfDefns.SNK_TRANS_DECL);
		
		advice_timeouts = getFractionalCounter(PerfDefns.SNK_ADV_TIMEOUTS);
		request_timeouts = getFractionalCounter(PerfDefns.SNK_REQ_TIMEOUTS);		
			
		arrival_rate = getNumericCounter(PerfDefns.SNK_ARRIVAL_RATE);
		dispatch_rate = getNumericCounter(PerfDefns.SNK_DISPATCH_RATE);
	
		settlement_entities = getNumericCounter(PerfDefns.SNK_SETTLEMENT_ENTITIES);	

		safq_size = getNumericCounter(PerfDefns.SNK_SAFQ_SIZE);
		
		req_in_flight = getNumericCounter(PerfDefns.SNK_REQ_IN_FLIGHT);
		adv_in_flight = getNumericCounter(PerfDefns.SNK_ADV_IN_FLIGHT);
		ntf_in_flight = getNumericCounter(PerfDefns.SNK_NTF_IN_FLIGHT);
		
		processing_queue_length = getNumericCounter(PerfDefns.SNK_PROC_QUEUE_LENGTH);
		
		avg_event_enqueued_time = getFractionalCounter(PerfDefns.SNK_AVG_EVENT_ENQUEUED_TIME);

		avg_event_processing_time = getFractionalCounter(PerfDefns.SNK_AVG_EVENT_PROC_TIME);
		
		num_trans_processed = getNumericCounter(PerfDefns.SNK_TOTAL_TRANS_PROCESSED);

		num_trans_approved = getNumericCounter(PerfDefns.SNK_TOTAL_TRANS_APPROVED);

        num_trans_declined = getNumericCounter(PerfDefns.SNK_TOTAL_TRANS_DECLINED);
		
		// open() comes last so an open instance never holds a null counter.
		super.open();
	}
	
	/*------------------------------------------------------------------------
	 * Update methods
	 *------------------------------------------------------------------------
	 */
	
	/**
	 * Initialize any counters whose values does not necessarily get reset on start-up
	 */
	@Override 
	public void initializeCounterValues()
	{
        if  (this.isClosed()) 
        { 
            return; 
        }

        // Settlement entities are set back to zero here because this counter is not reset on
        // start-up by itself.
        settlement_entities.setValue(0L);
	}

	/**
	 * Update any counters related to Arrivals
	 */
	@Override
	public void updateArrivalRate()
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		// The total is updated before this instance, and the same is done in every update method.
		if (total_instance != null)
        {
          total_instance.updateArrivalRate();  
        }

        arrival_rate.increment(1L);
	}
	/**
	 * Update any counters related to Dispatches
	 */
	@Override
	public void updateDispatchRate()
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.updateDispatchRate();  
        }

        dispatch_rate.increment(1L);
	}
	
	/**
	 * Update any counters related to Message Accepted
	 * @param msg The Message instance
	 */
	@Override
	public void updateMessageAccepted(TranmgrMsg msg)
	{
		/* do nothing */
	}
	
	/**
	 * Update any counters related to Message being sent
	 * @param tran The Transaction instance
	 * @param msg The Message instance
	 */
	@Override
	public void updateMessageSent(Tran tran, TranmgrMsg msg)
	{
		/* do nothing */	
	}
	
	/**
	 * Update any counters related to Message Response Received
	 * @param tran The Transaction instance
	 * @param milliseconds The response time in milliseconds
	 */
	@Override
	public void updateResponseReceived(Tran tran, int milliseconds)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		// Any failure reading the message, including a null tran.msg, is recorded and swallowed,
		// so counter updates never break transaction handling. A failure partway through can leave
		// the total instance updated but not this one.
		try 
		{
			int msg_type = tran.msg.getMsgType();
			String rsp_code = tran.msg.getField(39);
						
			// Type 530 messages do not count toward response times or approval counts.
			if (msg_type != 530)
			{

				updateTransactionResponseReceived(msg_type, milliseconds);
				
				// Any response code that isApprove rejects counts as declined, and that includes a
				// null field 39 if isApprove does not throw on it.
				if (Iso8583.RspCode.isApprove(rsp_code))
				{
					updateApprovedCount();
				}
				else
				{
					updateDeclinedCount();
				}
			}
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
		}
	}
	
	/**
	 * Update any counters related to a control node response being received
	 * @param tran The Transaction instance
	 */
	public void updateControlNodeResponseReceived(Tran tran, int milliseconds, String control_node_name)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		try 
		{
			// If no message is stored for this control node, msg is null; the resulting exception
			// is caught below and only recorded.
			TranmgrMsg msg = tran.control_node_msgs.get(control_node_name);
			int msg_type = msg.getMsgType();
			String rsp_code = msg.getField(39);
											
			updateTransactionResponseReceived(msg_type, milliseconds);
				
			if (Iso8583.RspCode.isApprove(rsp_code))
			{
				updateApprovedCount();
			}
			else
			{
				updateDeclinedCount();
			}
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
		}
	}
	
	/**
	 * Update any counters related to the sink receiving a late response
	 * @param tran The Transaction instance
	 * @param msg The Message instance
	 */
	public void updateLateResponseReceived(Tran tran, TranmgrMsg msg)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		// The response time depends on the timestamp kind of the message type; kinds not handled
		// below give 0, and that 0 is still added to the late response average.
		int rsp_time = calculateActualSinkResponseTime(tran, msg);
		
		updateLateResponseTime(rsp_time);

	}
	
	/**
	 * Update any counters related to Transaction Timed Out
	 * @param tran The Transaction instance
	 */
	@Override
	public void updateTranTimedOut(Tran tran)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

	    // The timeout is only forwarded to the total; this instance has no timeout counter of its
	    // own here. Timeout counts are kept in decrementInFlightCount.
	    if (total_instance != null)
        {
          total_instance.updateTranTimedOut(tran);  
        }
	}

	/**
	 * Increment the Store-and-Forward counter
	 * @param value The Store-and-Forward amount
	 */
	@Override
	public void incrementStoreAndForwardCount(int value)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.incrementStoreAndForwardCount(value);  
        }

        safq_size.increment(value);
	}
	
	/**
	 * Decrement the Store-and-Forward counter
	 * @param value The Store-and-Forward amount
	 */
	@Override
	public void decrementStoreAndForwardCount(int value)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.decrementStoreAndForwardCount(value);  
        }

        safq_size.decrement(value);
	}
	
	/**
	 * Increment the In-Flight counter
	 * @param tran The Transaction instance
	 */
	@Override
	public synchronized void incrementInFlightCount(Tran tran)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}		
		
		if (total_instance != null)
        {
          total_instance.incrementInFlightCount(tran);  
        }
								
		/* the transaction state tells which kind of message is in flight */
		switch (tran.db.state)
		{
			case 1:
				req_in_flight.increment(1L);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				adv_in_flight.increment(1L);
				break;
			case 97:
					ntf_in_flight.increment(1L);
				break;
		}
	}

	/**
	 * Increment the In-Flight counter
	 * @param tran The Transaction instance
	 */
	public synchronized void incrementControlNodeInFlightCount(Tran tran, String control_node_name)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}		
		
		if (total_instance != null)
        {
          total_instance.incrementControlNodeInFlightCount(tran, control_node_name);  
        }
								
		// Control node traffic is always counted as a notification in flight, whatever the
		// transaction state.
		ntf_in_flight.increment(1L);
	}

	/**
	 * Decrement the In-Flight counter
	 * @param tran The Transaction instance
	 * @param is_timeout True if the Transaction has timed out
	 */
	@Override
	public synchronized void decrementInFlightCount(Tran tran, boolean is_timeout)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}		
		
        if (total_instance != null)
        {
          total_instance.decrementInFlightCount(tran, is_timeout);  
        }
        
		/* only increment the number of timeouts for an advice or a request */
		if (is_timeout)
		{
			switch (tran.db.state)
			{
				case 1:
					request_timeouts.increment(1L, 1L);					
					// The floor at zero stops the count going negative if a decrement arrives with
					// no matching increment.
					if (req_in_flight.getValue() > 0L)
					{
						req_in_flight.decrement(1L);
					}
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					advice_timeouts.increment(1L, 1L);
					if (adv_in_flight.getValue() > 0L)
					{
						adv_in_flight.decrement(1L);
					}
					break;
				// Notification timeouts only release the in-flight count; they are not added to
				// any timeout ratio.
				case 97:
						if (ntf_in_flight.getValue() > 0L)
						{
							ntf_in_flight.decrement(1L);
						}
						break;
			}
		}
		else
		{
			int msg_type = tran.msg.getMsgType();  
			
			// Without a timeout, the in-flight count is decided by the response message type, not
			// by the transaction state.
			updateInFlightCount(msg_type);
							
			if (Iso8583.MsgType.isRequestResponse(msg_type)) 
			{
				request_timeouts.increment(0L, 1L);
			}
			else if (Iso8583.MsgType.isAdviceResponse(msg_type)) 
			{
				advice_timeouts.increment(0L, 1L);
			}			
		}
	}


	/**
	 * Decrement the In-Flight counter
	 * @param tran The Transaction instance
	 * @param is_timeout True if the Transaction has timed out
	 */
	public synchronized void decrementControlNodeInFlightCount(Tran tran, boolean is_timeout, String control_node_name)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}		
		
        if (total_instance != null)
        {
          total_instance.decrementControlNodeInFlightCount(tran, is_timeout, control_node_name);  
        }
        
		if (is_timeout)
		{
			// Unlike the non-control path, this decrement has no floor at zero.
			ntf_in_flight.decrement(1L);
		}
		else
		{
			// A missing control node message gives null here and throws; nothing in this method
			// catches it.
			TranmgrMsg msg = tran.control_node_msgs.get(control_node_name);  
			int msg_type = msg.getMsgType();
			updateInFlightCount(msg_type);
		}
	}

	/**
	 * Increment the settlement entity counter
	 * @param value The entity amount
	 */
	@Override
	public synchronized void incrementSettlementEntityCount(int value)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.incrementSettlementEntityCount(value);  
        }

        // Settlement entities are reset to zero in initializeCounterValues, so this count runs
        // from start-up.
        settlement_entities.increment(value);
	}

	/**
	 * Increment the node event queue size
	 * @param value The value to increment the event queue size counter by
	 */
	@Override
	public synchronized void incrementEventQueueLength(int value)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.incrementEventQueueLength(value);  
        }

        processing_queue_length.increment(value);		
	}	

	/**
	 * Decrement the nodes event queue size
	 * @param value The value to decrement the counter by
	 */
	@Override
	public synchronized void decrementEventQueueLength(int value)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.decrementEventQueueLength(value);  
        }

        processing_queue_length.decrement(value);		
	}

	/**
	 * Decrement the settlement entity counter
	 * @param value The entity amount
	 */
	@Override
	public synchronized void decrementSettlementEntityCount(int value)
	{
		if  (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.decrementSettlementEntityCount(value);  
        }

        settlement_entities.decrement(value);
	}

	/**
	 * Update Average Event Enqueued time 
	 * @param milliseconds The elapsed time in milliseconds
	 */
	@Override
	public synchronized void updateAverageEventEnqueuedTime(int milliseconds)
	{
		if (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.updateAverageEventEnqueuedTime(milliseconds);
        }

        // The enqueue time is the numerator with a base of 100, the same scaling as the other
        // average time counters.
        avg_event_enqueued_time.increment(milliseconds, 100L);
	}
	
	/**
	 * Update Average Event Processing time
	 * @param milliseconds The elapsed time in milliseconds
	 */
	@Override
	public synchronized void updateAverageEventProcessingTime(int milliseconds)
	{
		if (this.isClosed()) 
		{ 
		    return; 
		}

		if (total_instance != null)
        {
          total_instance.updateAverageEventProcessingTime(milliseconds);
        }

        avg_event_processing_time.increment(milliseconds, 100L);
	}

	/*------------------------------------------------------------------------
	 * Helper methods
	 *------------------------------------------------------------------------
	 */
	
	/**
	 * Update any counters related to Transaction Response Received
	 * @param msg_type The message type
	 * @param rsp_time The response time in milliseconds
	 */
	protected synchronized void updateTransactionResponseReceived(int msg_type, int rsp_time)
	{
		// This method has no closed check, so callers must have already checked isClosed().
		if (total_instance != null)
        {
          total_instance.updateTransactionResponseReceived(msg_type, rsp_time);  
        }

        transactions_per_second.increment(1L);
	
		// Notification advice responses are checked before advice responses, so they go only to
		// the notification time and are not counted in the advice per-second rate. Other types
		// count only toward transactions per second.
		if (Iso8583Post.MsgType.isRequestResponse(msg_type))
		{
			request_transactions_per_second.increment(1L);			
			request_response_time.increment(rsp_time, 100L);
		}
		else if (Iso8583Post.MsgType.isNotificationAdviceResponse(msg_type))
		{
			notification_response_time.increment(rsp_time, 100L);
		}
		else if (Iso8583Post.MsgType.isAdviceResponse(msg_type))
		{
			advice_transactions_per_second.increment(1L);
			advice_response_time.increment(rsp_time, 100L);
		}
	}
	
	/**
	 * Update the Late Response Time
	 * @param rsp_time The response time
	 */
	protected synchronized void updateLateResponseTime(int rsp_time)
	{
		if (total_instance != null)
        {
		  total_instance.updateLateResponseTime(rsp_time);  
        }
        late_response_time.increment(rsp_time, 100L);
	}
	
	/**
	 * Update the approved count
	 */
	protected synchronized void updateApprovedCount()
	{
		if (total_instance != null)
        {
          total_instance.updateApprovedCount();
        }

        // Approved and declined each get a denominator of 1 on every response, so both share the
        // same total and the two ratios add up to 1.
        transactions_approved.increment(1L, 1L);		
		transactions_declined.increment(0L, 1L);
		num_trans_approved.increment(1L);
		num_trans_processed.increment(1L);
	}

	/**
	 * Update the declined count for a node
	 */
	protected synchronized void updateDeclinedCount()
	{
		if (total_instance != null)
        {
          total_instance.updateDeclinedCount();
        }

        transactions_approved.increment(0L, 1L);		
		transactions_declined.increment(1L, 1L);			
		num_trans_declined.increment(1L);
		num_trans_processed.increment(1L);	
	}
	
	/**
	 * Update the In-Flight counter
	 * @param msg_type The message type
	 */
	protected synchronized void updateInFlightCount(int msg_type)
	{
		/* these message types are not counted as in flight */
		if (msg_type == 1330 ||
		    msg_type == 818 ||
		    msg_type == 1314 ||
		    msg_type == 1315 ||
		    msg_type == 802 ||
		    msg_type == 803)
		{
			return; 
		}
		
		// Requests raise a count and their responses lower it, floored at zero. The notification
		// advice checks come before the plain advice checks, so notification advices are not
		// counted as advices.
		if (Iso8583Post.MsgType.isRequestRequest(msg_type)) 
		{
			req_in_flight.increment(1L);
		}
				
		else if (Iso8583Post.MsgType.isRequestResponse(msg_type))
		{
			if (req_in_flight.getValue() > 0L)
			{
				req_in_flight.decrement(1L);
			}				
		}
		else if (Iso8583Post.MsgType.isNotificationAdviceRequest(msg_type))
		{
			ntf_in_flight.increment(1L);
		}
		
		else if (Iso8583Post.MsgType.isNotificationAdviceResponse(msg_type))
		{
			if (ntf_in_flight.getValue() > 0L)
			{
				ntf_in_flight.decrement(1L);
			}				
		}
		else if (Iso8583Post.MsgType.isRequestAdvice(msg_type))
		{	
			adv_in_flight.increment(1L);
		}
		else if (Iso8583Post.MsgType.isAdviceResponse(msg_type))
		{
			if (adv_in_flight.getValue() > 0L)
			{
				adv_in_flight.decrement(1L);
			}		
		}		
	}

	/**
	 * Calculates the actual response time
	 * @param tran The Transaction instance
	 * @param msg The Message instance
	 */
	protected int calculateActualSinkResponseTime(Tran tran, TranmgrMsg msg)
	{
		int rsp_time = 0;
		int msg_type = msg.getMsgType();
		
		// Only timestamp kinds 1, 3, 9 and 7 give a time; any other kind leaves rsp_time at 0. The
		// long durations are cast down to int.
		int timestamp = Tran.Timestamp.getTimestamp(msg_type);
				
		switch (timestamp)
		{
			case 1:
			{
                rsp_time = (int) tran.getSinkRequestResponseTime();
				break;
			}
			case 3:
			{
				rsp_time = (int) tran.getSinkAdviceResponseTime(); 
				break;
			}
			case 9:
			{
				rsp_time = (int) tran.getSinkReconAdviceResponseTime(); 
				break;
			}
			case 7:
			{
				rsp_time = (int) tran.getSinkReversalResponseTime();
				break;
			}
		}	
		return rsp_time;
	}
}
