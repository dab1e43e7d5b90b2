package belvidor.realtime.apps.tranmgr;

class EventHandlerIssuerFileUpdateAdviceRsp extends EventHandlerAdvRspMessage 
{
	/**
	 * Overrides method in EventHandlerAdvRspMessage.
	 */
	protected void processTran(TranmgrMsg msg, Tran tran) throws Exception 
   	{
       	// initialize trace flags
       	initTraceFlags(msg, tran);
       	
       	// validate that we are expecting this response and handle accordingly
       	if (isSinkNodeUnavailableMsg(msg, tran))
       	{
       		// A sink node unavailable message ends processing here, without notifying observers of
       		// an advice response.
       		handleSinkNodeUnavailableMsg(msg, tran);
       		return;
       	}
       	// if request was an approval, handle it as such
       	else if (isApprovedTransaction(msg, tran))
   		{
           	// complete the initialization of tran
           	completeTranInitialization(tran);
           	
			// update info. that we have a reconciliation entity responsible for this transaction
			updateReconEntityInfo(msg, tran);				
			
			// move the transaction into its next state
           	moveTranIntoNextState(msg, tran);
           	
           	// now handle the approved advice response
           	handleApprovedAdvice(msg, tran);
   		}
   		else
   		{
   			handleDeclinedAdvice(msg, tran);
   		}
       	
       	// notify observers that an advice response has been processed
       	notifyAdviceResponseProcessed(msg, tran);
    }
	
    /*
     * Overrides method in EventHandler.
     */
	protected void validateNode(Node node, TranmgrMsg msg)
	{
    	// The advice response comes back from the source node it was queued for.
    	if (! (node instanceof SourceNode))
    	{
    		throw new XTmNodeMsgTypeMismatch(node, msg);
    	}
    }
	
	/*
	 * Overrides method in AEventHandlerReqRsp.
	 */
	protected boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception 
	{
		// expects state 5 and message type 802
		return super.isValidResponse(node, msg, tran, 5, 802);
	}
	
	/*
	 * Overrides method in EventHandlerResponseMessage: the advice response comes from the source
	 * node that the advice was routed to (the transaction's sink node by name).
	 */
	protected void updateReconEntityInfo(TranmgrMsg msg, Tran tran) throws Exception
	{
		Config.source_node_mgr.get(tran.db.sink_node).updateReconEntityInfo(tran, msg);
	}

	/*
	 * Overrides method in AEventHandlerAdvRsp class. 
	 */
	protected void moveTranIntoNextState(TranmgrMsg msg, Tran tran) throws Exception
	{
		// Pure advice transactions are moved into the completed state
		tran.db.state = 99;
	}
}
