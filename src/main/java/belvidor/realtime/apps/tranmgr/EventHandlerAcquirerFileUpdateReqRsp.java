/*
 * Handles the sink's response to an online file update request. It copies the response codes and
 * data into the transaction, closes it at state 99, and answers the source. No offline
 * authorization is done.
 */
package belvidor.realtime.apps.tranmgr;

class EventHandlerAcquirerFileUpdateReqRsp extends EventHandlerReqRspMessage {

    @Override
    protected void processTran(TranmgrMsg msg, Tran tran) throws Exception {
        initTraceFlags(msg, tran);
        copyFieldsFromMsgToTran(msg, tran);
        completeTranInitialization(tran);
        updateReconEntityInfo(msg, tran);
        respond(msg, tran);
    }

    @Override
    protected boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception {
        // Passes 1 and 768 to the inherited validity check.
        return super.isValidResponse(node, msg, tran, 1, 768);
    }

    protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception {
        tran.db.rsp_code_req_rsp = msg.getField(39);
        // record_id is overwritten only when the response sets private field 21, so the request's
        // value survives otherwise. The other fields are always assigned.
        if (msg.isPrivFieldSet(21)) {
            tran.db.record_id = msg.getPrivField(21);
        }
        tran.db.structured_data_rsp = msg.getPrivField(22);
        tran.db.extended_response_code_req_rsp = msg.getPrivField(37);
    }

    @Override
    protected void respond(TranmgrMsg msg, Tran tran) throws Exception {
        tran.setTraceMsgTypeSource(784);
        tran.db.state = 99;
        // Updates the cached transaction, whereas the request handler's respond inserts it.
        Config.tran_cache.update(tran);
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAcquirerFileUpdateReqRsp());
    }

    @Override
    protected void performOfflineAuthorization(TranmgrMsg msg, Tran tran) throws Exception {
        // no offline authorization is performed for file updates
    }
}
