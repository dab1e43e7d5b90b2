/*
 * Answers the source node when a network management request gets no response in time. It sets
 * response code 91 and state 99, updates reconciliation info for the source node, updates the
 * cached transaction and sends the reply.
 */
package belvidor.realtime.apps.tranmgr;

class EventHandlerNetworkManagementReqTimeout extends EventHandlerTimeout
{
    @Override
    public void processTran (Tran tran) throws Exception
    {
        initTraceFlags (tran);
        initTran (tran);
        updateReconEntityInfo (tran);
        respond (tran);
    }

    protected void initTran (Tran tran)
    {
        tran.db.rsp_code_req_rsp = "91"; // inoperative STIP / FI unavailable
        tran.db.state = 99;
    }

    protected void updateReconEntityInfo (Tran tran) throws Exception
    {
        // null is passed as the message because no response arrived to take recon data from.
        tran.mem.source_node.updateReconEntityInfo (tran, null);
    }

    protected void respond (Tran tran) throws Exception
    {
        tran.setTraceMsgTypeSource (2064);
        Config.tran_cache.update (tran);
        sendToSourceNodeOrNotifyAuthorizer (tran, tran.getNwrkMngReqRsp ());
    }

}
