package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAbortAdviceDeliveryLimitExceeded;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAbortDeclinedTranBeingReversed;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAbortNotificationDeliveryLimitExceeded;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrCouldNotAbortNotification;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrCouldNotAbortTran;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeadSafqDetected;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrErrorLoadingTran;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrErrorLockingTran;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNotificationAbortedException;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNotificationTranAborted;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranAborted;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranAbortedException;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.StatementResultSetIterator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.SnapshotIterator;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
* <P> Store and forward queue: delivers stored advices and control node
* notifications for a node in the order of their tran numbers.
*
* <P> Before a transaction is sent:
* <UL>
*   <LI> the queue must not be stopped. </LI>
*   <LI> a clearance to send must be obtained; at most max_inflight_advices
*       transactions are in flight at the same time. </LI>
*   <LI> a terminal send slot must be reserved, so that only one transaction
*       per reservation key is in flight. </LI>
* </UL>
*/
class StoreAndForwardQueue
{
	// transactions that have been started and are awaiting a response, keyed by tran number
	private Hashtable trans_in_flight = new Hashtable();

	// tran numbers in SAFQ
	private TranQueue tran_numbers = new TranQueue();

	// try reducing the number of waiting events in the application queue
	private boolean activate_request_on_queue = false;
	private long time_check = 0;
	private Timer safq_activate_timer; // let the timer activate SAFQ sporadically

	// supporting attributes
	private Node node = null;
	private String node_name;
	private int max_inflight_advices = 0;
	private int num_clearances_granted = 0;
	private int node_recon_granularity;
	private int current_size;            // efficiently keeps track of the size of the
										 // store-and-forward queue
	private int last_reported_size = 0;
	private boolean loaded_all_pending_advices = false;
	private boolean closed = false; 
	private boolean stopped = true;      // true : we shall not be processing any new advices or notifications
	private boolean start_pending = true;
	private boolean load_from_db_lock = false;
	private Random random = new Random(System.currentTimeMillis());
	private TranActivityDeadManSwitch tran_activity_dead_man_switch;

	private static final String FETCH_SIZE_PROPERTY = "belvidor.tranmgr.safq.fetch_size";
	private static final String REFRESH_SIZE_PROPERTY = "belvidor.tranmgr.safq.refresh_size";
	private static int DEFAULT_FETCH_SIZE = 10000;
	private static int DEFAULT_REFRESH_SIZE = 1000;
	private static int fetch_size = Integer.getInteger(FETCH_SIZE_PROPERTY, DEFAULT_FETCH_SIZE);
	private static int refresh_size = Integer.getInteger(REFRESH_SIZE_PROPERTY, DEFAULT_REFRESH_SIZE);

	// While prevent_safq_stop is > 0, stop() waits until it has been lowered
	// back to 0 before stopping the queue.
	private int prevent_safq_stop = 0;
	private int waiting_for_prevent_safq_stop_to_be_lowered = 0;
	
	// DO NOT USE THIS VARIABLE DIRECTLY.  USE THE getSAFQGovernorInstance()
	private static StoreAndForwardQueueGovernor governor = null;
    
    private Queue app_queue = null;
    
	private synchronized StoreAndForwardQueueGovernor
	getSAFQGovernorInstance() {
		if ( governor == null ) {
			governor = new StoreAndForwardQueueGovernor();
		}
		return governor;
	}
    
	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * 
	 * @return
	 */
	public int getNrTransInFlight() {
		return trans_in_flight.size();
	}
	
	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * 
	 * @return
	 */
	public int getTranMapsSize() {
		return tran_numbers.tran_maps.size();
	}

	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * 
	 * @return
	 */
	public int getTranReservationKeysSize() {
		return tran_numbers.tran_reservation_keys.size();
	}

	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * 
	 * @return
	 */
	public int getCurrentSize() {
		return current_size;
	}

	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * <P> Checks whether the given transaction already holds a reservation.
	 * 
	 * @return
	 */
	public boolean isTranReserved(Tran tran) {
		return tran_numbers.alreadyReserved(tran);
	}

	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * <P> Checks whether the given terminal slot has been reserved for another tran.
	 * 
	 * @return
	 */
	public boolean hasTerminalSlot(Tran tran) {
		String key = tran_numbers.getSlotReservationKey(
				tran.db.card_acceptor_term_id, tran.db.card_acceptor_id_code,
				tran.db.sink_node_acquiring_inst);

		return tran_numbers.hasTerminalSlot(key);
	}

	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * 
	 * @return
	 */
	public int getAllocatedSendSlotsSize() {
		return tran_numbers.allocated_send_slots.size();
	}
	
	/**
	* <P> Constructs a store-and-forward queue for a given node.  The created queue is
	* initially stopped.
	*/
	public StoreAndForwardQueue(
		Node node,
		int max_inflight_advices,
        Queue app_queue)
	throws Exception 
	{
		this.app_queue = Parameters.requireNonNull(
				app_queue, "app_queue");
		// set up object references and attributes:
		this.node = Parameters.requireNonNull(node, "node");
		node_name = node.getNodeName();
		node_recon_granularity = node.getReconGranularity();
		this.max_inflight_advices = max_inflight_advices;

		tran_activity_dead_man_switch = new TranActivityDeadManSwitch(this, this.app_queue); // switch needs to be up before the SAFQ is resumed

	}
	
	/**
	 * <P> For use by AStoreAndForwardQueueTester only.
	 * <P> Package-protected -- object to be used only by AStoreAndForwardQueueTester.
	 */
	StoreAndForwardQueue() {
		// need to instantiate this class for testing
	}
	
	/**
	* <P> Appends transaction to queue.
	*/
	public void append(Tran tran) throws Exception
	{
		boolean should_send_this_tran = false;
		boolean should_resume_queue = false;
		boolean should_append_tran_nr = false;
		boolean reserved_terminal_sendlock = false;
		boolean processing_error;
		boolean save_tran_success;

		synchronized ( this )
		{
			// only append tran_nr if:
			// * we are up-to-date, or
			// * if tran nr comes in chronologically
			if ( !start_pending )
			{
				// A tran numbered below the current tail can be slotted into the ordered list by
				// getTranIndex without leaving a gap.
				if ( ( tran_numbers.size() > 0 )
					&& ( tran.db.tran_nr < tran_numbers.lastElement().tran_nr ) )
				{
				    // tran will be inserted in chronological order into in-memory SAFQ
					should_append_tran_nr = true;
				}
				else if ( tran_numbers.withinMemoryCacheLimit() && loaded_all_pending_advices )
				{
				    // tran will be appended to the end of in-memory SAFQ without any gaps
					should_append_tran_nr = true;
				}
				else
				{
					// since we cannot guarantee chronological order, invalidate
					// tran numbers array and read any tran nrs in from disk when needed
					loaded_all_pending_advices = false;
				}
			}

			// ++current_size
			incrementCount();

			// determine if we should start sending this tran
			if ( !isStopped() )
			{
				if ( loaded_all_pending_advices )
				{
					boolean proceed_with_send_checks = true;

					// Granularity 3 is the only mode that enforces cutover ordering. Recon
					// advices, message types 1312 to 1315, act as barriers.
					if ( node_recon_granularity == 3 )
					{
						if ( tran_numbers.blockedByCutover(tran.db.tran_nr) )
						{
							// blocked by cutover recon advice. do not send
							proceed_with_send_checks = false;
						}
						else if ( isReconciliationAdvice(tran.db.msg_type) &&
								( current_size > 1 || trans_in_flight.size() > 0 ) )
						{
							proceed_with_send_checks = false;
						}
					}

					if ( proceed_with_send_checks )
					{
						// if this tran does not already hold reservation and is not blocked by a confirmed reservation
						if ( !tran_numbers.alreadyReserved(tran) && tran_numbers.reserveTerminalSlot(tran) )
						{
							reserved_terminal_sendlock = true;

							// The slot stays reserved even if clearance is refused. It is given
							// back in the else branch below.
							if ( obtainClearanceToSend() )
							{
								should_send_this_tran = true;
							}
						}
					}
				}
			}
			else if ( tran.db.msg_type == 1312
					&& isBatchUploadDraftCaptureNode() )
			{
				// if we are accepting a BU Advice and we are stopped, then simply restart.
				// resume() is not called here because we are still holding the safq monitor
				should_resume_queue = true;
				should_send_this_tran = false;
			}

			// The guard is raised before the monitor is released so that no stop() can clear the
			// in-memory queue and the in-flight table while the database update and send below are
			// in progress.
			raisePreventSAFQStop();
			processing_error = true;
			save_tran_success = true;
		}
		try {
			try {
				// update database and potentially send tran. 
				if ( should_send_this_tran )
				{
					// must_save_tran is true because this new tran has not yet been written to the
					// database.
					boolean tran_started = startTran(tran, true, true, true);
					if ( !tran_started )
					{
						// On failure startTran has already removed the tran from trans_in_flight.
						// The clearance and slot it held must still be given back before the next
						// tran is tried.
						releaseClearanceToSend();
						tran_numbers.releaseTerminalSlot(tran);
						recoverFromError();
					}
				}
				else {
					if ( reserved_terminal_sendlock )
					{
						// couldn't use the slot
						tran_numbers.releaseTerminalSlot(tran);
					} 

					// The tran is stored but not sent. It is delivered later from the in-memory
					// queue or from the database.
					save_tran_success = updateTranInDB(tran);
					if ( save_tran_success && should_append_tran_nr )
					{
						synchronized ( this )
						{
							// add entry to tran_numbers array
							TranTerminalMap ttm = new TranTerminalMap(
								tran.db.tran_nr, tran.db.card_acceptor_term_id,
								tran.db.card_acceptor_id_code, tran.db.sink_node_acquiring_inst,
								tran.db.msg_type, tran.db.state);
							int index = getTranIndex(ttm);
							tran_numbers.insertElementAt(ttm, index);

							// An activate request is queued only when nothing is in flight but
							// reservation keys are pending. Without it the stored tran could wait
							// until some other event arrives.
							if ( trans_in_flight.size() == 0
									&& tran_numbers.getNumReservedKeys() > 0 )
							{
								appendStoreAndForwardActivateRequest();
							}
						}

					}
				}
				// If the save fails, the size counted by incrementCount above is taken back in the
				// finally, since the tran is not in the database queue.
				processing_error = !save_tran_success;
			} finally {
				if ( processing_error ) {
					// if error occurs while saving tran to db, we cannot claim queue size has increased
					decrementCount();
				}
			}
		} finally {
			// Every path out of the block above lowers the guard exactly once, including
			// exceptions from startTran and updateTranInDB.
			lowerPreventSAFQStop();
		}
		// resume() is called only after the guard has been lowered; resume() waits for the guard
		// to reach zero, so calling it earlier from this thread would deadlock.
		if ( should_resume_queue ) {
			resume();
		}
	} // append

	/**
	* <P> Retry current tran in Store-And-Forward queue on timeout. This
	* is implemented by checking for same tran in 'tran_in_flight' and
	* resending. If the tran in flight differs from the given tran, an
	* assertion failure is reported and the queue is stopped and resumed.
	*/
	public void retryTranOnTimeout(Tran tran) throws Exception
	{
		Tran tif = null;
		boolean assertion_failure_occurred = false;

		synchronized ( this )
		{
			// The in-flight entry must be the very same Tran object, not just one with the same
			// tran number. A mismatch means the queue state is inconsistent, so it is rebuilt by
			// stop followed by resume.
			TranInFlightContainer tfc = (TranInFlightContainer)trans_in_flight.get(new Long(tran.db.tran_nr));
			if ( tfc != null )
			{
				tif = tfc.getTran();
			}
			if ( tif == null || tif != tran )
			{
				String desc = "StoreAndForwardQueue.retryTranOnTimeout(tran_in_flight != tran):"
					+ tran.db.tran_nr + ", " + (tif == null ? 0 : tif.db.tran_nr) + "," + node_name;
				reportAssertionFailure(tran, desc);
				tran.release();
				// stop() here runs while holding the monitor; resume() must run outside it,
				// because canResume() may query the database.
				stop();
				assertion_failure_occurred = true;
			}
		}
		if ( assertion_failure_occurred ) {
			resume();
			return;
		}

		synchronized ( this )
		{
			raisePreventSAFQStop();
		}
		
		try {
			boolean first_delivery_attempt;
			if ( tif.isControlNode(node_name) )
			{
				first_delivery_attempt = tif.isFirstControlNodeNotificationDeliveryAttempt(node_name);
			}
			else
			{
				first_delivery_attempt = tif.isFirstAdviceDeliveryAttempt();
			}
			// Passing false for new_tran_in_flight keeps the transmit count, so the retry counts
			// toward the node's transmit limit.
			boolean tran_started = 
				startTran(tif, false, first_delivery_attempt, false);
			if ( !tran_started )
			{
				releaseClearanceToSend();
				tran_numbers.releaseTerminalSlot(tif);
				recoverFromError();
			}
		} finally {
			lowerPreventSAFQStop();
		}
	} // retryTranOnTimeout

	/**
	* <P> This method is called when we receive a Tran from the Router with its 'rsp' set.
	* We should update the Tran's state in the database and continue with the next Tran
	* in the Store-And-Forward Queue.
	*/
	public void responseProcessed(Tran tran) throws Exception 
	{
		boolean assertion_failure_occurred = false;
		
		synchronized ( this )
		{
			// A response for a tran this queue is not sending can still finish an entry that was
			// loaded from the database. If so, that entry is dropped from the in-memory queue and
			// the size is decremented.
			if ( !trans_in_flight.containsKey(new Long(tran.db.tran_nr)) )
			{
				// the tran is not in flight for this queue:
				// update database and return
				if ( !start_pending )
				{
					boolean tran_processing_complete_for_this_safq = false;

					if ( tran.isControlNode(node_name) )
					{
						tran_processing_complete_for_this_safq = true;
					}
					else
					{
						// For an advice, only a state that is no longer store-and-forward ends
						// this queue's work on the tran.
						tran_processing_complete_for_this_safq =
							!Tran.State.isSfwdState(tran.db.state);
					}
					if ( tran_processing_complete_for_this_safq )
					{
						// entry will be in tran_numbers if safq has loaded it from db
						int offset = tran_numbers.getTranNrIndex(tran.db.tran_nr);

						if ( offset > -1 ) {
							tran_numbers.removeElementAt(offset);
							decrementCount();
						}
						// The cutover barrier is cleared even when the entry was never in memory,
						// so a finished recon advice cannot block the queue forever.
						tran_numbers.clearBlockingCutoverIfMatches(tran.db.tran_nr);
					}
				}
				updateTranInDB(tran);
				return;
			}
				
			TranInFlightContainer tfc = (TranInFlightContainer)(trans_in_flight.get(new Long(tran.db.tran_nr)));
			Tran tif = tfc.getTran();
			if ( tif != tran )
			{
				String desc = "StoreAndForwardQueue.responseProcessed(tran_in_flight != tran):"
					+ tran.db.tran_nr + ", " + (tif == null ? 0 : tif.db.tran_nr) + "," + node_name;
				reportAssertionFailure(tran, desc);
				tran.release();
				stop();
				assertion_failure_occurred = true;
			}
		}
		if ( assertion_failure_occurred ) {
			resume();
			return;
		}

		synchronized ( this )
		{
			raisePreventSAFQStop();
		}
		try {
			node.notifyResponseReceived(tran);
			getSAFQGovernorInstance().notifyResponseReceived(tran);

			if ( tran.isControlNode(node_name) )
			{
				removeTranAndSendNextTran(tran);
			}
			else
			{
				// Below 97 the tran moved to another store-and-forward state, for example from
				// completion to reversal, and is sent again under the same slot and clearance.
				if ( tran.db.state < 97 )
				{
					// transaction must be resent in its new state
					resendTranWithNewState(tran);
				}
				else if ( tran.db.state == 97 )
				{
					// At state 97 with notifications still unsent, the tran is freed from this
					// queue but not released, because its control node notifications still need
					// it.
					if ( tran.hasUnsentControlNodeNotifications() )
					{
						boolean should_append_activate_request = false;
						
						synchronized ( this )
						{
							removeTransaction(tran);
							releaseClearanceToSend();
							tran_numbers.releaseTerminalSlot(tran);
							
							int num_slots_used = trans_in_flight.size();
							int required_slots = tran_numbers.getNumReservedKeys();
							// An activate request is added when at most half of
							// max_inflight_advices is in use and there are at least 1.5 times as
							// many reserved keys as used slots. It is also added when nothing is
							// in flight and a database refresh is due. Example: with max 10 and 2
							// in flight, 3 keys are enough (3 >= 3), since 100*2/10 = 20 <= 50.
							if ( required_slots > 0 
									&& 100 * num_slots_used/max_inflight_advices <= 50
									&& ( required_slots >= (int)( num_slots_used * 1.5 )
											|| ( num_slots_used == 0 
													&& !loaded_all_pending_advices
													&& tran_numbers.shouldRefresh() ) ) )
							{
								should_append_activate_request = true;
							}
						}
						if ( should_append_activate_request ) {
							boolean safq_has_pending_trans =
								!isEmpty();
							appendStoreAndForwardActivateRequest(safq_has_pending_trans);
						}
						updateTranInDB(tran);
					}
					else
					{
						removeTranAndSendNextTran(tran);
					}
				}
				else
				{
					removeTranAndSendNextTran(tran);
				}
			}
		} finally {
			lowerPreventSAFQStop();
		}
	} // responseProcessed

	/**
	 * <P> (Re)activate the queue. If it is stopped and may be resumed, start processing
	 * and sending the outstanding transmissions. Does nothing if the queue is closed or
	 * already running.
	 */
	public void resume() throws Exception
	{
		synchronized ( this )
		{
			// Resume waits until every started operation has lowered its guard, so it never
			// interleaves with a send in progress.
			waitForPreventSAFQStopToBeLowered();
			if ( closed )
			{
				return;
			}
			
			// The size is refreshed from the database before the stopped check, so even a running
			// queue corrects its counter on resume.
			refreshPerformanceCounters();

			if ( !stopped )
			{
				// already accepting new transactions and busy sending
				return;
			}
			
			// canResume() may hit the database, which is why resume is always called outside other
			// monitors.
			if ( !canResume() )
			{
				return;
			}
			stopped = false;
			// From here on, append() and responseProcessed() trust the in-memory queue.
			start_pending = false;
			
			if ( isEmpty() )
			{
				return;
			}

			raisePreventSAFQStop();
		}
		try {
			processPendingTrans();
		} finally {
			lowerPreventSAFQStop();
		}
	} // resume

	/**
	* <P> Returns 'true' if the transaction is in the SAFQ and is waiting
	* for a response from the sink node, meaning that the SAFQ of which it
	* is a member is busy processing it.
	*/
	public synchronized boolean isTranInFlight(Tran tran)
	{
		return trans_in_flight.containsKey(new Long(tran.db.tran_nr));
	}

	/**
	 * <P>
	 * Resets the transmission count for the specified in-flight tran.
	 * @param tran Must not be null. If tran's tran
	 * number is not mapped to an in-flight Tran object
	 * this method does nothing.
	 */
	public synchronized void resetTransmitCount(Tran tran) {
		TranInFlightContainer tfc = (TranInFlightContainer)(
			trans_in_flight.get(new Long(tran.db.tran_nr)));
		if (tfc != null) {
			tfc.resetTransmitCount();
		}
	}

	/**
	* <P> Returns 'true' if the queue holds no transactions.
	*/
	public synchronized boolean isEmpty()
	{
		return ( current_size < 1 );
	}

	/**
	* <P> Returns the tran number of the first entry in the in-memory
	* store and forward queue, or null if it is empty.
	*/
	public Long getFirstItem()
	{
		// Not synchronized: this reads TranQueue, which has its own lock, but the size check and
		// the read are not atomic together.
		if ( tran_numbers.size() > 0 )
		{
			return tran_numbers.firstElement().tran_nr;
		}
		return null;
	}

	/**
	* <P> Returns the Node associated with this Store-And-Forward Queue.
	*/
	public synchronized Node getNode()
	{
		return node;
	}

	/**
	* <P> Returns the name of the Node associated with this Store-And-Forward Queue.
	*/
	public String getNodeName()
	{
		return node_name;
	}

	/**
	* <P> Returns the timeout period to wait for a response to an advice
	* sent from the store and forward queue.
	*/
	public int getTimeoutPeriodAdvice()
	{
		return getNode().getTimeoutPeriodAdvice();
	}

	/**
	* <P> Returns the current status of the Store-And-Forward Queue.
	*/
	public synchronized String getStatus() throws Exception
	{
	    return getStatus(true);
	}

	/**
	* <P> Returns the current status of the Store-And-Forward Queue.
	*/
    public synchronized String getStatus(boolean include_dead_man_switch_status) throws Exception 
    {
        try 
        {
            String rsp = new StringBuilder()
            .append("size: ").append(current_size)
            .append(", ").append("stopped: ").append(stopped).append(", ")
            .append("next tran in the queue: ").append(getFirstItem() == null ? "None" : getFirstItem())
            .append(", ").append(trans_in_flight.size()).append(" trans in flight, ")
            .append("in-memory SAFQ size: ").append(tran_numbers.size()).append(", ")
            .append("number of allocated reservation keys: ").append(getTranReservationKeysSize()).append(", ")
            .append("number of allocated send slots: ").append(getAllocatedSendSlotsSize()).append(", ")
            .append("loaded all pending advices from database: ").append(loaded_all_pending_advices).append(", ")
            .append("activate request on queue: ").append(activate_request_on_queue).append(", ")
            .append("time since last activate request enqueued: ").append(
                    time_check <= 0 
                    ? "<No event yet enqueued>" 
                    : (System.currentTimeMillis() - time_check)).
                append(" ms").toString(); 
            if ( include_dead_man_switch_status ) {
                rsp += ", " + tran_activity_dead_man_switch.getStatus();
            }
            
            int count = 0;
            
            Enumeration e = trans_in_flight.elements();
            while (e.hasMoreElements()) 
            {
                count++;
                TranInFlightContainer tfc = (TranInFlightContainer)(e.nextElement());
                rsp += ", " + Integer.toString(count) + ". ";
                rsp += "[tran_nr=" + tfc.getTranNr();
                rsp += " transmit count=" + Integer.toString(tfc.getTransmitCount());
                rsp += " in-flight count=" + tfc.getTran().mem.in_flight_counter + "]";
            }
            return rsp;
        }
        catch (Throwable e) 
        {
            reportException(e);
            return "error";
        }
    }

	/**
	* <P> Stops the queue.
	*/
	public synchronized void stop()
	{
		if ( stopped )
		{
			// already stopped
			return;
		}

		// Called with the monitor held. wait() releases it, so guarded operations can still finish
		// and lower the guard.
		waitForPreventSAFQStopToBeLowered();

		stopped = true;

		// Remove all pending trans_nr from store-and-forward queue
		tran_numbers.removeAllElements();
		// Clearances are reset together with trans_in_flight. The obtain/release invariant, in
		// flight <= granted <= max, therefore holds again from zero.
		num_clearances_granted = 0;

		// close all transaction timers
		try
		{
		    if ( trans_in_flight.size() > 0 )
			{
				Enumeration e = trans_in_flight.elements();
				while (e.hasMoreElements())
				{
					TranInFlightContainer tfc = (TranInFlightContainer)(e.nextElement());
					node.stopTimer(tfc.getTran());
					// The in-flight counter is lowered per tran, but the tran is not released and
					// the size is not decremented. Those trans stay pending in the database and
					// are counted again by refreshSize on resume.
					tfc.getTran().decInFlightCounter();
				}

				// Remove all pending transactions from the "in-transmit" queue.
				trans_in_flight.clear();
			}
		}
		catch (Throwable e)
		{
			reportException(e);
		}
	} // stop

	/**
	* <P> Returns 'true' if the store-and-forward queue has been stopped.
	*/
	public synchronized boolean isStopped()
	{
		return stopped;
	}

	/**
	* <P> Clear down all resources consumed by the Store-And-Forward Queue.
	* This method should be called when the queue is not needed anymore.
	*/
	public synchronized void close()
	{
		if ( closed )
		{
			return;
		} 

		// first stop the queue
		stop();

		// remove this queue's size from the node's store and forward count
		node.updateStoreAndForwardCount(0 - current_size);
		current_size = 0;
		
		tran_activity_dead_man_switch.stop();

		closed = true;
	} // close

	/**
	* <P> Returns 'true' if this queue has been closed.
	*/
	public synchronized boolean isClosed()
	{
		return closed;
	}

	/**
	 * <P> Override finalize().
	*/
	protected void finalize()
	{
		try
		{
			// finalize may run on the finalizer thread; close() is idempotent because of the
			// closed flag.
			close();                        // clear down all resources consumed by the queue
			super.finalize();
		}
		catch(Throwable e)
		{
			reportException(e);
		}
	}
	
	/**
	* <P> String representation of this object
	*/
	public String toString()
	{
		StringBuffer safq_details = new StringBuffer();
		
		safq_details.append("SAFQ (Node: ");
		safq_details.append(node_name);
		safq_details.append("; CurrentSize: ");
		safq_details.append(current_size);

		if ( trans_in_flight.size() == 0 )
		{
			safq_details.append("; Tran In Flight: No");
		}
		else
		{
			safq_details.append("; Tran In Flight: Yes");
			SnapshotIterator e = new SnapshotIterator(trans_in_flight.values());
			while ( e.hasNext() )
			{
				TranInFlightContainer tfc = (TranInFlightContainer)e.next();
				Tran tif = tfc.getTran();
				safq_details.append("; Tran In Flight Msg Type: ");
				safq_details.append(Iso8583Post.MsgType.toString(tif.getTraceMsgTypeSink()));
				safq_details.append("; Tran In Flight Switch Key: ");
				safq_details.append(tif.getSinkNodeSwitchKey());
				safq_details.append("; Tran Transmit Count: ");
				safq_details.append(tfc.getTransmitCount());
			}
		}
		
		safq_details.append("; Closed: ");
		safq_details.append(closed ? "Yes" : "No");
		safq_details.append("; Stopped: ");
		safq_details.append(stopped ? "Yes" : "No");
		safq_details.append("; Prevent SAFQ Stop: ");
		safq_details.append(prevent_safq_stop);
		safq_details.append("; Waiting for Prevent SAFQ Stop: ");
		safq_details.append(waiting_for_prevent_safq_stop_to_be_lowered);
		safq_details.append(")");
		
		return safq_details.toString();
	}
	
	/**
	 * <P> Aborts the message in flight and releases the tran.
	 */
	synchronized void abortTranInFlight(Tran tran)
	throws Exception 
	{
		abortTranInFlight(tran, true);
	}
	
	/**
	 * <P> A worker method called by abortTranInFlight(Tran).
	 */
	synchronized void abortTranInFlight(Tran tran, boolean release_tran)
	throws Exception 
	{
	    try
	    {
	        raisePreventSAFQStop();
	        if ( !isTranInFlight(tran) )
	        {
	            // hasn't been sent yet -- don't need to recall transaction
	            return;
	        }

	        node.stopTimer(tran);
	        releaseClearanceToSend();
	        // Abort reason 2 with response code "06" applies to both branches. For a notification,
	        // only the notification part is aborted.
	        if ( !tran.isControlNode(node_name) )
	        {
	            Config.tran_cache.abort(tran, 2, "06", null, 0, 0);
	        }
	        else
	        {
	            if ( release_tran)
	            {
	                Config.tran_cache.abortNotificationTran(node_name, tran, 2, "06", null);
	            }
	            else
	            {
	                // Without release_tran the caller keeps ownership of the Tran object, so only
	                // the notification is marked aborted on the tran itself.
	                tran.abortNotificationTran(node_name, 2, "06", null);
	            }
	        }
	        tran_numbers.releaseTerminalSlot(tran);

	        if ( release_tran )
	        {
	            removeTransaction(tran);
	        }
	        else
	        {
	            // remove from the structure without releasing the tran
	            trans_in_flight.remove(new Long(tran.db.tran_nr));
	            tran.decInFlightCounter();
	            decrementCount();
	        }
	        // Only entries that are pending but not in flight justify a new activate request.
	        if ( ( current_size - trans_in_flight.size() ) > 0 )
	        {
	            appendStoreAndForwardActivateRequest();
	        }

	    }
	    finally
	    {
	        lowerPreventSAFQStop();
	    }
    }
	
	/**
	 * <P> Continues processing pending transactions when an activate request
	 * from the application queue is handled.
	 */
	void reactivate()
	throws Exception 
	{
		synchronized ( this )
		{
			// Cleared first, so a request appended while this one runs is not suppressed.
			activate_request_on_queue = false;

			if ( closed )
			{
				return;
			}
			if ( stopped )
			{
				return;
			}

			raisePreventSAFQStop();
		}
		try {
			processPendingTrans();
		} finally {
			lowerPreventSAFQStop();
		}
	} // reactivate

	/**
	 * <P> Possibly appends an additional store-and-forward stored
     * transaction request event if one has not been recently added.
	 */
	synchronized void appendStoreAndForwardActivateRequest()
	{
		appendStoreAndForwardActivateRequest(false);
	}

	/**
	 * <P> Append an event to application queue to reactivate/alert SAFQ
     * of a stored transaction available for delivery.
     * 
     * <P> Unless appended immediately, requests are limited to one per second;
     * a timer is started instead to append the request later.
	 */
	synchronized void appendStoreAndForwardActivateRequest(boolean append_immediately)
	{
	    long now = System.currentTimeMillis();
        
	    // if it needs to be submitted immediately and it hasn't been, then do so
	    boolean should_append_immediately = 
	        append_immediately && !activate_request_on_queue;
        
	    // if a reactivate was recently appended and it does not need to be appended immediately, do not append yet
	    if ( !should_append_immediately 
	            && ( now - time_check ) < 1000 ) 
	    {
	        // we have not yet exceeded the minimum time
	        if ( !activate_request_on_queue ) 
	        {
	            startSAFQActivateTimer();
	        }
	        return;
	    }
	    
	    // reset when the request is processed in reactivate()
	    activate_request_on_queue = true;
	    time_check = now;
	    // Any pending deferred timer is cancelled, since this request covers it.
	    stopSAFQActivateTimer();
	    app_queue.append(new StoreAndForwardEvent(node, 
	            node.getStoreAndForwardQueue(), true));
	} // appendStoreAndForwardActivateRequest

	/**
	 * <P> Processes the SAFQ_START command.
	 */
	void processStartCommand() throws Exception
	{
		// The watchdog period restarts so that an explicit start is not followed at once by a
		// false dead-queue detection.
		tran_activity_dead_man_switch.reset();
		resume();
	}
	
	/**
	 * <P> Handles the SAFQ_STOP AppLink command.
	 */
	void processStopCommand()
	throws Exception 
	{
	    stop();
	}
	
	/**
	 * <P> Starts a timer with a random period between 800 and 1200 ms to
	 * activate the queue later.
	 */
	private void startSAFQActivateTimer()
	{
        stopSAFQActivateTimer();
        // Random jitter of 800 to 1199 ms spreads the timers of many queues, so they do not all
        // fire together.
        safq_activate_timer = new Timer(app_queue, 800 + random.nextInt(400), this);
	} // startSAFQActivateTimer
	
    private void stopSAFQActivateTimer()
    {
        if ( safq_activate_timer != null )
        {
            safq_activate_timer.stop();
            safq_activate_timer = null;
        }
    }

	private void recoverFromError() throws Exception
	{
		processPendingTrans();
	}

	/**
	 * <P> Resends the tran in flight after its state has changed.
	 */
	private void resendTranWithNewState(Tran tran_in_flight)
	throws Exception 
	{
		boolean tran_started =
			startTran(tran_in_flight, true, true, true);
		if ( !tran_started )
		{
			releaseClearanceToSend();
			tran_numbers.releaseTerminalSlot(tran_in_flight);
			recoverFromError();
		}
	}

	/**
	 * <P> Updates the completed tran in the database, removes it from the queue
	 * and sends the next tran if a clearance to send can be obtained.
	 * For a completed batch upload advice, the queue is stopped if it may not
	 * be resumed.
	 */
	private void removeTranAndSendNextTran(Tran completed_tran)
	throws Exception 
	{
		updateTranInDB(completed_tran);

        synchronized ( this ) {

        	if ( completed_tran.db.msg_type == 1312 ) {

        		try {

        			// The stop guard is lowered around canResume() because canResume() may call
        			// containsReconAdvice(), which waits for the guard to reach zero. With the
        			// guard still held by this thread that wait would never end. The finally
        			// re-raises it so the caller's own lower in responseProcessed stays balanced.
        			lowerPreventSAFQStop();

        			if ( !canResume() ) {

        				removeTransaction(completed_tran);

        				releaseClearanceToSend();
        				tran_numbers.releaseTerminalSlot(completed_tran);
        				
        				// stop() also waits for the guard, so it must run while the guard is
        				// lowered, which is the case only inside this try block.
        				stop();

        				return;
        			}
        		} finally {
        			raisePreventSAFQStop();
        		}
        	}


        	removeTransaction(completed_tran);
        	releaseClearanceToSend();
        	tran_numbers.releaseTerminalSlot(completed_tran);

        	if ( isEmpty() )
        	{
        		// there is nothing left to send.
        		return;
        	}

        	// The activate request lets other terminals' trans fill free slots in parallel,
        	// besides the one sent inline below.
        	if ( isStoreAndForwardReactivateRequired() ) {
        		appendStoreAndForwardActivateRequest();
        	}

        	if ( !obtainClearanceToSend() )
        	{
        		return;
        	}
        }
        
        // try to send the next tran; if that fails, give back the clearance to send
		if ( !processNextTran() )
		{
			releaseClearanceToSend();
			recoverFromError();
		}
    }

	/**
	* <P> Returns the next transaction to be sent, loading tran numbers
	* from the database first if required. Returns null if no transaction
	* can be sent at this time.
	*/
	private Tran getNextTran()
	throws Exception 
	{
		synchronized ( this )
		{
			if ( stopped )
			{
				throw new XSoftwareFailure("StoreAndForwardQueue.getNextTran() called while the queue was stopped.");
			}
		}

		Tran tran_to_send = null;

		boolean successful = false;
		boolean should_append_activate_request = false;

		int index = 0;  // position in array (i.e. not tran nr)

		// Only one thread loads from the database at a time. A thread that cannot get the lock
		// just uses what is in memory.
		if ( tran_numbers.shouldRefresh()
			&& !loaded_all_pending_advices
			&& acquireLoadFromDbLock() )
		{
			try {
				getTranNumbers();
			} finally {
				releaseLoadFromDBLock();
			}
		}
		while ( !successful )
		{
			TranTerminalMap  tran_map = null;
			
			synchronized ( this )
			{
				if ( isEmpty() )
				{
					// there are no more advices to send
					return tran_to_send;
				}
					
				boolean found_candidate = false;
				// The scan skips entries whose key already holds a send slot, keeping per-terminal
				// order while other terminals proceed.
				while ( !found_candidate && index != tran_numbers.size() )
				{
					tran_map = tran_numbers.elementAt(index);

					if ( node_recon_granularity == 3 )
					{
						// Entries behind a cutover recon advice must wait, and since the list is
						// ordered, so must all later ones.
						if ( tran_numbers.blockedByCutover(tran_map.tran_nr) )
						{
							// blocked by cutover recon advice
							break;
						}

						if ( isReconciliationAdvice(tran_map.msg_type) )
						{
							// The first recon advice seen becomes the barrier, even if it cannot
							// be sent yet, so later trans stop being picked.
							tran_numbers.setBlockingCutoverIfNotSet(tran_map.tran_nr);

							// the recon advice may only be sent as the first entry
							// with no other trans in flight
							if ( index != 0 || trans_in_flight.size() > 0 )
							{
								break;
							}
						}
					}

					if ( !tran_numbers.reserveTerminalSlot(tran_map) )
					{
						// another tran holds the slot for this key; try the next one
						index++;
						continue;
					}

					found_candidate = true;

					// The entry leaves the in-memory queue but stays counted in current_size until
					// the tran completes or is aborted.
					tran_numbers.removeElementAt(index);
				}
				
				if ( !found_candidate )
				{
					if ( should_append_activate_request ) {
						appendStoreAndForwardActivateRequest();
					}
					// No advices can be sent at this time
					return tran_to_send;
				}
			}	// end synchronized

			Tran tran;

			try
			{
				tran = Config.tran_cache.getWithSinkNodeKey(String.valueOf(tran_map.tran_nr));
			}
			catch ( XTmTranExclusiveLockTimeout xto )
			{
				// we timed out waiting for the tran entity lock
				reportException(xto);
				
				AEventRecord event_record = new TranmgrErrorLockingTran(
						new AContext [] { 
								new TransactionContext(tran_map.tran_nr)
						});
				addTransactionContext(null, event_record);
				
				abortAndCancelInvalidSfwdTran(tran_map, event_record);

				// The list changed, so the scan restarts from the head. The activate request is
				// appended if no candidate is found later.
				index = 0;
				should_append_activate_request = true;
				continue;
			}
			catch ( Throwable e )
			{
				// we are unable to load the tx
				reportException(e);
				
				AEventRecord event_record = new TranmgrErrorLoadingTran(
						new AContext [] { 
								new TransactionContext(tran_map.tran_nr)
						});
				addTransactionContext(null, event_record);
				
				abortAndCancelInvalidSfwdTran(tran_map, event_record);

				index = 0;
				should_append_activate_request = true;
				continue;
			}
			try
			{
				tran.mem.getOriginalTran();
			} 
			catch ( XTmTranExclusiveLockTimeout xto )
			{
				reportException(xto);
				
				// failed to lock the original tran
				AEventRecord event_record = new TranmgrErrorLockingTran(
						new AContext [] { 
								new TransactionContext(tran_map.tran_nr)
						});
				addTransactionContext(null, event_record);
				
				abortAndCancelInvalidSfwdTran(tran_map, event_record);

				// same as above
				index = 0;
				should_append_activate_request = true;
				continue;
			}

			// For another queue's main advice, only control node notifications remain. This queue
			// drops the entry without a database change.
			if ( Tran.State.isAwaitingNotificationRsp(tran.db.state) )
			{
				if ( tran.isControlNodeNotificationsIndicated()
					&& !tran.isControlNode(node_name) )
				{
					// only the control node notifications remain for this tran
					decrementCount();
					tran_numbers.releaseTerminalSlot(tran_map);

					index = 0;
					should_append_activate_request = true;
					continue;
				}
			}
			else if ( !Tran.State.isSfwdState(tran.db.state) )
			{
				// The advice was completed elsewhere. Only the slot is released; the size is not
				// decremented here and is corrected by a later size refresh or response.
				if ( !tran.isControlNode(node_name) )
				{
					tran_numbers.releaseTerminalSlot(tran_map);

					index = 0;
					should_append_activate_request = true;
					continue;
				}
				NotificationTran notification = tran.getNotificationTran(node_name);
				int tran_state_on_resubmit = notification.getTranStateOnResubmit();
				boolean tran_was_completed_successfuly_on_resubmit =
					( tran_state_on_resubmit == 98
					|| tran_state_on_resubmit == 99 );
				// A notification is re-sent for a final tran only when it was resubmitted:
				// notification state 97, the tran finished successfully (98 or 99) on resubmit,
				// and a resubmit time is set.
				boolean is_valid_notification_resubmission = 
					97 == notification.getState()
					&& tran_was_completed_successfuly_on_resubmit
					&& notification.getResubmitTime() != null;
				if ( !is_valid_notification_resubmission )
				{
					// the main tran is final but the notification is still present:
					// abort the notification in the database
					tran.abortNotificationTran(
							node_name, 
							0,
							null,
							null);
					Config.tran_cache.update(tran);
					reportAssertionFailure(tran, new StringBuilder()
							.append("The main transaction (tran_nr = ").append(tran.db.tran_nr)
							.append(", state = ").append(tran.db.state).append(") ")
							.append("already in a final state but a control node notification for control node ")
							.append("'").append(node_name).append("' is still present in the ")
							.append("tm_tran_notifications table. This does not ")
							.append("appear to be a valid resubmission of the notification. This notification will be aborted in ")
							.append("the database.").toString());

					decrementCount();
					tran_numbers.releaseTerminalSlot(tran_map);

					index = 0;
					should_append_activate_request = true;
					continue;
				}
				// just fall through, we'll send the notification
			}

			// A node that never connects to its remote can never deliver, so pending trans are
			// aborted with reason 4 instead of waiting forever.
			if ( !node.shouldConnectToRemote() )
			{
				// the node does not connect to the remote, can only abort tx
				if ( !tran.isControlNode(node_name) )
				{
					// log tx aborted event record
					AEventRecord event_record = new TranmgrTranAborted(
						new AContext[] { 
								new TransactionContext(tran.db)
						},
						new String[] {
								"Transaction Manager is not configured to connect to the associated sink node"
						});
					addTransactionContext(tran, event_record);
					EventRecorder.recordEvent(event_record);
					
					// abort
					Config.tran_cache.abort(tran, 4, null, null, 0, 0);
				}
				else
				{
					// log tx aborted event record
					AEventRecord event_record = new TranmgrNotificationTranAborted(
							new AContext[] { 
									new TransactionContext(tran.db),
									new ControlNodeContext(node_name)
							},
							new String[] {
									"Transaction Manager is not configured to connect to the associated sink node"
									});
						addTransactionContext(tran, event_record);
						EventRecorder.recordEvent(event_record);
					
					// abort
					Config.tran_cache.abortNotificationTran(
							node_name, 
							tran, 
							4,
							null, 
							null);
				}

				decrementCount();
				tran_numbers.releaseTerminalSlot(tran_map);

				index = 0;

				should_append_activate_request = true;
				continue;
			}

			synchronized ( this )
			{
				// The stop guard should make this impossible. If it happens anyway it is reported
				// and nothing is sent.
				if ( isStopped() )
				{
					reportAssertionFailure(null, "busy with getNextTran, but we've been stopped.  This means that we have not been sufficiently protected by the raising and lowering of the S&F locks.");
					return null;
				} 

				// good to go
				tran_to_send = tran;
				successful = true;
			}
		} // end while
		return tran_to_send;
	} // getNextTran
	
	/**
	 * <P> Called when we can't load the next tran to be transmitted from
	 * the SAFQ.
	 */
	private void abortAndCancelInvalidSfwdTran(TranTerminalMap tran_map, AEventRecord failure_event)
	throws Exception 
	{
		if ( failure_event != null )
		{
			EventRecorder.recordEvent(failure_event);
		}

		abortInvalidTranInDB(
			tran_map.tran_nr,
			0,
			null, 
			0, 
			null);
		
		// transaction has been cleared out of SAFQ structure
		decrementCount();
		tran_numbers.releaseTerminalSlot(tran_map);
	}
	
	/**
	 * <P> Processes the next Tran for sending, in the same thread.
	 * 
	 * @return true
	 * If we started processing a Tran, or false if there
	 * were no Tran objects available for processing.
	 */
	private boolean processNextTran() throws Exception
	{
		synchronized ( this )
		{
			if ( stopped )
			{
				throw new XSoftwareFailure("StoreAndForwardQueue.processNextTran() called while the queue was stopped.");
			}
		}
		Tran tran_to_send = getNextTran();
		if ( tran_to_send == null )
		{
			return false;
		}
		boolean first_delivery_attempt = false;
		if ( tran_to_send.isControlNode(node_name) )
		{
			first_delivery_attempt = 
				tran_to_send.isFirstControlNodeNotificationDeliveryAttempt(node_name);
		}
		else
		{
			first_delivery_attempt = 
				tran_to_send.isFirstAdviceDeliveryAttempt();
		}
		boolean tran_started = startTran(tran_to_send, false, first_delivery_attempt, true);
		if ( !tran_started )
		{
			// On a failed start the clearance is not given back here. The callers release it,
			// which keeps a single release per obtain.
			tran_numbers.releaseTerminalSlot(tran_to_send);
		}
		return tran_started;
	} // processNextTran
	
	/**
	 * <P> Starts sending the next pending Tran and appends a further activate
	 * request to the application queue.
	 */
	private void processPendingTrans() throws Exception 
    {
        synchronized ( this )
        {
            if ( stopped )
            {
                throw new XSoftwareFailure("StoreAndForwardQueue.processNextTran() called while the queue was stopped.");
            }
        }

        // Clearance is obtained before a tran is picked, so getNextTran never removes an entry
        // that then cannot be sent.
        if ( !obtainClearanceToSend() )
        {
            return;
        }

        // if no tran can be sent, release the clearance just obtained
        Tran tran_to_send = getNextTran();
        if ( tran_to_send == null )
        {
            releaseClearanceToSend();
            return;
        }

        try 
        {
            boolean first_delivery_attempt = false;
            if ( tran_to_send.isControlNode(node_name) )
            {
                first_delivery_attempt =
                    tran_to_send.isFirstControlNodeNotificationDeliveryAttempt(node_name);
            }
            else
            {
                first_delivery_attempt = 
                    tran_to_send.isFirstAdviceDeliveryAttempt();
            }
            boolean tran_started = 
                startTran(tran_to_send, false, first_delivery_attempt, true);
            if ( !tran_started )
            {
                releaseClearanceToSend();
                tran_numbers.releaseTerminalSlot(tran_to_send);
            }
        } 
        finally
        {
            if ( tran_to_send != null )
            {
                // This tran reference is released after starting, even on success. The in-flight
                // container holds its own reference, counted with incInFlightCounter.
                tran_to_send.release();
                Processor.removeResource(tran_to_send);
            }
            // A follow-up activate request is always queued, so further slots are filled one event
            // at a time instead of in a loop on this thread.
            app_queue.append(new StoreAndForwardEvent(node, 
                    node.getStoreAndForwardQueue(), true));
        }
    } // processPendingTrans	
	
	/**
	* <P> Sends the transaction to the node. If the node is not connected the
	* transaction is kept in flight and its timer is started.
	*
	* @return false if the transaction could not be started (it has then been
	* removed from the transactions in flight).
	*/
	private boolean startTran(Tran tran_to_send, 
			boolean must_save_tran, 
			boolean first_delivery_attempt,
			boolean new_tran_in_flight)
	throws Exception
	{
	    boolean tran_activity_was_started = false;
	    
	    Long tran_nr = new Long(tran_to_send.db.tran_nr);
	    
	    try
	    {
		    // if the node is disconnected, do not send outgoing transmission to the
		    // remote but still keep track of it
		    boolean can_send_this_tran = node.isConnected();
	
		    // The trace message type is set only on the first attempt that can actually be sent.
		    // Retries keep the type already saved.
		    if ( first_delivery_attempt && can_send_this_tran )
		    {
			    // set the trace message type on the tran; it must then be saved
			    setTraceMsgType(tran_to_send);
	
			    must_save_tran = true;
		    }
	
			TranInFlightContainer tfc = null;
			synchronized ( this )
			{
				tfc = (TranInFlightContainer)(trans_in_flight.get(tran_nr));
				// An existing entry means this is a retry or a resend in a new state, so the
				// in-flight counter is not raised a second time.
				if ( tfc == null )
				{
					tfc = new TranInFlightContainer(tran_to_send);
					tfc.getTran().incInFlightCounter();
					trans_in_flight.put(tran_nr, tfc);
				}
			}

			if ( can_send_this_tran )
			{
			    boolean is_control_node_notification = tran_to_send.isControlNode(node_name);
				boolean is_recon_advice = ( tran_to_send.db.msg_class == 5 );
			    if ( !is_control_node_notification
			    		&& !is_recon_advice )
			    {
				    int current_batch = tran_to_send.db.sink_node_batch;
		
				    // Recon entity info applies only to ordinary advices. Recon advices (message
				    // class 5) and notifications keep their batch.
				    node.setReconEntityInfo(tran_to_send, null);
		
				    // Setting the reconciliation attributes can change the batch,
				    // so write the changed tran to the database.
				    if ( current_batch != tran_to_send.db.sink_node_batch )
				    {
					    must_save_tran = true;
				    }
			    }
			}
			
			if ( must_save_tran ) {
				boolean success = updateTranInDB(tran_to_send);

				// removeTransaction decrements the size, matching the failed save, which set state
				// 100.
				if ( !success ) {

					// the timer has not been started yet
					removeTransaction(tran_to_send);
					return false;
				} 
			}

		    if ( !can_send_this_tran )
		    {
		    	node.startTimer(tran_to_send);  // start timer
		    	tfc.resetTransmitCount();
		    	tran_activity_was_started = true;
		    	
		    	return true;
		    }
		    
		    if ( new_tran_in_flight )
		    {
		    	tfc.resetTransmitCount();
		    }
	
			// active-active local redirects may not deliver reversals or reversal notifications
		    if ( !shouldAllowOrphanedReversals()
		    		&& isActiveActiveLocalRedirected(tran_to_send) )
		    {
		    	if ( isReversalAdviceMessage(tran_to_send)
		    			&& !tran_to_send.isControlNode(node_name) )
		    	{
					Config.tran_cache.abort(
							tran_to_send,
							8,
							null,
							null,
							0,
							0);
					removeTransaction(tran_to_send);
		    		return false;
		    	}
		    	else if ( tran_to_send.db.msg_class == 4
		    			&& tran_to_send.isControlNode(node_name) )
		    	{
					Config.tran_cache.abortNotificationTran(
							node_name,
							tran_to_send,
							8,
							null,
							null);
					removeTransaction(tran_to_send);
		    		return false;
		    	}
			}

		    tfc.incrementTransmitCount();
		    
			// A limit of 0 means unlimited. Reversal advices on nodes that do not reverse
			// in-flight trans take a system-wide limit instead.
			int n = node.getSfwdTransmitLimit();
			
			if ( isReversalAdviceMessage(tran_to_send)
					&& n == 0
					&& !node.shouldReverseInflightTrans() )
			{
				n = SystemProperties.getDontRevInFlightTransmissionLimit();
			}
			
			// The count was incremented before this check, so with n = 3 the fourth transmission
			// aborts the tran.
			if ( n != 0 
					&& tfc.getTransmitCount() > n )
		    {
		        // transmit limit exceeded: abort the transaction
				int abort_reason = 4;
				
				if ( !tran_to_send.isControlNode(node_name) ) 
				{
				    AEventRecord event_record = new TranmgrAbortAdviceDeliveryLimitExceeded();
					addTransactionContext(tran_to_send, event_record);
	                EventRecorder.recordEvent(event_record);
				    if ( isReversalAdviceMessage(tran_to_send)
				    		&& !node.shouldReverseInflightTrans()
				    		&& !tran_to_send.isAuthorizationOverageReversal()
				    		&& !hasRspBeenReceivedForReversedTran(tran_to_send) )
				    {
						// Reason 6 is used when the reversed tran never received a response.
						abort_reason = 6;
				    }
				    Config.tran_cache.abort(tran_to_send,
				    		abort_reason,
				    		null, 
				    		null, 
				    		0,
				    		0);
				}
				else
				{
				    AEventRecord event_record = new TranmgrAbortNotificationDeliveryLimitExceeded(
				    		new AContext[] { new ControlNodeContext(node_name) });
					addTransactionContext(tran_to_send, event_record);
	                EventRecorder.recordEvent(event_record);
					Config.tran_cache.abortNotificationTran(
				    		node_name, tran_to_send,
				    		abort_reason, null, null);
				}
	
				removeTransaction(tran_to_send);
	
				return false;
		    }

		    // reversals of declined transactions are aborted if the node does not accept them
		    if ( isReversalAdviceMessage(tran_to_send) 
		    		&& !node.shouldReverseInflightTrans()
					&& !node.shouldReverseDeclinedTrans()
		    		&& hasDeclineBeenReceivedForReversedTran(tran_to_send) 
		    		&& !tran_to_send.isAuthorizationOverageReversal() )
		    {
		        AEventRecord event_record = new TranmgrAbortDeclinedTranBeingReversed();
				addTransactionContext(tran_to_send, event_record);
		        EventRecorder.recordEvent(event_record);
				Config.tran_cache.abort(tran_to_send,
						9,
						null,
						null,
						0,
						0);
				removeTransaction(tran_to_send);
	
				return false;
		    }

		    // convert Tran object to a TranmgrMsg
		    TranmgrMsg msg = null;
		    try 
		    {
		        msg = getMessage(tran_to_send, first_delivery_attempt);
		    }
		    catch (Throwable ex)
		    {
		        if ( !tran_to_send.isControlNode(node_name) )
	            {
                    AEventRecord event_record = new TranmgrTranAbortedException(
                    		new AContext [] {
	                    		new ExceptionContext(ex) 
                    		});
					addTransactionContext(tran_to_send, event_record);
                    EventRecorder.recordEvent(event_record);
                    try
                    {
                        Config.tran_cache.abort(
	                            tran_to_send, 
	                            0,
	                            null,
	                            null,
	                            0,
	                            0);
                    }
                    catch ( Throwable t )
                    {
                        reportException(tran_to_send, t);
                        event_record = new TranmgrCouldNotAbortTran();
						addTransactionContext(tran_to_send, event_record);
                        EventRecorder.recordEvent(event_record);
                    }
	            }
		        else		        
		        {
		            AEventRecord event_record = new TranmgrNotificationAbortedException(
		            		new AContext [] {
		            			new ControlNodeContext(node_name), 
		            			new ExceptionContext(ex) 
		            		});
					addTransactionContext(tran_to_send, event_record);
		            EventRecorder.recordEvent(event_record);
                    try
                    {
    		            Config.tran_cache.abortNotificationTran(
	                        node_name, 
	                        tran_to_send,
	                        0,
	                        null,
	                        null);
                    }
                    catch ( Throwable t )
                    {
                        reportException(tran_to_send, t);
                        event_record = new TranmgrCouldNotAbortNotification(
                        		new AContext [] {
                        				new ControlNodeContext(node_name)
                        		});
						addTransactionContext(tran_to_send, event_record);
                        EventRecorder.recordEvent(event_record);
                    }
		        }

		        removeTransaction(tran_to_send);
		        
		        return false;
		    }
	
		    // Attach the request to the transaction object.
		    if ( !tran_to_send.isControlNode(node_name) )
		    {
		        tran_to_send.msg = msg;
		    }
		    else
		    {
	            // Active-active notifications are marked dead-end, and field 35 is removed before
	            // sending.
	            if ( node.isActiveActive() )
	            {
	                AActiveActiveMsgHandler.setTranmgrMsgPostCardOriginatingServer(msg);
	                StructuredData structured_data = msg.getStructuredData();
	                structured_data.setActiveActiveMessage();
	                structured_data.setDeadEndMessage();
	                structured_data.putActiveActiveData("OriginalSourceMessageType", Iso8583.MsgType.toString(tran_to_send.db.getMsgType()));
	                msg.putStructuredData(structured_data);
	                msg.clearField(35);
	            }

	            tran_to_send.control_node_msgs.put(node_name, msg);
		    }
	
		    // The timer starts before the hold-back check, so a reversal that is held back is
		    // retried by timeout.
		    node.startTimer(tran_to_send);
	
			// reversals of transactions without a response are kept in flight but not sent
			if ( isReversalAdviceMessage(tran_to_send)
					&& !node.shouldReverseInflightTrans()
					&& !tran_to_send.isAuthorizationOverageReversal()
					&& !hasRspBeenReceivedForReversedTran(tran_to_send) )
			{
		    	tran_activity_was_started = true;
				return true;
			}
			
		    // Send the request across to the destination node 
		    node.send(tran_to_send, msg);
		    
		    tran_activity_was_started = true;
	
		    return true;
	    }
	    finally
	    {
	        if ( tran_activity_was_started )
	        {
	            // Only real activity resets the watchdog. Aborted or failed starts do not, so a
	            // queue that keeps failing is eventually recycled.
	            tran_activity_dead_man_switch.indicateTranActivity(tran_nr);
	        }
	    }
	} // startTran

	private Tran getReversedTran(Tran tran)
	{
		Tran tran_being_reversed = null;
		
		if ( tran.db.msg_class == 4 )
		{
			tran_being_reversed = tran.mem.getOriginalTran();
		}
		else
		{
			tran_being_reversed = tran;  // tran potentially being reversed
		}
		
		return tran_being_reversed;
	}
	
	private boolean hasRspBeenReceivedForTran(Tran tran)
	{
		return ( ( tran.db.in_req_rsp != null ) || ( tran.db.in_adv_rsp != null ) );
	}

	private boolean hasRspBeenReceivedForReversedTran(Tran tran)
	{
		Tran tran_being_reversed = getReversedTran(tran);

		if ( tran_being_reversed == null )
		{
			return true;
		}
		
		return hasRspBeenReceivedForTran(tran_being_reversed);
	}
	
	private boolean hasDeclineBeenReceivedForReversedTran(Tran tran)
	{
		Tran tran_being_reversed = getReversedTran(tran);

		if ( tran_being_reversed == null )
		{
			return false;
		}

		if ( !hasRspBeenReceivedForTran(tran_being_reversed) )
		{
			return false;
		}

		// A decline is detected only through late_rsp_code, and only when it is present and not an
		// approval.
		if ( ( tran_being_reversed.db.late_rsp_code != null ) && !Iso8583.RspCode.isApprove(tran_being_reversed.db.late_rsp_code) )
		{
            return true;
		}
        return false;
	}
	
	/**
	 * <P> Inserts or updates the Tran in the database.
	 * 
	 * @param tran
	 * @return whether or not the tran was saved successfully - possible values:
	 * - it did not have to be updated				true
	 * - it was saved without problems			true
	 * - it threw an exception and state was set to 100, with a rsp code of 96  false
	 */
	private boolean updateTranInDB(Tran tran) 
	{
		// State 100 trans have already been aborted, so they are not written again.
		if ( tran.db.state == 100 ) {
			return true;
		}
		
		boolean success = true;
		boolean to_be_inserted = !tran.hasBeenInserted();
		try {
			if ( to_be_inserted ) {
				Config.tran_cache.insert(tran);
			} else {
				Config.tran_cache.update(tran);
			}
		} catch ( Exception e ) {
			// On failure the tran is marked aborted in memory (state 100, reason 0, code "96").
			// For an existing row the abort is also written to the database; a failed insert has
			// no row to abort.
			success = false;
			tran.db.state = 100;
            tran.db.abort_reason = 0;
            tran.db.abort_rsp_code = "96";
			if ( to_be_inserted ) {
				reportException(e);
			} else {
				AEventRecord event_record = new TranmgrTranAbortedException(
						new AContext [] { 
								new TransactionContext(tran.db),
								new ExceptionContext(e)
						});
				addTransactionContext(tran, event_record);
				EventRecorder.recordEvent(event_record);
				try {
					// set the state to aborted
					abortInvalidTranInDB(
						tran.db.tran_nr,
						0,
						"96", 
						0, 
						null);
				} catch ( Exception sqle1 ) {
					reportException(tran, sqle1);
				}
			}
		}
		return success;
	}

	/**
	 * <P> Checks if a given tran is a reversal advice tran.
	 */
	private boolean isReversalAdviceMessage(Tran tran)
	{
		return ( tran.db.state == 4 );
	}

	/**
	 * <P> Converts from Tran Entity Object tran_to_send to TranmgrMsg.
	 */
	private TranmgrMsg getMessage(Tran tran_to_send, boolean is_original)
	throws Exception
	{
		// States of 100 or more are final and have no message to build.
		if ( tran_to_send.db.state >= 100 )
		{
			throw new XSoftwareFailure(tran_to_send.getStatus());
		}

		TranmgrMsg msg = null;
		if ( tran_to_send.isControlNode(node_name) )
		{
			msg = getNotificationMessage(tran_to_send, is_original);
		}
		else
		{
			switch ( tran_to_send.db.state )
			{
			case 3:
				msg = tran_to_send.getTranCompletion(is_original);
				break;
			case 4:
				msg = tran_to_send.getRevAdv(is_original);
				break;
			case 5:
				switch ( tran_to_send.db.msg_class )
				{
                case 1:
				    msg = tran_to_send.getAuthAdv(is_original);
					break;
			    case 2:
			        if ( tran_to_send.db.draft_capture == 2 ) 
                    {
                        msg = tran_to_send.getAuthAdv(is_original);
                    }
                    else
                    {
                        msg = tran_to_send.getTranAdv(is_original);
                    }
					break;
				case 3:
				    if ( node instanceof SourceNode )
				    {
                        msg = tran_to_send.getIssuerFileUpdateAdv(is_original);
				    }
				    else
				    {
		                msg = tran_to_send.getAcquirerFileUpdateAdv(is_original);
				    }
					break;
                case 6:
                    msg = tran_to_send.getAdminAdv(is_original);
                    break;
                default:
                	throw new XSoftwareFailure(tran_to_send.getStatus()); 
				}
				break;
			case 6:
				if ( node instanceof SourceNode )
				{
					msg = tran_to_send.getAcquirerReconAdv(is_original, false);
				}
				else
				{
					msg = tran_to_send.getAcquirerReconAdv(is_original, true);
				}
				break;
			case 97:
				throw new XSoftwareFailure(new StringBuilder().
						append("Attempted to construct a message for a transaction in state 97 to send from a store-and-forward queue (Node:").
						append(node_name).append(") ").
						append("that is not associated with a control node for the transaction. ").
						append(tran_to_send.getStatus()).toString());
			default:
				throw new XSoftwareFailure(tran_to_send.getStatus());
			}            
		}
		return msg;
	}

	/**
	 * <P> Converts from Tran Entity Object tran_to_send to a control node notification TranmgrMsg.
	 */
	private TranmgrMsg getNotificationMessage(Tran tran_to_send, boolean is_original)
	throws Exception 
	{
		switch ( tran_to_send.db.msg_class )
		{
		case 1:
			return tran_to_send.getAuthNotification(is_original, node_name);
		case 2:
			return tran_to_send.getTranNotification(is_original, node_name);
		case 4:
			return tran_to_send.getRevNotification(is_original, node_name);
        case 6:
            return tran_to_send.getAdminNotification(is_original, node_name);
		case 3:
			return tran_to_send.getAcqFileUpdateNotification(is_original);
		default:
			throw new XSoftwareFailure(tran_to_send.getStatus());
		}
	}
	
	/**
	 * Blocks while any caller has prevent_safq_stop raised; each raise must be paired with a lower
	 * in a finally, or stop(), resume() and containsReconAdvice() wait forever. Interruptions are
	 * swallowed and the count is checked again.
	 */
	private synchronized void waitForPreventSAFQStopToBeLowered() {
		while ( prevent_safq_stop > 0  ) {
			waiting_for_prevent_safq_stop_to_be_lowered++;
			try {
				wait();
			} catch ( Throwable e ) {
			}

			waiting_for_prevent_safq_stop_to_be_lowered--;
		}
	}

	private synchronized void raisePreventSAFQStop() {
		prevent_safq_stop++;
	}

	/**
	 * Lowering at zero is ignored, so an unmatched lower cannot drive the count negative. Waiters
	 * are woken only when someone is actually waiting.
	 */
	private synchronized void lowerPreventSAFQStop() {
		if ( prevent_safq_stop == 0 ) {
			return;
		}
		prevent_safq_stop--;
		if ( waiting_for_prevent_safq_stop_to_be_lowered > 0 ) {
			notifyAll();
		}
	}

	private synchronized boolean obtainClearanceToSend()
	{
		// Consistency checks: in flight <= granted <= max_inflight_advices. A breach throws rather
		// than sending past the limit.
		if ( num_clearances_granted > max_inflight_advices )
		{
			throw new XSoftwareFailure("More clearances to send were granted than there are available slots to send. [SAFQ for node '" + node_name + "']");
		}
		
		if ( trans_in_flight.size() > num_clearances_granted )
		{
			throw new XSoftwareFailure("More transactions are in flight than clearances were granted for. [SAFQ for node '" + node_name + "']");
		}
		
		// the governor limits the sending capacity over all queues
		if ( !getSAFQGovernorInstance().hasCapacity() ) {
			appendStoreAndForwardActivateRequest();
			return false;
		}
		if ( num_clearances_granted < max_inflight_advices )
		{
			num_clearances_granted++;
			return true;
		}
		return false;
	}

	private boolean isStoreAndForwardReactivateRequired()
	{
		// No parallel fill is needed when only one send is allowed or when a cutover barrier holds
		// sending back.
		if ( max_inflight_advices <= 1 
				|| tran_numbers.isBlockingCutoverSet() ) {
			return false;
		}
		synchronized ( this ) {
			int num_slots_used = trans_in_flight.size();
			if ( 100 * num_slots_used/max_inflight_advices < 50 ) {
				int required_slots = tran_numbers.getNumReservedKeys();
				if ( required_slots > 1 
						&& required_slots
								> (int)( num_slots_used * 1.5 ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	private synchronized void releaseClearanceToSend()
	{
		if ( num_clearances_granted > max_inflight_advices )
		{
			throw new XSoftwareFailure("More clearances to send were granted than there are available slots to send. [SAFQ for node '" + node_name + "']");
		}
		
		if ( trans_in_flight.size() > num_clearances_granted )
		{
			throw new XSoftwareFailure("More transactions are in flight than clearances were granted for. [SAFQ for node '" + node_name + "']");
		}
		
        // Release must pair with a prior obtain. Releasing at zero is a double release.
        if ( num_clearances_granted == 0 ) 
        {
            throw new XSoftwareFailure("StoreAndForwardQueue.releaseClearanceToSend() attempting to decrement clearance below 0");
        }
        num_clearances_granted--;
	}
	
	/**
	 * <P> Test to see if the message type supplied is a batch upload message type
	 * which must be treated as a cut-over message.
	 */
	private boolean isReconciliationAdvice(int msg_type)
	{
		return ( msg_type == 1312
				|| msg_type == 1313 
				|| msg_type == 1314 
				|| msg_type == 1315 );
	}

	/**
	* <P> Checks in the database whether a recon advice is pending for this node.
	*/
	private synchronized boolean containsReconAdvice() throws SQLException
	{
		// Waits for the guard, so callers holding it on this thread would deadlock. See
		// removeTranAndSendNextTran.
		waitForPreventSAFQStopToBeLowered();

		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		TranMgrJdbcQueryRetryManager r_mgr = 
			new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while ( r_mgr.shouldAttemptProcessing() )
		{
			try
			{
				cn = JdbcManager.getDefaultConnection();

				stmt = cn.prepareCall("{call tm_tran_get_top_recon_advice(?)}");
				stmt.setString(1, node_name);
				rs = stmt.executeQuery();
				// An empty result returns at once. The cleanup in finally still runs, but commit
				// is skipped.
				if ( !rs.next() ) 
				{
					return false;
				}
				JdbcManager.commit(cn, stmt, rs);
			}
			catch ( SQLException sql )
			{
				r_mgr.handleException(sql);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt, rs);    // okay to cleanup null handles
			}
		}
		// Also reached if the retry manager gives up without throwing, in which case a recon
		// advice is assumed to be present.
		return true;
	} // containsReconAdvice

	/**
    * <P> Checks whether this node is a SinkNode with batch upload draft capture.
    */
	private boolean isBatchUploadDraftCaptureNode()
	{
		if ( node instanceof SinkNode )
		{
			SinkNode sink_node = (SinkNode)(node);
			if ( sink_node.hasBatchUploadDraftCapture() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	* <P> Checks whether this node is a SinkNode with a orphaned reversals policy = allow
	*/
	private boolean shouldAllowOrphanedReversals()
	{
		if ( node instanceof SinkNode )
		{
			SinkNode sink_node = (SinkNode)(node);
			if ( sink_node.shouldAllowOrphanedReversals() )
			{
				return true;
			}
		}
		return false;
	}

	/**
    * <P> Checks whether the request structured data of the tran marks it as an
    * active-active local redirect message.
    */
	private boolean isActiveActiveLocalRedirected(Tran tran)
	{
		StructuredData struct_data = null;
		try {
			struct_data = tran.db.getStructuredDataReqInstance();
		}
		catch (XSoftwareFailure e) {
			// Structured data may not be available.
		}

		if ( struct_data != null
				&& struct_data.isActiveActiveLocalRedirectMessage() ) {
            return true;
		}
		return false;
	}
	
	/**
    * <P> Checks if we are allowed to start the SAFQ.
    */
	private boolean canResume() throws SQLException 
	{
        // a batch upload draft capture node may only resume when a recon advice is pending
		if ( isBatchUploadDraftCaptureNode() && !containsReconAdvice() ) {
		    return false;
		}		
		return true;
	}

	/**
	 * <P> Removes the specified transaction from the SAFQ. The transaction
	 * is released unless it still has unsent control node notifications.
	 */
	private synchronized void
	removeTransaction(Tran tran) {
		trans_in_flight.remove(new Long(tran.db.tran_nr));
		tran.decInFlightCounter();

		if ( tran.isControlNode(node_name) )
		{
			tran.release();
		}
		else
		{
            // A tran at 97 with unsent notifications is kept alive for the control node queues;
            // any other state is released.
            if ( tran.db.state > 97 )
            {
                tran.release();
            }
            else if ( tran.db.state == 97 )
            {
                if ( !tran.hasUnsentControlNodeNotifications() )
                {
                    tran.release();
                }
            }
			else if ( tran.db.state < 97 )
			{
				tran.release();
			}
		}
		decrementCount();
	} // removeTransaction

	/**
	 * <P> Decrements the SAFQ count.
	 */
	private synchronized void decrementCount()
	{

	    // The count never goes below 0. Underflow is reported and ignored, so the node's aggregate
	    // stays consistent.
	    if ( current_size <= 0 )
	    {
	        reportAssertionFailure(null, "Attempt to decrement size count below 0 (for node " + node_name + ")");
	        return;
	    }
	    current_size--;

		node.decrementStoreAndForwardCount();
		last_reported_size = current_size;
	}

	/**
	 * <P> Increments the SAFQ count.  
	 */
	private synchronized void incrementCount()
	{
		current_size++;
		node.incrementStoreAndForwardCount();
		last_reported_size = current_size;
	}

	/**
	 * <P> Aborts the transaction in the database.
	 */
	private void abortInvalidTranInDB(
				long intermediate_tran_nr,
				int reason,
				String rsp_code,
	            int in_msg_type,
				String sink_node_echo_data)
	throws Exception 
	{
		Connection cn = null;
		CallableStatement stmt = null;

		TranMgrJdbcQueryRetryManager r_mgr = 
			new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while ( r_mgr.shouldAttemptProcessing() )
		{
			try
			{
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call tm_tran_abort(?,?,?,?,?)}");
				stmt.setLong(1, intermediate_tran_nr);
				stmt.setInt(2, reason);
				stmt.setString(3, rsp_code);
                stmt.setString(4, sink_node_echo_data);
                stmt.setInt(5, in_msg_type);
				stmt.execute();
				JdbcManager.commit(cn, stmt);
			}
			catch ( SQLException sql )
			{
				r_mgr.handleException(sql);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt);
			}
		}
	} // abortInvalidTranInDB

	/**
	 * <P> Set trace MsgType field on the tran for the message to be sent.
	 */
	private void setTraceMsgType(Tran tran)
	{
		if ( tran.db.state >= 100 )
		{
			throw new XSoftwareFailure(tran.getStatus());
		}

		int msg_type = 0;
		boolean sink = true;

		if ( tran.isControlNode(node_name) )
		{
			msg_type = getControlNodeTraceMsgType(tran);
		}
		else
		{
			switch ( tran.db.state )
			{
			case 3:
				msg_type = 514;
				break;
			case 4:
				msg_type = 1056;
				break;
			case 5:
				switch ( tran.db.msg_class )
				{
                case 1:
					msg_type = 288;
					break;
			    case 2:
					msg_type = 544;
					break;
				case 3:
                    sink = false;
					msg_type = 802;
					break;
                case 6:
                    msg_type = 1568;
                    break;
                default:                           
                	throw new XSoftwareFailure(tran.getStatus()); 
				}
				break;
			case 6:
				if ( node instanceof SourceNode )
				{
                    sink = false;
                    msg_type = 1314;
				}
				else
				{
                    msg_type = 1312;
				}
				break;
			case 97:
				throw new XSoftwareFailure(new StringBuilder().
						append("Attempted to set a message type for a transaction in state 97 to send from a store-and-forward queue (Node:").
						append(node_name).append(") ").
						append("that is not associated with a control node for the transaction. ").
						append(tran.getStatus()).toString());
			default:  
				throw new XSoftwareFailure(tran.getStatus()); 
			}
		}
		if ( sink )
		{
			if ( tran.isControlNode(node_name) )
			{
				tran.setTraceMsgTypeControlNodeSink(msg_type, node_name);
			}
			else
			{
				tran.setTraceMsgTypeSink(msg_type);
			}
		}
		else
		{
			tran.setTraceMsgTypeSource(msg_type);
		}
	}

	/**
	 * <P> Returns the trace message type of a control node notification for the tran's message class.
	 */
	private int getControlNodeTraceMsgType(Tran tran)
	{
		switch ( tran.db.msg_class )
		{
		case 1:
            return 37152;
		case 2:
            return 37408;
		case 3:
            return 37664;
		case 4:
            return 37920;
        case 6:
            return 38432;
		}
		throw new XSoftwareFailure(tran.getStatus());
	}

	private synchronized boolean acquireLoadFromDbLock()
	{
		if ( load_from_db_lock )
		{
			return false;
		}
		load_from_db_lock = true;
		return true;
	}

	private synchronized void releaseLoadFromDBLock()
	{
		load_from_db_lock = false;
	}
	
    /**
     * <P> Indicates whether a SAFQ is still loading trans numbers from the
     * database.
     */
    public synchronized boolean isLoadingFromDatabase() {
        return load_from_db_lock;
    }
	
	/**
	* <P> Inserts transactions into tran queue.
	*/
	private synchronized void insertIntoTranQueue(Vector new_trans)
	{
		// A load that finishes after a stop is discarded, so stale entries are not added to the
		// cleared queue.
		if ( isStopped() )
		{
			return;
		}
		for ( int i = 0; i < new_trans.size(); i++ )
		{
			TranTerminalMap tran = (TranTerminalMap)(new_trans.elementAt(i));
			tran_numbers.addElement(tran);
		} 
	}
	
	/**
	* <P> Determines the index for a given transaction number
	* in the ascending list of transaction numbers
	*/
	private int getTranIndex(TranTerminalMap tran)
	{
		long tran_nr = tran.tran_nr;
		int index = tran_numbers.size();
		// Scans from the tail because new trans usually belong near the end. Equal tran numbers
		// are placed before the existing entry.
		while ( index > 0 )
		{
			TranTerminalMap ttm = tran_numbers.elementAt(index - 1);
			long old_tran_nr = ttm.tran_nr;
			if ( tran_nr > old_tran_nr )
			{
				break;
			}
			index--;
		}
		return index;
	}
	
	/**
	* <P> Retrieves tran numbers to be sent from DB,
	* and inserts them into 'tran_numbers' array, in chronological order.
	*/
	private void getTranNumbers() throws SQLException
	{
		try
		{
			PerfMonManager.enterMethod("StoreAndForwardQueue.getTranNumbers");	
			// Loads continue after the current tail (-1 means from the start), keeping the list
			// ascending.
			long min_tran_nr = -1;
			
			if ( tran_numbers.size() > 0 )
			{
				min_tran_nr = tran_numbers.lastElement().tran_nr;	
			} 
			
			long num_trans_loaded = getTranNumbersFromDB(min_tran_nr);
			getControlNodeTranNumbersFromDb(min_tran_nr, num_trans_loaded);

			int tran_nr_size = tran_numbers.size();
			// More entries in memory than counted, or none while some are counted, means the size
			// is stale and is reloaded.
			if ( tran_nr_size > current_size
					|| ( tran_nr_size == 0 && current_size > 0 ) )
			{
				// the in-memory size is out of date
				refreshPerformanceCounters();
			}
			else if ( tran_nr_size == current_size )
			{
				loaded_all_pending_advices = true;
			}
		}
		finally
		{
			PerfMonManager.exitMethod("StoreAndForwardQueue.getTranNumbers");	
		}
		
	} // getTranNumbers

	private long getTranNumbersFromDB(long min_tran_nr)
	throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String terminal_id = null;
		String card_acceptor_id = null;
		String acquirer_id = null;
		long num_trans_loaded = 0;
		Vector new_trans = new Vector();

		TranMgrJdbcQueryRetryManager r_mgr = 
			new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while ( r_mgr.shouldAttemptProcessing() )
		{
			try
			{
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call tm_tran_get_sf_trans(?,?,?)}");
				stmt.setString(1, node_name);
				stmt.setInt(2, fetch_size);
				stmt.setLong(3, min_tran_nr);

				StatementResultSetIterator stmt_iter = 
					new StatementResultSetIterator(stmt);

				if ( stmt_iter.hasMoreResultSets() )    
				{
					rs = stmt_iter.nextResultSet();    
					while ( rs.next() )
					{
						long tran_nr = rs.getLong(1);
						terminal_id = rs.getString(2);
						card_acceptor_id = rs.getString(3);
						acquirer_id = rs.getString(4);
						int msg_type = rs.getInt(5);
						int tran_state_in_db = rs.getInt(6);
						new_trans.addElement(new TranTerminalMap(tran_nr, terminal_id,
							card_acceptor_id, acquirer_id, msg_type, tran_state_in_db));
					}
				} 
				JdbcManager.commit(cn, stmt, rs);
				insertIntoTranQueue(new_trans);
				num_trans_loaded = new_trans.size();
			}
			catch ( SQLException sql )
			{
				try
				{
					r_mgr.handleException(sql);
					// After a failed attempt the partial list is cleared. The next attempt starts
					// again from min_tran_nr captured before the loop.
					new_trans.removeAllElements();
				}
				catch ( SQLException sql2 )
				{
					reportException(sql2);
				}
			}
			catch ( Exception e )
			{
				new_trans.removeAllElements();
				reportException(e);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}
		return num_trans_loaded;
	} // getTranNumbersFromDB

	private void getControlNodeTranNumbersFromDb(long min_tran_nr, long num_advices_loaded)
	throws SQLException 
	{    
		ControlNode control = Config.control_node_mgr.get(node_name);
		if ( control == null ) {
			return;
		}

		boolean all_advices_loaded = true;
		long max_advice_tran_nr = -1;

		// A full page means more advices exist beyond the tail. Notifications are then limited to
		// the loaded range (max_advice_tran_nr) so no gap appears.
		if ( num_advices_loaded == fetch_size ) {
			all_advices_loaded = false;
			// num_advices_loaded equal to fetch_size is greater than zero, so lastElement() has an
			// entry here.
			max_advice_tran_nr = tran_numbers.lastElement().tran_nr;
		}

		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String terminal_id = null;
		String card_acceptor_id = null;
		String acquirer_id = null;

		Vector notifications = new Vector();
		TranMgrJdbcQueryRetryManager r_mgr = 
			new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while ( r_mgr.shouldAttemptProcessing() ) {
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call tm_tran_get_pending_notifs(?,?,?,?)}");
				stmt.setString(1, node_name);
				stmt.setLong(2, fetch_size);
				stmt.setLong(3, min_tran_nr);
				stmt.setLong(4, max_advice_tran_nr);

				rs = stmt.executeQuery();

				while ( rs.next() ) {
					long tran_nr = rs.getLong(1);
					terminal_id = rs.getString(2);
					card_acceptor_id = rs.getString(3);
					acquirer_id = rs.getString(4);
					int msg_type = rs.getInt(5);
					int tran_state_in_db = rs.getInt(6);
					notifications.addElement(new TranTerminalMap(tran_nr, terminal_id,
						card_acceptor_id, acquirer_id, msg_type, tran_state_in_db));
				}
				JdbcManager.commit(cn, stmt, rs);
			} catch ( SQLException sql ) {
				r_mgr.handleException(sql);
				notifications.removeAllElements();
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}

		synchronized ( this ) {
			int notifications_index = 0;
			// Merges the two ascending lists. Each notification goes before the first entry with a
			// larger tran number.
			for ( int trans_index = 0; 
					trans_index < tran_numbers.size() 
					&& notifications_index != notifications.size();
					trans_index++ )
			{
				long tran_nr_list =
					( tran_numbers.elementAt(trans_index) ).tran_nr;
				TranTerminalMap notification_at_index =
					(TranTerminalMap)(notifications.elementAt(notifications_index));
				long tran_nr_array = notification_at_index.tran_nr;
				if ( tran_nr_array < tran_nr_list ) {
					// use the notification
					tran_numbers.insertElementAt(notification_at_index, trans_index);
					notifications_index++;
				}
			}

			// Leftover notifications go to the tail only when every advice is loaded; otherwise
			// they belong after advices not yet read.
			if ( all_advices_loaded ) {
				if ( notifications_index < notifications.size() ) {
					// all other notifications here are greater
					for ( int i = notifications_index; i < notifications.size(); i++ ) {
						tran_numbers.addElement((TranTerminalMap)notifications.elementAt(i));
					}
				}
			}
		}
	} // getControlNodeTranNumbersFromDb

	/**
	 * <P> Refreshes the queue size from the database and reports the
	 * difference to the node's store and forward count.
	 */
	private void refreshPerformanceCounters()
	{
		try
		{
			synchronized ( this ) 
			{
				if ( last_reported_size < 0 )
				{
					last_reported_size = 0;
				}
	
				refreshSize();
	
				// Only the difference from the last reported size goes to the node's aggregate
				// count.
				node.updateStoreAndForwardCount(current_size - last_reported_size);
				last_reported_size = current_size;
			}
		}
		catch ( Exception e )
		{
			reportException(e);
		}
	}

	/**
	 * <P> Retrieves the number of pending control node notifications for this node.
	 */
	private int getNumControlNotifications()
	throws Exception 
	{
		ControlNode control = Config.control_node_mgr.get(node_name);
		if ( control == null ) {
			return 0;
		}

		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		int num_notifications = 0;

		TranMgrJdbcQueryRetryManager r_mgr = 
			new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while ( r_mgr.shouldAttemptProcessing() ) {
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call tm_tran_nr_notifications(?,?)}");
				stmt.setString(1, node_name);
				stmt.registerOutParameter(2, Types.INTEGER);
				stmt.execute();

				num_notifications = stmt.getInt(2);
				JdbcManager.commit(cn, stmt, rs);
			} catch ( SQLException sql ) {
				r_mgr.handleException(sql);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);    // okay to cleanup null handles
			}
		}
		return num_notifications;
	} // getNumControlNotifications

	/**
	 * <P> Sets the in-memory size to the number of advices and notifications
	 * pending in the database.
	 */
	private void refreshSize()
	throws Exception 
	{
		try
		{
			PerfMonManager.enterMethod("StoreAndForwardQueue.refreshSize");	
			int num_advices = 0;
			int num_notifications = 0;
			
			Connection cn = null;
			CallableStatement stmt = null;
			TranMgrJdbcQueryRetryManager r_mgr = 
				new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
			while ( r_mgr.shouldAttemptProcessing() ) 
			{
				try 
				{
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call tm_tran_nr_store_and_forward(?,?)}");
					stmt.setString(1, node_name);
					stmt.registerOutParameter(2, Types.INTEGER);
					stmt.execute();
		
					num_advices = stmt.getInt(2);
					JdbcManager.commit(cn, stmt);
				}
				catch ( SQLException sql )
				{
					r_mgr.handleException(sql);
				}
				finally
				{
					JdbcManager.cleanup(cn, stmt);
				}
			}
			
			num_notifications = getNumControlNotifications();
			current_size = num_advices + num_notifications;
			// Everything is in memory only when the database count equals the in-memory entries,
			// in-flight ones excluded.
			loaded_all_pending_advices = ( current_size == tran_numbers.size() );
		}
		finally
		{
			PerfMonManager.exitMethod("StoreAndForwardQueue.refreshSize");	
		}
	} // refreshSize

	private void reportAssertionFailure(Tran tran, String msg)
	{
		AEventRecord event_record = new SoftwareFailureDescription(
				new AContext [] { 
						new ExceptionContext(new Throwable()),
						node.getAsContext()
						},
				new String[] { msg });
		if ( tran != null )
		{
			event_record.addContext(new TransactionContext(tran.db));
		}
		EventRecorder.recordEvent(event_record);
	}
	
	private void reportException(Throwable e)
	{
		reportException(null, e);
	}
	
	private void reportException(Tran tran, Throwable e)
	{
		AEventRecord event_record = EventRecorder.constructEventRecord(e);
		addTransactionContext(tran, event_record);
		EventRecorder.recordEvent(event_record);
	}
	
	private void addTransactionContext(Tran tran, AEventRecord event_record)
	{
		if ( tran != null 
				&& event_record.getContext(TransactionContext.class) == null )
		{
			event_record.addContext(new TransactionContext(tran.db));
		}
		event_record.addContext(node.getAsContext());
	}

	boolean isStoreAndForwardQueueStartPending() 
	{
		return start_pending;
	}
	
	private class TranTerminalMap
	{
		public long tran_nr;
		public String terminal_id;
		public String card_acceptor_id;
		public String acquirer_id;
		public int msg_type;
		public int tran_state_in_db;

		public TranTerminalMap(
			long tran_nr, 
			String terminal_id,
			String card_acceptor_id, 
			String acquirer_id, 
			int msg_type,
			int tran_state_in_db)
		{
			this.tran_nr = tran_nr;
			this.terminal_id = terminal_id;
			this.card_acceptor_id = card_acceptor_id;
			this.acquirer_id = acquirer_id;
			this.msg_type = msg_type;
			this.tran_state_in_db = tran_state_in_db;
		}
	}
	
	// holds a tran in flight together with its transmit count
	private class TranInFlightContainer {
		private Tran tran_in_flight = null;
		private int tran_transmit_count = 0;

		public TranInFlightContainer(Tran tran_in_flight) {
			this.tran_in_flight = tran_in_flight;
			this.tran_transmit_count = 0;
		}

		public Tran getTran() {
			return tran_in_flight;
		}

		public Long getTranNr() {
			return new Long(tran_in_flight.db.tran_nr);
		}

		public int getTransmitCount() {
			return tran_transmit_count;
		}

		public void incrementTransmitCount() {
			tran_transmit_count++;
		}

		public void resetTransmitCount() {
			tran_transmit_count = 0;
		}

		public boolean equals(Object o) {
			return (o instanceof TranInFlightContainer)
					&& getTranNr()
							.equals(((TranInFlightContainer)o).getTranNr());
		}

		public int hashCode() {
			return getTranNr().hashCode();
		}

	}

	private class TranQueue
	{
		private Vector tran_maps;
		// this table keeps track of reservations for keys that are set
		private Hashtable tran_reservation_keys;
		// only one tran at a time is allowed for a key
		private Hashtable allocated_send_slots;
		// if a cutover message is trying to be sent a value will be set 
		private long blocking_cutover_tran_nr;

		public TranQueue() 
		{
			tran_maps = new Vector();
			tran_reservation_keys = new Hashtable();
			allocated_send_slots = new Hashtable();
			blocking_cutover_tran_nr = -1;
		}
		
		public synchronized void addElement(TranTerminalMap tran_map)
		{
			tran_maps.addElement(tran_map);
			addReservation(getSlotReservationKey(tran_map.terminal_id, tran_map.card_acceptor_id, tran_map.acquirer_id));
		}

		public synchronized void insertElementAt(TranTerminalMap tran_map, int index)
		{
			tran_maps.insertElementAt(tran_map, index);
			addReservation(getSlotReservationKey(tran_map.terminal_id, tran_map.card_acceptor_id, tran_map.acquirer_id));
		}
		
		public synchronized void removeAllElements()
		{
			tran_maps.removeAllElements();
			tran_reservation_keys.clear();
			allocated_send_slots.clear();
			blocking_cutover_tran_nr = -1;
		}
		
		public synchronized void removeElementAt(int index)
		{
			TranTerminalMap map = elementAt(index);
			removeReservation(getSlotReservationKey(map.terminal_id, map.card_acceptor_id, map.acquirer_id));
			tran_maps.removeElementAt(index);
		}

		public synchronized TranTerminalMap elementAt(int index)
		{
			return (TranTerminalMap)(tran_maps.elementAt(index));
		}
		
		public synchronized TranTerminalMap lastElement()
		{
			return (TranTerminalMap)(tran_maps.lastElement());
		}
		
		public synchronized TranTerminalMap firstElement()
		{
			return (TranTerminalMap)(tran_maps.firstElement());
		}

		public synchronized int getTranNrIndex(long tran_nr)
		{
			for ( int trans_index = 0; 
					trans_index < size(); trans_index++ )
			{
				long tran_nr_v = elementAt(trans_index).tran_nr;
				if ( tran_nr == tran_nr_v )
				{
					return trans_index;
				}
			}
			return -1;
		}

		public synchronized int size()
		{
			return tran_maps.size();
		}
		
		/**
		 * <P> Returns true if the in-memory queue is at most refresh_size long,
		 * more trans are pending than are held in memory or in flight, and no
		 * load from the database is in progress.
		 */
		public synchronized boolean shouldRefresh() 
		{
			// A refresh is due when the in-memory list is nearly drained (at most refresh_size,
			// default 1000) while more are pending than are held or in flight.
			return size() <= refresh_size &&
					current_size > ( size() + trans_in_flight.size() )
					&& !load_from_db_lock;
		}
		
		public synchronized boolean withinMemoryCacheLimit() 
		{
			// Checks the outer tran_numbers, which is this same instance.
			return tran_numbers.size() >= 0  && tran_numbers.size() < fetch_size;
		}
		
		public synchronized boolean alreadyReserved(Tran tran)
		{
			String key = getSlotReservationKey(tran.db.card_acceptor_term_id, tran.db.card_acceptor_id_code,
				tran.db.sink_node_acquiring_inst);
			if ( key == null )
			{
				return false;
			}
			return ( tran_reservation_keys.containsKey(key) );
		}

		public synchronized int getNumReservedKeys()
		{
			return tran_reservation_keys.size();
		}

		private synchronized void addReservation(String key)
		{
			if ( key != null )
			{
				ReservationCounter rc =
					(ReservationCounter)tran_reservation_keys.get(key);
				if ( rc == null )
				{
					rc = new ReservationCounter();
				}
				// Counts how many queued entries share a key. alreadyReserved is true while any of
				// them is still queued.
				rc.increment();
				tran_reservation_keys.put(key, rc);
			}
		}

		private synchronized void removeReservation(String key)
		{
			if ( key != null ) 
			{
				ReservationCounter rc =
					(ReservationCounter)tran_reservation_keys.get(key);
				if ( rc != null )
				{
					rc.decrement();
					// no more trans with the same key
					if ( rc.getCount() < 1 )
					{
						tran_reservation_keys.remove(key);
					}
				}
			}
		}

		/**
		 * <P> Takes ownership of the send slot for the reservation key.
		 * @return false if another tran holds the slot
		 */
		private synchronized boolean reserveTerminalSlot(String reservation_key)
		{
			if ( reservation_key == null )
			{
				// A null key, only possible at granularity 3 with a missing terminal or card
				// acceptor id, puts no ordering limit on the tran.
				return true;    // no key, no slot needed
			}
			if ( allocated_send_slots.containsKey(reservation_key) )
			{
				return false;   // another tran here holds reservation
			}
			// Only key presence matters; the value is a placeholder.
			allocated_send_slots.put(reservation_key, "");
			return true;
		}

		public synchronized boolean hasTerminalSlot(String reservation_key)
		{
			if ( allocated_send_slots.containsKey(reservation_key) )
			{
				return true;   // tran here holds reservation
			}
			return false;
		}

		public boolean reserveTerminalSlot(Tran tran)
		{
			return reserveTerminalSlot(
				getSlotReservationKey(
					tran.db.card_acceptor_term_id,
					tran.db.card_acceptor_id_code,
					tran.db.sink_node_acquiring_inst));
		}

		public boolean reserveTerminalSlot(TranTerminalMap tran_map)
		{
			return reserveTerminalSlot(
					getSlotReservationKey(
						tran_map.terminal_id,
						tran_map.card_acceptor_id,
						tran_map.acquirer_id));
		}

		/**
		 * <P> Releases the send slot for the reservation key and clears the
		 * blocking cutover if it is held by the given tran number.
		 */
		private synchronized void releaseTerminalSlot(
				String reservation_key, 
				long tran_nr)
		{
			if ( reservation_key != null )
			{
				allocated_send_slots.remove(reservation_key);
			}

			// Releasing a slot also lifts the cutover barrier if this tran was the recon advice
			// that set it.
			clearBlockingCutoverIfMatches(tran_nr);
		}

		public void releaseTerminalSlot(Tran tran)
		{
			releaseTerminalSlot(
					getSlotReservationKey(tran.db.card_acceptor_term_id,
							tran.db.card_acceptor_id_code, tran.db.sink_node_acquiring_inst),
					tran.db.tran_nr);
		}

		public void releaseTerminalSlot(TranTerminalMap tran_map)
		{
			releaseTerminalSlot(
					getSlotReservationKey(tran_map.terminal_id,
							tran_map.card_acceptor_id, tran_map.acquirer_id),
					tran_map.tran_nr);
		}

		// builds the send slot key according to the node's recon granularity
		private String getSlotReservationKey(String terminal_id,
				String card_acceptor_id, String acquirer_id)
		{
			String key = null;
			// Example: granularity 0 with terminal "T1" and card acceptor "C9" gives the key
			// "T1:C9". A null id becomes "null" in the key. Granularities other than 0 to 3 yield
			// null.
			switch ( node_recon_granularity )
			{
			case 0:
				key = terminal_id + ":" + card_acceptor_id;
				break;
			case 1:
				key = card_acceptor_id;
				break;
			case 2:
				key = acquirer_id;
				break;
			case 3:
				if ( terminal_id == null
						|| card_acceptor_id == null ) {
				    return null;
				}
				else {
					key = terminal_id + ":" + card_acceptor_id;
				}
				break;
			}
			return key;
		}

		//
		// Blocking cutover functions
		//
		public synchronized void setBlockingCutoverIfNotSet(long tran_nr)
		{
			if ( blocking_cutover_tran_nr == -1 )
			{
				blocking_cutover_tran_nr = tran_nr;
			}
		}

		public synchronized void clearBlockingCutoverIfMatches(long tran_nr)
		{
			if ( blocking_cutover_tran_nr == tran_nr )
			{
				blocking_cutover_tran_nr = -1;
			}
		}

		public synchronized boolean isBlockingCutoverSet()
		{
			return ( ( node_recon_granularity == 3 )
					&& blocking_cutover_tran_nr != -1 );
		}

		/**
		 * <P> Returns true if a blocking cutover is set and tran_nr is greater
		 * than the blocking cutover tran number.
		 */
		public synchronized boolean blockedByCutover(long tran_nr)
		{
			// Only trans numbered after the barrier are blocked; earlier ones may still go out
			// ahead of it.
			return isBlockingCutoverSet()
					&& tran_nr > blocking_cutover_tran_nr;
		}

		private class ReservationCounter
		{
			private int count;

			public ReservationCounter()
			{
				count = 0;
			}
			
			public void increment()
			{
				count++;
			}
			
			public void decrement()
			{
				count--;
			}
			
			public int getCount()
			{
				return count;
			}
		}
	} // TranQueue

	/**
	* <P> Watchdog for a SAFQ: if the queue is running and not empty but no
	* transaction activity was indicated during a timer period, the queue is
	* stopped and resumed.
	*/
	static class TranActivityDeadManSwitch 
	{
		private long last_tran_activity_timestamp = -1;
		private long last_tran_activity_tran_nr = -1;
		private boolean tran_activity_detected = false;

		private Timer timer = null;
		private Random random = new Random(System.currentTimeMillis());

		private static final long BUFFER_SIZE = 60 * 1000;
		private static final int RANDOM_BUFFER_SIZE = 30 * 1000;

		// the SAFQ watched by this dead man switch
		private StoreAndForwardQueue safq = null;

		private Queue queue = null;
		
		/**
		* <P> Create and initialise the TranActivityDeadManSwitch object, passing
		* the safq that the dead man switch will be watching.
		*/
		public TranActivityDeadManSwitch(StoreAndForwardQueue safq, Queue queue)
		{
			this.safq = safq;
			this.queue = queue;
			last_tran_activity_timestamp = -1;
			
			startTimer();
		}

		/**
		 * <P> Indicates that some activity occurred with respect to the 
		 * transaction passed.
		 */
		public synchronized void indicateTranActivity(long tran_nr)
		{
			tran_activity_detected = true;
			last_tran_activity_timestamp = System.currentTimeMillis();
			last_tran_activity_tran_nr = tran_nr; 		
		}
		
		/**
		 * <P> Indicates whether tran activity has been detected.
		 */
		public synchronized boolean hasTranActivityBeenDetected()
		{
			return tran_activity_detected;
		}
		
		public synchronized long getLastTranActivityTimestamp()
		{
			return last_tran_activity_timestamp; 
		}

		public synchronized long getLastTranActivityTranNumber()
		{
			return last_tran_activity_tran_nr; 
		}
		
		/**
		 * The queue's state is read before this object is locked, so the queue's monitor is never
		 * taken while holding this one.
		 */
		public void triggerIfNecessary()
		{
			if ( safq.isClosed() )
			{
				stopTimer();
				return;
			}
			boolean triggered = false;
			try
			{
				boolean safq_has_been_started = !safq.isStoreAndForwardQueueStartPending();
				boolean safq_is_stopped = safq.isStopped();
				boolean safq_loading_from_db = safq.isLoadingFromDatabase();
				long safq_current_size = safq.getCurrentSize();
				synchronized ( this )
				{
					stopTimer();

					// The queue counts as dead when it has been started, is running, is not
					// loading, and showed no activity for a whole period. Only a non-empty queue
					// triggers recovery.
					boolean safq_appears_dead =
							safq_has_been_started
							&& !safq_is_stopped
							&& !safq_loading_from_db
							&& !hasTranActivityBeenDetected();

					triggered =
                        safq_current_size > 0 &&
                        safq_appears_dead;
				}
			}
			finally
			{
				// The period restarts even when recovery is triggered or an exception is thrown,
				// so the watchdog keeps running.
				reset();
			}
			if ( triggered )
			{
				takeRecoveryAction();
			}
		}

		/**
		 * <P> Resets the dead man switch for the next timer period.
		 */
		public synchronized void reset()
		{
			resetTranActivity();
			startTimer();
		}
		
		/**
		 * <P> Stops the timer cleanly.
		 */
		public synchronized void stop()
		{
			stopTimer();
		}
		
		/**
		 * <P> Retrieves the status of this object.
		 */
		public synchronized String getStatus()
		{
			long time_since_last_tran_activity = -1;
			long last_activity_tran_nr = getLastTranActivityTranNumber();
			
			if ( getLastTranActivityTimestamp() != -1 )
			{
				time_since_last_tran_activity =
						( System.currentTimeMillis() - getLastTranActivityTimestamp() );
			}
			
			return String.format(
					"Time since last transaction activity was indicated: %s ms, " +
					"Last activity recorded for transaction number: %s, " +
					"Activity recorded during current watchdog timer period: %s, " +					
					"Time remaining until watchdog timer expires: %s ms, " + 
					"Total length of current watchdog timer period: %s ms",
					( time_since_last_tran_activity == -1
							? "<No activity yet indicated>"
							: Long.toString(time_since_last_tran_activity) ),
					( last_activity_tran_nr == -1
						    ? "<No activity yet indicated>"
							: Long.toString(last_activity_tran_nr) ),
					Boolean.toString(hasTranActivityBeenDetected()),
					timer.getTimeRemaining(),
					timer.getTimeoutPeriod());
		}

		private void takeRecoveryAction()
		{
			try
			{
				String current_size = Integer.toString(safq.getCurrentSize());
				String num_ms_since_last_activity = Long.toString(
						System.currentTimeMillis() - last_tran_activity_timestamp);
				String safq_status = safq.getStatus(false);
				EventRecorder.recordEvent(new TranmgrDeadSafqDetected(
						new AContext[] { new NodeContext(safq.getNodeName()) },
						new Object[] { current_size, num_ms_since_last_activity,
								safq_status }));

				// stop followed by resume clears the in-flight state and reloads from the
				// database.
				safq.stop();
				safq.resume();
			}
			catch ( Exception e )
			{
				EventRecorder.recordEvent(e);
			}
		}
		
		private synchronized void resetTranActivity()
		{
			tran_activity_detected = false;
		}
		
		synchronized void startTimer()
		{
			stopTimer();

			// The period is at least the advice timeout plus 60 s, so a tran waiting for its
			// timeout is never seen as dead. A random 0 to 30 s is added. Example: a 30 s advice
			// timeout with a smaller system setting gives 90 to 120 s.
			long timeout = Math.max(
    			SystemProperties.getSafqNoActivityWatchdogTimeout(),
    			safq.getTimeoutPeriodAdvice() 
				+ BUFFER_SIZE) 
				+ random.nextInt(RANDOM_BUFFER_SIZE);

			// The timer refers to the queue by node name, not by object, so it always reaches the
			// node's current queue.
			timer = new Timer(queue, timeout, 
        			new TranActivityDeadmanSwitchUserRef(safq.node_name));
		}

		synchronized void stopTimer()
		{
			if ( timer != null )
			{
				timer.stop();
				timer = null;
			}
		}
		
		synchronized Timer getTimer()
		{
			return timer;
		}
	}

	/**
	 * <P> Application queue event that reactivates or resumes a SAFQ.
	 */
	public static class StoreAndForwardEvent 
	{
		private Node node;
		private StoreAndForwardQueue safq;
		boolean should_reactivate;
		
		public StoreAndForwardEvent(Node node, StoreAndForwardQueue safq, 
			boolean should_reactivate)
		{
			this.node = node;
			this.safq = safq;
			this.should_reactivate = should_reactivate;
		}

		/**
		 * <P> Reactivates or resumes the SAFQ.
		 */
		public void activate()
		throws Exception 
		{
			if ( should_reactivate )
			{
				safq.reactivate();
			}
			else
			{
				safq.resume();
			}
		}
		
		/**
		 * <P> Returns informative text.
		 */
		public String toString()
		{
			String node_name = node == null ? "[unknown]" : node.getNodeName();
			String str_safq = safq == null ? "[unknown]" : safq.toString();
			return "StoreAndForwardEvent on Node (" + node_name + ") for " + str_safq + ".";
		}
	}
	
	// timer user reference that looks up the node's SAFQ by node name when the watchdog timer expires
	public static class TranActivityDeadmanSwitchUserRef
	{
		String node_name = null;
		
		public TranActivityDeadmanSwitchUserRef(String node_name)
		{
			this.node_name = node_name;
		}
		
	    public void triggerIfNecessary()
	    {
	    	Node node = Config.getNodeByName(node_name);
	    	if ( node != null )
	    	{
	    		// The lookup goes through the node, so a queue that has replaced this one is the
	    		// one checked.
	    		node.getStoreAndForwardQueue().tran_activity_dead_man_switch.triggerIfNecessary();
	    	}
	    }
	}
}
