package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Node instance counter methods
 */
abstract class PerfMonNodeInstance
extends PerfMonInstance 
{
	/*------------------------------------------------------------------------
	 * Constructor 
	 *------------------------------------------------------------------------
	 */
	
	/**
	 * Constructor
	 * @param node_perf_object The parent Performance object
	 * @param name Node instance name
	 */
	protected PerfMonNodeInstance(PerfObject node_perf_object, String name)
	{
		// The parent performance object and the name are passed up unchanged; subclasses must
		// fetch their counters and call open() after this returns, or isClosed() stays true and
		// every update is skipped.
		super(node_perf_object, name);
	}

	/*------------------------------------------------------------------
	 * Message update-related methods
	 *------------------------------------------------------------------
	 */
	
	/**
	 * Update any counters related to Message Accepted
	 * @param msg The Message instance
	 */
	public abstract void updateMessageAccepted(TranmgrMsg msg);
	
	/**
	 * Update any counters related to Arrivals
	 */
	public abstract void updateArrivalRate();

	/**
	 * Update any counters related to Message being sent
	 * @param tran The Transaction instance
	 * @param msg The Message instance
	 */
	public abstract void updateMessageSent(Tran tran, TranmgrMsg msg);
	
	/**
	 * Update any counters related to Dispatches
	 */
	public abstract void updateDispatchRate();

	/**
	 * Update any counters related to Transaction Timeout
	 * @param tran The Transaction instance
	 */
	public abstract void updateTranTimedOut(Tran tran);

	/**
	 * Update any counters related to Message Response Received
	 * @param tran The Transaction instance
	 * @param milliseconds The response time in milliseconds
	 */
	public abstract void updateResponseReceived(Tran tran, int milliseconds);

	/**
	 * Increment the Store-and-Forward counter
	 * @param value The Store-and-Forward amount
	 */
	public abstract void incrementStoreAndForwardCount(int value);

	/**
	 * Decrement the Store-and-Forward counter
	 * @param value The Store-and-Forward amount
	 */
	public abstract void decrementStoreAndForwardCount(int value);
	
	/**
	 * Increment the settlement entity counter
	 * @param value The entity amount
	 */
	public abstract void incrementSettlementEntityCount(int value);

	/**
	 * Decrement the settlement entity counter
	 * @param value The entity amount
	 */
	public abstract void decrementSettlementEntityCount(int value);
	
	/**
	 * Increment In-Flight count
	 * @param tran The Transaction instance
	 */
	public abstract void incrementInFlightCount(Tran tran);

	/**
	 * Decrement In-Flight count
	 * @param tran The Transaction instance
	 * @param is_timeout True if the Transaction has timed out 
	 */
	public abstract void decrementInFlightCount(Tran tran, boolean is_timeout);

	/**
	 * Update Average Event Enqueued time 
	 * @param milliseconds The elapsed time in milliseconds
	 */
	public abstract void updateAverageEventEnqueuedTime(int milliseconds);

	/**
	 * Increment the nodes event queue size
	 * @param value The value to increment the counter by
	 */
	public abstract void incrementEventQueueLength(int value);

	/**
	 * Decrement the nodes event queue size
	 * @param value The value to decrement the counter by
	 */
	public abstract void decrementEventQueueLength(int value);

	/**
	 * Update Average Event Processing time 
	 * @param milliseconds The elapsed time in milliseconds
	 */
	public abstract void updateAverageEventProcessingTime(int milliseconds);
}
