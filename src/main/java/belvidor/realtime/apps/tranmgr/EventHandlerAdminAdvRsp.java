/*
 * Handles the sink node's response to an admin advice. Sink-unavailable messages are handled
 * separately. An approved response copies echo and retention data, updates recon information,
 * informs the authorizer and sets state 97 or 99. A declined response goes to
 * handleDeclinedAdvice. Both outcomes end by notifying that the response was processed.
 */
package belvidor.realtime.apps.tranmgr;

class EventHandlerAdminAdvRsp extends EventHandlerAdvRspMessage
{
    protected void processTran(
            TranmgrMsg msg,
            Tran tran) throws Exception
    {
        initTraceFlags(msg,tran);
        if (isSinkNodeUnavailableMsg(msg,tran))        // handled separately
        {
            handleSinkNodeUnavailableMsg(msg,tran);
            return;
        }
        
        if (isApprovedTransaction(msg,tran)) 
        {
            copyFieldsFromMsgToTran(msg,tran);
            completeTranInitialization(tran);
            
            updateReconEntityInfo(msg,tran);                 // update recon entity information
            authorizerPostAdviceResponse(msg,tran);
            moveTranIntoNextState(msg,tran);
            handleApprovedAdvice(msg,tran);
        } 
        else // advice is declined
        {
            handleDeclinedAdvice(msg,tran);
        }
        
        //
        // now notify that the advice response has been processed
        //
        notifyAdviceResponseProcessed(msg,tran);
    }

    protected boolean isValidResponse(
            Node node,
            TranmgrMsg msg,
            Tran tran) throws Exception
    {
        // The base check receives state 5 and message type 1568. State 5 is the state
        // EventHandlerAdminAdv sets when it queues an advice.
        return super.isValidResponse(node,msg,tran,5,1568);
    }

    protected void copyFieldsFromMsgToTran(
        TranmgrMsg msg,
        Tran tran) throws Exception
    {
        // Echo data is overwritten only when field 59 is present. Retention data from private
        // field 8 is always copied, even if it is null.
        if (msg.isFieldSet(59))
        {
            tran.db.sink_node_echo_data             = msg.getField(59);
        }
        tran.db.sink_node_retention_data            = msg.getPrivField(8);
    }
    
    /**
     * A response with no matching pending transaction is dropped silently.
     */
    protected void handleTranNotFound(
        String switch_key,
        Node node,
        TranmgrMsg msg) throws Exception
    {
        // do nothing - there is no pending transaction matching the current advice response
    }

    protected void updateReconEntityInfo( TranmgrMsg msg, Tran tran ) throws Exception
    { tran.mem.sink_node.updateReconEntityInfo(tran,msg); }
    
    protected void moveTranIntoNextState( TranmgrMsg msg, Tran tran ) throws Exception
    {
         // The state stays at 97 while control node notifications are incomplete, and becomes 99
         // otherwise.
         if ( tran.hasIncompleteControlNodeNotifications() )
          tran.db.state = 97;
       else
          tran.db.state = 99;
    }
}
