/*
 * Handles the response to an acquirer reconciliation advice. A sink-unavailable message is handled
 * on its own and stops processing. An approved response copies retention and structured data,
 * updates the batch's remote totals, sets state 99 and then runs the approved handling. A declined
 * response goes to the declined handling. Both the approved and declined cases end with
 * notifyAdviceResponseProcessed.
 */
package belvidor.realtime.apps.tranmgr;

/*package*/ class EventHandlerAcquirerReconAdvRsp extends EventHandlerAdvRspMessage {

	protected void processTran(final TranmgrMsg msg, final Tran tran) throws Exception {
		initTraceFlags(msg, tran);
		if (isSinkNodeUnavailableMsg(msg, tran)) {
			handleSinkNodeUnavailableMsg(msg, tran);
			return;
		}

        if (isApprovedTransaction(msg, tran)) {
            copyFieldsFromMsgToTran(msg, tran);
            completeTranInitialization(tran);
            updateBatchTotals(msg, tran);
            moveTranIntoNextState(msg,tran);
            handleApprovedAdvice(msg, tran);
        } else {
            handleDeclinedAdvice(msg, tran);
        }

        notifyAdviceResponseProcessed(msg, tran);
	}

	/**
	 * Node validation, the response-received notification and the not-found handling are all empty
	 * overrides, so none of them does anything here.
	 */
	protected void validateNode(final Node node, final TranmgrMsg msg) {
	}

	protected void notifyResponseReceived(final Tran tran) throws Exception {
	}    
    
    protected void handleTranNotFound(final String switch_key, final Node node, final TranmgrMsg msg) throws Exception {
    }    

	protected void copyFieldsFromMsgToTran(final TranmgrMsg msg, final Tran tran) throws Exception {        
		tran.db.sink_node_retention_data = msg.getPrivField(8);
		tran.db.structured_data_rsp = msg.getPrivField(22);
	}
    
	/**
	 * The expected original request type is 1314 for a SourceNode and 1312 for any other node. The
	 * check itself is done by the superclass.
	 */
	protected boolean isValidResponse(final Node node, final TranmgrMsg msg,
			final Tran tran) throws Exception {
		final int original_request_msg_type;
		if (node instanceof SourceNode) {
			original_request_msg_type = 1314;
		}else{
			original_request_msg_type = 1312;
		}
		return super.isValidResponse(node, msg, tran, 6, original_request_msg_type);
	}
    
	protected void updateBatchTotals(final TranmgrMsg msg, final Tran tran) throws Exception {
		try {
            // The batch is looked up by source_node_batch through the store-and-forward queue's
            // node. Its remote totals are set from field 66 and from the totals carried in the
            // message.
            ReconEntity recon_entity = tran.mem.sfwd_queue.getNode().getReconEntity(tran, msg);
			Batch batch = recon_entity.getBatchFromDatabase(tran.db.source_node_batch);
			String settlement_code =  msg.getField(66);
			BatchTotals remote_totals  = BatchTotals.extractBatchTotals(msg);
			batch.updateRemoteTotals(settlement_code, remote_totals);
		} catch (XBatchNotFound e) {
            // Batch not found: there are no remote totals to update
        }
	}    

    protected void moveTranIntoNextState(final TranmgrMsg msg, final Tran tran) throws Exception {
        tran.db.state = 99;
    }        
}
