package belvidor.realtime.apps.tranmgr;

import java.util.Hashtable;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.CollectionRegistry;

/**
 * Handler for incoming issuer file updates to be sent onto active-active system.
 * <p>
 *    The property 'belvidor.tranmgr.aa.sync_0322s' specifies logical sink
 * nodes from which incoming file-update advice messages will be sent to the
 * active-active system.
 *
 * <b>Supported Incoming Request Messages</b>
 * <table>
 *    <tr><th>Message Type</th><th>Comment</th></tr>
 *    <tr><td><center>0322</center></td><td>Issuer File Update Advice</td></tr>
 *    <tr><td><center>0323</center></td><td>Issuer File Update Advice Repeat</td></tr>
 * </table>
 *
 * <b>Supported Outgoing Response Messages</b>
 * <table>
 *    <tr><th>Message Type</th><th>Comment</th></tr>
 *    <tr><td><center>0332</center></td><td>Issuer File Update Advice Response</td></tr>
 * </table>
 */
class ActiveActiveIssuerFileUpdateAdviceHandler extends AActiveActiveMsgHandler
{
	// 0031 message type -----------------------------------------------------

	public static final int MSG_TYPE_0031_FILE_UPDATES                       = 0x31;

	// constants -------------------------------------------------------------

	// boolean for readability
	private static final boolean PASS_ON_TO_TM      = false;
	/**
	 * The return value means "handled here": true stops the Transaction Manager from processing
	 * the message, so NOT_PASS_ON_TO_TM is true and PASS_ON_TO_TM is false.
	 */
	private static final boolean NOT_PASS_ON_TO_TM  = true;

	// fields ----------------------------------------------------------------

	private Hashtable sync_issuerfileupdates_sinknode_names_ht  = new Hashtable();
	/**
	 * This is compared by reference, not with equals. An equal string returned as a new object
	 * rebuilds the table, which gives the same result at extra cost.
	 */
	private String    last_sync_issuerfileupdates_sinknode_names_propertyval  = null;

	private static final String SYNC_ISSUERFILEUPDATES_TO_SINKNODE_PROPERTY = "belvidor.tranmgr.aa.sync_0322s";

	// constructor -----------------------------------------------------------

	public ActiveActiveIssuerFileUpdateAdviceHandler ()
	{
		// Registering under this name exposes the inherited details cache. Entries are added when
		// a partner message is received and removed when the 0332 response goes out.
		CollectionRegistry.getInstance().registerCollection ("ActiveActiveIssuerFileUpdateAdviceHandler.aa_msg_details_cache", aa_msg_details_cache);
	}

	// helper methods --------------------------------------------------------

	/**
	 * Determine whether incoming file-updates messages from the specified
	 * logical sink node should be sent to the partner TranmgrActiveActive
	 * instance.
	 */
	private boolean	shouldSyncIssuerFileUpdatesForSinkNode (String sink_node_name) 
	{
		// The table is rebuilt only when the property value differs from the last value seen. The
		// table is reassigned rather than cleared.
		ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();

		// With no active-active link, no sink node is synced.
		if (tranmgr_active_link == null)
			return (false);
		
		String prop_val = tranmgr_active_link.getActiveActiveProperty (SYNC_ISSUERFILEUPDATES_TO_SINKNODE_PROPERTY);

		// check whether the property is the same as the last time the handler
		// was called (the property value is cached), if it has not changed
		// then there is no need to update the hashtable of sinknode names ...
		if (prop_val != last_sync_issuerfileupdates_sinknode_names_propertyval)
		{
			// Cache the value before rebuilding, so later calls with the same value skip the
			// split.
			last_sync_issuerfileupdates_sinknode_names_propertyval = prop_val;

			// A fresh table means a missing (null) property yields an empty set, and every sink
			// node is then not synced.
			sync_issuerfileupdates_sinknode_names_ht = new Hashtable();

			if (prop_val != null)
			{
				// Names are split on commas without trimming. For "A,B" the entries are "A" and
				// "B", but "A, B" stores " B", which will not match a node named "B".
				String sink_node_names[] = prop_val.split (",");

				for (int k = 0; k < sink_node_names.length; k++)
					sync_issuerfileupdates_sinknode_names_ht.put (sink_node_names[k], sink_node_names[k]); 
			}                    
		}

		// Matching is exact and case-sensitive on the sink node name.
		return (sync_issuerfileupdates_sinknode_names_ht.get (sink_node_name) != null);
	}

	/**
	 * Indicate the message type being handled by this handler.
	 * <br><b>Note: Must be implemented by all handlers.</b>
	 *
	 * @return Returns the type of message that this handler handles.
	 */
	@Override
	public int getHandledMsgType() 
	{            
		// This code keys the handler and is stamped on every active-active message it builds.
		return (MSG_TYPE_0031_FILE_UPDATES);            
	}
	
	@Override
	public boolean processIncomingSinkNodeMsg (SinkNode sink_node, 
											   TranmgrMsg msg) 
										throws Exception 
	{
		ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();

		if (tranmgr_active_link == null)
			return(PASS_ON_TO_TM);

		// The decimal values compared here are the hexadecimal message types: 802 is 0x322 and 803
		// is 0x323.
		int msg_type = msg.getMsgType();

		// only issuer file update advices (0322) and their repeats (0323)
		// are handled by this message handler
		if (msg_type != 802 &&
			msg_type != 803)
		{
			return (PASS_ON_TO_TM);
		}

		// if we should not sync file updates to the partner system
		if (shouldSyncIssuerFileUpdatesForSinkNode (sink_node.getNodeName()) == false)
			return (PASS_ON_TO_TM);

		// send the message to the partner TranmgrActiveActive

		// create a clone, we will modify the message later
		TranmgrMsg tranmgr_msg_to_aa_partner = (TranmgrMsg)msg.clone();

		// The partner's copy is flagged as active-active and stamped with this server as
		// originator. The local message stays unchanged because a clone was taken.
		setTranmgrMsgActiveActiveStatus (tranmgr_msg_to_aa_partner, true);

		setTranmgrMsgTMOriginatingServer (tranmgr_msg_to_aa_partner);

		// store and forward the message ...
		ActiveActiveMessage aa_msg = new ActiveActiveMessage ();
		// The partner routes on 0x31, so it reaches the matching handler there.
		aa_msg.putMsgType (MSG_TYPE_0031_FILE_UPDATES);
		aa_msg.putTranmgrMessage(tranmgr_msg_to_aa_partner);
		// Store-and-forward, so the advice is kept and retried until the partner takes it; there
		// is no online send attempt.
		aa_msg.setStoreAndForwardStatus(true);

		// this puts the 'originating' node on the message ...
		aa_msg.putField (7, sink_node.getNodeName());

		// we need the response back ... so indicate this ...
		aa_msg.setSafRequiresResponse (true);

		// send the store-and-forward request
		sendStoreAndForwardRequest (aa_msg, tranmgr_active_link);

		// the message is still processed locally
		return (PASS_ON_TO_TM);
	}

	/**
	 * Outgoing 0332 responses go back to the partner only for advices that arrived from the
	 * partner.
	 */
	@Override
	public boolean processOutgoingSinkNodeMsg (SinkNode sink_node, 
											   Tran tran,
											   TranmgrMsg msg) 
										throws Exception 
	{
		ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();

		if (tranmgr_active_link == null)
			return(PASS_ON_TO_TM);

		// 818 is 0x332, the file update advice response.
		int msg_type = msg.getMsgType();

		// only issuer file update advice responses (0332) are handled
		if (msg_type != 818)
			return (PASS_ON_TO_TM);

		// if we should not sync file updates to the partner system
		if (shouldSyncIssuerFileUpdatesForSinkNode (sink_node.getNodeName()) == false)			
			return (PASS_ON_TO_TM);

		// send a response to the partner TranmgrActiveActive

		// retrieve the details stored in processActiveActiveSafMsgFromPartner;
		// then remove them from the cache:
		// if nothing was stored, the message did not come from the partner
		String switch_key = msg.getUniqueReference();
		// remove rather than get, so each stored advice gets exactly one response. A second 0332
		// with the same reference is passed on to the Transaction Manager.
		MessageDetails msg_details = (MessageDetails)aa_msg_details_cache.remove(switch_key);

		if (msg_details == null)
			return (PASS_ON_TO_TM);

		// create the outgoing message with a copy of the message
		TranmgrMsg tranmgr_msg_to_aa_partner = (TranmgrMsg)msg.clone();

		// build the response message to the partner
		ActiveActiveMessage aa_msg = new ActiveActiveMessage();
		aa_msg.putMsgType (MSG_TYPE_0031_FILE_UPDATES);
		aa_msg.putTranmgrMessage (tranmgr_msg_to_aa_partner);
		aa_msg.setStoreAndForwardStatus (true);
		// The partner's message number and originating node, both saved on receipt, let the
		// partner match this response to its store-and-forward request.
		aa_msg.putMessageNr (msg_details.message_nr);
		aa_msg.putField (7,
						 msg_details.originating_node);
		// The response still travels with store-and-forward status but is sent as an online
		// request.
		aa_msg.setResponseStatus (true);

		// send the response to the partner node
		sendOnlineRequest (aa_msg, tranmgr_active_link);

		// The response is consumed here. Its only destination is the partner, not the local sink
		// node.
		return (NOT_PASS_ON_TO_TM);
	}

	/**
	 * Process a file updates store-and-forward message from the partner.
	 * If we should not process these, then there is nothing to-do.
	 *
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */               
	@Override
	public void processActiveActiveSafMsgFromPartner (ActiveActiveMessage aa_msg) throws Exception
	{
		// Both ends apply the same sink node filter, so an advice for a node not listed locally is
		// silently dropped.
		SinkNode sink_node = getSinkNodeFromActiveActiveMsg (aa_msg);

		if (shouldSyncIssuerFileUpdatesForSinkNode (sink_node.getNodeName()) == false)
			return;                

		// The unique reference is the key that processOutgoingSinkNodeMsg uses to find these
		// details later.
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg (aa_msg, sink_node, true);

		// record that we have seen this message ...
		String switch_key = tranmgr_msg.getUniqueReference();
		aa_msg_details_cache.put (switch_key,
								  new MessageDetails(sink_node.getNodeName(), aa_msg.getMessageNr()));

		// The flag must be set before queuing, so local processing treats the message as coming
		// from the partner.
		setTranmgrMsgActiveActiveStatus (tranmgr_msg, true);

		// append the event for processing
		App.getQueue().append (new ActiveActiveMsgEvent(sink_node, tranmgr_msg, tranmgr_msg.toMsg()));        
	}

	/**
	 * Process a store-and-forward response from our partner ... we have no
	 * desire to send these to the Transaction Manager, so no book keeping
	 * is done here.
	 * 
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */
	@Override
	public void processActiveActiveSafRspFromPartner (ActiveActiveMessage aa_msg) throws Exception
	{
		SinkNode sink_node = getSinkNodeFromActiveActiveMsg (aa_msg);

		if (shouldSyncIssuerFileUpdatesForSinkNode (sink_node.getNodeName()) == false)
			return;                

		// Only extracting the message, with no queuing or caching, is all the book-keeping a
		// partner's response needs here.
		getTranmgrMsgFromActiveActiveMsg (aa_msg, sink_node, false);
	}

	/**
	 * Process an aborted store-and-forward message to our partner.
	 * Nothing needs to be done.
	 */
	@Override
	public void processActiveActiveSafMsgToPartnerAbort (ActiveActiveMessage aa_msg) throws Exception
	{}

	// inner classes -------------------------------------------------------
	private class MessageDetails
	{
		/**
		 * Saved from a partner advice, then copied into field 7 and the message number of the 0332
		 * response.
		 */
		public String originating_node;
		public long   message_nr;

		public MessageDetails (String originating_node, long message_nr)
		{
			this.originating_node = originating_node;
			this.message_nr = message_nr;
		}
	}
}
