/*
 * Handles an advice response from a sink node for a transaction. Unless the response marks the
 * sink node unavailable, an approved response copies sink data onto the transaction, fills the
 * sink amounts and a signed amount impact, updates reconciliation info, posts to the authorizer
 * and sets the next state. A declined response goes to the decline handler instead. The nested
 * handler, returned by the factory override, supplies how sink amounts are taken from the message
 * or from the transaction's own amounts. The steps run in a fixed order on the shared tran.db
 * record, so the amount impact is computed only after the sink amounts are filled.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;

class EventHandlerTranAdvRsp extends EventHandlerAdvRspMessage
{
	protected void processTran (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		initTraceFlags (msg, tran);

		// The unavailable check runs before any field is copied, and its branch returns without
		// calling notifyAdviceResponseProcessed.
		if (isSinkNodeUnavailableMsg (msg, tran))
		{
			handleSinkNodeUnavailableMsg (msg, tran);
			return;
		}
		else
		{
			if (isApprovedTransaction (msg, tran))
			{
				// Order matters on the approved path: copying and initialization come first, then
				// currency conversion fills the sink amounts that the impact sign needs, before
				// reconciliation, posting and the state change.
				copyFieldsFromMsgToTran (msg, tran);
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

		// Reached after both approved and declined handling.
		notifyAdviceResponseProcessed (msg, tran);
	}

	protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// Sink Node info.
		if (msg.isFieldSet (59))
		{
			tran.db.sink_node_echo_data = msg.getField (59);
		}
		// Assigned without an isPrivFieldSet check, unlike its neighbours, so it takes whatever
		// the message holds for that private field.
		tran.db.sink_node_retention_data = msg.getPrivField (8);

		// response datetimes
		if (msg.isPrivFieldSet (20))
		{
			tran.db.orig_auth_date_settle_rsp = msg.getPrivField (20);
		}

		// correlation id
		if (msg.isPrivFieldSet (58) && tran.db.correlation_id == null)
		{
			// Set only when the transaction has no correlation id yet, so an earlier value is
			// kept.
			tran.db.correlation_id = getNonEmptyData (msg.getPrivField (58));
		}
	}

	
	protected boolean isValidResponse (Node node, 
		TranmgrMsg msg, 
		Tran tran)
		throws Exception
	{
		return super.isValidResponse (node, msg, tran, 5, 544);
	}
	
	
	protected EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler newConvertCurrencyFromSinkAmountsHandler ()
	{
		return new EventHandlerTranAdvRsp.ConvertCurrencyFromSinkAmountsHandler ();
	}
	
	// sets the sign of the sink node amount impact according to the transaction type
	protected void convertCurrencyFromSink (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// The base conversion runs first so sink_node_amount_final is filled before its sign is
		// applied. For example, a final amount of 100.0 gives an impact of 100.0 for credit, "51"
		// or "53" types, -100.0 for other debit or "50" types, and 0.0 otherwise.
		super.convertCurrencyFromSink (msg, tran);
		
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
				// Type "04" passes the debit test here but gets zero impact rather than a negative
				// one.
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
	
	protected void updateReconEntityInfo (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		tran.mem.sink_node.updateReconEntityInfo (tran, msg);
	}

	
	protected void moveTranIntoNextState (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		if (tran.hasIncompleteControlNodeNotifications())
		{
			tran.db.state = 97;
		}
		else
		{
			tran.db.state = 99;
		}
	}
	

	class ConvertCurrencyFromSinkAmountsHandler extends EventHandlerResponseMessage.ConvertCurrencyFromSinkAmountsHandler
	{
		protected void copyFromMessage (TranmgrMsg msg, Tran tran)
			throws Exception
		{
			ReplacementAmounts replacement_amounts = null;
			replacement_amounts = msg.getReplacementAmounts ();
		
			// Requested always comes from message field 5, and final mirrors it only when no
			// replacement amounts came. For example, field 5 of 100.0 with a replacement
			// settlement amount of 80.0 leaves requested at 100.0 but final and approved at 80.0.
			tran.db.sink_node_amount_requested = msg.getFieldAsDouble (5);
			if (replacement_amounts == null)
			{
				tran.db.sink_node_amount_final = tran.db.sink_node_amount_requested;
			}
			// For type "01" the whole amount is cash, so cash approved equals cash requested, and
			// cash final follows the same replacement rule.
			if (tran.db.tran_type.equals ("01"))
			{
				tran.db.sink_node_cash_requested = tran.db.sink_node_amount_requested;
				tran.db.sink_node_cash_approved = tran.db.sink_node_cash_requested;
				if (replacement_amounts == null)
				{
					tran.db.sink_node_cash_final = tran.db.sink_node_cash_requested;
				}
			}
			
			tran.db.sink_node_conversion_rate = msg.getField (9);
			tran.db.sink_node_date_conversion = msg.getField (16);
	
			tran.db.sink_node_fee_original = msg.getSignedAmount (29);
			tran.db.sink_node_fee_net = tran.db.sink_node_fee_original;
			tran.db.sink_node_fee_proc = msg.getSignedAmount (31);
			tran.db.sink_node_currency_code = msg.getField (50);
			
			// additional amounts
			tran.mem.additional_amounts = msg.getAdditionalAmounts ();
			// Cash-back cash comes from additional amount type "40" in the sink currency. With no
			// sink currency, cash requested and approved keep their earlier values, though cash
			// final is still copied from requested when no replacement came.
			if (tran.isGoodsAndServicesWithCashBack())
			{
				// may need to convert currency here...
				if (tran.db.sink_node_currency_code != null)
				{
					tran.db.sink_node_cash_requested = tran.mem.getAdditionalAmount (null, "40", tran.db.sink_node_currency_code);
					tran.db.sink_node_cash_approved = tran.db.sink_node_cash_requested;
				}
				if (replacement_amounts == null)
				{
					tran.db.sink_node_cash_final = tran.db.sink_node_cash_requested;
				}
			}
		
			// check for replacement amounts
			if (replacement_amounts != null)
			{
				// The replacement settlement amount overrides the final amount, and for type "01"
				// the final cash too.
				tran.db.sink_node_amount_final = new Double (replacement_amounts.getSettlementAmount());
				if (tran.db.tran_type.equals ("01"))
				{
					tran.db.sink_node_cash_final = tran.db.sink_node_amount_final;
				}
			}

			// Set last so that approved reflects any replacement amount.
			tran.db.sink_node_amount_approved = tran.db.sink_node_amount_final;
		}

		/**
		 * Used when sink amounts come from the transaction itself: each sink amount and fee field
		 * mirrors its transaction counterpart, and the conversion rate is set to a fixed string.
		 */
		protected void copyFromTranAmounts (Tran tran)
			throws Exception
		{
			tran.db.sink_node_currency_code = tran.db.currency_code_tran;
			tran.db.sink_node_date_conversion = tran.db.date_local;
			tran.db.sink_node_conversion_rate = "61000000";
			tran.db.sink_node_amount_requested = tran.db.amount_tran_requested;
			tran.db.sink_node_amount_approved = tran.db.amount_tran_approved;
			tran.db.sink_node_amount_final = tran.db.amount_tran_final;
			tran.db.sink_node_cash_requested = tran.db.amount_cash_requested;
			tran.db.sink_node_cash_approved = tran.db.amount_cash_approved;
			tran.db.sink_node_cash_final = tran.db.amount_cash_final;
			tran.db.sink_node_fee_original = tran.db.fee_tran_original;
			tran.db.sink_node_fee_net = tran.db.fee_tran_net;
			tran.db.sink_node_fee_proc = tran.db.fee_tran_proc;
		} 
	}
}
