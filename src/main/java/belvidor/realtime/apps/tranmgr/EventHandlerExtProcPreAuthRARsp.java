package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
 * Handles pre-auth external processing responses.
 */
public class EventHandlerExtProcPreAuthRARsp extends AEventHandlerExtProcRARsp
{
	protected EventHandlerExtProcPreAuthRARsp()
	{			
		// do nothing
	}
	
	/*
	 * Processes the external processing response transaction.
	 */
	protected void processTran(TranmgrMsg msg, Tran extProcTran) throws Exception 
	{
		Tran customerTran = null;
		
		try
		{
			// initialize trace flags
			initTraceFlags(msg, extProcTran);
						
			// copy the fields from the message to the transaction
			copyFieldsFromMsgToTran(msg, extProcTran);

			// now we've got everything we need to retrieve the 
			// customer transaction, so do this and check it is in the correct state
			customerTran = loadCustomerTran(extProcTran);
			// The loaded customer transaction must pass validation before any amounts are zeroed
			// or fields copied, so a missing or wrongly placed customer transaction leaves it
			// untouched.
			validateCustomerTran(customerTran, extProcTran);
			
			// complete the initialization of the external processing transaction
			// and, because it's a RA response, zero the final and impact amounts
			completeTranInitialization(extProcTran);
			// A risk analysis response carries no financial impact, so the final, impact and fee
			// amounts are cleared before the reconciliation entity is updated.
			zeroFinalAndImpactAmounts(extProcTran);
			
			// update the reconciliation entity information
			updateReconEntityInfo(msg, extProcTran);
			
			// copy the fields across from the external processing transaction
			// to the customer transaction
			copyFieldsFromExternalProcessingTran(customerTran, extProcTran);
			
			// now complete the external processing transaction
			completeExternalProcessingTran(extProcTran);
			
			// update the external processing information in the customer transaction
			updateExternalProcessingInfo(customerTran, extProcTran);
			
			// call the application to continue processing the original customer transaction
			continueCustomerTran(customerTran, extProcTran);
		}
		catch (XTmCustomerTranNotFound e)
		{
			/*
			 * The customer request transaction could not be found.
			 * We record the fact that this event occurred and complete the transaction.
			 */
			EventRecorder.recordEvent(e);
			// Whatever the customer transaction failure, the external processing transaction is
			// still moved to state 99 so it never stays open.
			completeExternalProcessingTran(extProcTran);
		}
		catch (XTmCustomerTranCouldNotBeLoaded e)
		{
			/*
			 * The customer request transaction could not be loaded.
			 * We record the fact that this event occurred and complete the transaction.
			 */
			EventRecorder.recordEvent(e);
			completeExternalProcessingTran(extProcTran);
		}
		catch (XTmCustomerTranUnexpectedState e)
		{
			/*
			 * The customer request transaction is in the wrong state.
			 * We record the fact that this event occurred and complete the transaction.
			 */
			EventRecorder.recordEvent(e);
			completeExternalProcessingTran(extProcTran);
		}
		catch (XTmCustomerTranCannotResume e)
		{
			//  we were matched against a customer transaction 
			// but we couldn't allow it to be resumed,
			// so record this event, complete the external processing 
			// transaction, and complete the main customer transaction
			EventRecorder.recordEvent(e);
			completeExternalProcessingTran(extProcTran);
			// Here the customer transaction was found but cannot resume, so it is completed too,
			// after the external processing transaction.
			completeUnresumableCustomerTran(e);
		}	
	}
			
	/**
	 * @see belvidor.realtime.apps.tranmgr.AEventHandlerExtProcRARsp#getExternalProcessingType()
	 */
	protected SinkNode.EExternalProcessingType getExternalProcessingType()
	{
		// Marks this handler as serving risk analysis external processing.
		return SinkNode.EExternalProcessingType.RISK_ANALYSIS;
	}
}
