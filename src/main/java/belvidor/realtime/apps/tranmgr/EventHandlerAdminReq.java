/*
 * Handles an incoming administrative request from start to finish. processTran copies the message
 * into the transaction record, runs the shared validation, routing and card setup steps in a fixed
 * order, and then calls authorizeOrSendOnline. That method answers the request locally, sends it
 * online, or hands it to external processing. Requests with extended transaction type 3040 follow
 * their own rules: they must carry a related transaction type, they are screened for currency
 * conversion before authorization, and they never produce an advice. respond handles local
 * outcomes and the inner ProcessingExceptionHandler handles declines; each decides between queuing
 * an advice, notifying control nodes, or storing the finished transaction.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.StructuredData;

/**
 * Processes administrative request messages
 *
 */
class EventHandlerAdminReq extends EventHandlerReqReqMessage
{
	/**
	 * Built once. Screening writes its result into tran.db.dcc_status_code, and that result is
	 * compared with this value's string form. The same instance is also written onto the message
	 * whenever a 3040 request is declined.
	 */
	private static final DCCStatusCode DCC_STATUS_CODE_NOT_ALLOWED = new DCCStatusCode ("N", "U", "U");

	/**
	 * Process a received administrative request
	 */
	@Override
	public void processTran (TranmgrMsg msg, Tran tran) throws Exception
	{
		initTraceFlags (msg, tran);

		// The copy must run first because every later step reads tran.db and tran.mem rather than
		// msg. For a 3040 request it can already throw, in which case none of the later steps run.
		copyFieldsFromMsgToTran (msg, tran);
		initOtherDbFields (tran);
		retrieveOriginalTranInfo (tran);
		validateTranInfo (tran, msg);
		completeTranInitialization (tran);
		initSourceNodeInfo (msg, tran);
		selectRoute (tran);
		initOriginalTranInfo (msg, tran);
		initSinkNodeInfo (msg, tran);
		validateTrack2 (tran);
		initCardAndAccountInfo (tran);
		initTransmitCounter (tran);
		authorizeOrSendOnline (msg, tran);
	} // processTran

	/**
	 * External processing before authorization is checked first and, if started, ends the method.
	 * Otherwise local authorization is attempted for a new transaction or continued for a resumed
	 * one, and the boolean result chooses between injectOrRespond and injectOrSendOnline. If
	 * neither local branch applies, authorized_locally stays false and the request goes online.
	 */
	public void authorizeOrSendOnline (TranmgrMsg msg, Tran tran) throws Exception {
		try {
			boolean authorized_locally = false;
			// True means DCC external processing has been started for a 3040 request, so no
			// authorization or response may happen now.
			if (performExtProcBeforeAuthorization(msg, tran)) {
				return;
			}

			if (shouldAttemptLocalAuth (tran)) {
				authorized_locally = attemptLocalAuthorization (msg, tran);
			} else if (shouldContinueLocalAuth (tran)) {
				authorized_locally = continueLocalAuthorizationOfResumedTran (msg, tran);
			}

			if (authorized_locally) {
				injectOrRespond (msg, tran);
			} else {
				injectOrSendOnline (msg, tran);
			}

		} catch (XTmCryptoVerifyPinInvalid e) {
			// A failed PIN verification still answers the source instead of going online; respond
			// then decides whether a PIN-failure advice is queued.
			respond (tran);
		} catch (XTmExternalProcessingRequired external_processing_required) {
			// The exception supplies the processing type and is passed along itself. The value 800
			// is used here, whereas the pre-authorization DCC path uses 700.
			performExternalProcessing(msg, tran, tran.mem.source_node,
				external_processing_required.getExternalProcessingTypeEnum(),
				800, external_processing_required);
		}
	}

	/**
	 * Fills tran.db and tran.mem from numbered fields (getField) and private fields
	 * (getPrivField), then derives the starting amounts. Throws XTmInvalidDCCCardRateRequest with
	 * code 30 when a 3040 request yields no related transaction type.
	 */
	protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran) throws Exception
	{
		tran.db.msg_type = msg.getMsgType();
		tran.db.msg_class = msg.getMsgClass();
		tran.db.pan = msg.getField (2);
		tran.db.putProcessingCode (msg.getField (3));
		tran.db.amount_tran_requested = msg.getAmount (4);
		tran.db.gmt_date_time = msg.getField (7);
		tran.db.source_node_sys_trace = msg.getField (11);
		tran.db.time_local = msg.getField (12);
		tran.db.date_local = msg.getField (13);
		tran.db.expiry_date = msg.getField (14);
		tran.db.merchant_type = msg.getField (18);
		tran.db.pos_entry_mode = msg.getField (22);
		tran.db.card_seq_nr = msg.getField (23);
		tran.db.pos_condition_code = msg.getField (25);
		tran.db.pos_pin_capture_code = msg.getField (26);
		tran.db.fee_tran_original = msg.getSignedFieldAsDouble (28);
		tran.db.acquiring_inst = msg.getField (32);
		tran.db.forwarding_inst = msg.getField (33);
		tran.db.track2 = msg.getField (35);
		tran.db.ret_ref_no = msg.getField (37);
		tran.db.service_restriction_code = msg.getField (40);
		tran.db.card_acceptor_term_id = msg.getField (41);
		tran.db.card_acceptor_id_code = msg.getField (42);
		tran.db.card_acceptor_name_loc = msg.getField (43);
		tran.db.track1 = msg.getField (45);
		tran.db.currency_code_tran = msg.getField (49);
		tran.mem.source_node_pin_data = msg.getField (52);
		tran.mem.source_node_security_info = msg.getField (53);
		tran.mem.additional_amounts = msg.getAdditionalAmounts ();
		tran.db.msg_reason_code_req_in = msg.getField (56);
		tran.db.source_node_echo_data = msg.getField (59);
		tran.db.source_node_original_data = msg.getField (90);
		tran.db.receiving_inst = msg.getField (100);
		tran.db.account_id_1 = msg.getField (102);
		tran.db.pos_data_code = msg.getField (123);

		tran.db.source_node_key = msg.getPrivField (2);
		tran.db.pos_data = msg.getPrivField (4);
		tran.db.putAuthProfile (msg.getPrivField (6));
		tran.db.source_node_retention_data = msg.getPrivField (8);
		tran.db.source_node_additional_data = msg.getPrivField (9);
		tran.mem.setCVV2 (msg.getPrivField (10));
		tran.db.source_node_original_key = msg.getPrivField (11);
		tran.db.terminal_owner = msg.getPrivField (12);
		tran.db.pos_geographic_data = msg.getPrivField (13);
		tran.db.sponsor_bank = msg.getPrivField (14);
		tran.db.address_verification_data = msg.getPrivField (15);
		tran.db.address_verification_result = msg.getPrivField (16);
		tran.mem.validation_data = msg.getPrivField (18);
		tran.db.structured_data_req = msg.getPrivField (22);
		tran.db.payee_name_and_address = msg.getPrivField (23);
		tran.db.icc_data_req = msg.getPrivField (25);
		tran.db.source_node_original_node = msg.getPrivField (26);
		tran.db.card_verification_result = msg.getPrivField (27);
		tran.mem.american_express_cid = msg.getPrivField (28);
		tran.db.extended_tran_type = msg.getPrivField (33);
		tran.db.putAccountTypeQualifiers (msg.getPrivField (34));
		tran.db.acquirer_network_id = msg.getPrivField (35);
		tran.db.customer_id = msg.getPrivField (36);
		tran.db.tran_reference = msg.getPrivField (40);
		tran.db.originating_remote_address = msg.getPrivField (41);

		// Admin fields used for initialization
		tran.db.amount_cash_requested = tran.mem.getAdditionalAmount (null, "40", tran.db.currency_code_tran);
		// Double.MIN_VALUE is treated as "no amount" and replaced by 0.0. As a result, the
		// approved and final amounts copied below never carry that value; for example, an absent
		// field 4 gives 0.0 for requested, approved and final.
		tran.db.amount_tran_requested = (tran.db.amount_tran_requested == Double.MIN_VALUE) ? 0.0 : tran.db.amount_tran_requested;
		tran.db.amount_cash_requested = (tran.db.amount_cash_requested == Double.MIN_VALUE) ? 0.0 : tran.db.amount_cash_requested;
		// Approved and final start equal to requested; for example, requested 25.00 gives approved
		// 25.00 and final 25.00. The net fee likewise starts at the original fee from field 28.
		tran.db.amount_tran_approved = tran.db.amount_tran_requested;
		tran.db.amount_tran_final = tran.db.amount_tran_requested;
		tran.db.amount_cash_approved = tran.db.amount_cash_requested;
		tran.db.amount_cash_final = tran.db.amount_cash_requested;
		tran.db.fee_tran_net = tran.db.fee_tran_original;

		if ("3040".equals(tran.db.extended_tran_type)) {
			// Any failure while building the structured data or reading the attribute is rethrown
			// as XTmInvalidDCCCardRateRequest with code 30, keeping the cause.
			try {
				//if the extended transaction type is 3040 then the related transaction type must be retrieved from field 127.22 (incoming structured data)
				StructuredData structured_data_req = tran.db.getStructuredDataReqInstance();
				if (structured_data_req != null) {
					tran.mem.related_tran_type = structured_data_req.getRelatedTransactionType();
				}
			}
			catch (Exception e) {
				throw new XTmInvalidDCCCardRateRequest (tran, "30", "No valid related transaction type could be retrieved from the Belvidor:TM RelTT attribute stored in structured data (field 127.22).", e);
			}
			
			// Reached with null when the structured data instance was null or the attribute gave
			// null; both cases are rejected with the same code 30.
			if (tran.mem.related_tran_type == null) {
				throw new XTmInvalidDCCCardRateRequest (tran, "30", "No related transaction type could be retrieved from the Belvidor:TM RelTT attribute stored in structured data (field 127.22).");
			}
		}
	}

	@Override
	protected void initTransmitCounter (Tran tran) {
		tran.initTransmitCounterForRequest ();
	}

	/**
	 * Completes a locally decided request and always sends getAdminReqRsp to the source at the
	 * end. Exactly one branch applies. If an advice is required, the state becomes 5, the sink
	 * node assigns an advice trace number, and the transaction is appended to tran.mem.sfwd_queue.
	 * Otherwise, indicated control node notifications set the state to 97 and are sent. Otherwise
	 * the state becomes 99 and the cache entry is inserted or updated.
	 */
	@Override
	protected void respond (Tran tran) throws Exception
	{
		tran.setTraceMsgTypeSource (1552);

		tran.initCardAndAddressVerificationResults ();
		// A null list indicates nothing, so the else-if branch below depends only on what was
		// indicated before.
		List<SinkNode> control_nodes = tran.getControlNodesToBeNotified ();
		if (control_nodes != null) {
			tran.indicateControlNodeNotifications (control_nodes);
		}

		if (isAdviceRequired (tran, tran.mem.sink_node)) {
			tran.db.state = 5;
			tran.mem.sink_node.setAdvSysTrace (tran);
			if (tran.shouldSendEarlyControlNodeNotifications ()) {
				tran.sendEarlyControlNodeNotifications ();
			}
			tran.mem.sfwd_queue.append (tran);
		} else if (tran.isControlNodeNotificationsIndicated ()) {
			tran.db.state = 97;
			tran.sendControlNodeNotifications ();
		} else {
			tran.db.state = 99;
			if (!tran.hasBeenInserted()) {
				Config.tran_cache.insert (tran);
			} else {
				Config.tran_cache.update (tran);
			}
		}
		sendToSourceNodeOrNotifyAuthorizer (tran, tran.getAdminReqRsp());
	} // respond

	@Override
	protected TranmgrMsg buildOnlineMsg (Tran tran) throws Exception {
		return tran.getAdminReq (true);
	}

	/**
	 * If the node answers duplicates, the original transaction's response is replayed to the
	 * sender with response code 94. Private field 41 and fields 59, 35 and 45 are taken from the
	 * repeat, so echo and track data match the repeat. An event holding the repeat's private field
	 * 2 key and the repeat message is recorded before sending. Otherwise the parent's handling
	 * applies.
	 */
	@Override
	protected void handleRepeatDuplicate (Node node, Tran orig_tran, TranmgrMsg repeat_msg, XTmDuplicateTran e) throws Exception
	{
		if (node.respondToDuplicateMessages ()) {
			TranmgrMsg response_msg = orig_tran.getAdminReqRsp ();
			// Must run before field 39 is overwritten with 94; otherwise the original response
			// code would be lost.
			response_msg.putPrivField (39, response_msg.getField (39));
			response_msg.putPrivField (41, repeat_msg.getPrivField (41));
			response_msg.putField (39, "94");
			response_msg.putField (59, repeat_msg.getField (59));
			response_msg.putField (35, repeat_msg.getField (35));
			response_msg.putField (45, repeat_msg.getField (45));

			String key = repeat_msg.getPrivField (2);
			TranmgrDuplicateTransaction event_record = new TranmgrDuplicateTransaction (
				new AContext[] {
					new ApplicationContext (App.getName()),
					new MessageContext (repeat_msg.getMsgType ()),
					node.getAsContext (),
					new TransactionContext (orig_tran.db),
					new ExceptionContext (e) },
				new Object[] { key, repeat_msg }
			);
			event_record.setData (repeat_msg.getBinaryEventData ());
			EventRecorder.recordEvent (event_record);
			sendToSourceNodeOrNotifyAuthorizer (orig_tran, response_msg, node);
		} else {
			super.handleRepeatDuplicate (node, orig_tran, repeat_msg, e);
		}
	}

	private boolean isAdviceRequired (Tran tran, SinkNode sink_node) throws Exception
	{
		// No advice for DCC card rate requests.
		if ("3040".equals(tran.db.extended_tran_type)) { 
			return false;
		}

		if (sink_node != null) {
			if (sink_node.getAuthCapability () == 2 &&
				!sink_node.shouldNotifyForFullAuth ()) {
				return false;
			}
		}


        if (sink_node != null) {
            if (tran.isPinFailure () && sink_node.shouldNotifyPinFailure ()) {
                return true;
            }
            if (!Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp) && sink_node.shouldAdviseDeclinedOrZeroValueTrans ()) { 
                return true;
            }
        }
		if (tran.db.stand_in != 0 && Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp)) {
			return true;
		}

		return false;
	}

    @Override
    protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler() {
        // Declines of admin requests therefore use the advice and control node rules of the inner
        // class below.
        return new ProcessingExceptionHandler();
    }

	/**
	 * Returns true only when external processing was started and the caller must stop. Once the
	 * transaction state is past 700 in the external processing pipeline, it returns false
	 * immediately, so a resumed transaction does not repeat this step.
	 */
	private boolean performExtProcBeforeAuthorization (TranmgrMsg msg, Tran tran) throws Exception
	{
		if (isTranStatePastExternalProcessingPipeline(tran, 700)) {
			return false;
		}
		
		if (performExtProcBeforeAuthDCC(msg, tran)) {
			return true;
		}

		return false;
	}

	/**
	 * Non-3040 requests, and requests already given DCC processing, return false. Otherwise
	 * screening runs first, and a not-allowed result declines with 05. If DCC is configured and
	 * the transaction is eligible, external processing starts and true is returned. In every other
	 * case the not-allowed status is recorded and XTmDeclineTran with 05 is thrown.
	 */
	private boolean performExtProcBeforeAuthDCC (TranmgrMsg msg, Tran tran) throws Exception
	{
		if (!"3040".equals(tran.db.extended_tran_type)) {
			return false;
		}

		if (hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION)) {
			return false;
		}

		Config.dcc_config_mgr.applyScreening(tran);
		if (DCC_STATUS_CODE_NOT_ALLOWED.toString().equals (tran.db.dcc_status_code)) {
			tran.db.dcc_status_code = DCC_STATUS_CODE_NOT_ALLOWED.toString();
			tran.msg.putDCCStatusCode(DCC_STATUS_CODE_NOT_ALLOWED);
			throw new XTmDeclineTran (tran, "05");
		}

		if (isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION) &&
			isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION)) {
			// Unlike the call in authorizeOrSendOnline, no triggering exception exists here, so
			// null is passed.
			performExternalProcessing(msg, tran, tran.mem.source_node,
					SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION, 700, null);
			return true;
		}
		
		tran.db.dcc_status_code = DCC_STATUS_CODE_NOT_ALLOWED.toString();
		tran.msg.putDCCStatusCode(DCC_STATUS_CODE_NOT_ALLOWED);
		throw new XTmDeclineTran (tran, "05");
	}
	
	/**
	 * Handles processing exceptions.
	 */
	class ProcessingExceptionHandler extends EventHandlerReqReqMessage.ProcessingExceptionHandler
	{
		@Override
		protected boolean isControlNodeNotificationRequiredForDeclinedReq(Tran tran) throws Exception {
			// Either the parent rule or the admin advice rule, applied to the transaction's
			// control node, is enough to require notification.
			return super.isControlNodeNotificationRequiredForDeclinedReq(tran) || EventHandlerAdminReq.this.isAdviceRequired(tran, tran.getControlNode());
		}

		@Override
		protected List<SinkNode> getControlNodesToBeNotifiedOfDeclinedReq(Tran tran) throws Exception {
			// No advice for DCC card rate requests.
			if ("3040".equals(tran.db.extended_tran_type)) {
				return null;
			}

			List<SinkNode> control_nodes = tran.getControlNodesToBeNotifiedOfDeclinedReq();
			if (control_nodes == null) {
				// Starting with an empty list lets configured nodes be added even when the parent
				// supplied none.
				control_nodes = new ArrayList<>();
			}
			List<SinkNode> configured_control_nodes = tran.getConfiguredControlNodes();
			if (configured_control_nodes != null) {
				for (SinkNode configured_control_node : configured_control_nodes) {
					if (EventHandlerAdminReq.this.isAdviceRequired(tran, configured_control_node)) {
						if (!control_nodes.contains(configured_control_node)) {
							control_nodes.add(configured_control_node);
						}
					}
				}
			}
			
			if (control_nodes.size() > 0) {
				return control_nodes;
			}

			return null;
		}

		@Override
		protected boolean isSinkNodeAdviceRequiredForDeclinedReq(Tran tran) throws Exception {
			// No advice for DCC card rate requests.
			if ("3040".equals(tran.db.extended_tran_type)) {
				return false;
			}

			return super.isSinkNodeAdviceRequiredForDeclinedReq(tran) || EventHandlerAdminReq.this.isAdviceRequired(tran, tran.mem.sink_node);
		}
		
		@Override
		protected void setMsgReasonCodeForDeclinedReq(Tran tran) throws Exception
		{
			if (tran.db.msg_reason_code_adv == null) {
				tran.db.msg_reason_code_adv = tran.db.msg_reason_code_req_in;
			}
		}

		@Override
		protected void appendSinkNodeAdviceForDeclinedReq(Tran tran) throws Exception
		{
			tran.db.stand_in = 1;
			tran.db.state = 5;
			tran.mem.sink_node.setAdvSysTrace(tran);
			setMsgReasonCodeForDeclinedReq(tran);
			if (tran.shouldSendEarlyControlNodeNotifications()) {
				tran.sendEarlyControlNodeNotifications();
			}
			tran.mem.sfwd_queue.append(tran);
		}
	}
}
