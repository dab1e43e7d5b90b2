package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.TimedHashtable;

/**
 * This handler routes requests that refer to an earlier transaction. If the original is not in the
 * local tran cache, the request is forwarded to the active-active partner and its response is
 * relayed back. Partner messages can also be redirected for local processing.
 */
class ActiveActiveLinkedMsgHandler extends AActiveActiveMsgHandler
{
	public static final int MSG_TYPE_0020_LINKED_MSG            = 0x20;

	/**
	 * Each of these properties, when set to "1", stops partner messages of that class from being
	 * processed locally as orphans.
	 */
	private static final String DISALLOW_LOCAL_ORPHAN_FIN_PARAMETER   = "DISALLOW_LOCAL_ORPHAN_FIN";
	private static final String DISALLOW_LOCAL_ORPHAN_REV_PARAMETER   = "DISALLOW_LOCAL_ORPHAN_REV";
	private static final String DISALLOW_LOCAL_ORPHAN_ADMIN_PARAMETER = "DISALLOW_LOCAL_ORPHAN_ADMIN";

	private static final String _1_ON = "1";

	/**
	 * A response arriving more than five minutes after its redirect finds no cache entry, so it is
	 * passed to the source node instead of being marked done.
	 */
	private static final int REDIRECT_CACHE_TIMEOUT = 5 * 60 * 1000; // 5 minutes

	private TimedHashtable redirected_msg_cache = new TimedHashtable (REDIRECT_CACHE_TIMEOUT);

	public ActiveActiveLinkedMsgHandler ()
	{
		CollectionRegistry.getInstance().registerCollection ("ActiveActiveLinkedMsgHandler.aa_msg_details_cache", aa_msg_details_cache);
	}
	
	@Override
	public int getHandledMsgType() 
	{            
		return (MSG_TYPE_0020_LINKED_MSG);            
	}
	
	/**
	 * Process an incoming message from the message source node.
	 * The original source message key is checked in the private field for 
	 * 'Original Key' (field 11), together with the transaction reference.
	 * If the message is a request referring to an original transaction,
	 * the Tran Cache is used to determine if the original transaction is
	 * known locally. If it is not, the message is sent to the partner.
	 * @param source_node The source node from which the message was received from.
	 * @param msg The message to be sent.
	 * @return Returns true to indicate that the message should not be sent to the
	 *         transaction, false otherwise.
	 */
	@Override
	public boolean processIncomingSourceNodeMsg(SourceNode source_node, TranmgrMsg msg) throws Exception
	{
		ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();

		// if we do not have an active-active link, the message should not
		// be redirected
		if (tranmgr_active_link == null)
			return(false);

		// Private field 11 holds the original key. Private field 40 holds the transaction
		// reference, and the original references inside it can also identify the original
		// transaction.
		String original_key = msg.getPrivField(11);

		String tran_reference_string = null;
		// This defaults to true when no transaction reference is present.
		boolean should_prioritize_tran_references = true;

		// check the TransactionReference
		String transaction_reference = msg.getPrivField (40);

		TransactionReference tr = new TransactionReference();

		if (transaction_reference != null)
		{
			tr.fromMsgString (transaction_reference);

			// obtain the original references
			tran_reference_string = tr.getOriginalReferences();
			should_prioritize_tran_references = tr.areOriginalReferencesPrioritized();
		}

		// only request message types that refer to a previous transaction;
		// either the original key or the transaction reference must be
		// present
		if (Iso8583.MsgType.isRequest(msg.getMsgType()) == false ||
			(original_key == null && tran_reference_string == null))
		{
			// Non-requests, and requests with no reference to an original, never go through
			// active-active routing.
			return(false); // the message can be processed
		}

		String source_node_name = source_node.getNodeName();

		// grab original source node name if originally processed on another TM 
		// instance
		String original_source_node_name = msg.getPrivField (26);

		if (null != original_source_node_name)
		{
			// The original source node name is used for the lookup only when that node is
			// configured here. Otherwise the receiving node's name is used.
			if (null != Config.source_node_mgr.get(original_source_node_name))
			{
				source_node_name = original_source_node_name;
			}
		} // if

		String orig_tran_source_switch_key = Config.tran_cache.getOriginalTranSourceSwitchKey(source_node_name,
																							  original_key,
																							  tran_reference_string,
																							  should_prioritize_tran_references);
		
		// if we can validate the reference key ... we return the message to
		// be processed locally ...
		// if we can't the message will be subject to the active-active processing
		if (orig_tran_source_switch_key != null)
		{
			// The locally found switch key overwrites private field 11, so local processing links
			// to the right original.
			msg.putPrivField (11, orig_tran_source_switch_key);
			
			return (false);
		}

		// the original transaction is unknown locally ... send the message
		// onto the other transaction manager ...
		ActiveActiveMessage aa_msg = new ActiveActiveMessage ();
		aa_msg.putMsgType (MSG_TYPE_0020_LINKED_MSG);
		// The originator stamp is applied to msg itself, not a clone. The local message carries it
		// from here on, including when it is handled as undeliverable.
		setTranmgrMsgTMOriginatingServer (msg);
		aa_msg.putTranmgrMessage (msg);
		// Field 7 always carries the receiving node, even when the original source node name was
		// used for the lookup.
		aa_msg.putField (7, source_node.getNodeName());

		// When the link is down, no online send is tried. Advices become store-and-forward and are
		// approved locally; other requests are declined.
		if (tranmgr_active_link.isConnected())
		{
			// record the message we are sending to the partner ...
			recordTranmgrMsgToActiveActivePartner (source_node, null, msg);

			sendOnlineRequest (aa_msg, tranmgr_active_link);
		}
		else
		{
			// act on what we can ... handle the message locally
			processUndeliverableTranmgrActiveActiveMsg (aa_msg, msg, source_node);
		}

		// The message has been forwarded or answered here, so the Transaction Manager must not
		// process it again.
		return (true);
	}

	/**
	 * Process an outgoing message to the message source node.
	 * If the message is a response to a locally redirected message, or to a
	 * linked message forwarded from the partner server, then the outgoing
	 * message is not sent to the source node.
	 * @param source_node The source node from which the message was received from.
	 * @param tran The transaction that the message relates to
	 * @param msg The message to be sent.
	 * @return Returns true to indicate that the message should not be sent to the
	 *         message source node, false otherwise.
	 */
	@Override
	public boolean processOutgoingSourceNodeMsg(SourceNode source_node, Tran tran, TranmgrMsg msg) throws Exception
	{
		ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();

		// we are not an active-active instance
		if (tranmgr_active_link == null)
			return(false); // we can pass on the message.				                 

		// check the message is a response
		if (Iso8583.MsgType.isResponse(msg.getMsgType()) == false)
			return(false); // pass the message on to the source node.

		// check whether the message is a response for a locally redirected message
		String switch_key = msg.getPrivField (2);
		// The key combines node and switch key, matching the put in
		// processActiveActiveSafMsgLocalRedirect.
		ActiveActiveMessage original_aa_msg = (ActiveActiveMessage)redirected_msg_cache.remove(getUniqueKey(source_node, switch_key));

		// A response to a locally redirected partner message is never sent to the source node. The
		// partner's store-and-forward entry is moved to state 103 instead.
		if (original_aa_msg != null)
		{
			// this is an active-active redirected message ...
			// we don't care about the message, the original is marked as done
			TransactionManager.getActiveLink().moveToNewState (original_aa_msg.getMessageNr(), 
															   original_aa_msg.getField (7), 
															   103);

			return(true);
		}

		// if we do not have message details in the cache, then we
		// cannot be sure that this message is to be sent to the
		// active-active partner ...
		ActiveActiveMsgDetails aa_msg_details = (ActiveActiveMsgDetails)aa_msg_details_cache.remove(msg.getPrivField(2));

		if (aa_msg_details == null)
			return(false); // the message is not an active-active message

		// clear the active-active status, there is no need for the
		// active-active layer to read this information ...
		setTranmgrMsgActiveActiveStatus (msg, false);

		// build the response message to the partner
		ActiveActiveMessage aa_msg = new ActiveActiveMessage ();
		aa_msg.putMsgType (MSG_TYPE_0020_LINKED_MSG);
		aa_msg.putTranmgrMessage (msg);
		aa_msg.putMessageNr (aa_msg_details.message_nr);
		aa_msg.setResponseStatus (true);
		// must put on the original node.
		aa_msg.putField (7,
								 aa_msg_details.originating_node);

		// The partner's store-and-forward status is mirrored, so the response matches how the
		// request arrived.
		if (aa_msg_details.is_saf_msg)
			aa_msg.setStoreAndForwardStatus (true);

		// the message is not sent if we are not connected to our partner
		if (tranmgr_active_link.isConnected())
		{       
			// record the message we are sending to the partner ...
			recordTranmgrMsgToActiveActivePartner (source_node, tran, msg);

			sendOnlineRequest (aa_msg, tranmgr_active_link);

			if (tran != null)
			{
				source_node.getPerfMonNodeInstance().updateMessageSent(tran, msg);
				source_node.getPerfMonNodeInstance().updateDispatchRate();
			}

			// When the link is down, the response is dropped: it belongs to the partner's request
			// and never goes to the local source node.
			return(true); // we do not pass this to the source node.
		}
		else
			return(true);
	}
	
	/**
	 * Process an online request message from the active-active partner.
	 * This method should instantiate a TranmgrMsg with the message received
	 * from the partner, and then it should send this TranmgrMsg to the transaction
	 * manager queue for handling.
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */
	@Override
	public void processActiveActiveOnlineMsgFromPartner (ActiveActiveMessage aa_msg) throws Exception
	{
		processActiveActiveMsgFromPartner (aa_msg);
	}

	/**
	 * Process an online response message from the active-active partner, and for this
	 * to be processed, the message should be identified as being as response to a
	 * request from this server.
	 * This method should instantiate a TranmgrMsg with the message received
	 * from the partner, and then it should send this TranmgrMsg to the source node.
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */
	@Override
	public void processActiveActiveOnlineRspFromPartner (ActiveActiveMessage aa_msg) throws Exception
	{
		// Responses to requests this server forwarded are sent on to the acquiring source node
		// here, not through the Transaction Manager.
		SourceNode source_node = getSourceNodeFromActiveActiveMsg (aa_msg);
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg (aa_msg, source_node, false);

		recordTranmgrMsgFromActiveActivePartner (source_node, tranmgr_msg); 

		source_node.send (null, tranmgr_msg, false);
	}

	/**
	 * Process a timeout of a message to our partner.
	 * The method takes the required action against the original message.
	 * <p>
	 * This method acts upon a failed online messages sent to active-active partner.
	 * If the message is an advice it is therefore safe to acknowledge the
	 * message back to the acquirer. If the message is a request other than
	 * advice, then a decline will have to be returned to the 
	 * source node.
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */
	@Override
	public void processActiveActiveOnlineMsgToPartnerTimeout (ActiveActiveMessage aa_msg) throws Exception
	{
		SourceNode source_node = getSourceNodeFromActiveActiveMsg (aa_msg);
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg (aa_msg, source_node, true);

		recordTranmgrMsgToActiveActivePartnerTimeout (source_node, tranmgr_msg);
		
		// A timeout is treated like a link that was down at send time.
		processUndeliverableTranmgrActiveActiveMsg (aa_msg, tranmgr_msg, source_node);
	}

	/**
	 * Process a store-and-forward message from the partner.
	 * This method should instantiate a TranmgrMsg with the message received
	 * from the partner, and then it should send this TranmgrMsg to the Transaction
	 * Manager queue for handling.
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */
	@Override
	public void processActiveActiveSafMsgFromPartner (ActiveActiveMessage aa_msg) throws Exception
	{
		processActiveActiveMsgFromPartner (aa_msg);
	}

	/**
	 * Process a store-and-forward message response from our partner ...
	 * The response is only recorded.
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */
	@Override
	public void processActiveActiveSafRspFromPartner (ActiveActiveMessage aa_msg) throws Exception
	{
		SourceNode source_node = getSourceNodeFromActiveActiveMsg (aa_msg);
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg (aa_msg, source_node, false);

		recordTranmgrMsgFromActiveActivePartner (source_node, tranmgr_msg); 
	}

	/**
	 * Process a message that has been flagged as a local redirect.
	 */
	@Override
	public boolean processActiveActiveSafMsgLocalRedirect (ActiveActiveMessage aa_msg) throws Exception
	{
		SourceNode source_node = getSourceNodeFromActiveActiveMsg (aa_msg);
		// The message is extracted before the checks, because the class-based checks need it.
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg (aa_msg, source_node, true);

		ActiveLink active_link = TransactionManager.getActiveLink();

		// we really should have an active-active instance for this ...
		// ... also, we should determine whether we should be 
		// "orphaning" messages ...
		if (active_link == null || shouldProcessLocalRedirect(tranmgr_msg) == false)
			return (false); // the message cannot be processed

		// if the structured data was null, we need to create it ...
		StructuredData struct_data = tranmgr_msg.getStructuredData();

		if (struct_data == null)
			struct_data = new StructuredData();

		// set the message as an AA local redirected message ...
		struct_data.setActiveActiveLocalRedirectMessage();

		// put the structured data onto the message ...
		tranmgr_msg.putStructuredData (struct_data);

		// the switch key identifies the response to the redirected message
		String switch_key = tranmgr_msg.getPrivField (2);

		// place the aa_msg in the cache for later retrieval ...        
		redirected_msg_cache.put (getUniqueKey(source_node, switch_key), aa_msg);

		// The partner's originator stamp is cleared, so the message is processed as local.
		clearTranmgrMsgOriginatingServer (tranmgr_msg);

		// append the event for processing
		App.getQueue().append(new ActiveActiveMsgEvent(source_node, tranmgr_msg, tranmgr_msg.toMsg()));
		
		return (true); // the message is processed locally
	}

	/**
	 * Should a local active-active message be processed.
	 * 
	 * @param tranmgr_msg The message to be processed.
	 * 
	 * @return Returns true if the message should be processed, false otherwise.
	 */
	private boolean shouldProcessLocalRedirect (TranmgrMsg tranmgr_msg)
	{
		// Classes 1 and 2, class 4 and class 6 each have their own property. Any other class is
		// never processed locally.
		switch (tranmgr_msg.getMsgClass())
		{
			case 1: // authorization
			case 2: // financial
			{
				if (shouldProcessFinLocalRedirect())
					return (true);
			}
			break;
			case 4: // reversal
			{
				if (shouldProcessRevLocalRedirect())
					return (true);
			}                
			break;
			case 6: // administrative
			{
				if (shouldProcessAdminLocalRedirect())
					return (true);
			}
			break;
		}

		return (false);
	}

	/**
	 * Check the value of the active-active parameter that indicates whether
	 * a financial message should be processed locally rather than our partner
	 * TranmgrActiveActive.
	 * 
	 * @return Return true if the message should be processed, false otherwise.
	 */
	private boolean shouldProcessFinLocalRedirect ()
	{
		ActiveLink active_link = TransactionManager.getActiveLink();
		
		// determine whether this message should be processed.
		if (active_link != null)
		{
			String disallow_local_orphan_fin = active_link.getActiveActiveProperty (DISALLOW_LOCAL_ORPHAN_FIN_PARAMETER);
			
			// If the property is absent, local processing is allowed. Only the exact value "1"
			// disallows it, so "true" or " 1" still allow it.
			if (disallow_local_orphan_fin == null)
				return (true);
			
			return (disallow_local_orphan_fin.equals(_1_ON) == false);
		}
		
		return (true);
	}

	/**
	 * Check the value of the active-active parameter that indicates whether
	 * a reversal message should be processed locally rather than our partner
	 * TranmgrActiveActive.
	 * 
	 * @return Return true if the message should be processed, false otherwise.
	 */
	private boolean shouldProcessRevLocalRedirect ()
	{
		ActiveLink active_link = TransactionManager.getActiveLink();

		// determine whether this message should be processed.
		if (active_link != null)
		{
			String disallow_local_orphan_rev = active_link.getActiveActiveProperty (DISALLOW_LOCAL_ORPHAN_REV_PARAMETER);

			if (disallow_local_orphan_rev == null)
				return (true);

			return (disallow_local_orphan_rev.equals(_1_ON) == false);
		}

		return (true);
	}

	/**
	 * Check the value of the active-active parameter that indicates whether
	 * an administrative message should be processed locally rather than our
	 * partner TranmgrActiveActive.
	 * 
	 * @return Return true if the message should be processed, false otherwise.
	 */
	private boolean shouldProcessAdminLocalRedirect ()
	{
		ActiveLink active_link = TransactionManager.getActiveLink();

		// determine whether this message should be processed.
		if (active_link != null)
		{
			String disallow_local_orphan_admin = active_link.getActiveActiveProperty (DISALLOW_LOCAL_ORPHAN_ADMIN_PARAMETER);

			if (disallow_local_orphan_admin == null)
				return (true);

			return (disallow_local_orphan_admin.equals(_1_ON) == false);
		}

		return (true);
	}

	/**
	 * Process a tranmgr active-active message whose online send attempt to our partner has failed or timed-out.
	 * If it is an advice, it is stored and forwarded to the partner and a positive response is returned to the
	 * source node. Otherwise we must return a decline.
	 * @param aa_msg
	 * @param tranmgr_msg
	 * @throws Exception
	 */
	private void processUndeliverableTranmgrActiveActiveMsg (ActiveActiveMessage aa_msg, TranmgrMsg tranmgr_msg, SourceNode source_node) throws Exception
	{
		// Advices can be acknowledged without the partner, because the partner still gets them by
		// store-and-forward. Requests need an answer that only the partner can give.
		if (Iso8583.MsgType.isRequestAdvice (tranmgr_msg.getMsgType()))
		{
			// send the message to the other server
			ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();

			if (tranmgr_active_link != null)
			{
				recordTranmgrMsgSafToActiveActivePartner (source_node, null, tranmgr_msg);

				aa_msg.setSafRequiresResponse (true);

				sendStoreAndForwardRequest (aa_msg, tranmgr_active_link);
			}

			// we can handle this message ourself ... lets send a 
			// message back to the source node
			tranmgr_msg.setMessageType (tranmgr_msg.getResponseMessageType());
			// The message is approved locally even if there is no link and it was not stored for
			// forwarding.
			tranmgr_msg.putField (39, "00");

			// clear the additional amounts on reversals
			if (tranmgr_msg.getMsgClass() == 4)
				tranmgr_msg.clearField (54);

			source_node.send(null, tranmgr_msg, false);
		}
		else
		{
			// decline the request
			tranmgr_msg.setMessageType (tranmgr_msg.getResponseMessageType());
			// Response code 91 is used for the decline.
			tranmgr_msg.putField (39, "91");

			source_node.recordDeclinedTransTrendEvent (null, tranmgr_msg);                 

			source_node.send(null, tranmgr_msg, false);
		}
	}

	/**
	 * Process user messages from the active-active partner.
	 * This method should instantiate a TranmgrMsg with the message received
	 * from the partner, and then it should send this TranmgrMsg to the Transaction
	 * Manager queue for handling.
	 * @param aa_msg The message to be processed.
	 * @throws Exception If any error occurs while processing the message.
	 */
	private void processActiveActiveMsgFromPartner (ActiveActiveMessage aa_msg) throws Exception
	{
		SourceNode source_node = getSourceNodeFromActiveActiveMsg (aa_msg);
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg (aa_msg, source_node, true);

		// record that we have seen this message ...
		recordTranmgrMsgFromActiveActivePartner (source_node, tranmgr_msg); 

		// keep the details needed to send the response back to the partner ...
		aa_msg_details_cache.put (tranmgr_msg.getPrivField(2),
										  new ActiveActiveMsgDetails(source_node.getNodeName(), aa_msg.getMessageNr(), aa_msg.isStoreAndForwardMessage()));

		setTranmgrMsgActiveActiveStatus (tranmgr_msg, true);

		// append the event for processing
		App.getQueue().append(new ActiveActiveMsgEvent(source_node, tranmgr_msg, tranmgr_msg.toMsg()));
	}

	// inner classes -------------------------------------------------------
	private static class ActiveActiveMsgDetails
	{
		/**
		 * Captured when a partner message is received and consumed when building the response that
		 * returns to the partner.
		 */
		public String originating_node;
		public long   message_nr;
		public boolean is_saf_msg;

		public ActiveActiveMsgDetails (String originating_node, long message_nr, boolean is_saf_msg)
		{
			this.originating_node = originating_node;
			this.message_nr = message_nr;
			this.is_saf_msg = is_saf_msg;
		}
	}
}
