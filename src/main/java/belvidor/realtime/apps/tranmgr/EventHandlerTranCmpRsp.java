/*
 * Handles a completion response from a sink node. Fields are copied and the transaction is
 * initialized before the unavailable check. Approval, which here means response code "00" or "25",
 * then drives currency conversion, reconciliation, authorizer posting and a three-way state
 * choice, while any other code goes to the decline handler. The nested handler fills only the
 * final sink amounts and fees, either from the message after presence checks or from the
 * transaction's final amounts.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

class EventHandlerTranCmpRsp extends EventHandlerAdvRspMessage
{
	protected void processTran (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		initTraceFlags (msg, tran);
		// Copying happens before the unavailable check, so echo data, correlation id and the other
		// response fields are stored even when that branch returns early.
		copyFieldsFromMsgToTran (msg, tran);
		completeTranInitialization (tran);

		if (isSinkNodeUnavailableMsg (msg, tran))
		{
			handleSinkNodeUnavailableMsg (msg, tran);
			return;
		}
		else
		{
			if (isApprovedTransaction (msg, tran))
			{
				completeTranInitialization (tran);
				convertCurrencyFromSink (msg, tran);
				updateReconEntityInfo (msg, tran);
				authorizerPostAdviceResponse (msg, tran);
				moveTranIntoNextState (msg, tran);
				handleApprovedAdvice (msg, tran);
			}
			else
			{
				handleDeclinedAdvice (msg, tran);
			}
		}

		notifyAdviceResponseProcessed (msg, tran);
	}
	
	
	protected Tran initTran (Node node, TranmgrMsg msg)
		throws Exception
	{
		Tran tran = null;
	
		// validateNode runs outside the try, so its exceptions reach the caller, while any
		// Throwable from createTran is recorded and null is returned instead.
		validateNode (node, msg);
		try
		{
			tran = createTran (node, msg);
		}
		catch (Throwable th)
		{
			EventRecorder.recordEvent (th);
		}
		
		return tran;
	}
	
	
	protected EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler newConvertCurrencyFromSinkAmountsHandler ()
	{
		return new EventHandlerTranCmpRsp.ConvertCurrencyFromSinkAmountsHandler ();
	}

	// sets the sign of the sink node amount impact according to the transaction type
	protected void convertCurrencyFromSink (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		super.convertCurrencyFromSink (msg, tran);
		
		// Same sign rule as for advice responses. For example, a final amount of 50.0 gives 50.0
		// for credit, "51" or "53" types, -50.0 for other debit or "50" types, and 0.0 for "04"
		// and any other type.
		if (Iso8583.TranType.isCredit (tran.db.tran_type) || "51".equals (tran.db.tran_type) || "53".equals (tran.db.tran_type))
		{
			// credit type transaction, impact position is positive
			tran.db.sink_node_amount_impact = tran.db.sink_node_amount_final;
		}
		else if ("50".equals (tran.db.tran_type) || Iso8583.TranType.isDebit (tran.db.tran_type))
		{
			// these ones have negative impact
			if (tran.db.tran_type.equals ("04"))
			{
				tran.db.sink_node_amount_impact = 0.0;
			}
			else
			{
				tran.db.sink_node_amount_impact = -tran.db.sink_node_amount_final;
			}
		}
		else
		{
			// other transaction types have no impact
			tran.db.sink_node_amount_impact = 0.0;
		}
	}

	
	protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// response datetimes
		if (msg.isPrivFieldSet (20))
		{
			tran.db.orig_auth_date_settle_rsp = msg.getPrivField (20);
		}

		// structured data in response messages
		if (msg.isPrivFieldSet (22))
		{
			tran.db.structured_data_rsp = msg.getPrivField (22);
		}

		// Sink Node info.
		if (msg.isFieldSet (59))
		{
			tran.db.sink_node_echo_data = msg.getField (59);
		}

		// correlation id
		if (msg.isPrivFieldSet (58) && tran.db.correlation_id == null)
		{
			tran.db.correlation_id = getNonEmptyData (msg.getPrivField (58));
		}
	}


	protected boolean isValidResponse (Node node, 
		TranmgrMsg msg, 
		Tran tran)
		throws Exception
	{
		return super.isValidResponse (node, msg, tran, 3, 514);
	}
	
	
	protected boolean isApprovedTransaction (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// approves transactions that have rsp_code 00 or 25
		String rsp_code = msg.getField (39);

		// Any other code, for example "05", counts as declined.
		if
			(!rsp_code.equals ("00")
			 &&
			!rsp_code.equals ("25")
			)
		{
			return false;
		}

		// transaction is approved
		return true;
	}


	protected void moveTranIntoNextState (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// Sink node advice takes precedence: the original tran info is set and state 5 is chosen
		// before control node notifications are considered.
		if (tran.isSinkNodeAdviceIndicated())
		{
			tran.initSinkNodeOriginalTranInfo (tran);
			tran.db.state = 5;
		}
		else if (tran.isControlNodeNotificationsIndicated())
		{
			tran.db.state = 97;
		}
		else
		{
			tran.db.state = 99;
		}
	}
	

	protected void updateReconEntityInfo (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		tran.mem.sink_node.updateReconEntityInfo (tran, msg);
	}


	class ConvertCurrencyFromSinkAmountsHandler extends EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler
	{
		protected void copyFromMessage (TranmgrMsg msg, Tran tran)
			throws Exception
		{
			// Fields 5, 9 and 16 are always checked against the sink node, and fields 29 and 31
			// only when fields 28 and 30 are present.
			msg.checkFieldPresence (tran.mem.sink_node, 5);
			msg.checkFieldPresence (tran.mem.sink_node, 9);
			msg.checkFieldPresence (tran.mem.sink_node, 16);
			if (msg.isFieldSet (28))
			{
				msg.checkFieldPresence (tran.mem.sink_node, 29);
			}
			if (msg.isFieldSet (30))
			{
				msg.checkFieldPresence (tran.mem.sink_node, 31);
			}			
			// Only the final amount, conversion date and fees are taken, so the requested and
			// approved sink amounts are left untouched.
			tran.db.sink_node_amount_final = msg.getAmount (5);
			tran.db.sink_node_date_conversion = msg.getField (16);
			tran.db.sink_node_fee_net = msg.getSignedAmount (29);
			tran.db.sink_node_fee_proc = msg.getSignedAmount (31);
		}

		/**
		 * Mirrors only the final transaction amount, final cash and fees, matching the subset
		 * taken from the message.
		 */
		protected void copyFromTranAmounts (Tran tran)
			throws Exception
		{
			tran.db.sink_node_amount_final = tran.db.amount_tran_final;
			tran.db.sink_node_cash_final = tran.db.amount_cash_final;
			tran.db.sink_node_fee_net = tran.db.fee_tran_net;
			tran.db.sink_node_fee_proc = tran.db.fee_tran_proc;
		}
	}
	
	
}
