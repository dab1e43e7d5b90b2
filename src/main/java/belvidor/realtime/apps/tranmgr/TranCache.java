package belvidor.realtime.apps.tranmgr;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.DebugFunctionalityEnabled;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranCacheDumpFailed;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

/**
 *  This is a container for a set of transactions (represented by the Tran class).
 */
class TranCache
{
	private TranCacheTimedHashtable tran_cache_hashtable = null;
	private TimedHashtable tran_preliminary_src_lookup = null;
	private TimedHashtable tran_preliminary_sink_lookup = null;
	private TimedHashtable saved_tran_state_cache = null;
	private TranDb tran_db = null;
	
	private static final long PRELIMINARY_LOOKUP_EXPIRY_TIME = 60 * 1000;
	
	//---------------------------------------------------------------------------------------------
	
	TranCache(TranCacheTimedHashtable tran_cache_hashtable, TranDb tran_db)
	{
		this.tran_cache_hashtable = tran_cache_hashtable;
		this.tran_db = tran_db;
		this.tran_preliminary_src_lookup = new TimedHashtable(PRELIMINARY_LOOKUP_EXPIRY_TIME);
		this.tran_preliminary_sink_lookup = new TimedHashtable(PRELIMINARY_LOOKUP_EXPIRY_TIME);
		// Saved state lives as long as cached trans do, so a memento outlasts the evicted tran it
		// belongs to.
		this.saved_tran_state_cache = new TimedHashtable(this.tran_cache_hashtable.getExpiryTime());
	}
	
	/**
	 *  Construtor.
	 */
	public TranCache()
		throws Exception
	{		
		// Setting this property to any value swaps in a stub database layer that may suppress
		// writes.
		if (SystemProperties.getAsString("belvidor.tranmgr.debug.dbops", null) != null)
		{
			tran_db = new TranDbStub();
			String stub_desc = tran_db.toString();			
			System.out.println("Warning: Debug functionality enabled." + "A stubbed TranDB implementation is being used" + " database writes are being suppressed");			
			System.out.println("A stubbed TranDB implementation is being used.");
			System.out.println("Transactions may not be saved or updated in the database.");
			System.out.println("Database operations enabled = " + stub_desc);		

			EventRecorder.recordEvent(new DebugFunctionalityEnabled(new String[]
			{
				"Stubbed TranDB implementation",
				"Transactions may not be saved or updated in the database; "+ 
				"Database operations enabled = " + stub_desc
			}));
		}
		else
		{
			tran_db = new TranDb();
		}
		
		tran_cache_hashtable = new TranCacheTimedHashtable(
			SystemProperties.getTranMgrTranCacheExpireTime(),
			SystemProperties.getTranMgrTranCacheMaxSize());
		
		tran_preliminary_src_lookup = new TimedHashtable(PRELIMINARY_LOOKUP_EXPIRY_TIME);
		tran_preliminary_sink_lookup = new TimedHashtable(PRELIMINARY_LOOKUP_EXPIRY_TIME);
		saved_tran_state_cache = new TimedHashtable(tran_cache_hashtable.getExpiryTime());
	}
	
	/**
	 *  Activate this transaction cache. The parameter <code>old_tran_cache</code> is another transaction
	 *  cache from which the state of the transactions in progress will be copied.
	 */	
	public void activate(TranCache old_tran_cache)
	{
		if (old_tran_cache != null)
		{
			//-- Copy the state of the old transaction cache
			saveTranState(old_tran_cache);
		}
	}
	
	/**
	 *  Create a new transaction. This method will throw an exception if the <code>source_node_key</code> of
	 *  the transaction is not unique for the specified <code>source_node</code>.
	 * 
	 *  @param  source_node  the name of the node from which the new transaction originated
	 *  @param  source_node_key  the (switch) key of the source node's transaction
	 *  @param  participant_id  the participant id (if in shadow mode)
	 * 
	 *  @exception  Exception  if any error occurs (eg. duplicate transaction)
	 */
	public Tran createNewTran(String source_node, String source_node_key, Integer participant_id)
		throws Exception
	{
		long tran_nr = tran_db.getNextTranNr();
		Tran tran = new Tran(tran_nr, source_node, source_node_key, participant_id);
		addNewTran(tran);		
		return tran;
	}
	
	/**
	 *  Create a new transaction. This method will throw an exception if the <code>source_node_key</code> of
	 *  the transaction is not unique for the specified <code>source_node</code>.
	 * 
	 *  @param  source_node  the source node parameters
	 *  @param  req_msg  the initial request message sent from the source node
	 * 
	 *  @exception  Exception  if any error occurs (eg. duplicate transaction)
	 */
	public Tran createNewTran(Node source_node, TranmgrMsg req_msg)
		throws Exception
	{
		long tran_nr = tran_db.getNextTranNr();
		Tran tran = new Tran(tran_nr, source_node, req_msg);
		addNewTran(tran);		
		return tran;
	}
	
	/**
	 *  Abort a transaction. The state is updated in database, but the transaction is not made
	 * visible to other threads until it is subsequently removed from the input queue.
	 * 
	 * NOTE: This method should only be called against transactions that have just been removed
	 * from the input queue.
	 * 
	 */
	public void abort(Tran tran, int abort_reason, String rsp_code, String extended_response_code, int msg_type_in, int msg_type_source)
		throws XTmTranNotFound, SQLException, Exception
	{		
		// A tran not yet inserted is written with insert. One already in the database is reloaded
		// and then updated, so the abort is applied to the persisted state.
		if (tran.hasBeenInserted() == false)
		{
			tran.abort(abort_reason, rsp_code, extended_response_code);
			// 7 is the abort reason passed to every notification tran, regardless of abort_reason.
			abortNotificationTrans(tran, 7);
			if (msg_type_in != 0) tran.setTraceMsgTypeIn(msg_type_in);
			if (msg_type_source != 0) tran.setTraceMsgTypeSource(msg_type_source);
			Config.tran_cache.insert(tran);
		}
		else
		{
			//-- Abort a transaction which has already been inserted
			String sink_node_echo_data = tran.db.sink_node_echo_data;
			// If the reload fails, the abort goes ahead on the in-memory state.
			try { tran_db.reloadTran(tran); } catch (Exception e) {} // don't really want to, but what can you do ...
			tran.abort(abort_reason, rsp_code, extended_response_code);
			abortNotificationTrans(tran, 7);
			if (sink_node_echo_data != null) tran.db.sink_node_echo_data = sink_node_echo_data;
			if (msg_type_in != 0) tran.setTraceMsgTypeIn(msg_type_in);				
			Config.tran_cache.update(tran);
		}				
	}
	
	/**
	 *  Abort a notification transaction. The database is updated immediately to reflect the new status of the 
	 * <code>Tran</code> and of the <code>NotificationTran</code>.
	 * 
	 */
	public void abortNotificationTran(String control_node_name, Tran parent_tran, int abort_reason, String rsp_code, String extended_response_code)
		throws XTmTranNotFound, SQLException, Exception
	{
		parent_tran.abortNotificationTran(control_node_name, abort_reason, rsp_code, extended_response_code);				
		parent_tran.completeTranIfControlNodeNotificationsComplete();
		Config.tran_cache.update(parent_tran);
	}
	
	/**
	 *  Resubmit a transaction as a new transaction.
	 */
	public boolean resubmitTran(String sink_node_key, Tran[] tran)
		throws Exception
	{
		Tran old_tran = getWithSinkNodeKey(sink_node_key);
		tran[0] = old_tran;	
		return resubmit(old_tran);
	}
	
	/**
	 *  Resubmit a transaction as a new transaction. The original transaction is flagged as resubmitted.
	 */
	public boolean resubmit(Tran tran)
		throws Exception
	{
		//-- Check that the transaction is eligible (aborted with reason 4, 2 or 6)
		if ((tran.db.state == 100) 
			&& ((tran.db.abort_reason == 4) || (tran.db.abort_reason == 2) || (tran.db.abort_reason == 6)))
		{
			long old_tran_nr = tran.db.tran_nr;
			int old_abort_state = tran.db.abort_state;
			String old_source_node = tran.db.source_node;
			String old_source_node_key = tran.db.source_node_key;
			
			//-- Mark the orginal as being resubmitted
			tran.db.state = 101;
			update(tran);
			
			//-- Get rid of the original transaction
			remove(tran);			
			
			//-- Recycle the transaction and mark it as not inserted
			Tran new_tran = tran;	
			// A fresh tran_nr makes the reused object a new database row and gives it a new sink
			// key in the cache.
			new_tran.db.tran_nr = tran_db.getNextTranNr();			// so tran_nr for log file reads correctly
			new_tran.markAsNotInserted();
			// The synthetic source key, e.g. "RESUBMIT 1234:1700000000000", is unique per
			// millisecond, so addNewTran does not reject it as a duplicate of the original.
			new_tran.db.source_node_key = "RESUBMIT " + old_tran_nr + ":" + System.currentTimeMillis();
			// The resubmission restarts from the state the original was in when it was aborted.
			new_tran.db.state = old_abort_state;			
			
			//-- If this is not a linked transaction, record the original source node and key
			if (!new_tran.isLinkedTransaction())
			{
				new_tran.db.source_node_original_node = old_source_node;
				new_tran.db.source_node_original_key = old_source_node_key;
			}
			
			//-- Record the original transaction that this is a resubmission of
			if (new_tran.db.resubmit_adv_original_tran_nr == null)
			{
				//-- (If, eg, the original was a resubmission and now this is a resubmitted resubmission, we want to keep the (very) original tran_nr)
				new_tran.db.resubmit_adv_original_tran_nr = String.valueOf(old_tran_nr);
			}
			//-- Retrieve the original transaction info in this instance
			try
			{
				new_tran.retrieveOriginalTranInfo();
			}
			catch (XTmOriginalTranNotFound e)
			{
				EventRecorder.recordEvent(e);
				// A missing original turns the resubmission into a reversal decline instead of
				// aborting it.
				e.reverseDecline();
			}
			/*
			 *  Clear timestamps in preparation for fresh journey. 
			 */
			clearTimestampsForTran(new_tran);
			//-- If the sink node does not reverse in-flight transactions, record a response timestamp for the transaction being reversed
			if (new_tran.db.state == 4)
			{
				if ((new_tran.mem.sink_node != null) &&
					(!new_tran.mem.sink_node.shouldReverseInflightTrans()))
				{
					updateResponseTimestampForTranBeingReversed(new_tran);
				}
			}
			//-- Restore the tran so it is recognized.
			addNewTran(new_tran);
			//-- Reset the notification transactions (if this transaction has any)
			if (new_tran.isControlNodeNotificationsIndicated())
			{
				for (NotificationTran notification_tran : new_tran.db.notification_trans) 
				{
					notification_tran.setState(0);
					notification_tran.setOutNotifyAdvTime(null);
					notification_tran.setInNotifyAdvRspTime(null);
					notification_tran.setResubmitTime(null);
					notification_tran.setTranStateOnResubmit(-1);
					notification_tran.clearAbortTranData();
				}
			
				//-- Send early control node notifications if required
				if (new_tran.shouldSendEarlyControlNodeNotifications())
				{
					new_tran.sendEarlyControlNodeNotifications();
				}
			}
			//-- Enqueue the transaction in the store and forward queue
			new_tran.mem.sfwd_queue.append(new_tran);			
			
			//-- Success
			return true;
		}
		
		//-- Resubmission rejected
		return false;
	}
	
	/**
	 *  Resubmit a notification transaction. Since the notification transaction is a child of an 
	 * online transaction, its state will have to be reset.
	 */
	public boolean resubmitNotificationTran(String control_node_name, Tran parent_tran)
		throws Exception
	{
		NotificationTran notification_tran = parent_tran.getNotificationTran(control_node_name);
		if (notification_tran == null)
		{
			throw new XSoftwareFailure("There is no notification transaction for " +
										"control node '" + control_node_name + "' " +
										"that is associated with the transaction with " +
										"tran_nr " + parent_tran.db.tran_nr + ".");
		}
		
		//-- Check that the transaction is eligible
		if (parent_tran.db.state >= 100) { return false; }	//-- parent transaction completed already!
				
		int  notification_state			= notification_tran.getState();
		int  notification_abort_reason 	= notification_tran.getAbortReason();		
		
		if ((notification_state == 100) 
				&& ((notification_abort_reason == 4)
					|| (notification_abort_reason == 2)
					|| (notification_abort_reason == 6)))
		{						
			//-- Mark the notification transaction as being resubmitted. 
			notification_tran.setTranStateOnResubmit(parent_tran.db.getState());
			notification_tran.setResubmitTime(new Timestamp(System.currentTimeMillis()));
			notification_tran.clearAbortTranData();
			// 97 is the state a resubmitted notification is put into before it is re-queued to its
			// control node.
			notification_tran.setState(97);
			notification_tran.setOutNotifyAdvTime(null);
			notification_tran.setInNotifyAdvRspTime(null);			
			
			//-- Requeue the transaction to the correct control node
			parent_tran.getControlNodeStoreAndForwardQueue(control_node_name).append(parent_tran);			
			
			//-- Successfully re-queued.
			return true;
		}
		
		//-- Resubmission rejected
		return false;
	}
	
	/**
	 *  Clear all of the timestamps from a transaction object.
	 */
	private void clearTimestampsForTran(Tran tran)
	{
		//-- Fixed timestamps		
		tran.db.in_req 				= null;
		tran.db.in_cmp 				= null;
		tran.db.in_adv 				= null;
		tran.db.in_rev 				= null;
		tran.db.in_recon_adv		= null;
		tran.db.in_activ_adv		= null;
		tran.db.out_req_rsp 		= null;
		tran.db.out_cmp_rsp 		= null;
		tran.db.out_adv_rsp 		= null;
		tran.db.out_rev_rsp 		= null;
		tran.db.out_recon_adv_rsp	= null;
		tran.db.out_activ_adv_rsp	= null;
		tran.db.out_req 			= null;
		tran.db.out_adv 			= null;
		tran.db.out_cmp 			= null;
		tran.db.out_notify_adv		= null;
		tran.db.out_recon_adv		= null;
		tran.db.out_rev 			= null;
		tran.db.in_req_rsp 			= null;
		tran.db.in_adv_rsp 			= null;
		tran.db.in_cmp_rsp 			= null;
		tran.db.in_notify_adv_rsp	= null;
		tran.db.in_recon_adv_rsp	= null;
		tran.db.in_rev_rsp 			= null;
		//-- Notification transactions (optional)
		if (tran.db.notification_trans != null)
		{
			for (NotificationTran notification_tran : tran.db.notification_trans) 
			{
				notification_tran.setOutNotifyAdvTime(null);
				notification_tran.setInNotifyAdvRspTime(null);
			}
		}
	}
	
	/**
	 *  Update the transaction response timestamp for the original transaction
	 *  that will be reversed.
	 */
	private void updateResponseTimestampForTranBeingReversed(Tran tran)
	{
		//-- Set up a variable to store the tran object that will be reversed. 
		Tran tran_being_reversed = null;

		//-- Message class 4: reversal
		if (tran.db.msg_class == 4)
		{
			tran_being_reversed = tran.mem.getOriginalTran();
			//-- If no original, then not being reversed anyway
			if (tran_being_reversed == null) { return; }
		}
		else
		{			
			//-- This is the tran that will be reversed. We can set the response
			tran_being_reversed = tran;										
		}

		//-- Construct response MsgType
		int rsp_msg_type = Iso8583.MsgType.getResponse(tran_being_reversed.db.msg_type);
		//-- Set response timestamp with appropriate MsgType
		tran_being_reversed.setTraceMsgTypeIn(rsp_msg_type, null);
	}	
	
	//---------------------------------------------------------------------------------------------
	
	/**
	 *  Get the source node's key of the original message by a transaction reference -- the key that is 
	 * set on the transaction when the source node times-out or resubmits a request.
	 * 
	 * @exception  SQLException if a database error occurred
	 * @return  the source node key of the original transaction
	 */
	public String getOriginalTranSourceSwitchKey(
		String source_node_name,
		String source_node_switch_key,
		String tran_reference_string,
		boolean should_prioritize_tran_references)
		throws SQLException, Exception
	{
		//-- Create the TRAN key for it ...						
		String source_key = createSourceNodeKey(source_node_name, source_node_switch_key);
		
		//-- Check that an entry does not exist in the preliminary lookup yet
		synchronized (tran_preliminary_src_lookup)
		{
			if (source_key != null)
			{
				Tran tran_in_lookup = (Tran) tran_preliminary_src_lookup.get(source_key);
				if (tran_in_lookup != null)
				{
					//-- There is a preliminary entry in the lookup, keep it there (it is probably being filled)
					tran_preliminary_src_lookup.put(source_key, tran_in_lookup);
					return source_node_switch_key;
				}
			}
		}
		
		//-- Get the (possibly newly loaded) transaction from the cache
		Tran tran = (Tran) tran_cache_hashtable.getWithSourceNodeKey(source_key);
		
		//-- Check if tran is in the database
		if (tran == null)
		{	
			try 
			{
				//-- It is not in the cache, now look at the database					
				tran = tran_db.getWithSourceNodeKey(source_node_name, source_node_switch_key, tran_reference_string, should_prioritize_tran_references);
				
				synchronized (tran_preliminary_src_lookup)
				{
					// The key is rebuilt from the loaded tran, because the database match may have
					// come through the tran reference and not the given switch key. The
					// preliminary entry must be keyed as getWithSourceNodeKey will later look it
					// up.
					source_key = createSourceNodeKey(tran.db.source_node, tran.db.source_node_key);
					if (source_key != null)
					{
						// put returns any entry stored since the database read began. Restoring
						// that earlier entry means every thread converges on one Tran object per
						// key instead of the most recent reload.
						Tran tran_in_lookup = (Tran) tran_preliminary_src_lookup.put(source_key, tran);
						if (tran_in_lookup != null)
						{
							//-- Another entry was added to the preliminary lookup in the meantime:
							//-- just keep the existing object
							tran_preliminary_src_lookup.put(source_key, tran_in_lookup);																				
						}
					}
				}
			}
			catch (XTmTranNotFound tnf)
			{
				//-- Transaction not found
				return null;
			}
		}
		//-- Return source key from tran
		return tran.getSourceNodeSwitchKey();
	}
	
	/**
	 *  Boolean for weither a transaction exists with the given source node name and key.
	 * 
	 * @param source_node_name
	 * @param source_node_switch_key
	 * @return <code>true</code> if the transaction is present.
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean isSourceTranPresent(String source_node_name, String source_node_switch_key, String tran_reference_string, boolean should_prioritize_tran_references)
		throws SQLException, Exception
	{
		//-- If it ever returns none null, there is an original tran
		if (getOriginalTranSourceSwitchKey(source_node_name, source_node_switch_key, tran_reference_string, should_prioritize_tran_references) != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 *  Boolean for weither a transaction exists with the given sink node key.
	 * 
	 * @param sink_node_switch_key
	 * @return <code>true</code> if the transaction is present.
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean isSinkTranPresent(String sink_node_switch_key)
		throws SQLException, Exception
	{
		//-- If it ever returns none null, there is an original tran
		if (getOriginalTranSinkSwitchKey(sink_node_switch_key) != null)
		{
			return true;
		}
		return false;		
	}

	/**
	 *  Get the sink node's key of the original message by a sink node key.
	 * 
	 * @exception  SQLException if a database error occurred
	 * @return  the tran_nr of the original transaction, or null if it was not found
	 */
	public String getOriginalTranSinkSwitchKey(String sink_node_switch_key)
		throws SQLException, Exception
	{
		Long tran_nr = null;
		
		//-- Get the tran number from the sink node key ...
		try { 
			// Unlike getWithSinkNodeKey, this accepts only a plain number, so a "node:nr" key
			// returns null here.
			tran_nr = new Long(sink_node_switch_key);
		} catch (NumberFormatException nfe) {

			//-- Tran number was not valid
			return null;
		}
		
		//-- Check that an entry does not exist in the preliminary lookup yet
		synchronized (tran_preliminary_sink_lookup)
		{
			Tran tran_in_lookup = (Tran) tran_preliminary_sink_lookup.get(tran_nr);
			if (tran_in_lookup != null)
			{
				//-- There is a preliminary entry in the lookup, keep it there (it is probably being filled)
				tran_preliminary_sink_lookup.put(tran_nr, tran_in_lookup);
				return String.valueOf(tran_nr);
			}
		}
		
		//-- Fetch transaction
		Tran tran = (Tran) tran_cache_hashtable.getWithSinkNodeKey(tran_nr);
		
		//-- Check if transaction is in database
		if (tran == null)
		{				
			try
			{
				tran = tran_db.getWithSinkNodeKey(tran_nr);
				
				synchronized (tran_preliminary_sink_lookup)
				{
					// If a racing thread stored a Tran for this tran_nr first, its object wins and
					// this reload is dropped.
					Tran tran_in_lookup = (Tran) tran_preliminary_sink_lookup.put(tran_nr, tran);
					if (tran_in_lookup != null)
					{
						//-- Another entry was added to the preliminary lookup in the meantime:
						//-- just keep the existing object
						tran_preliminary_sink_lookup.put(tran_nr, tran_in_lookup);																				
					}								
				}
			}
			catch (XTmTranNotFound tnf)
			{
				//-- Transaction not found
				return null;
			}
		}
		
		//-- Return tran_nr from tran
		return String.valueOf(tran.db.tran_nr);
	}	
	
	/**
	 *  Get a transaction with the specified source node name and source node (switch) key.
	 */
	public Tran getWithSourceNodeKey(String source_node_name,
									String source_node_switch_key)
		throws XTmTranNotFound, SQLException, Exception
	{
		return getWithSourceNodeKey(source_node_name, source_node_switch_key, null, true);
	}
	
	/**
	 *  Get a transaction with the specified source node name and source node (switch) key.
	 *  The returned transaction has a write lock.
	 */
	public Tran getWithSourceNodeKey(String source_node_name,
									String source_node_switch_key,
									String tran_reference_string,
									boolean should_prioritize_tran_references)
		throws XTmTranNotFound, SQLException, Exception
	{				
		//-- Create the TRAN key for it ...						
		String source_key = createSourceNodeKey(source_node_name, source_node_switch_key);
		
		Tran tran;
		
		//-- Loop until we get an in-cache transaction
		while (true)
		{			
			synchronized (tran_preliminary_src_lookup)
			{
				if (source_key != null)
				{
					// The entry is removed, not read, because ownership moves into the main cache.
					// After this it must be found through tran_cache_hashtable and no longer
					// through the preliminary lookup.
					Tran tran_in_lookup = (Tran) tran_preliminary_src_lookup.remove(source_key);
					if (tran_in_lookup != null)
					{
						//-- There is a preliminary entry in the lookup, transfer it to the cache
						//-- (it is probably being filled by another thread).
						addLookupTran(tran_in_lookup);
					}
				}
			}
			
			//-- Get the (possibly newly loaded) transaction from the cache
			tran = (Tran) tran_cache_hashtable.getWithSourceNodeKey(source_key);
			
			//-- Check if tran is in the database
			if (tran == null)
			{			
				tran = tran_db.getWithSourceNodeKey(
					source_node_name,
					source_node_switch_key,
					tran_reference_string,
					should_prioritize_tran_references);

				tran = addDbTran(tran);
			}
			
			//-- Get an exclusive lock on tran. We are not committed to keeping the tran, but we try to get the exclusive 
			//-- lock anyway: if there is no other thread waiting on the tran, then keeping the tran is guaranteed.
			tran.tryGetExclusiveLock();
			
			// tryGetExclusiveLock may hand back a tran that another thread removed from the cache
			// while this one waited. Such an object is stale, so the lock is dropped and the loop
			// starts again, reloading from the cache or the database until it holds a tran that is
			// still cached.
			if (!tran.in_cache)		//-- Object could have been cleared sometime in the past, while we were waiting for the lock ...
			{
				//-- Release the exclusive lock; we don't want this tran.
				tran.releaseLock();
			}
			else
			{
				//-- We got the lock and the tran is still in the cache: it is now guaranteed to stay in the cache.
				break;
			}
		}
		
		//-- Apply saved tran state
		applySavedTranState(tran);
		
		return tran;				
	}	
	
	/**
	 *  Get a transaction with the specified sink node (explicitly called "switch") key.
	 *  The returned transaction has a write lock.
	 *  
	 * @return the transaction 
	 */
	public Tran getWithSinkNodeKey(String sink_node_switch_key)
		throws XTmTranNotFound, SQLException, Exception
	{
		Long tran_nr = null;
		
		//-- Get the tran number from the sink node key ...
		try { 
			// The key may carry a prefix such as "ATM1:42", which is split and yields 42; a bare
			// "42" is also accepted. Any other count of colons parses element 0 and usually ends
			// in NumberFormatException and XTmTranNotFound(-1).
			String[] switch_key_split = sink_node_switch_key.split(":");
			if (switch_key_split.length == 2)
			{
				tran_nr = new Long(switch_key_split[1]);
			}
			else
			{
				tran_nr = new Long(switch_key_split[0]);
			}
		} catch (NumberFormatException nfe) {

			//-- Tran number was not valid
			throw new XTmTranNotFound((tran_nr == null) ? -1 : tran_nr.longValue());
		}
		
		//-- Get by tran_nr
		return getWithTranNr(tran_nr);			
	}
	
	/**
	 *  Get a transaction with the given tran_nr. The returned transaction has a write lock.
	 */
	public Tran getWithTranNr(Long tran_nr)
		throws XTmTranNotFound, SQLException, Exception
	{
		Tran tran;
		
		while (true)
		{			
			synchronized (tran_preliminary_sink_lookup)
			{
				// The entry moves out of the preliminary sink lookup into the main cache so that
				// both lookups never hold the live copy at the same time.
				Tran tran_in_lookup = (Tran) tran_preliminary_sink_lookup.remove(tran_nr);
				if (tran_in_lookup != null)
				{
					//-- There is a preliminary entry in the lookup, transfer it to the cache
					//-- (it is probably being filled by another thread).
					addLookupTran(tran_in_lookup);
				}
			}
			
			//-- Fetch transaction
			tran = (Tran) tran_cache_hashtable.getWithSinkNodeKey(tran_nr);
			
			//-- Check if transaction is in database
			if (tran == null)
			{				
				tran = tran_db.getWithSinkNodeKey(tran_nr);
				
				tran = addDbTran(tran);
			}
			
			//-- Get an exclusive lock on the tran. We are not committed to keeping the tran. If there is no other thread
			//-- waiting on the tran and we get the lock, the tran will be kept in the cache.
			tran.tryGetExclusiveLock();
			
			// Same retry rule as the source-key lookup: only a tran still marked in_cache after
			// locking is returned. A stale one is unlocked and the loop fetches again.
			if (!tran.in_cache)		//-- Object could have been cleared sometime in the past, while we were waiting for the lock ...
			{
				//-- Release the exclusive lock; we don't want this tran.
				tran.releaseLock();
			}
			else
			{
				//-- We got the lock and the tran is still in the cache: it is now guaranteed to stay in the cache.
				break;
			}
		}	

		//-- Apply saved tran state
		applySavedTranState(tran);
		
		return tran;
	}
	

	/**
	 *  Get the furthest next transaction of the transaction with the specified tran_nr. The transaction
	 * that is returned is a 'disconnected' copy which should be for read only purposes.
	 * 
	 * @return the transaction 
	 */
	public Tran getUncachedReadOnlyFurthestNextTran(long tran_nr)
		throws XTmTranNotFound, SQLException, Exception
	{
		return tran_db.getFurthestNextTran(tran_nr);
	}
	/**
	 *  Get a transaction with the specified sink node (explicitly called "switch") key. The transaction
	 * that is returned is a 'disconnected' copy which should be for read only purposes.
	 * The tran_nr parameter must be provided without the source node prefix.
	 * 
	 * @return the transaction 
	 */
	public Tran getUncachedReadOnlyTran(long tran_nr)
		throws XTmTranNotFound, SQLException, Exception
	{
		return tran_db.getWithSinkNodeKey(tran_nr);
	}	
	/**
	 *  Get a transaction with the specified source node name and source node (switch) key. The transaction
	 * that is returned is a 'disconnected' copy which is for read only purposes.
	 * 
	 * @return the transaction 
	 */
	public Tran getUncachedReadOnlyTran(String source_node_name,
									String source_node_switch_key)
		throws XTmTranNotFound, SQLException, Exception
	{
		return tran_db.getWithSourceNodeKey(source_node_name, source_node_switch_key);
	}	
	
	/**
	 *  Insert a transaction.
	 */
	public void insert(Tran tran)
		throws SQLException, XTmPanEncryptionError, XTmTranDataCryptographicError, XXmlValidationFailed		
	{
		tran_db.insert(tran);
	}
	
	/**
	 *  Update a transaction.
	 */
	void update(Tran tran)
		throws SQLException, XTmPanEncryptionError, XTmTranDataCryptographicError, XXmlValidationFailed
	{
		tran_db.update(tran);		
	}
	
	/**
	 *  Removed a transaction from this cache. The associated exclusive lock on the transaction should
	 * have been obtained by the thread calling this method. Once a transaction is removed from the
	 * cache, a copy will have to be retrieved from the database.
	 */
	public void remove(Tran tran)
	{
		// Removal is by source key together with the object, so a different tran now cached under
		// that key is not removed by mistake.
		String key = createSourceNodeKey(tran.db.source_node, tran.db.source_node_key);
		tran_cache_hashtable.removeWithSourceNodeKey(key, tran);
	}	
	
	/**
	 *  Clear this transaction cache.
	 */
	void clear()
	{
		if (tran_preliminary_src_lookup != null)
		{
			tran_preliminary_src_lookup.clear();
		}
		
		if (tran_preliminary_sink_lookup != null)
		{
			tran_preliminary_sink_lookup.clear();
		}
		
		if (tran_cache_hashtable != null)
		{
			tran_cache_hashtable.clear();
		}
		
		if (saved_tran_state_cache != null)
		{
			saved_tran_state_cache.clear();
		}				
	}
	
	/**
	 *  Dump the transaction cache into ${BELVIDOR_HOME}/realtime/bin.
	 * 
	 * @return the name of files into which the cache has been dumped
	 */
	public String dump()
	{
		Date now = new GregorianCalendar().getTime();
		String date_str = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS").format(now);
		String dump_file_name = "tran_cache_dump_" + date_str + ".txt";
		String dump_file_path = Shell.joinPaths(
									Shell.getBelvidorDirectory(),
									"realtime",
									"bin",
									dump_file_name);
		
		FileOutputStream file_stream = null;
		boolean io_error_while_dumping = false;
		
		try
		{
			file_stream = new FileOutputStream(dump_file_path);
			tran_cache_hashtable.dump(file_stream);			
		}
		catch (IOException e)
		{
			//-- Return null if an error
			EventRecorder.recordEvent(new TranmgrTranCacheDumpFailed(new AContext[] { new ExceptionContext(e) }, 
					new Object[] { dump_file_path }));
			
			io_error_while_dumping = true;
			// The finally block still closes the stream. io_error_while_dumping then stops a
			// second event for the close failure.
			return null;
		}
		finally
		{
			if (file_stream != null)
			{
				try
				{
					file_stream.close();
				}
				catch (IOException e)
				{
					if (!io_error_while_dumping)
					{
						EventRecorder.recordEvent(new TranmgrTranCacheDumpFailed(new AContext[] { new ExceptionContext(e) }, 
								new Object[] { dump_file_path }));
					
						// A close failure after a successful write still counts as a failed dump
						// and returns null.
						return null;
					}
				}
			}						
		}
		
		//-- Return the name of the file. If we are returning this, there must have been no error
		return dump_file_path;
	}
	
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------- Private methods
	//---------------------------------------------------------------------------------------------			
	
	/**
	 *  Add a new transaction. This is called by the <code>createNewTran</code> methods.
	 */
	private void addNewTran(Tran tran)
		throws Exception
	{
		//-- Generate source node key
		String source_key = createSourceNodeKey(tran.db.source_node, tran.db.source_node_key);
		
		//-- Obtain exclusive lock on the tran
		tran.getExclusiveLock();
		
		//-- Attempt to add the tran to the cache. If the source node key is not unique
		//-- a duplicate transaction exception will be thrown here.
		Tran tran_in_cache = tran_cache_hashtable.putIfNotAlreadyPresent(source_key, createSinkNodeKey(tran), tran);
		// putIfNotAlreadyPresent returns the tran already stored under the key if there is one.
		// Any object other than ours means the source key is taken.
		if (tran_in_cache != tran)
		{
			throw new XTmDuplicateTran(tran.db.source_node, tran.db.source_node_key);
		}
		
		//-- Check if tran is in the database; if so, remove it from the cache again.
		if (tran_db.isPresent(tran))
		{
			remove(tran);
			throw new XTmDuplicateTran(tran.db.source_node, tran.db.source_node_key);
		}
	}
	
	/**
	 *  Add a fresh transaction from the database. If there is a collision, the transaction
	 * already in the cache is returned.
	 */
	private Tran addDbTran(Tran tran)
	{
		//-- Generate source node key
		String source_key = createSourceNodeKey(tran.db.source_node, tran.db.source_node_key);
		
		// On a collision the cached object is returned and the freshly loaded one is discarded, so
		// all callers share one instance.
		Tran tran_in_cache = tran_cache_hashtable.putIfNotAlreadyPresent(source_key, createSinkNodeKey(tran), tran);
		
		return tran_in_cache;
	}
	
	/**
	 *   Move a transaction in the preliminary lookup cache into an active cache for access and 
	 *  updates. Note that this method does not perform checks for a non-existant transaction or 
	 * a duplicate transaction.
	 */
	private void addLookupTran(Tran tran)
	{
		//-- Add the preliminary lookup transaction to the cache.
		addDbTran(tran);
	}	
	
	/**
	 *  Mark all of the notification transactions associated with this tran as being aborted.
	 * Notification transactions that are in flight are aborted through their store and forward queue.
	 */
	private void abortNotificationTrans(Tran tran, 
									   int abort_reason)
		throws Exception
	{
		if (tran.db.notification_trans == null)
		{
			// this tran doesn't have any notification trans, therefore no notification trans need to be marked as aborted
			return;
		}
		
		for (NotificationTran notification_tran : tran.db.notification_trans)
		{
			String control_node_name = notification_tran.getControlNodeName();
			StoreAndForwardQueue safq = tran.getControlNodeStoreAndForwardQueue(control_node_name);
			// In-flight notifications must be aborted through their queue so the queue's own state
			// stays consistent. The others are marked aborted directly.
			if (safq.isTranInFlight(tran))
			{
				// this will abort the notification trans
				safq.abortTranInFlight(tran, false);
			}
			else
			{
				tran.abortNotificationTran(control_node_name, abort_reason, null, null);
			}
		}
	}
	
	/**
	 *  Copy the state of the indicated cache into this transaction cache.
	 *  
	 *  @param  other_tran_cache  the other transaction cache from whom the state is to 
	 *  copied
	 *  
	 */
	private void saveTranState(TranCache other_tran_cache)
	{		
		//-- Save the state of the transactions in the other transaction cache
		if (other_tran_cache == null) { return; }

		TranCacheTimedHashtable other_tran_cache_table = other_tran_cache.tran_cache_hashtable;
		
		//-- Retrieve all of the trans from the other cache and store 
		//-- them (in memento form) in this cache
		synchronized (other_tran_cache_table)
		{
			for (Iterator<Tran> iterator = other_tran_cache_table.iterator(); iterator.hasNext();)
			{
				Tran tran = iterator.next();

				//-- Only save the tran state if it is saveable
				if (shouldSaveTranState(tran))
				{
					// Only mementos are saved, keyed by tran_nr, with the default expiry of this
					// table. They are applied when the tran is next fetched through this cache.
					saved_tran_state_cache.put(
						new Long(tran.db.tran_nr),
						tran.constructMemento());
				}
			}
		}

		//-- Copy the contents saved tran state cache in the other tran cache
		TimedHashtable other_saved_tran_state_cache = other_tran_cache.saved_tran_state_cache;		
		synchronized (other_saved_tran_state_cache)
		{
			//-- This is necessary to get accurate timeout information
			other_saved_tran_state_cache.disableTimeouts();
			
			//-- Get enumerator of tran nrs to copy
			for (Enumeration saved_tran_nrs = other_saved_tran_state_cache.keys(); saved_tran_nrs.hasMoreElements();)
			{
				//-- Fetch the tran nr and memento from the other cache
				Long tran_nr = (Long) saved_tran_nrs.nextElement();
				Tran.TranMemento tran_memento = (Tran.TranMemento) other_saved_tran_state_cache.get(tran_nr);
				
				//-- Calculate the expiry time and copy this memento into this cache
				long now = System.currentTimeMillis();
				// Only the remaining lifetime carries over. For example, an expiry at 10,000 ms
				// with now at 7,000 ms keeps the entry for 3,000 ms, and entries already past
				// expiry are dropped.
				long expiry_time = other_saved_tran_state_cache.getTimeOfExpiry(tran_nr) - now;
				if (expiry_time > 0)
				{
					saved_tran_state_cache.put(tran_nr, tran_memento, expiry_time);
				}
			}						
		}
	}
	
	/**
	 *  Return true if the state of the specified saveable tran should
	 * be saved up to the timeout period (in case it is later loaded
	 * from the database).
	 */
	private boolean shouldSaveTranState(Tran tran)
	{
		if (tran.hasIncompleteExternalProcessing())
		{
			//-- In external processing be saved up to the timeout period
			//-- in case it is later loaded from the database.
			return true;
		}
		
		//-- Don't save state for transactions without incomplete external processing
		return false;	
	}
	
	/**
	 *  Lookup the saved state for the specified transaction,
	 * and apply it to the transaction. If a saved transaction state is in fact applied 
	 * the saved state is removed from the cache.
	 */
	private void applySavedTranState(Tran tran)
	{	
		synchronized (saved_tran_state_cache)
		{
			// remove makes a memento apply at most once; later fetches of the same tran get
			// nothing.
			Tran.TranMemento tran_memento = (Tran.TranMemento) saved_tran_state_cache.remove(new Long(tran.db.tran_nr));
			if (tran_memento != null)
			{
				tran.applyMemento(tran_memento);
			}
		}
	}		

	/**
	 * Combined cache key is "<node>:<switch key>", e.g. node "ATM1" with key "000123" gives
	 * "ATM1:000123". A null switch key gives a null key, and callers then skip the preliminary
	 * lookup for it.
	 */
	private static String createSourceNodeKey(String source_node_name, String source_node_switch_key)
	{
		if (source_node_switch_key == null)
		{
			return null;
		}
		
		return source_node_name + ":" + source_node_switch_key;
	}
	
	private static Long createSinkNodeKey(Tran tran)
	{
		return new Long(tran.db.tran_nr);
	}	
}
