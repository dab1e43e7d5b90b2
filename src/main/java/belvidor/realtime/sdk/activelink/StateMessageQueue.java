package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/** 
 * queue specialization for state messages
 */
class StateMessageQueue extends PersistentQueue
{
	/**
	 * Constructor
	 * 
	 * @param owner queue owner
	 * @param configuration configuration
	 */
	public StateMessageQueue(AClientConnection owner, ActiveLinkConfigManager.QueueConfiguration configuration)
	{
		// The queue type tells the shared persistent queue logic that this instance carries state
		// update messages.
		super(owner, configuration, AClientConnection.EQueueTypes.STATE_QUEUE);
	}
	
	/** 
	 * subclass implementation of parent template method 
	 */
	PersistentQueue.Database newDatabase()
	{
		return new StateMessageDatabase();
	}

	/** 
	 * subclass implementation of parent template method 
	 */
	PersistentQueue.QueueContainer newQueueContainer() 
	{
		return new StateMessageQueueContainer();
	}	
	
	/**
	 * @return the current status as string
	 */
	public synchronized String getStatus()
	{
		try
		{
			// Any failure while reading the counters is recorded and reported as "error" rather
			// than thrown to the status caller.
			String rsp = "size = " + size() + " (in-memory = " + inMemory() + "), " +
					"stopped = " + isStopped() + ", " + inFlight() + " messages in flight";
			return rsp;
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);			
		}
		return "error";
	}	
	
	//------------------------------------------------
	//			inner class
	//------------------------------------------------
	/** 
	 * subclass specialization of parent inner class 
	 */
	protected class StateMessageQueueContainer extends QueueContainer
	{
		//------------------------------------------------
		//			methods
		//------------------------------------------------
		/**
		 * Constructor
		 */
		protected StateMessageQueueContainer()
		{
		}

		/**
		 * we have to overwrite this too, since SAF semantics change for state messages :
		 * only the message we append is relevant, all older state update messages for 
		 * the same message type can be deleted. 
		 */
		public synchronized void append(MessageData message)
		{
			// The message is appended first, so the scan below sees it and must skip it by
			// identity.
			PersistentQueue.EntityQueue queue = appendImpl(message);
			PersistentQueue.EntityQueue.Iteration it = queue.getIteration();
			while (it.hasNext())
			{
				PersistentQueue.MessageData msg = it.next();
				// Types are compared with ==, so they are compared as values; only older messages
				// with the same type and extended type are superseded by the newest.
				if (msg != message && msg.getMessageType() == message.getMessageType() 
						&& msg.getExtendedMessageType() == message.getExtendedMessageType())
				{
					// we have to make an exception for transactions that are in-flight
					if (inFlight(msg))
						msg.setHasBeenAborted(true);
					else
						it.delete();
				}
			}
		}		
	}
	
	//------------------------------------------------
	//			inner class
	//------------------------------------------------
	/** 
	 * subclass specialization of parent inner class 
	 */
	protected class StateMessageDatabase extends Database
	{
		//------------------------------------------------
		//			methods
		//------------------------------------------------
		/**
		 * Constructor
		 */
		protected StateMessageDatabase()
		{}
		
		/** 
		 * {@inheritDoc}
		 */
		public synchronized long storeMsg(String entity_id, int msg_type, int ext_msg_type, byte[] data, 
				boolean space_in_memory) throws Exception
		{
			// The trailing true passes the state-message flag to the shared implementation, and
			// the same flag is passed by each override below.
			return storeMsgImpl(entity_id, msg_type, ext_msg_type, data, space_in_memory, true);
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public synchronized void updateState(long message_nr, int new_state, boolean remove_from_queue) throws Exception
		{
			updateStateImpl(message_nr, new_state, remove_from_queue, true);
		}

		/** 
		 * {@inheritDoc}
		 */
		public synchronized void messageAborted(long message_nr) throws Exception
		{
			messageAbortedImpl(message_nr, true);
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public synchronized void messageDelivered(long message_nr) throws Exception
		{
			messageDeliveredImpl(message_nr, true);
		}
	}	
}
