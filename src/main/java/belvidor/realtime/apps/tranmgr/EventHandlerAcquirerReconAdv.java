/*
 * Handles an acquirer reconciliation advice. processTran fills the transaction's database record
 * from the message, resolves the settlement entity and currency, and then calls respond. For a
 * sink node that supports batch upload of draft captures, respond refuses the advice. Otherwise it
 * passes a cutover event to the cutover manager and copies the returned batch number and
 * settlement dates to both the source and sink sides. In either case the transaction is cached and
 * the acquirer reconciliation advice response is sent. getNode chooses the source node when one is
 * set and the sink node otherwise. A repeated duplicate reuses the stored response and reports it
 * either as a "94" duplicate or as a duplicate-advice event, depending on the node.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Timestamp;
import java.util.Date;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateAdv;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreNodeMsg;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrReconciliationAdvNotAllowed;
import belvidor.realtime.sdk.util.DateTime;

/*package*/ class EventHandlerAcquirerReconAdv extends EventHandlerAdvReqMessage {

	/**
	 * The order of the steps matters: currency conversion tests the field-50 code copied by
	 * copyFieldsFromMsgToTran, and initSinkNodeInfo copies the settlement entity that
	 * initSourceNodeInfo sets. respond runs last, once the record is complete.
	 */
	protected void processTran(final TranmgrMsg msg, final Tran tran) throws Exception {
		try {
			initTraceFlags(msg, tran);
			copyFieldsFromMsgToTran(msg, tran);
			initOtherDbFields(tran);
			completeTranInitialization(tran);
			initSourceNodeInfo(msg, tran);
			// Must run after copyFieldsFromMsgToTran, because it tests whether field 50 supplied a
			// currency code.
			convertCurrencyFromSource(msg, tran);
			// Depends on initSourceNodeInfo having already set source_node_settlement_entity.
			initSinkNodeInfo(msg, tran);			

			respond(tran);

		}catch (final XTmDeclineTran e) {
			// A declined transaction gets no response. The decline is recorded, then an ignore
			// event is recorded with the node, the message type, the exception and private field 2
			// as its key.
			EventRecorder.recordEvent(e);
			final Node node = getNode(tran);
			EventRecorder.recordEvent(new TranmgrIgnoreNodeMsg( new AContext[] { 	node.getAsContext(),
                                                                                    new MessageContext(msg.getMsgType()),
                                                                                    new ExceptionContext(e)
                                                                   },
			                                                  new String[]{ msg.getPrivField(2) } ));
		}
	}

	/**
	 * Rejects a message whose direction does not fit the node type. For example, a 1312 arriving
	 * from a SinkNode throws XTmNodeMsgTypeMismatch, and so does a 1315 arriving from a
	 * SourceNode. Any other message type passes unchecked.
	 */
	protected void validateNode(final Node node, final TranmgrMsg msg) {
		switch(msg.getMsgType()) {
		case 1312 :  //acquirer -(0520)-> sink
		case 1313 :  //acquirer -(0521)-> sink
			if (node instanceof SinkNode) {
				throw new XTmNodeMsgTypeMismatch(node, msg);
			}
			break;
		case 1314 :  //sink -(0522)-> acquirer
		case 1315 : //sink -(0523)-> acquirer
			if (node instanceof SourceNode) {
				throw new XTmNodeMsgTypeMismatch(node, msg);
			}
			break;
        default:
            break;
		}	    
	}

	/**
	 * A repeat is answered with the acquirer reconciliation advice response held by the original
	 * transaction.
	 */
	protected TranmgrMsg getRepeatDuplicateRspMsg(final Tran tran) throws Exception {
		return tran.getAcquirerReconAdvRsp();
	}

	protected void handleRepeatDuplicate(final Node node, final Tran orig_tran,
			final TranmgrMsg repeat_msg, final XTmDuplicateTran e)
			throws Exception {
		// The repeat is assigned to orig_tran.msg before the response is fetched, so anything
		// getAcquirerReconAdvRsp reads from tran.msg comes from the repeat.
		orig_tran.msg = repeat_msg;
		final TranmgrMsg response_msg = orig_tran.getAcquirerReconAdvRsp();
		// Echo data (field 59) and private field 41 are taken from the repeat, so the reply
		// matches the repeated message rather than the original one.
		response_msg.putField(59, repeat_msg.getField(59));
		response_msg.putPrivField(41, repeat_msg.getPrivField(41));

		if (node.respondToDuplicateMessages()) {
		    //keep the original response code and respond with "94" (duplicate)
		    response_msg.putPrivField(39, response_msg.getField(39));
                  response_msg.putField(39, "94");
			final String key = repeat_msg.getPrivField(2);
			final TranmgrDuplicateTransaction event_record = new TranmgrDuplicateTransaction(new AContext[]{ new ApplicationContext(App.getName()),
			                                                                                                 new MessageContext(repeat_msg.getMsgType()),
			                                                                                                 node.getAsContext(),
			                                                                                                 new TransactionContext(orig_tran.db),
			                                                                                                 new ExceptionContext(e) },
			                                                                                 new Object[]{key, repeat_msg});
			event_record.setData(repeat_msg.getBinaryEventData());
			EventRecorder.recordEvent(event_record);			
		} else {
			// Here the response keeps its code, and a response code of "91" or "96" also sets
			// private field 37 to "9196". Any other code leaves private field 37 untouched.
			if ("91".equals(response_msg.getResponseCode()) ||
                    "96".equals(response_msg.getResponseCode())){
				response_msg.putPrivField(37, "9196" );
			}
			final String key = repeat_msg.getPrivField(2);
			final TranmgrDuplicateAdv event_record = new TranmgrDuplicateAdv(new AContext[]{ new ApplicationContext(App.getName()),
			                                                                                 new MessageContext(repeat_msg.getMsgType()),
			                                                                                 node.getAsContext(),
			                                                                                 new TransactionContext(orig_tran.db),
			                                                                                 new ExceptionContext(e) },
			                                                                   new Object[]{key, repeat_msg});
			event_record.setData(repeat_msg.getBinaryEventData());
			EventRecorder.recordEvent(event_record);            
		}
		// Both branches end by sending the same response through
		// sendToSourceNodeOrNotifyAuthorizer.
		sendToSourceNodeOrNotifyAuthorizer(orig_tran, response_msg, node);
		return;
	}

	/**
	 * The sink-side acquiring institution, card acceptor, terminal and currency fields start as
	 * copies of the values received from the acquirer.
	 */
	protected void copyFieldsFromMsgToTran(final TranmgrMsg msg, final Tran tran) throws Exception {
		tran.db.msg_type = msg.getMsgType();
		tran.db.msg_class = msg.getMsgClass();
		tran.db.gmt_date_time = msg.getField(7);
		tran.db.source_node_sys_trace = msg.getField(11);
		tran.db.time_local = msg.getField(12);
		tran.db.date_local = msg.getField(13);
		tran.db.acquiring_inst = msg.getField(32);
		tran.db.card_acceptor_term_id = msg.getField(41);
		tran.db.card_acceptor_id_code = msg.getField(42);
		tran.db.source_node_currency_code = msg.getField(50);
		tran.db.source_node_echo_data = msg.getField(59);
		tran.db.source_node_key = msg.getPrivField(2);
		tran.db.source_node_retention_data = msg.getPrivField(8);
		tran.db.source_node_additional_data = msg.getPrivField(9);
		tran.db.structured_data_req = msg.getPrivField(22);
		tran.db.originating_remote_address = msg.getPrivField(41);
		tran.db.sink_node_acquiring_inst = tran.db.acquiring_inst;
		tran.db.sink_node_card_acceptor_id = tran.db.card_acceptor_id_code;
		tran.db.sink_node_currency_code = tran.db.source_node_currency_code;
		tran.db.sink_node_card_acceptor_term_id = tran.db.card_acceptor_term_id;

	}

	protected void initSourceNodeInfo(final TranmgrMsg msg, final Tran tran) throws Exception {
		final Node node = getNode(tran);
                ReconEntity recon_entity = node.getReconEntity(tran, msg);
		// The settlement entity is the id of the reconciliation entity that the node resolves for
		// this transaction and message.
		tran.db.source_node_settlement_entity = recon_entity.getId();
	}

	protected void initSinkNodeInfo(final TranmgrMsg msg, final Tran tran) throws Exception {	
		tran.db.sink_node_settlement_entity = tran.db.source_node_settlement_entity;
	}

	protected void convertCurrencyFromSource(final TranmgrMsg msg, final Tran tran) throws Exception {
		final Node node = getNode(tran);
		// The node's currency replaces the message's currency when field 50 is missing or when the
		// node asks for conversion. For example, a message without field 50 ends with both the
		// source and sink codes set to node.getCurrencyCode(tran).
		if (tran.db.source_node_currency_code == null || node.shouldConvertCurrency()) {
			tran.db.source_node_currency_code = node.getCurrencyCode(tran);
			tran.db.sink_node_currency_code = tran.db.source_node_currency_code;
		}
	}
    
    /**
     * Sends the advice response. The refusal path returns before any batch or cutover work, while
     * the normal path lets the cutover manager pick the batch before the transaction is cached and
     * sent.
     */
    protected void respond(final Tran tran) throws Exception {
        final Node node = getNode(tran);

        // On the refusal path, rsp_code_req_rsp is set to "12" and the trace type to 1328. The
        // transaction is cached and sent, and a not-allowed event is recorded.
        if (node instanceof SinkNode &&
            ((SinkNode)node).hasBatchUploadDraftCapture()) {
            // sink not allowed to send reconciliation advices when it
            // supports "batch upload of draft captures"

			tran.db.rsp_code_req_rsp = "12";
            tran.setTraceMsgTypeSource(1328);
            Config.tran_cache.insert(tran);
            node.send(tran, tran.getAcquirerReconAdvRsp());
            EventRecorder.recordEvent(new TranmgrReconciliationAdvNotAllowed(new AContext[]{ 	node.getAsContext(),
                                                                                                new MessageContext(tran.msg.getMsgType()),
                                                                                                new TransactionContext(tran.db)
                                                                                             },
                                                                               new String[]{ tran.msg.getPrivField(2) }));
            return;

        } else {

            // Advices from a sink (1314 and 1315) are traced as 1330, and every other message type
            // as 1328.
            if(tran.msg.getMsgType() != 1314 &&  //sink -(0522)-> acquirer
                tran.msg.getMsgType() != 1315  //sink -(0523)-> acquirer
                ) {
                tran.setTraceMsgTypeSource(1328);
            } else {
                tran.setTraceMsgTypeSource(1330);
            }
            // Keeps any response code already set; otherwise the code defaults to "00".
            if (tran.db.rsp_code_req_rsp == null) {
                tran.db.rsp_code_req_rsp = "00";
            }

            // This is the same state value that the response handler's moveTranIntoNextState
            // assigns.
            tran.db.state = 99;
        
            // Determine what action should be taken on batch
            Date new_batch_settlement_date = null;
            // cause stays 4 unless the message is a consolidated cutover notification from a
            // partner, in which case it becomes 5.
            int cause = 4;
        
            //A consolidated cutover notification from a partner signifies that the partner has cut over.

            if (ActiveActiveBatchCutoverHandler.isConsolidatedCutoverNotificationFromPartner(tran.msg)) {

                cause = 5;

                //Calculate the new batch settlement date from the partner's settlement date in the message.

                if (node.useInternalBusinessDate()) {

                    java.util.Date settlement_date_from_partner = null;
                    String str_date_settle_in_msg = tran.msg.getField(15);
                    Timestamp date_settle_in_msg = null;
                    if (str_date_settle_in_msg == null) {
                        settlement_date_from_partner = new DateTime().toSqlTimestamp(); //guess 1 business day from today
                    } else {
                        // Field 15 is passed through DateTime.getYYYYMMDD, and the result is
                        // parsed with the yyyyMMdd pattern.
                        settlement_date_from_partner =  new DateTime("yyyyMMdd", DateTime.getYYYYMMDD(str_date_settle_in_msg)).toSqlTimestamp();
                    }

                    String business_cal_name = node.getBusinessCalendarName();
                    new_batch_settlement_date = Config.cutover_manager.getBusinessCalendar(business_cal_name).calculateNextBusinessDate(
                                settlement_date_from_partner,
                                false
                            );
                } else if(node.useLegacyBatchManagement()) {
                    //No date should be specified.
                    new_batch_settlement_date = null;
                }
            } else {
                new_batch_settlement_date = null;
                cause = 4;
            }
        
            ReconEntity recon_entity = node.getReconEntity(tran, tran.msg);
            // The cutover manager receives the cause, the response code, the optional new
            // settlement date, the current time and the batch totals taken from the message. It
            // returns the batch whose number and dates are stored below.
            Batch batch = Config.cutover_manager.processReconEntityCutoverEvent ( tran,
                                                                                    tran.msg,
                                                                                    cause,
                                                                                    node,
                                                                                    recon_entity,
                                                                                    tran.db.rsp_code_req_rsp,
                                                                                    null,
                                                                                    new_batch_settlement_date, //for consolidated cutover from a partner
                                                                                    new Date(),
                                                                                    BatchTotals.extractBatchTotals(tran.msg),
                                                                                    true
                                                                                 );
            // The source and sink sides get the same batch number, settlement date string and
            // settlement timestamp.
            tran.db.source_node_batch = batch.getNr();
            tran.db.sink_node_batch = tran.db.source_node_batch;
            tran.db.source_node_date_settlement = batch.getSettlementDateAsString();
            tran.db.sink_node_date_settlement = tran.db.source_node_date_settlement;
            tran.db.source_node_batch_settlement_date = batch.getSettlementDateAsTimestamp();
            tran.db.sink_node_batch_settlement_date = tran.db.source_node_batch_settlement_date;

            // As on the refusal path, the transaction is cached before the response is sent.
            Config.tran_cache.insert(tran);
            node.send(tran, tran.getAcquirerReconAdvRsp());
        }
    }

	//--------------------------------------------------------------------------

	private Node getNode(final Tran tran) {
		// Prefers the source node and falls back to the sink node; the result is null only if
		// neither is set.
		if (tran.mem.source_node != null) {
			return tran.mem.source_node;
		} else {
			return tran.mem.sink_node;
		}
	}
}
