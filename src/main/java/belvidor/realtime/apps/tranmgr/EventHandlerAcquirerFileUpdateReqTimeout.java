/*
 * Answers a timed-out file update request at once with fixed timeout codes and closes the
 * transaction.
 */
package belvidor.realtime.apps.tranmgr;

/**
 * No retransmits will be done for FileUpdate reqtimeouts
 */
class EventHandlerAcquirerFileUpdateReqTimeout extends EventHandlerTimeout {

    @Override
    protected void processTran(Tran tran) throws Exception {
        initTraceFlags(tran);
        initTran(tran);
        respond(tran);
    }

    protected void initTran(Tran tran) {
        tran.db.msg_reason_code_adv = "1003";
        tran.db.msg_reason_code_rev = "4021";
        tran.db.rsp_code_req_rsp = "91";
        tran.db.rsp_code_rev = "68";
        tran.db.rsp_code_cmp = "68";
        // These fields are set before respond updates the cache, so the stored record and the
        // response both carry them.
        tran.db.state = 99;
    }
    
    protected void respond(Tran tran) throws Exception {
        tran.setTraceMsgTypeSource(784);
        Config.tran_cache.update(tran);
        sendToSourceNodeOrNotifyAuthorizer(tran, tran.getAcquirerFileUpdateReqRsp());
    }
}
