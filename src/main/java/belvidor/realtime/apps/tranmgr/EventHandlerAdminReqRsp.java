package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;

/**
 * Processes administrative request response messages.
 */
class EventHandlerAdminReqRsp
	extends EventHandlerReqRspMessage
{
	@Override
	protected void processTran (TranmgrMsg msg, Tran tran) throws Exception {
		initTraceFlags (msg, tran);
		copyFieldsFromMsgToTran (msg, tran);
		completeTranInitialization (tran);
		updateReconEntityInfo (msg, tran);
		if (isSinkNodeUnavailableMsg (msg, tran)) {
			handleSinkNodeUnavailableMsg (msg, tran);
		}
		postAndRespond (msg, tran);
	} // processTran

	public void postAndRespond (TranmgrMsg msg, Tran tran) throws Exception {
		// Posting to the authorizer is skipped when type_of_offline_auth_performed is 2; the
		// source is answered either way.
		if (tran.mem.type_of_offline_auth_performed != 2) {
			postRequestResponse (msg, tran);
		}

		respond (msg, tran);
	} // postAndRespond

	/**
	 * Many fields are copied only when present, so a response that omits them keeps the values
	 * stored from the request. Fields 38, 39 and 48 and private fields 8, 9, 17, 22, 31 and 37 are
	 * always overwritten with whatever the getters return.
	 */
	protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran) throws Exception {
		ProcessingCode proc_code = msg.getProcessingCode ();
		if (proc_code != null) {
			tran.db.from_account = proc_code.getFromAccount ();
			tran.db.to_account = proc_code.getToAccount ();
		}

		tran.db.auth_id_rsp = msg.getField (38);
		tran.db.rsp_code_req_rsp = msg.getField (39);
		tran.populateCardAcceptorNameLocationFromResponse(msg);

		String additional_rsp_data = msg.getField (44);
		tran.db.extended_response_code_req_rsp = msg.getPrivField (37);

		if (additional_rsp_data != null)
			tran.db.additional_rsp_data = additional_rsp_data;

		tran.mem.additional_data = msg.getField (48);

		if (msg.isFieldSet (59)) {
			tran.db.sink_node_echo_data = msg.getField (59);
		}

		tran.db.updateAuthProfileReceivedInResponse (msg.getPrivField (6));
		tran.db.sink_node_retention_data = msg.getPrivField (8);
		tran.mem.sink_node_additional_data = msg.getPrivField (9);

		if (msg.isPrivFieldSet (16)) {
			tran.db.address_verification_result = msg.getPrivField (16);
		}
		tran.mem.cardholder_info = msg.getPrivField (17);
		if (msg.isPrivFieldSet (23)) {
			tran.db.payee_name_and_address = msg.getPrivField (23);
		}
		tran.db.structured_data_rsp = msg.getPrivField (22);
		if (msg.isFieldSet (102)) {
			tran.db.account_id_1 = msg.getField (102);
		}
		if (msg.isFieldSet (103)) {
			tran.db.account_id_2 = msg.getField (103);
		}
		if (msg.isPrivFieldSet (25)) {
			tran.setResponseIccData (msg.getPrivField (25));
		}
		if (msg.isPrivFieldSet (27)) {
			tran.db.card_verification_result = msg.getPrivField (27);
		}
		tran.db.issuer_network_id = msg.getPrivField (31);
		if (msg.isPrivFieldSet (33)) {
			tran.db.extended_tran_type = msg.getPrivField (33);
		}

	} // copyFieldsFromMsgToTran

	private boolean isAdviceRequired (Tran tran) throws Exception {
		if (tran.isSinkNodeAdviceIndicated ()) {
			return true;
		}
		if (tran.wasStandinDone ()) {
			if (Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp))
				return true;

			if (tran.mem.sink_node.shouldAdviseDeclinedOrZeroValueTrans ())
				return true;

			if (tran.isPinFailure () && tran.mem.sink_node.shouldNotifyPinFailure ())
				return true;
		}
		return false;
	} // isAdviceRequired

    @Override
    protected void performOfflineAuthorization(final TranmgrMsg msg, final Tran tran) throws Exception {
        tran.mem.authorizer.authorizeRequestOffline(tran.getAuthorizingTranProxy(), msg, true);
    }

	@Override
	protected void postRequestResponse (TranmgrMsg msg, Tran tran) throws Exception {
        tran.mem.authorizer.postRequestResponse (tran.getAuthorizingTranProxy(), msg);
    }

	@Override
	protected void respond (TranmgrMsg msg, Tran tran) throws Exception {
		tran.mem.sink_node.updateReconEntityInfo (tran, tran.msg);
		tran.mem.source_node.updateReconEntityInfo (tran, tran.msg);

		tran.setTraceMsgTypeSource (1552);

		tran.initCardAndAddressVerificationResults ();
		List<SinkNode> control_nodes = tran.getControlNodesToBeNotified ();
		if (control_nodes != null) {
			tran.indicateControlNodeNotifications (control_nodes);
		}

		if (isAdviceRequired (tran)) {
			// Built from the request's message type, sink trace number, GMT date-time and sink
			// institution ids; its string form is stored for the advice.
			OriginalDataElements data = new OriginalDataElements (tran.db.msg_type,
																  tran.db.sink_node_req_sys_trace,
																  tran.db.gmt_date_time,
																  tran.db.sink_node_acquiring_inst,
																  tran.db.sink_node_forwarding_inst);
			tran.db.sink_node_original_data = data.toString ();
			tran.db.state = 5;
			tran.mem.sink_node.setAdvSysTrace (tran);
			if (tran.shouldSendEarlyControlNodeNotifications ()) {
				tran.sendEarlyControlNodeNotifications ();
			}
			tran.mem.sfwd_queue.append (tran);
		} else if (tran.isControlNodeNotificationsIndicated ()) {
			appendControlNodeNotifications (tran);
		} else {
			tran.db.state = 99;
			// Unlike the request handler's respond, this path only updates the cache and never
			// inserts.
			Config.tran_cache.update (tran);
		}

		sendToSourceNodeOrNotifyAuthorizer (tran, tran.getAdminReqRsp ());
	} // respond

    private void appendControlNodeNotifications (final Tran tran) throws Exception {
        tran.db.state = 97;
        if (tran.db.msg_reason_code_adv == null) {
            // Falls back to the outgoing request's reason code, whereas the request side's decline
            // path uses the incoming msg_reason_code_req_in.
            tran.db.msg_reason_code_adv = tran.db.msg_reason_code_req_out;
        }
        tran.sendControlNodeNotifications ();
    } // appendControlNodeNotifications

	@Override
	protected boolean isValidResponse (Node node, TranmgrMsg msg, Tran tran) throws Exception {
		return super.isValidResponse (node, msg, tran, 1, 1536);
	}

	@Override
	protected boolean isSinkNodeAdviceRequiredForDeclinedReq (Tran tran) throws Exception {
		return tran.mem.sink_node.shouldAdviseDeclinedOrZeroValueTrans ();
	}

} // EventHandlerAdminReqRsp
