package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.Convert;

/**
 * Base for message handlers: creates and validates a transaction, then hands it to processTran,
 * with every failure routed to the exception hooks.
 */
abstract class EventHandlerMessage extends EventHandler
{
	/**
	 * The entry method into this class. It enables the 
	 * instantiating classes to determine how processing 
	 * is to be done and to shield the processTran method.
	 * @param node the node which this is being sent to.
	 * @param msg The message to be processed.
	 */
	final public void processMsg(Node node, TranmgrMsg msg)
	{		
		// used to receive the created tran object
		// - wrapped in array so that we can 
		//   return the object as parameter
		Tran[] tran_pointer = new Tran[] {null};
		
		try
		{
			// do processing
			process(node, msg, tran_pointer);
		}
		catch (Throwable e)
		{
			// The transaction slot may still be null if creation failed, so both hooks must accept
			// a null transaction.
			recordProcessingException(msg, tran_pointer[0], node, e);				
			handleProcessingException(msg, tran_pointer[0], node, e);
		}
	}

	/**
	 * Called by <code>processMsg</code> to do the processing of the message.
	 * 
	 * @param node the node which this is being sent to.
	 * @param msg The message to be processed.
	 * @param tran_pointer the tran created in <code>initTran</code>. This 
	 *				is used so that <code>processMsg</code> can easily  
	 *				access the Tran even if an exception is thrown
	 *				in <code>processTran</code>
	 * @throws Exception
	 */
	protected void process(Node node, TranmgrMsg msg, Tran[] tran_pointer) throws Exception
	{
		// this method can throw exception if failed to instantiated tran
		Tran tran = initTran(node, msg);
		
		// this is used by processMsg when handling processing exceptions
		tran_pointer[0] = tran;
		
		if (tran == null)
		{
			// A null transaction means the message is not processed further, and no exception is
			// raised.
			return;	
		}

		processTran(msg, tran);
	}

	/**
	 * Creates and validate tran.
     */
	protected Tran initTran(Node node, TranmgrMsg msg) throws Exception
	{
		validateNode(node, msg);
		return createTran(node, msg);
	}
	
	/**
	 * Completes initialization of Tran
	 * @param tran the Tran to complete
	 */
	protected void completeTranInitialization(Tran tran) throws Exception
	{
		/**
		 * Make sure we have a Retrieval-Reference-Number, 
		 * derived from the tran number if none was received
		 */
		if (tran.db.ret_ref_no == null)
		{
			// The tran number is converted to at least 12 characters; only the last 12 are kept if
			// longer.
			String ret_ref_no = tran.convertLongToString(tran.db.tran_nr, 12);

			/**
			 * Keep at most the last 12 characters of the RetRefNo string.
			 */
			if (ret_ref_no.length() > 12)
			{
				ret_ref_no = ret_ref_no.substring(ret_ref_no.length() - 12);
			}

			tran.db.ret_ref_no = ret_ref_no;
		}

		/**
		 * pad the address-verification-data with spaces to 9 or 29 characters
		 */
		if (tran.db.address_verification_data != null)
		{
			// Data shorter than 9 characters is padded to 9, data of 10 to 28 characters to 29;
			// exactly 9 or 29 and above is left as it is.
			if (tran.db.address_verification_data.length() < 9)
			{
				tran.db.address_verification_data =
					Convert.resize(
						tran.db.address_verification_data, 
						9, 
						' ', 
						true);
			}
			else if (tran.db.address_verification_data.length() > 9 &&
					 tran.db.address_verification_data.length() < 29)
			{
				tran.db.address_verification_data =
					Convert.resize(
						tran.db.address_verification_data, 
						29, 
						' ', 
						true);
			}
		}

		/**
		 * If tranmgr is to maintain track 2 indicator - do this now
		 */
		if (SystemProperties.shouldTranMgrSetTrack2Indicator())
		{
			tran.initTrack2Indicator();
		}

		// The in-memory state is initialized last, after the database fields are settled.
		tran.mem.init();
	}


	/**
	 * It is expected that the processing of the tran ends by
	 * posting the msg and leaving the tran in state COMPLETED
	 * Called internally by <code>process</code> after having 
	 * obtained a valid Tran.
	 * @param msg the msg.
	 * @param tran tran on which processing is to be performed.
	 */
	protected abstract void processTran(TranmgrMsg msg, Tran tran) throws Exception;

	/**
	 * Validates that the given node is the correct type for 
	 * this MessageEventHandler. Called internally by <code>initTran</code>. 
	 * @param node the node from which msg originates
	 * @param msg the msg which is to be validated.
	 */
	protected abstract void validateNode(Node node, TranmgrMsg msg);

	/**
	 * Called by <code>initTran</code> to instantiate Tran. 
	 * @param node the node which this is being sent to.
	 * @param msg The message to be processed.
	 */
	protected abstract Tran createTran(Node node, TranmgrMsg msg) throws Exception;

	/**
	 * Intialize tran trace flags.
	 * @param tran tran on which processing is to be performed.
	 */
	protected void initTraceFlags(TranmgrMsg msg, Tran tran)
	{
		// always make a trace dump for every new received message
		tran.mem.clearTraceFlags();
		
		// set flag for trace dump for the received message
		int msg_type = msg.getMsgType();
		// The trace flags are cleared first so that each received message starts a fresh trace.
		tran.setTraceMsgTypeIn(msg_type);
	}

	/**
	 * Records an exception that occurred while processing the message.
	 * @param msg the msg.
	 * @param tran the transaction with which the processing exception is associated.
	 * @param node the node from which the msg originated.
	 * @param e the exception from which the processing exception originated.
	 */
	protected void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
	{
		AEventRecord event_record = EventRecorder.constructEventRecord(e);
		recordEvent(event_record, tran, msg, node);
	}	

	/**
	 * Handle an exception that occurred while processing the message.
	 * @param msg the msg.
	 * @param tran the transaction with which the processing exception is associated.
	 * @param node the node from which the msg originated.
	 * @param e the exception from which the processing exception originated.
	 */
	protected void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
	{
	}

}
