/*
 * Collects performance counters for a source node. Message, queue, settlement, store-and-forward
 * and event-timing updates each adjust this instance's counters, and when a total instance is set
 * the same update is first passed to that total so it aggregates across nodes. The constructor
 * fetches every counter and then opens the instance, unless dummy instances are in use. Public
 * update methods are synchronized on the instance and return early once it is closed, while the
 * protected helpers run under the caller's lock. updateMessageSent is the main path: it filters
 * message types, records rate and response time, then approve/decline and authorization-reason
 * ratios.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

public class PerfMonSourceNodeInstance extends PerfMonNodeInstance {
	/**
	 * Receives a copy of every update. Forwarding stops at an instance whose total is null, which
	 * is what the two-argument constructor gives.
	 */
	private PerfMonSourceNodeInstance 	total_instance;
	
	private ICounterNumeric 	transactions_per_second;	
	private ICounterNumeric 	request_transactions_per_second;	
	private ICounterNumeric 	advice_transactions_per_second;	
	private ICounterFractional 	avg_event_enqueued_time;
	private ICounterFractional 	avg_event_processing_time;
	private ICounterFractional 	request_response_time;
	private ICounterFractional 	advice_response_time;
	private ICounterFractional 	transactions_approved;
	private ICounterFractional 	transactions_declined;
	/**
	 * The four authorization counters are always updated together, with exactly one getting 1 and
	 * the others 0, each with a second argument of 1.
	 */
	private ICounterFractional 	authorized_upstream;
	private ICounterFractional 	authorized_online;
	private ICounterFractional 	authorized_timeout;
	private ICounterFractional 	authorized_offline;
	private ICounterNumeric 	arrival_rate;
	private ICounterNumeric 	dispatch_rate;
	private ICounterNumeric 	settlement_entities;
	private ICounterNumeric 	safq_size;
	private ICounterNumeric 	processing_queue_length;
	private ICounterNumeric 	num_trans_approved;
	private ICounterNumeric 	num_trans_declined;
	private ICounterNumeric 	num_trans_processed;
	
	
	// ---------------------------------------------------------------------------------------------
	//  constructor
	// ---------------------------------------------------------------------------------------------

	PerfMonSourceNodeInstance (PerfObject node_perf_object, String name) {
		this (node_perf_object, null, name);
	}

	PerfMonSourceNodeInstance (PerfObject node_perf_object, PerfMonSourceNodeInstance total_instance, String name) {
		super (node_perf_object, name);

		// With dummy instances the total reference and every counter field are left null and
		// open() is skipped.
		if (PerfMonManager.useDummyInstances()) {
			return;
		}

		this.total_instance     = total_instance;
		transactions_per_second = getNumericCounter (PerfDefns.SRC_TRANS_PER_SEC);  
		request_transactions_per_second = getNumericCounter (PerfDefns.SRC_REQ_PER_SEC);  
		advice_transactions_per_second = getNumericCounter (PerfDefns.SRC_ADV_PER_SEC);  
		request_response_time 	= getFractionalCounter (PerfDefns.SRC_REQ_RSP_TIME);  
		advice_response_time 	= getFractionalCounter (PerfDefns.SRC_ADV_RSP_TIME);  
		transactions_approved 	= getFractionalCounter (PerfDefns.SRC_TRANS_APPR);  
		transactions_declined 	= getFractionalCounter (PerfDefns.SRC_TRANS_DECL);  
		authorized_upstream     = getFractionalCounter (PerfDefns.SRC_AUTH_UPSTREAM);  
		authorized_online       = getFractionalCounter (PerfDefns.SRC_AUTH_ONLINE);  
		authorized_timeout      = getFractionalCounter (PerfDefns.SRC_AUTH_TIMEOUT);  
		authorized_offline      = getFractionalCounter (PerfDefns.SRC_AUTH_OFFLINE);  
 		arrival_rate            = getNumericCounter (PerfDefns.SRC_ARRIVAL_RATE);
 		dispatch_rate           = getNumericCounter (PerfDefns.SRC_DISPATCH_RATE);
 		settlement_entities     = getNumericCounter (PerfDefns.SRC_SETTLEMENT_ENTITIES);  
 		safq_size               = getNumericCounter (PerfDefns.SRC_SAFQ_SIZE);  
		processing_queue_length = getNumericCounter (PerfDefns.SRC_PROC_QUEUE_LENGTH);
		avg_event_enqueued_time = getFractionalCounter (PerfDefns.SRC_AVG_EVENT_ENQUEUED_TIME);
		avg_event_processing_time = getFractionalCounter (PerfDefns.SRC_AVG_EVENT_PROC_TIME);
 		num_trans_processed     = getNumericCounter (PerfDefns.SRC_TOTAL_TRANS_PROCESSED);
 		num_trans_approved      = getNumericCounter (PerfDefns.SRC_TOTAL_TRANS_APPROVED);
 		num_trans_declined      = getNumericCounter (PerfDefns.SRC_TOTAL_TRANS_DECLINED);
		// open() runs only after every counter field has been assigned.
		super.open();
	}

	// ---------------------------------------------------------------------------------------------
	//  public members
	// ---------------------------------------------------------------------------------------------

	public synchronized void initializeCounterValues () {
		if (isClosed ()) {
			return;
		}
		// Only this instance's settlement count is reset; unlike the increment and decrement
		// methods, nothing is forwarded to the total.
		settlement_entities.setValue (0);
	}

	
	public synchronized void updateArrivalRate () {
		if (isClosed ()) {
			return;
		}
		if (total_instance != null) {
			// The total is updated before the local counter while this instance's lock is still
			// held, so the total's monitor is always taken inside this one's.
			total_instance.updateArrivalRate ();
		}
		arrival_rate.increment (1);
	}
	

	public synchronized void updateDispatchRate () {
		if (isClosed ()) {
			return;
		}
		if (total_instance != null) {
			total_instance.updateDispatchRate ();
		}
		dispatch_rate.increment (1);
	}

	
	public synchronized void updateMessageAccepted (TranmgrMsg msg) {
		// overriding 
		// updated on update message sent
	}

	
	public synchronized void updateMessageSent (Tran tran, TranmgrMsg msg) {
		// overriding base class
		if (isClosed ()) {
			return;
		}
		int msg_type = msg.getMsgType ();
		// These message types are dropped before any field is read and touch no counter.
		if (msg_type == 1280 || msg_type == 1281 || msg_type == 1296) {
			return;
		}
		try {
			String rsp_code   = msg.getField (39);
			AuthProfile auth_profile = msg.getAuthProfile ();
			// Reason and type default to "0" when the message has no auth profile; "0" matches
			// none of the reason branches below, so no authorization ratio changes.
			String auth_reason = "0";
			String auth_type   = "0";
			if (auth_profile != null) {
				auth_reason = auth_profile.getReason ();
				auth_type   = auth_profile.getType ();
			}
			// A second set of types is skipped here, only after the response code and auth profile
			// have already been read.
			if (msg_type == 530 ||
			    msg_type == 802 || 
			    msg_type == 803 ||
			    msg_type == 1314 ||
			    msg_type == 1315 ) {
				return;
			}

			// The response time is chosen by the message type's timestamp slot; a type with no
			// mapped slot contributes 0 to the response-time counter.
			int rsp_time = calculateActualSourceResponseTime (tran, msg_type);
			updateSourceTransactionSent (msg_type, rsp_time);
			// full auth sink nodes that are not notified get the response recorded here
			if (tran.mem.sink_node != null
				&& tran.mem.sink_node.getAuthCapability () == 2
				&& !tran.mem.sink_node.shouldNotifyForFullAuth ()) {
				
				// The cast requires the sink node's instance to be a PerfMonSinkNodeInstance.
				// Otherwise the exception reaches the catch below after rate and response time
				// were counted, and approve/decline and reason counts are skipped.
				PerfMonSinkNodeInstance sink_node_perfmon_instance = (PerfMonSinkNodeInstance) tran.mem.sink_node.getPerfMonNodeInstance ();
				// The sink side is told of the response with an elapsed time of 0.
				sink_node_perfmon_instance.updateTransactionResponseReceived (msg_type, 0);
			}
			
			// Any response code that isApprove does not accept is counted as a decline.
			if (Iso8583.RspCode.isApprove (rsp_code)) {
				updateApprovedCount ();
			} else {
				updateDeclinedCount ();
			}
			// Reason "1" feeds the upstream counter, "2" online, "3" timeout and "4" offline; any
			// other value updates none of the four.
			if (auth_reason.equals ("1")){
				updateNoStandInCount ();
			} else if (auth_reason.equals ("2")) {
				updateOnlineStandInCount ();
			} else if (auth_reason.equals ("3")) {
				updateTimeoutStandInCount ();
			} else if (auth_reason.equals ("4")) {
				updateOfflineStandInCount ();
			}
		} catch (Throwable e) { 
			EventRecorder.recordEvent (e);
		}
	}

	
	public synchronized void updateResponseReceived (Tran tran, int elapsed) {
		// not responsible for update yet
		// overriding base class 
	}

	
	public synchronized void updateTranTimedOut (Tran tran) {
		// not responsible for update yet
	}
	

	/**
	 * Each increment here and in the total must be matched by decrementStoreAndForwardCount with
	 * the same value, or the size gauge drifts.
	 */
	public synchronized void incrementStoreAndForwardCount (int value) {
		if (isClosed()) {
			return;
		}

		if (total_instance != null) {
			total_instance.incrementStoreAndForwardCount (value);
		}
		safq_size.increment (value);
	}


	public synchronized void decrementStoreAndForwardCount (int value) {
		if (isClosed()) {
			return;
		}

		if (total_instance != null) {
			total_instance.decrementStoreAndForwardCount (value);
		}
		safq_size.decrement (value);
	}

	
	public synchronized void incrementInFlightCount (Tran tran) {
		// not responsible for update yet
	}

	
	public synchronized void decrementInFlightCount (Tran tran, boolean timeout) {
		// not responsible for update yet
	}
	
	
	/**
	 * Adjusts the settlement-entity gauge in both this instance and the total, so the total holds
	 * the sum across its source nodes.
	 */
	public synchronized void incrementSettlementEntityCount (int value) {
		if (isClosed()) {
			return;
		}

		if (total_instance != null) {
			total_instance.incrementSettlementEntityCount (value);
		}
		settlement_entities.increment (value);
	}


	public synchronized void decrementSettlementEntityCount (int value) {
		if (isClosed()) {
			return;
		}

		if (total_instance != null) {
			total_instance.decrementSettlementEntityCount (value);
		}
		settlement_entities.decrement (value);
	}


	/**
	 * The processing queue gauge follows the same pattern: increments and decrements must pair up
	 * by value to keep it accurate.
	 */
	public synchronized void incrementEventQueueLength (int value) {
		if (isClosed()) {
			return;
		}

		if (total_instance != null) {
			total_instance.incrementEventQueueLength (value);
		}
		processing_queue_length.increment (value);
	}


	public synchronized void decrementEventQueueLength (int value) {
		if (isClosed()) {
			return;
		}

		if (total_instance != null) {
			total_instance.decrementEventQueueLength (value);
		}
		processing_queue_length.decrement (value);
	}

	
	public synchronized void updateAverageEventEnqueuedTime (int elapsed_time) {
		if (isClosed()) {
			return;
		}
		
		if (total_instance != null) {
			total_instance.updateAverageEventEnqueuedTime (elapsed_time);
		}
		// Each event's elapsed time is added with a second argument of 100, the same convention
		// used for the response-time counters.
		avg_event_enqueued_time.increment (elapsed_time, 100);				
	}

	
	public synchronized void updateAverageEventProcessingTime (int elapsed_time) {
		if (isClosed()) {
			return;
		}
		
		if (total_instance != null) {
			total_instance.updateAverageEventProcessingTime (elapsed_time);
		}
		avg_event_processing_time.increment (elapsed_time, 100);				
	}

	
	// ---------------------------------------------------------------------------------------------
	//  list of protected methods
	// ---------------------------------------------------------------------------------------------

	protected void updateSourceTransactionSent (int msg_type, int rsp_time) {
		// Called from updateMessageSent after its isClosed check; the total is updated before the
		// local counters.
		if (total_instance != null ) { 
			total_instance.updateSourceTransactionSent (msg_type, rsp_time);
		}
		// Every counted message raises the overall rate. Only request-response or advice-response
		// types also update their own rate and response time, so a type that is neither is counted
		// only here.
		transactions_per_second.increment (1);
		if (Iso8583Post.MsgType.isRequestResponse (msg_type)) {
			request_transactions_per_second.increment (1);
			request_response_time.increment (rsp_time, 100);
		} else if (Iso8583Post.MsgType.isAdviceResponse (msg_type)) {
			advice_transactions_per_second.increment (1);
			advice_response_time.increment (rsp_time, 100);
		}
	}

	
	protected void updateApprovedCount () {
		if (total_instance != null) {
			total_instance.updateApprovedCount ();
		}
		// Approved gets 1 of 1 and declined 0 of 1, so both fractions share one denominator: after
		// 3 approvals and 1 decline, approved holds 3 of 4 and declined 1 of 4.
		transactions_approved.increment (1, 1);
		transactions_declined.increment (0, 1);
		num_trans_approved.increment (1);
		num_trans_processed.increment (1);
	}
		

	protected void updateDeclinedCount () {
		if (total_instance != null) {
			total_instance.updateDeclinedCount ();
		}
		transactions_approved.increment (0, 1);
		transactions_declined.increment (1, 1);
		num_trans_declined.increment (1);
		// num_trans_processed rises on both the approve and decline paths, so it equals approved
		// plus declined.
		num_trans_processed.increment (1);
	}

	
	protected void updateNoStandInCount () {
		if (total_instance != null) {
			total_instance.updateNoStandInCount ();
		}
		// Every authorization counter gets a denominator of 1 per call, so their four shares cover
		// all transactions with reasons "1" to "4".
		authorized_offline.increment (0, 1);
		authorized_online.increment (0, 1);
		authorized_timeout.increment (0, 1);
		authorized_upstream.increment (1, 1);
	}

	
	protected void updateOnlineStandInCount () {
		if (total_instance != null) {
			total_instance.updateOnlineStandInCount ();
		}
		authorized_offline.increment (0, 1);
		authorized_online.increment (1, 1);
		authorized_timeout.increment (0, 1);
		authorized_upstream.increment (0, 1);
	}


	protected void updateTimeoutStandInCount () {
		if (total_instance != null) {
			total_instance.updateTimeoutStandInCount ();
		}
		authorized_offline.increment (0, 1);
		authorized_online.increment (0, 1);
		authorized_timeout.increment (1, 1);
		authorized_upstream.increment (0, 1);
	}

	
	protected void updateOfflineStandInCount () {
		if (total_instance != null) {
			total_instance.updateOfflineStandInCount ();
		}
		authorized_offline.increment (1, 1);
		authorized_online.increment (0, 1);
		authorized_timeout.increment (0, 1);
		authorized_upstream.increment (0, 1);
	}

	
	protected int calculateActualSourceResponseTime (Tran tran, int msg_type) {
		// Maps the message type to a timestamp slot and reads the matching source response time
		// from the transaction, cast to int; slots other than the four listed yield 0.
		int timestamp = Tran.Timestamp.getTimestamp (msg_type);
		switch (timestamp) {
		case 1:
			return (int) tran.getSourceRequestResponseTime ();
		case 3:
			return (int) tran.getSourceAdviceResponseTime ();
		case 7:
			return (int) tran.getSourceReversalResponseTime ();
		case 9:
			return (int) tran.getSourceReconAdviceResponseTime ();
		default:
			return 0;
		}
	} // calculateActualSourceResponseTime ()
	
	

} // class PerfMonSourceNodeInstance
