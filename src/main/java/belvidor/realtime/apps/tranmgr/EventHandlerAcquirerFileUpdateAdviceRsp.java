/*
 * Processes a sink node's response to a forwarded file update advice. It dispatches on sink
 * unavailability and approval, and settles the transaction's final state.
 */
package belvidor.realtime.apps.tranmgr;

class EventHandlerAcquirerFileUpdateAdviceRsp extends EventHandlerAdvRspMessage {

    @Override
    protected void processTran(TranmgrMsg msg, Tran tran) throws Exception {
        initTraceFlags(msg, tran);

        // A sink-unavailable message skips notifyAdviceResponseProcessed. The approved and
        // declined paths both call it.
        if (isSinkNodeUnavailableMsg(msg, tran)) {
            handleSinkNodeUnavailableMsg(msg, tran);
        } else {
            if (isApprovedTransaction(msg, tran)) {
                completeTranInitialization(tran);
                updateReconEntityInfo(msg, tran);
                authorizerPostAdviceResponse(msg, tran);
                moveTranIntoNextState(msg, tran);
                handleApprovedAdvice(msg, tran);
            } else {
                handleDeclinedAdvice(msg, tran);
            }
            notifyAdviceResponseProcessed(msg, tran);
        }    
    }

    @Override
    protected boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception {
        // Passes 5, which is the state Advice.respond sets when it queues an advice, and 800 to
        // the inherited check.
        return super.isValidResponse(node, msg, tran, 5, 800);
    }

    @Override
    protected void updateReconEntityInfo(TranmgrMsg msg, Tran tran) throws Exception {
        tran.mem.sink_node.updateReconEntityInfo(tran, msg);
    }

    @Override // overridden to cater for Control Node Notifications
    protected void moveTranIntoNextState(TranmgrMsg msg, Tran tran) throws Exception {
        if (tran.hasIncompleteControlNodeNotifications()) {
            tran.db.state = 97;
        } else {
            tran.db.state = 99;
        }
    }
}
