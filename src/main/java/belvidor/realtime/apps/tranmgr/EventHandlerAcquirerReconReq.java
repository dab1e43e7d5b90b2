/*
 * Answers reconciliation requests without forwarding them. createTran attaches the message to the
 * node it came from, and processTran copies the identifying fields before calling respond. respond
 * finds the batch, either by the field-15 settlement date or through the current batch, and the
 * four-argument respond builds the reply from that batch. buildOnlineMsg always throws, because
 * this request is never sent online.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Date;

import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/*package*/ class EventHandlerAcquirerReconReq extends EventHandlerReqReqMessage {
	protected void processTran(final TranmgrMsg msg, final Tran tran) throws Exception {
		initTraceFlags(msg, tran);
		copyFieldsFromMsgToTran(msg, tran);

		respond(tran);
	}


	/**
	 * Builds the reply in a new message. It echoes the request fields, then sets field 39 to "25"
	 * when no batch was found, or to "00" together with the batch's settlement code and totals.
	 */
	protected void respond(final Tran tran, final Node node, final Batch batch, final String date_settlement) throws Exception {
		//-----------------------------------------------------------------------------------------
		// RESPOND TO RECONCILIATION REQUEST

		final TranmgrMsg send_msg = new TranmgrMsg();
		// Requests of type 1282 or 1283 get a 1298 reply; any other type gets a 1296 reply.
		if (tran.msg.getMsgType() == 1282
                || tran.msg.getMsgType() == 1283
		       ) {  //issuer reconciliation request (0502|0503)
			send_msg.putMsgType(1298); //issuer reconciliation request response (0512)
		}else{  //acquirer reconciliation request
			send_msg.putMsgType(1296); //acquirer reconciliation request response (0510)
		}

        send_msg.copyFieldFrom(7, tran.msg);
		send_msg.copyFieldFrom(11, tran.msg);
		send_msg.copyFieldFrom(12, tran.msg);
		send_msg.copyFieldFrom(13, tran.msg);
		send_msg.copyFieldFrom(15, tran.msg);
		send_msg.copyFieldFrom(32, tran.msg);
		send_msg.copyFieldFrom(41, tran.msg);
		send_msg.copyFieldFrom(42, tran.msg);
	    //If the currency code is missing, use the node's default
		if (tran.msg.getField(50) == null) {
			send_msg.putField(50, node.getCurrencyCode(tran));
		}else{
			send_msg.copyFieldFrom(50, tran.msg);
		}
                    
	    send_msg.copyFieldFrom(59, tran.msg);

		//restore saved data
		send_msg.copyFieldFrom(127, tran.msg);
		if (batch == null) {
			send_msg.putField(39, "25");
		} else {
			final BatchTotals totals = batch.getTotals();
			send_msg.putField(39, "00" );
	        // Field 15, first echoed from the request, is overwritten with the resolved settlement
	        // date. The settlement code defaults to "0" when the batch has none.
	        send_msg.putField(15, date_settlement);
	        if (batch.getSettlementCode() != null) {
	            send_msg.putField(66, batch.getSettlementCode());
	        } else{ //default settlement code
	           send_msg.putField(66, "0");
	        }
	        // Counts are converted with Convert.fromDoubleToString using 10, while amounts go
	        // through the message's amount and settle-amount writers.
	        send_msg.putField(74, Convert.fromDoubleToString(totals.getNrCredits(), 10));
	        send_msg.putField(75, Convert.fromDoubleToString(totals.getNrCreditsDueToReversals(), 10));
	        send_msg.putField(76, Convert.fromDoubleToString(totals.getNrDebits(), 10));
	        send_msg.putField(77, Convert.fromDoubleToString(totals.getNrDebitsDueToReversals(), 10));
	        send_msg.putField(78, Convert.fromDoubleToString(totals.getNrTransfers(), 10));
	        send_msg.putField(79, Convert.fromDoubleToString(totals.getNrTransfersReversals(), 10));
	        send_msg.putField(80, Convert.fromDoubleToString(totals.getNrInquiries(), 10));
	        send_msg.putField(81, Convert.fromDoubleToString(totals.getNrAuthorizations(), 10));
	        send_msg.putAmount(82, totals.getAmountOfCreditProcessingFees());
	        send_msg.putAmount(83, totals.getAmountOfCreditTransactionFees());
	        send_msg.putAmount(84, totals.getAmountOfDebitProcessingFees());
	        send_msg.putAmount(85, totals.getAmountOfDebitTransactionFees());
	        send_msg.putSettleAmount(86, totals.getAmountOfCredits());
	        send_msg.putSettleAmount(87, totals.getAmountOfCreditsDueToReversals());
	        send_msg.putSettleAmount(88, totals.getAmountOfDebits());
	        send_msg.putSettleAmount(89, totals.getAmountOfDebitsDueToReversals());
	        send_msg.putField(118, Convert.fromDoubleToString(totals.getNrPayments(), 10) );
	        send_msg.putField(119, Convert.fromDoubleToString(totals.getNrPaymentsDueToReversals(), 10) );
            // The net reconciliation amount is written as a signed settle amount.
            send_msg.putSignedSettleAmount(97, totals.getNetReconciliationAmount());
		}
		node.send(tran, send_msg);
	}

	protected void validateNode(final Node node, final TranmgrMsg msg) {
	}

	/**
	 * Any node that is not a SourceNode is cast to SinkNode.
	 */
	protected Tran createTran(final Node node, final TranmgrMsg msg) throws Exception {
		final Tran tran = new Tran();
		tran.msg = msg;
		if (node instanceof SourceNode) {
			tran.mem.source_node = (SourceNode) node;
		} else {
			tran.mem.sink_node = (SinkNode) node;
		}
		return tran;
	}

	/**
	 * Only the message type and class, acquirer and card acceptor identity and remote address are
	 * copied. The sink-side acquirer fields mirror the acquirer's values.
	 */
	protected void copyFieldsFromMsgToTran(final TranmgrMsg msg, final Tran tran) throws Exception {
		tran.db.msg_type = msg.getMsgType();
		tran.db.msg_class = msg.getMsgClass();
		tran.db.acquiring_inst = msg.getField(32);
		tran.db.card_acceptor_term_id = msg.getField(41);
		tran.db.card_acceptor_id_code = msg.getField(42);
		tran.db.sink_node_acquiring_inst = tran.db.acquiring_inst;
		tran.db.sink_node_card_acceptor_id = tran.db.card_acceptor_id_code;
		tran.db.originating_remote_address = msg.getPrivField(41);
		tran.db.sink_node_card_acceptor_term_id = tran.db.card_acceptor_term_id;

	}

	protected void respond(final Tran tran) throws Exception {
		//-----------------------------------------------------------------------------------------
		// RESPOND TO RECONCILIATION REQUEST

		String date_settlement = null;
		Batch batch = null;
		final Node node = getNode(tran);
        ReconEntity recon_entity = node.getReconEntity(tran, tran.msg);

		try {
			// Check for a settlement date in the uploaded message
			date_settlement  = tran.msg.getField(15);
			if (date_settlement != null) {
				// we may have supplied this date, so we have to send it back in the response
				String yyyy_mm_dd;
				// Builds a yyyyMMdd string by putting a year, derived with DateTime.getYY and
				// DateTime.getYYYY from the first two characters, in front of the whole field-15
				// value.
				yyyy_mm_dd = DateTime.getYYYY(DateTime.getYY(date_settlement.substring(0,2))) + date_settlement;
				final DateTime d = new DateTime("yyyyMMdd", yyyy_mm_dd);
				java.sql.Date date = d.toSqlDate();
				batch = recon_entity.getBatchBySettlementDate(date);
			}
			else {
				// if no settlement date included, use current batch
				Batch current_batch = recon_entity.getCurrentBatch();
				// Without field 15, the current batch's settlement date is used to look the batch
				// up again. date_settlement is then taken from that batch so the reply can carry
				// it.
				java.sql.Date date = new DateTime(current_batch.getSettlementDate()).toSqlDate();
				batch = recon_entity.getBatchBySettlementDate(date);
				date_settlement = batch.getSettlementDateAsString();
			}
		}catch (XBatchNotFound e) {
			// Leaving batch null makes the reply carry "25" with no totals.
			batch = null; // no existing batch matches your request
		}

		respond(tran, node, batch, date_settlement);
	}


	/**
	 * Always throws XSoftwareFailure, because a reconciliation request is only answered locally.
	 */
	protected TranmgrMsg buildOnlineMsg(final Tran tran) throws Exception {
		//a reconciliation request should not be sent 'online'.
		throw new XSoftwareFailure("An 0500 can not be sent 'online'");
	}

	/**
	 * Prefers the source node and falls back to the sink node, matching how createTran sets
	 * exactly one of the two.
	 */
	private Node getNode(final Tran tran) {
		if (tran.mem.source_node != null) {
			return tran.mem.source_node;
		} else {
			return tran.mem.sink_node;
		}
	}

}
