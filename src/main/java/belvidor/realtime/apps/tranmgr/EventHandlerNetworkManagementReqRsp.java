/*
 * Handles the sink node's response to a network management request that went online. It copies the
 * response code, security and response data into the existing transaction, updates reconciliation
 * info, marks the transaction state 99, updates the cache and sends the reply to the source node.
 * The sink's security info is also used as the source's, so the reply carries what the sink
 * returned. Any failure during processing is recorded as an event and not thrown to the caller.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

class EventHandlerNetworkManagementReqRsp extends EventHandlerReqRspMessage
{
    @Override
    protected void processTran (TranmgrMsg msg, Tran tran) throws Exception
    {
        // Catching Throwable means a failure at any step ends processing at that step; later steps
        // such as respond do not run, and the caller sees no error.
        try 
        {
            initTraceFlags (msg, tran);
            copyFieldsFromMsgToTran (msg, tran);
            completeTranInitialization (tran);
            updateReconEntityInfo (msg, tran);
            respond (msg, tran);
        }
        catch (Throwable t)
        {
            EventRecorder.recordEvent (t);
        }
    } 
    
    protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran) throws Exception      
    {
        tran.db.rsp_code_req_rsp           = msg.getField (39);
        tran.mem.sink_node_security_info          = msg.getField (53);
        // The source node reply reuses the sink's security info, so what the sink returned is sent
        // on unchanged.
        tran.mem.source_node_security_info        = tran.mem.sink_node_security_info;
        tran.db.sink_node_retention_data        = msg.getPrivField (8);
        tran.mem.sink_node_additional_data        = msg.getPrivField (9);
        tran.db.structured_data_rsp        = msg.getPrivField (22);   
        tran.db.extended_response_code_req_rsp		    = msg.getPrivField (37);
    }     

    @Override
    protected boolean isValidResponse (Node node, TranmgrMsg msg, Tran tran) throws Exception
    {
        // A response is accepted only against expected state 1 and original request type 2048, as
        // checked by the base class.
        return super.isValidResponse (
            node, 
            msg, 
            tran, 
            1, 
            2048);
    }

    @Override
    protected void performOfflineAuthorization (TranmgrMsg msg, Tran tran) throws Exception
    {   
        // Network management responses have no offline authorization step, so this is left empty
        // on purpose.
        return;
    }

    @Override
    protected void respond (TranmgrMsg msg, Tran tran) throws Exception
    {
        tran.setTraceMsgTypeSource (2064);

        tran.db.state = 99;
        // Unlike the local reply in the request handler, this updates the cached record rather
        // than inserting it.
        Config.tran_cache.update (tran);    
        sendToSourceNodeOrNotifyAuthorizer (tran, tran.getNwrkMngReqRsp ());
    } 
}
