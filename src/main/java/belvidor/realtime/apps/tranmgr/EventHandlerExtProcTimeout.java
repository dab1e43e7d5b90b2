package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
 * Handles the timeout of an external processing transaction.
 */
class EventHandlerExtProcTimeout extends EventHandlerTimeout 
{
	/**
	 * EventHandlerExtProcRsp that we will use to process the 
	 * timeout as we would if we had received a response.
	 */
	private AEventHandlerExtProcRsp eventHandlerExtProcRsp;
	
	/**
	 * Constructor. 
	 * @param eventHandlerExtProcRsp EventHandlerExtProcRsp to use for timeout handling.
	 */
	EventHandlerExtProcTimeout(AEventHandlerExtProcRsp eventHandlerExtProcRsp) 
	{
		// Load, validation, helper and external processing info calls are all delegated to this
		// response handler, so timeouts follow the same rules as responses.
		this.eventHandlerExtProcRsp = eventHandlerExtProcRsp;
	}
	
	/**
	 * Processes the timeout event. 
	 * @param extProcTran The external processing transaction.
	 */
    protected void processTran(Tran extProcTran)
    {
 		try
		{
			// Any failure, including errors, is reported against the customer transaction by the
			// overrides below rather than left unhandled.
			processExternalProcessingTranTimeout(extProcTran);
		}
		catch (Throwable e)
		{
			recordProcessingException(extProcTran.msg, extProcTran, extProcTran.mem.sink_node, e);	
			handleProcessingException(extProcTran.msg, extProcTran, extProcTran.mem.sink_node, e);
		}
     }      
	
    /**
     * Processes the timeout of an external processing transaction.
	 * @param extProcTran external processing transaction.
     */
	protected void processExternalProcessingTranTimeout(Tran extProcTran) throws Exception  
    {
    	Tran customerTran = null;

		try
		{
	    	// initialize trace flags
	    	initTraceFlags(extProcTran);
	    	
			// set the response code to be applied to the customer transaction 
			// if all else goes wrong and we need to complete it
			extProcTran.db.rsp_code_req_rsp = "91"; 
			
			// retrieve the customer transaction to see what to do with it
			customerTran = eventHandlerExtProcRsp.loadCustomerTran(extProcTran);
			// Validation failures are caught below, where only the external processing transaction
			// is completed.
			eventHandlerExtProcRsp.validateCustomerTran(customerTran, extProcTran);
			
			// the external transaction timed out, so zero the final and impact amounts
			zeroFinalAndImpactAmounts(extProcTran);

			// update the reconciliation entity information
			updateReconEntityInfo(extProcTran);
			
			// timed out, so go ahead and complete the external processing transaction
			completeExternalProcessingTran(extProcTran);
			
			// update the external processing information in the customer transaction
			eventHandlerExtProcRsp.updateExternalProcessingInfo(customerTran, extProcTran);
			
			// call the application to continue processing 
			// the original customer request transaction
			continueCustomerTran(customerTran, extProcTran);
		}
		catch (AEventHandlerExtProcRsp.XTmCustomerTranNotFound e)
		{
			/*
			 * The customer request transaction could not be found.
			 * Just complete the external processing transaction.
			 */
			EventRecorder.recordEvent(e);
			completeExternalProcessingTran(extProcTran);
		}
		catch (AEventHandlerExtProcRsp.XTmCustomerTranCouldNotBeLoaded e)
		{
			/*
			 * The customer request transaction could not be loaded.
			 * Just complete the external processing transaction.
			 */
			EventRecorder.recordEvent(e);
			completeExternalProcessingTran(extProcTran);
		}
		catch (AEventHandlerExtProcRsp.XTmCustomerTranUnexpectedState e)
		{
			/*
			 * The customer request transaction is in the wrong 
			 * state so just complete the external processing transaction.
			 */
			EventRecorder.recordEvent(e);
			completeExternalProcessingTran(extProcTran);
		}
		catch (AEventHandlerExtProcRsp.XTmCustomerTranCannotResume e)
		{
			/*
			 * We were matched against a customer request transaction, 
			 * but we could not allow it to continue, so record this 
			 * event and just complete the timed out external 
			 * processing transaction.
			 */
			EventRecorder.recordEvent(e);
			completeExternalProcessingTran(extProcTran);

			/*
			 * Complete the customer request transaction too.
			 */
			try
			{
				// Completing the customer transaction here is best effort: a failure is recorded
				// but does not undo the completed external processing transaction.
				Tran customerTranToComplete = e.getCustomerTran();
				customerTranToComplete.db.state = 99;
				Config.tran_cache.update(customerTranToComplete);
			}
			catch (Throwable e2)
			{
				EventRecorder.recordEvent(e2);
			}
		}
    }
	
	/**
	 * Updates the reconciliation entity information.
	 * @param extProcTran External processing transaction.
	 * @throws Exception in error scenario
	 */
	protected void updateReconEntityInfo(Tran extProcTran) throws Exception 
	{
		// There is no message on a timeout, so null is passed in its place.
		extProcTran.mem.sink_node.updateReconEntityInfo(extProcTran, null);
	}
	
	/**
     * Zeros the final and impact amounts.
 	 * @param extProcTran External processing transaction.
	 */
	protected void zeroFinalAndImpactAmounts(Tran extProcTran) 
	{
		// Every final, impact and fee amount is zeroed, so a timed out transaction never
		// contributes amounts to reconciliation.
		extProcTran.db.source_node_amount_final = 0.0d;
		extProcTran.db.source_node_cash_final = 0.0d;
		extProcTran.db.sink_node_amount_final = 0.0d;
		extProcTran.db.sink_node_cash_final = 0.0d;
		extProcTran.db.amount_tran_final = 0.0d;
		extProcTran.db.amount_cash_final = 0.0d;
		extProcTran.db.source_node_amount_impact = 0.0d;
		extProcTran.db.sink_node_amount_impact = 0.0d;
		extProcTran.db.amount_tran_impact = 0.0d;
		extProcTran.db.source_node_fee_net = 0.0d;
		extProcTran.db.sink_node_fee_net = 0.0d;
		extProcTran.db.fee_tran_net = 0.0d;
		extProcTran.db.source_node_fee_proc = 0.0d;
		extProcTran.db.sink_node_fee_proc = 0.0d;
		extProcTran.db.fee_tran_proc = 0.0d;
	}
			
	/**
	 * Completes the external processing transaction.
	 * @param extProcTran external processing transaction.
	 */
	protected void completeExternalProcessingTran(Tran extProcTran) throws Exception 
	{
		extProcTran.db.state = 99;
		Config.tran_cache.update(extProcTran);
	}
	
	/**
	 * Continues the customer request transaction.
	 * @param customerTran customer request transaction.
	 * @param extProcTran external processing response transaction.
	 */
	protected void continueCustomerTran(Tran customerTran, Tran extProcTran) throws Exception 
	{
		// get an external processing helper object for this transaction
		// and give it what it needs
		AExternalProcessingHelper extProcHelper = eventHandlerExtProcRsp.getExternalProcessingHelper();
		// Continuing the customer transaction is handed to the same helper the response handler
		// uses.
		extProcHelper.continueCustomerTran(customerTran, extProcTran);		
	}
	
	/*
	 * Overrides method in EventHandlerTimeout class.
	 */
	protected void recordProcessingException(TranmgrMsg extProcReqMsg, Tran extProcTran, Node extProcNode, Throwable e)
	{
		// Nothing can be related to a customer transaction without an external processing
		// transaction.
		if (extProcTran == null)
		{
			return;
		}
				
		try 
		{
			Tran customerTran = eventHandlerExtProcRsp.loadCustomerTran(extProcTran);
			if (customerTran != null)
			{
				TranmgrMsg customerMsg = customerTran.msg;
			
				AExternalProcessingHelper extProcHelper = eventHandlerExtProcRsp.getExternalProcessingHelper();
				Node customerNode = extProcHelper.getCustomerNode(customerTran);
			
				// The exception is recorded against the customer transaction and node, not the
				// external processing node passed in.
				extProcHelper.getEventHandlerAdapter(customerTran).recordProcessingException(customerMsg, customerTran, customerNode, e);
			}
		}
		catch (Throwable e2) 
		{
			// Failures while reporting are only recorded, so the original exception handling never
			// throws.
			EventRecorder.recordEvent(e2);					
		}	
	}
	
	/*
	 * Overrides method in EventHandlerTimeout class.
	 */
	protected void handleProcessingException(TranmgrMsg extProcReqMsg, Tran extProcTran, Node extProcNode, Throwable e)
	{
		if (extProcTran == null)
		{
			return;
		}
		
		try 
		{
			// The external processing transaction is completed only if still below state 99, so it
			// is not completed a second time.
			if (extProcTran.db.state < 99)
			{
				completeExternalProcessingTran(extProcTran);
			}
			
			Tran customerTran = eventHandlerExtProcRsp.loadCustomerTran(extProcTran);
			if (customerTran != null)
			{
				TranmgrMsg customerMsg = customerTran.msg;
				Node customerSourceNode = customerTran.mem.source_node;
			
				AExternalProcessingHelper extProcHelper = eventHandlerExtProcRsp.getExternalProcessingHelper();
				Node customerNode = extProcHelper.getCustomerNode(customerTran);
			
				// The customer transaction's own handler decides how to fail it.
				extProcHelper.getEventHandlerAdapter(customerTran).handleProcessingException(customerMsg, customerTran, customerNode, e);
			}
		}
		catch (Throwable e2) 
		{
			EventRecorder.recordEvent(e2);					
		}	
	}
}
