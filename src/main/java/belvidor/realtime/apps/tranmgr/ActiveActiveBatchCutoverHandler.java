package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

class ActiveActiveBatchCutoverHandler extends AActiveActiveMsgHandler
{
	/** 
	 * Active/active message type for batch cutover messages exchanged
	 * with the active/active partner. Incoming batch cutover requests
	 * are coordinated with the batch totals from the partner.
	 */
	public static final int MSG_TYPE_0021_BATCH_CUTOVER = 0x0021;

	private static final String TM_CONSOLIDATED_CUTOVER_NOTIFICATION = "TM:ConsolidatedCutoverNotif";
	
	/**
	 * Constructs a new instance.
	 */
	public ActiveActiveBatchCutoverHandler() 
	{
		// register the caches with the collection registry.
		CollectionRegistry.getInstance().registerCollection("ActiveActiveBatchCutoverHandler.aa_msg_details_cache", aa_msg_details_cache);
		CollectionRegistry.getInstance().registerCollection("ActiveActiveBatchCutoverHandler.orig_batch_cutover_msg_cache", orig_batch_cutover_msg_cache);
		CollectionRegistry.getInstance().registerCollection("ActiveActiveBatchCutoverHandler.partner_batch_cutover_rsp_cache", partner_batch_cutover_rsp_cache);
	}

	/**
	 * Contains the original batch cutover messages, keyed by node and switch key.
	 */
	private TimedHashtable orig_batch_cutover_msg_cache = new TimedHashtable(24L * 60L * 60L * 1000L);

	/**
	 * Contains cutover responses from the active/active partner waiting 
	 * for the local cutover response.
	 */
	private TimedHashtable partner_batch_cutover_rsp_cache = new TimedHashtable(24L * 60L * 60L * 1000L);

	/**
	 * {@inheritDoc}
	 */
	public int getHandledMsgType()
	{
		return MSG_TYPE_0021_BATCH_CUTOVER;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean processIncomingSourceNodeMsg(SourceNode source_node, TranmgrMsg msg) throws Exception
	{
		return processIncomingNodeMsg(source_node, msg);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean processOutgoingSourceNodeMsg(SourceNode source_node, Tran tran, TranmgrMsg msg) throws Exception
	{
		return processOutgoingNodeMsg(source_node, tran, msg);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean processIncomingSinkNodeMsg(SinkNode sink_node, TranmgrMsg msg) throws Exception
	{
		return processIncomingNodeMsg(sink_node, msg);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean processOutgoingSinkNodeMsg(SinkNode sink_node, Tran tran, TranmgrMsg msg) throws Exception
	{
		return processOutgoingNodeMsg(sink_node, tran, msg);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processActiveActiveOnlineMsgFromPartner(ActiveActiveMessage msg) throws Exception
	{
		processActiveActiveMsgFromPartner(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processActiveActiveOnlineRspFromPartner(ActiveActiveMessage msg) throws Exception
	{
		// =======================================================================
		// A batch cutover response from the active/active partner. It is matched
		// with the original batch cutover message in the cache. If there is no
		// original message any more, the response is only recorded.
		// =======================================================================
		
		Node node = getNodeFromActiveActiveMsg(msg);
		TranmgrMsg batch_cutover_rsp = getTranmgrMsgFromActiveActiveMsg(msg, node, false);
		recordTranmgrMsgFromActiveActivePartner(node, batch_cutover_rsp);
		String switch_key = batch_cutover_rsp.getPrivField(2);
		// The key combines node and switch key, so cutovers on different nodes that share a switch
		// key do not clash.
		TranmgrMsg orig_batch_cutover_msg = (TranmgrMsg)orig_batch_cutover_msg_cache.get(getUniqueKey(node, switch_key));
		if (orig_batch_cutover_msg == null)
		{
			// the original message is no longer in the cache.
			recordTranmgrNoRequestCachedForActiveActive(node, batch_cutover_rsp);
			return;
		}
		else if (isMessageOutgoingRequest(orig_batch_cutover_msg.getMsgType(), node))
		{
			// the original is an outgoing batch cutover request to the node.
			orig_batch_cutover_msg_cache.remove(getUniqueKey(node, switch_key));
			// add the partner's totals before sending it to the node
			addBatchTotals(batch_cutover_rsp, orig_batch_cutover_msg);
			// The cache entry is removed first, so a late duplicate partner response takes the
			// no-request branch.
			node.send(null, orig_batch_cutover_msg, false);
		}
		else
		{
			// the original is a batch cutover request from downstream.
			// keep the partner's response until the local response arrives,
			// and pass the original request on to the local Transaction Manager.
			partner_batch_cutover_rsp_cache.put(getUniqueKey(node, switch_key), batch_cutover_rsp);
			// The originating-server marker is cleared so the local Transaction Manager processes
			// the request as its own, not as one from the partner.
			clearTranmgrMsgOriginatingServer(orig_batch_cutover_msg);
			recordTranmgrReqToTranmgr(node, orig_batch_cutover_msg);
			App.getQueue().append(new ActiveActiveMsgEvent(node, orig_batch_cutover_msg, orig_batch_cutover_msg.toMsg()));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void processActiveActiveOnlineMsgToPartnerTimeout(ActiveActiveMessage msg) throws Exception
	{
		Node node = getNodeFromActiveActiveMsg(msg);
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg(msg, node, true);
		recordTranmgrMsgToActiveActivePartnerTimeout(node, tranmgr_msg);
		processUndeliverableTranmgrActiveActiveMsg(msg, tranmgr_msg, node);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processActiveActiveSafMsgFromPartner(ActiveActiveMessage msg) throws Exception
	{
		processActiveActiveMsgFromPartner(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	public void processActiveActiveSafRspFromPartner(ActiveActiveMessage msg) throws Exception
	{
		Node node = getNodeFromActiveActiveMsg(msg);
		TranmgrMsg batch_cutover_rsp = getTranmgrMsgFromActiveActiveMsg(msg, node, false);
		recordTranmgrMsgFromActiveActivePartner(node, batch_cutover_rsp);
	}

	/**
	 * Processes a message that could not be sent across the active/active interface.
	 */
	private void processUndeliverableTranmgrActiveActiveMsg(ActiveActiveMessage aa_msg, TranmgrMsg tranmgr_msg, Node node) throws Exception
	{
		String switch_key = tranmgr_msg.getPrivField(2);
		TranmgrMsg orig_msg = (TranmgrMsg)orig_batch_cutover_msg_cache.get(getUniqueKey(node, switch_key));
		if (orig_msg != null && isMessageOutgoingRequest(orig_msg.getMsgType(), node))
		{
			// the original is an outgoing batch cutover request to the node;
			// send it without totals.
			orig_batch_cutover_msg_cache.remove(getUniqueKey(node, switch_key));
			clearBatchTotals(orig_msg);
			node.send(null, orig_msg, false);
		}
		else if (isRequestAdvice(tranmgr_msg.getMsgType()))
		{
			// store and forward the advice to the partner and pass it on
			// to the local Transaction Manager.
			ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();
			if (tranmgr_active_link != null)
			{
				// The SAF copy must get a response so the partner's answer can still be tracked.
				aa_msg.setSafRequiresResponse(true);
				sendStoreAndForwardRequest(aa_msg, tranmgr_active_link);
	
				recordTranmgrMsgSafToActiveActivePartner(node, null, tranmgr_msg);
			}
			// The cached original is preferred because it still carries the local totals; the
			// outbound copy may have had them cleared.
			TranmgrMsg msg_to_local_tm;
			if (orig_msg != null)
				msg_to_local_tm = orig_msg;
			else
			{
				EventRecorder.recordEvent(new SoftwareFailureDescription(new String[]{"Transaction Manager could not send an active/active message which contains a batch cutover advice to its active/active partner, due to the active/active connection with its partner being down or a timeout occuring. However, the initial batch cutover advice originally received by Transaction Manager is not in Transaction Manager's cache anymore. A batch cutover advice will still be sent to the local Transaction Manager but without remote totals. If this error keeps recurring please contact your primary support provider."})); //$NON-NLS-1$
				msg_to_local_tm = tranmgr_msg;
			}
			
			clearTranmgrMsgOriginatingServer(msg_to_local_tm);
			App.getQueue().append(new ActiveActiveMsgEvent(node, msg_to_local_tm, msg_to_local_tm.toMsg()));
			recordTranmgrReqToTranmgr(node, msg_to_local_tm); 
		}
		else
		{
			// decline the request since the partner could not be reached.
			orig_batch_cutover_msg_cache.remove(getUniqueKey(node, switch_key));
			// The request becomes its own response with action code "91" so the node is not left
			// waiting on an unreachable partner.
			tranmgr_msg.setMessageType(tranmgr_msg.getResponseMessageType());
			tranmgr_msg.putField(39, "91"); //$NON-NLS-1$
			node.recordDeclinedTransTrendEvent(null, tranmgr_msg);
			node.send(null, tranmgr_msg, false);
		}
	}
	
	/**
	 * Processes a message received from the active/active partner.
	 */
	private void processActiveActiveMsgFromPartner(ActiveActiveMessage msg) throws Exception
	{
		Node node = getNodeFromActiveActiveMsg(msg);
		TranmgrMsg tranmgr_msg = getTranmgrMsgFromActiveActiveMsg(msg, node, true);
		recordTranmgrMsgFromActiveActivePartner(node, tranmgr_msg);
		// The details are kept so the local response can be routed back with the partner's message
		// number and SAF flag.
		aa_msg_details_cache.put(getUniqueKey(node, tranmgr_msg.getPrivField(2)), new ActiveActiveMsgDetails(node.getNodeName(), msg.getMessageNr(), msg.isStoreAndForwardMessage()));
		// The message is marked as coming from the partner, and processBatchCutoverResponse clears
		// this mark before sending the response back.
		setTranmgrMsgActiveActiveStatus(tranmgr_msg, true);
		App.getQueue().append(new ActiveActiveMsgEvent(node, tranmgr_msg, tranmgr_msg.toMsg()));
	}
	
	/**
	 * Processes an incoming message from a node.
	 *  
	 * Sends batch cutover requests to the active/active partner.
	 * 
	 * @return <code>true</code> if the message was a batch cutover
	 * request and has been handled here.
	 */
	private boolean processIncomingNodeMsg(Node node, TranmgrMsg msg) throws Exception
	{
		ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();
		if (tranmgr_active_link == null)
			return false;

		int msg_type = msg.getMsgType();
		if (msg.getMsgClass() == 5 && Iso8583.MsgType.isRequest(msg_type))
		{
			// The request is cached before it is sent, so the partner's response or an
			// undeliverable path can find it by node and switch key.
			orig_batch_cutover_msg_cache.put(getUniqueKey(node, msg.getPrivField(2)), msg);
			TranmgrMsg tranmgr_msg_to_aa_partner = msg;
			setTranmgrMsgTMOriginatingServer(tranmgr_msg_to_aa_partner);
			if (isRequestAdvice(msg_type)) 
			{
				// make a copy of it since batch totals are not sent upstream 
				// for request advices.
				tranmgr_msg_to_aa_partner = (TranmgrMsg)tranmgr_msg_to_aa_partner.clone();
				clearBatchTotals(tranmgr_msg_to_aa_partner);
			}
			ActiveActiveMessage aa_msg = new ActiveActiveMessage();
			aa_msg.putMsgType(MSG_TYPE_0021_BATCH_CUTOVER);
			aa_msg.putTranmgrMessage(tranmgr_msg_to_aa_partner);
			aa_msg.putField(7, node.getNodeName());
			
			if (tranmgr_active_link.isConnected())
			{
				sendOnlineRequest(aa_msg, tranmgr_active_link);

				recordTranmgrMsgToActiveActivePartner(node, null, tranmgr_msg_to_aa_partner);
			}
			else
				processUndeliverableTranmgrActiveActiveMsg(aa_msg, tranmgr_msg_to_aa_partner, node);
			return true;
		}
		return false;
	}

	/**
	 * Processes an out-going message to a node.
	 *  
	 * Sends batch cutover notification to the active/active partner
	 * if the node requests to receive consolidated notifications.
	 * 
	 * @return <code>true</code> if the message was handled and
	 * should now be disposed of.
	 */
	private boolean processOutgoingNodeMsg(Node node, Tran tran, TranmgrMsg msg) throws Exception
	{
		ActiveLink tranmgr_active_link = TransactionManager.getActiveLink();
		if (tranmgr_active_link == null)
			return false;
		
		if (msg.getMsgClass() == 5 && !Iso8583.MsgType.isResponse(msg.getMsgType()))
		{
			if (node.sendConsolidatedNotifications())
			{
				// send a consolidated cutover notification to the active/active partner.
				if (tranmgr_active_link.isConnected())
					return processBatchCutoverRequest(node, tran, msg, tranmgr_active_link);
				else
					clearBatchTotals(msg);
			}
		}
		else if (msg.getMsgClass() == 5 && Iso8583.MsgType.isResponse(msg.getMsgType()))
			return processBatchCutoverResponse(node, tran, msg, tranmgr_active_link);

		return false;
	}
	
	/**
	 * Processes a batch cutover response from one of the
	 * local parties (source or sink).
	 */
	private boolean processBatchCutoverResponse(Node node, Tran tran, TranmgrMsg msg, ActiveLink tranmgr_active_link) throws Exception
	{
		
		// If this response answers a request that came from the partner, the entry is removed so
		// the message number and SAF status are used only once.
		ActiveActiveMsgDetails aa_msg_details = (ActiveActiveMsgDetails)aa_msg_details_cache.remove(getUniqueKey(node, msg.getPrivField(2)));
		if (aa_msg_details != null)
		{
			setTranmgrMsgActiveActiveStatus(msg, false);

			ActiveActiveMessage aa_msg = new ActiveActiveMessage();
			aa_msg.putMsgType(MSG_TYPE_0021_BATCH_CUTOVER);
			aa_msg.putTranmgrMessage(msg);
			aa_msg.putMessageNr(aa_msg_details.message_nr);
			aa_msg.setResponseStatus(true);
			aa_msg.putField(7, aa_msg_details.originating_node);
			if (aa_msg_details.is_saf_msg) // was store and forward request 
				aa_msg.setStoreAndForwardStatus(true);

			if (tranmgr_active_link.isConnected())
			{
				sendOnlineRequest(aa_msg, tranmgr_active_link);
				recordTranmgrMsgToActiveActivePartner(node, tran, msg);
				if (tran != null)
				{
					node.getPerfMonNodeInstance().updateMessageSent(tran, msg);
					node.getPerfMonNodeInstance().updateDispatchRate();
				}
				return true;
			}
			// The response is consumed even when the link is down; it is not delivered to the
			// partner and is not passed on locally.
			return true;
		}
		else
		{
			String switch_key = msg.getPrivField(2);
			// Both caches are cleared for this key before branching, so a repeated response for
			// the same cutover finds nothing and is not handled here.
			TranmgrMsg orig_batch_cutover_msg = (TranmgrMsg)orig_batch_cutover_msg_cache.remove(getUniqueKey(node, switch_key));
			TranmgrMsg partner_batch_cutover_rsp = (TranmgrMsg)partner_batch_cutover_rsp_cache.remove(getUniqueKey(node, switch_key));
			if (orig_batch_cutover_msg == null && partner_batch_cutover_rsp == null)
			{
				// nothing cached for this response, so it is not handled here.
				return false;
			}
			else if (orig_batch_cutover_msg == null)
				throw new XSoftwareFailure("Batch cutover response received from the local active/active partner, yet the local active/active partner does not have the original batch cutover message from downstream in its cache."); //$NON-NLS-1$
			else
			{
				// send the local party a response, whether we have a response 
				// from the active/active partner, or not.
				recordTranmgrRspFromTranmgr(node, tran, msg);
				if (partner_batch_cutover_rsp == null)
				{
					// no response from the partner, so no remote totals are
					// sent in the response.
					clearBatchTotals(msg);
					// Indicator "0" marks a response that carries only local totals because the
					// partner's response never arrived.
					msg.putField(66, "0"); //$NON-NLS-1$
				}
				else if ("3".equals(partner_batch_cutover_rsp.getField(66)) || "3".equals(msg.getField(66))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// only add the batch totals if neither response
					// has the reconciliation indicator set to "3".
					clearBatchTotals(msg);
					// Indicator "3" on either side wins, and the combined response then carries no
					// totals at all.
					msg.putField(66, "3"); //$NON-NLS-1$
				}
				else
				{
					// add the partner Transaction Manager batch total fields
					// to the local cutover before sending it to the local party.
					addBatchTotals(partner_batch_cutover_rsp, msg);

					// set the reconciliation indicator to show whether the
					// original totals match the combined totals
					if (msg.getMsgType() != 1296) 
						msg.putField(66, checkBatchTotals(orig_batch_cutover_msg, msg));
				}
			}
		}
		// Returning false lets the caller deliver the merged response to the local party.
		return false;
	}

	/**
	 * Processes a batch cutover request message to one of the
	 * local parties (source or sink).
	 */
	private boolean processBatchCutoverRequest(Node node, Tran tran, TranmgrMsg msg, ActiveLink tranmgr_active_link) throws Exception
	{
		String switch_key = msg.getPrivField(2);
		// An existing entry means a notification for this key is already pending with the partner,
		// so the duplicate is swallowed.
		TranmgrMsg orig_batch_cutover_msg = (TranmgrMsg)orig_batch_cutover_msg_cache.get(getUniqueKey(node, switch_key));
		if (orig_batch_cutover_msg == null)
		{
			// save the original request until the partner's response arrives.
			orig_batch_cutover_msg_cache.put(getUniqueKey(node, switch_key), msg);
			// request without batch totals
			TranmgrMsg tranmgr_msg_to_aa_partner = (TranmgrMsg)msg.clone();
			setTranmgrMsgTMOriginatingServer(tranmgr_msg_to_aa_partner);
			setConsolidatedCutoverNotificationIndicator(tranmgr_msg_to_aa_partner);
			int msg_type = tranmgr_msg_to_aa_partner.getMsgType();
			// Flipping bit value 2 toggles the origin part of the message type, so the partner
			// sees the request as coming from the other side; for example 1312 becomes 1314 and
			// 1314 becomes 1312.
			msg_type ^= 2;
			tranmgr_msg_to_aa_partner.putMsgType(msg_type); // toggle the message origin
			clearBatchTotals(tranmgr_msg_to_aa_partner);

			ActiveActiveMessage aa_msg = new ActiveActiveMessage();
			aa_msg.putMsgType(MSG_TYPE_0021_BATCH_CUTOVER);
			aa_msg.putTranmgrMessage(tranmgr_msg_to_aa_partner);
			aa_msg.putField(7, node.getNodeName());

			if (tranmgr_active_link.isConnected())
			{
				sendOnlineRequest(aa_msg, tranmgr_active_link);
				recordTranmgrMsgToActiveActivePartner(node, null, tranmgr_msg_to_aa_partner);
			}
			else
				processUndeliverableTranmgrActiveActiveMsg(aa_msg, msg, node);
			return true;
		}
		else 
		{
			// this batch cutover is already in progress.
			return true;
		}
	}

	/**
	 * Removes the batch total fields from the batch cutover message.
	 */
	private void clearBatchTotals(TranmgrMsg msg)
	{
		msg.clearField(74);
		msg.clearField(75);
		msg.clearField(76);
		msg.clearField(77);
		msg.clearField(78);
		msg.clearField(79);
		msg.clearField(80);
		msg.clearField(81);
		msg.clearField(82);
		msg.clearField(83);
		msg.clearField(84);
		msg.clearField(85);
		msg.clearField(86);
		msg.clearField(87);
		msg.clearField(88);
		msg.clearField(89);
		msg.clearField(97);
		msg.clearField(118);
		msg.clearField(119);
	}
	
	/**
	 * Adds the batch totals from src_msg to those in dest_msg.
	 */
	private void addBatchTotals(TranmgrMsg src_msg, TranmgrMsg dest_msg) throws XBelvidor
	{
		addBatchTotal(src_msg, dest_msg, 10, 74);
		addBatchTotal(src_msg, dest_msg, 10, 75);
		addBatchTotal(src_msg, dest_msg, 10, 76);
		addBatchTotal(src_msg, dest_msg, 10, 77);
		addBatchTotal(src_msg, dest_msg, 10, 78);
		addBatchTotal(src_msg, dest_msg, 10, 79);
		addBatchTotal(src_msg, dest_msg, 10, 80);
		addBatchTotal(src_msg, dest_msg, 10, 81);
		addBatchTotal(src_msg, dest_msg, 12, 82);
		addBatchTotal(src_msg, dest_msg, 12, 83);
		addBatchTotal(src_msg, dest_msg, 12, 84);
		addBatchTotal(src_msg, dest_msg, 12, 85);
		addBatchTotal(src_msg, dest_msg, 16, 86);
		addBatchTotal(src_msg, dest_msg, 16, 87);
		addBatchTotal(src_msg, dest_msg, 16, 88);
		addBatchTotal(src_msg, dest_msg, 16, 89);
		addBatchTotal(src_msg, dest_msg, 10, 118);
		addBatchTotal(src_msg, dest_msg, 10, 119);
		
		String src_settle_amount = src_msg.getField(97);
		if (src_settle_amount != null)
		{
			String dest_settle_amount = dest_msg.getField(97);
			if (dest_settle_amount != null)
			{
				long settle_amount = settleAmountToLong(src_settle_amount) + settleAmountToLong(dest_settle_amount);
				// The magnitude is zero-padded to 16 digits and the sign becomes a C or D prefix;
				// for example C0000000000000100 plus D0000000000000250 gives -150, which is
				// written as D0000000000000150.
				String settle_amount_str = Pack.resize(Long.toString(Math.abs(settle_amount)), 16, '0', false);
				// A net total of exactly zero is written with D, and netSettleAmountEqual accepts
				// either sign for zero.
				if (settle_amount > 0)
					settle_amount_str = "C" + settle_amount_str; //$NON-NLS-1$
				else
					settle_amount_str = "D" + settle_amount_str; //$NON-NLS-1$
				dest_msg.putField(97, settle_amount_str);
			}
			else
				dest_msg.putField(97, src_settle_amount);
		}
	}

	/**
	 * Adds value to the dest_msg.
	 */
	private void addBatchTotal(TranmgrMsg src_msg, TranmgrMsg dest_msg, int field_len, int field_nr) throws XBelvidor
	{
		if (src_msg.isFieldSet(field_nr))
		{
			if (dest_msg.isFieldSet(field_nr))
			{
				// Both values are parsed as longs and added, then the sum is resized to the field
				// length; for example "0000000005" plus "0000000007" gives "0000000012" in a
				// 10-digit field.
				dest_msg.putField(field_nr, Pack.resize(Long.toString(Long.parseLong(src_msg.getField(field_nr)) + Long.parseLong(dest_msg.getField(field_nr))), field_len, '0', false));
			}
			else
				dest_msg.copyFieldFrom(field_nr, src_msg);
		}
	}
	
	/**
	 * Converts the settle amount field into a long.
	 */
	private long settleAmountToLong(String settle_amount_str)
	{
		// Any prefix other than 'C' is read as a debit and negated. The first character is assumed
		// to be the sign and the rest to be digits.
		if (settle_amount_str.charAt(0) == 'C')
			return Long.parseLong(settle_amount_str.substring(1));
		else
			return Long.parseLong(settle_amount_str.substring(1)) * -1;
	}
	
	/**
	 * Compares totals from the two messages and 
	 * returns a reconciliation indicator.
	 */
	private String checkBatchTotals(TranmgrMsg req, TranmgrMsg rsp) throws XBelvidor
	{
		// if any of the batch totals does not match,
		if (!batchTotalsEqual(req, rsp, 74) || 
			!batchTotalsEqual(req, rsp, 75) || 
			!batchTotalsEqual(req, rsp, 76) || 
			!batchTotalsEqual(req, rsp, 77) || 
			!batchTotalsEqual(req, rsp, 78) || 
			!batchTotalsEqual(req, rsp, 79) || 
			!batchTotalsEqual(req, rsp, 80) || 
			!batchTotalsEqual(req, rsp, 81) || 
			!batchTotalsEqual(req, rsp, 82) || 
			!batchTotalsEqual(req, rsp, 83) || 
			!batchTotalsEqual(req, rsp, 84) || 
			!batchTotalsEqual(req, rsp, 85) || 
			!batchTotalsEqual(req, rsp, 86) || 
			!batchTotalsEqual(req, rsp, 87) || 
			!batchTotalsEqual(req, rsp, 88) || 
			!batchTotalsEqual(req, rsp, 89) ||	
			!batchTotalsEqual(req, rsp, 118) ||	
			!batchTotalsEqual(req, rsp, 119) ||	
			!netSettleAmountEqual(req, rsp))
			return "2"; //$NON-NLS-1$

		return "1"; //$NON-NLS-1$
	}

	/**
	 * Compares batch totals field in the two messages.
	 */
	private boolean batchTotalsEqual(TranmgrMsg msg1, TranmgrMsg msg2, int field_nr) throws XBelvidor
	{
		// A field that is missing from either message counts as matching, so only totals present
		// on both sides can produce a mismatch.
		return (!msg1.isFieldSet(field_nr) || 
				!msg2.isFieldSet(field_nr) ||
				 msg1.getField(field_nr).equals(msg2.getField(field_nr)));
	}
	
	/**
	 * Matches net settlement amounts. A zero amount matches
	 * regardless of whether it is marked as credit or debit.
	 */
	private boolean netSettleAmountEqual(TranmgrMsg msg1, TranmgrMsg msg2) throws XBelvidor
	{
		int field_nr = 97;
		return (!msg1.isFieldSet(field_nr) || 
				!msg2.isFieldSet(field_nr) || 
				 msg1.getField(field_nr).equals(msg2.getField(field_nr)) || 
				(msg1.getField(field_nr).equals("D0000000000000000") && msg2.getField(field_nr).equals("C0000000000000000")) || //$NON-NLS-1$ //$NON-NLS-2$
				(msg1.getField(field_nr).equals("C0000000000000000") && msg2.getField(field_nr).equals("D0000000000000000")));  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	/**
	 * Returns <code>true</code> if the specified message type is 
	 * a request advice type outside the 0x050x message types.
	 */
	private boolean isRequestAdvice(int msg_type)
	{
		// Masking with 0xFF0 keeps the class and function digits; 1280 is 0x500, so advice types
		// 0x0500 to 0x050F are excluded and treated like plain requests.
		return (Iso8583.MsgType.isRequestAdvice(msg_type) && ((msg_type & 0xFF0) != 1280));
	}
	
	/**
	 * Returns <code>true</code> if the msg is an out-going
	 * request message.
	 */
	private boolean isMessageOutgoingRequest(int msg_type, Node node)
	{
		// This is (sink and 1312/1313) or (source and 1314/1315).
		return (node instanceof SinkNode && (msg_type == 1312 || msg_type == 1313) ||
				node instanceof SourceNode && (msg_type == 1314 || msg_type == 1315));
	}
	
	/**
	 * Sets the indicator which indicates that the cutover message
	 * sent across to the active/active partner is a consolidated cutover
	 * notification.
	 */
	private void setConsolidatedCutoverNotificationIndicator(TranmgrMsg msg) throws Exception
	{
		StructuredData structured_data = msg.getNonNullStructuredData();
		structured_data.putActiveActiveData(TM_CONSOLIDATED_CUTOVER_NOTIFICATION, "1"); //$NON-NLS-1$
		msg.putStructuredData(structured_data);
	}
	
	/**
	 * Returns <code>true</code> if the specified transaction manager
	 * message is a consolidated cutover notification from the active/active
	 * partner.
	 * 
	 * @param msg - the message to determine the indicator value for.
	 * @return <code>true</code> if the message is a consolidated cutover notification.
	 */
	public static boolean isConsolidatedCutoverNotificationFromPartner(TranmgrMsg msg) throws Exception
	{
		// Any failure while reading the structured data is treated as "not a consolidated
		// notification" rather than being passed on to the caller.
		try
		{
			if (msg == null)
				return false;
			StructuredData structured_data = msg.getStructuredData();
			if (structured_data == null)
				return false;
			if (!structured_data.isActiveActiveMessage())
				return false;
			String consolidated_notif_flag = structured_data.getActiveActiveData(TM_CONSOLIDATED_CUTOVER_NOTIFICATION);
			if (consolidated_notif_flag == null)
				return false;
			return consolidated_notif_flag.equals("1"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			// treat as not being a consolidated notification.
			return false;
		}
	}
	
	/**
	 * This holds what is needed to address the response to a partner request: the node name, the
	 * partner's message number and whether it came by store and forward.
	 */
	private static class ActiveActiveMsgDetails
	{
		public String originating_node;
		public long message_nr;
		public boolean is_saf_msg;
		public ActiveActiveMsgDetails(String originating_node, long message_nr, boolean is_saf_msg)
		{
			this.originating_node = originating_node;
			this.message_nr = message_nr;
			this.is_saf_msg = is_saf_msg;
		}
	}
}
