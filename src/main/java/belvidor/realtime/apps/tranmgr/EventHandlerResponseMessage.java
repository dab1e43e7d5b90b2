package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreResponseMsg;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrUnableToLocateTran;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrUnexpectedMsg;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Base class for all message handlers where the received message is a response
 * to a message that the Transaction Manager sent out. The response is matched
 * to its transaction through the switch key in private field 2 (the sink node
 * switch key), validated against the node it came from, the state of the
 * transaction and the type of the request it answers, and then handed to
 * processTran.
 */
abstract class EventHandlerResponseMessage extends EventHandlerMessage
{
	/**
	 * A response must come from a sink node.
	 */
	@Override
	protected void validateNode(Node node, TranmgrMsg msg)
	{
		// Anything other than a sink node is rejected with an exception rather than recorded as an
		// event, unlike the checks made in isValidResponse.
		if (!(node instanceof SinkNode))
		{
			throw new XTmNodeMsgTypeMismatch(node, msg);
		}
	}

	/**
	 * Looks the transaction up by the switch key in private field 2. Returns null
	 * (the message is not processed further) when no transaction matches, or when
	 * the response is not valid for the transaction.
	 */
	@Override
	protected Tran createTran(Node node, TranmgrMsg msg) throws Exception
	{
		String switch_key = msg.getPrivField(2);
		// Only a null key is rejected here; an empty string still goes on to the cache lookup.
		if (switch_key == null)
		{
			throw new XTmSinkInvalidSwitchKey(node.getNodeName(), switch_key);
		}

		Tran tran = null;
		try
		{
			// A miss is reported through XTmTranNotFound, and after the catch tran is used without
			// a null check.
			tran = Config.tran_cache.getWithSinkNodeKey(switch_key);
		}
		catch (XTmTranNotFound e)
		{
			handleTranNotFound(switch_key, node, msg, e);
			// Null stops processing of this message; the not-found handler alone decides whether
			// anything is recorded.
			return null;
		}

		// Validation runs before the message is kept and the timer is stopped, so a late or
		// wrong-node response leaves both untouched.
		if (!isValidResponse(node, msg, tran))
		{
			return null;
		}

		// The response is in: it is kept with the transaction (the sink node's counters read it)
		// and the request timer on the node is stopped.
		tran.msg = msg;
		notifyResponseReceived(tran);

		return tran;
	}

	/**
	 * Called when no transaction matches the switch key of the response.
	 */
	protected void handleTranNotFound(String switch_key, Node node, TranmgrMsg msg, XTmTranNotFound e) throws Exception
	{
		// The exception is dropped by default; a handler that needs it overrides this overload
		// instead of the three-argument one.
		handleTranNotFound(switch_key, node, msg);
	}

	/**
	 * Records that the transaction a response refers to could not be located.
	 * Handlers for which an unmatched response is normal override this to do nothing.
	 */
	protected void handleTranNotFound(String switch_key, Node node, TranmgrMsg msg) throws Exception
	{
		TranmgrUnableToLocateTran event_record =
			new TranmgrUnableToLocateTran(
				new AContext[] { node.getAsContext(), new MessageContext(msg.getMsgType()) });
		event_record.setData(msg.getBinaryEventData());
		EventRecorder.recordEvent(event_record);
	}

	/**
	 * Tells the sink node that the response arrived, so that the request timer is stopped.
	 */
	protected void notifyResponseReceived(Tran tran) throws Exception
	{
		// When the transaction holds no sink node in memory, no timer is notified.
		if (tran.mem.sink_node != null)
		{
			tran.mem.sink_node.notifyResponseReceived(tran);
		}
	}

	/**
	 * Validates the response for the transaction; each handler passes on the state the
	 * transaction must be in and the type of the request the response answers.
	 */
	protected abstract boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception;

	/**
	 * Validates that the response came from the node the request was sent to, and that it
	 * answers the request the transaction is waiting on.
	 *
	 * @param expected_state the state the transaction must be in.
	 * @param orig_req_msg_type the message type of the request that the response answers.
	 */
	protected boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran, int expected_state, int orig_req_msg_type) throws Exception
	{
		// The message that is answered went to the sink node of the transaction; for the
		// advices that are routed to a source node, that node is recorded as the sink node too.
		String expected_node = tran.db.sink_node;

		// The node is checked before state and type, so a response from the wrong node is recorded
		// as unexpected even if it would also be late.
		if (!isValidResponseNode(tran, msg, node, expected_node))
		{
			return false;
		}

		return isValidResponseMessage(tran, msg, node, expected_state, orig_req_msg_type);
	}

	/**
	 * Returns true if the response came from the expected node; otherwise the message is
	 * recorded as unexpected and false is returned.
	 */
	protected boolean isValidResponseNode(Tran tran, TranmgrMsg msg, Node node, String expected_node) throws XBelvidor
	{
		// Case is ignored; a null expected_node compares false and the message is recorded as
		// unexpected.
		if (node.getNodeName().equalsIgnoreCase(expected_node))
		{
			return true;
		}

		TranmgrUnexpectedMsg event_record =
			new TranmgrUnexpectedMsg(
				new AContext[] { new MessageContext(msg.getMsgType()), node.getAsContext(), new TransactionContext(tran.db) },
				new String[] { msg.getPrivField(2), expected_node });
		event_record.setData(msg.getBinaryEventData());
		EventRecorder.recordEvent(event_record);
		return false;
	}

	/**
	 * Returns true if the response answers the request that the transaction is waiting on:
	 * the transaction is in the expected state and the response type matches the request.
	 * A matching response for a transaction that has moved on (for instance after a timeout)
	 * is handled as a late response; any other is ignored.
	 */
	protected boolean isValidResponseMessage(Tran tran, TranmgrMsg msg, Node node, int expected_state, int orig_req_msg_type) throws Exception
	{
		// The response type must be the one paired with the request type, such as 0110 for a 0100
		// request.
		boolean answers_request = (Iso8583.MsgType.getResponse(orig_req_msg_type) == msg.getMsgType());

		if (answers_request && tran.db.state == expected_state)
		{
			return true;
		}

		// A response of the right type in the wrong state is late; a response of the wrong type is
		// ignored whatever the state. Both return false.
		if (answers_request)
		{
			processLateResponse(tran, msg, node);
		}
		else
		{
			TranmgrIgnoreResponseMsg event_record =
				new TranmgrIgnoreResponseMsg(
					new AContext[] { node.getAsContext(), new MessageContext(msg.getMsgType()), new TransactionContext(tran.db) },
					new String[] { Integer.toString(tran.db.state) });
			event_record.setData(msg.getBinaryEventData());
			EventRecorder.recordEvent(event_record);
		}
		return false;
	}

	/**
	 * Handles a response that arrived after the transaction stopped waiting for it: the
	 * late response is noted on the sink node and ignored.
	 */
	protected void processLateResponse(Tran tran, TranmgrMsg msg, Node node) throws Exception
	{
		// Only a sink node notes late responses; the ignore event is recorded for any node.
		if (node instanceof SinkNode)
		{
			((SinkNode)node).updateLateResponseReceived(tran, msg);
		}

		TranmgrIgnoreResponseMsg event_record =
			new TranmgrIgnoreResponseMsg(
				new AContext[] { node.getAsContext(), new MessageContext(msg.getMsgType()), new TransactionContext(tran.db) },
				new String[] { Integer.toString(tran.db.state) });
		event_record.setData(msg.getBinaryEventData());
		EventRecorder.recordEvent(event_record);
	}

	/**
	 * Keeps what the late response carried (response code, echo data and authorization id)
	 * and the time it arrived, so that a reversal for it can refer to it.
	 */
	protected void updateTranWithLateResponse(Tran tran, TranmgrMsg msg) throws Exception
	{
		tran.setTraceMsgTypeIn(msg.getMsgType(), msg);
		tran.db.late_rsp_code = msg.getField(39);
		tran.db.late_echo_data = msg.getField(59);
		tran.db.late_auth_id_rsp = msg.getField(38);
	}

	/**
	 * The sink node is unavailable when it answers with response code 91 (issuer or switch
	 * inoperative) or 96 (system malfunction).
	 */
	protected boolean isSinkNodeUnavailableMsg(TranmgrMsg msg, Tran tran) throws Exception
	{
		String rsp_code = msg.getField(39);
		// The constant is compared first, so a missing field 39 gives false rather than an
		// exception.
		return "91".equals(rsp_code) || "96".equals(rsp_code);
	}

	/**
	 * Updates the reconciliation entity information of the sink node with the response.
	 */
	protected void updateReconEntityInfo(TranmgrMsg msg, Tran tran) throws Exception
	{
		// Unlike notifyResponseReceived there is no null check, so the transaction must hold a
		// sink node in memory.
		tran.mem.sink_node.updateReconEntityInfo(tran, msg);
	}

	/**
	 * Saves the transaction and sends the response on to the source node.
	 */
	protected void respond(TranmgrMsg msg, Tran tran) throws Exception
	{
		// The transaction is saved before the response goes out, so the stored state already
		// reflects the response when it is passed on.
		Config.tran_cache.update(tran);
		sendToSourceNodeOrNotifyAuthorizer(tran, msg);
	}

	/**
	 * Returns null both for null input and for input that is blank after trimming; any other value
	 * is returned untrimmed.
	 */
	protected String getNonEmptyData(String data)
	{
		// For example, null and "   " give null, while " 12 " is returned as " 12 ", spaces kept.
		if (data != null && !data.trim().isEmpty())
		{
			return data;
		}
		else
		{
			return null;
		}
	}

	private ConvertCurrencyFromSinkAmountsHandler cached_from_sink_currency_handler = null;

	protected ConvertCurrencyFromSinkAmountsHandler newConvertCurrencyFromSinkAmountsHandler()
	{
		return new ConvertCurrencyFromSinkAmountsHandler();
	}

	/**
	 * The handler is created once per instance, lazily, through an overridable factory, so
	 * subclasses can supply their own conversion logic.
	 */
	protected ConvertCurrencyFromSinkAmountsHandler getConvertCurrencyFromSinkAmountsHandler()
	{
		if (cached_from_sink_currency_handler == null)
		{
			cached_from_sink_currency_handler = newConvertCurrencyFromSinkAmountsHandler();
		}
		return cached_from_sink_currency_handler;
	}

	protected void convertCurrencyFromSink(TranmgrMsg msg, Tran tran) throws Exception
	{
		ConvertCurrencyFromSinkAmountsHandler handler = getConvertCurrencyFromSinkAmountsHandler();
		handler.convertCurrency(msg, tran);
	}

	/**
	 * Fills in the sink node amounts of the transaction from the response.
	 */
	protected class ConvertCurrencyFromSinkAmountsHandler
	{
		public void convertCurrency(TranmgrMsg msg, Tran tran) throws Exception
		{
			// A sink node that converts currency has its amounts converted from the transaction
			// amounts at the rate already stored; otherwise they are copied from the response when
			// it carries a settlement currency (field 50), and from the transaction amounts when
			// it does not.
			if (tran.mem.sink_node.shouldConvertCurrency())
			{
				convertFromTranAmounts(tran);
			}
			else
			{
				// Whether field 50 is present alone decides between copying from the message and
				// copying from the transaction.
				if (!msg.isFieldSet(50))
				{
					copyFromTranAmounts(tran);
				}
				else
				{
					copyFromMessage(msg, tran);
				}
			}
		}

		protected void convertFromTranAmounts(Tran tran) throws Exception
		{
			// Only the final amount, final cash and the net and processing fees are converted;
			// currency code, conversion date and requested and approved amounts keep their current
			// values.
			double rate = Currency.getRate(tran.db.sink_node_conversion_rate);
			tran.db.sink_node_amount_final = Currency.convert(tran.db.amount_tran_final, rate);
			tran.db.sink_node_cash_final = Currency.convert(tran.db.amount_cash_final, rate);
			tran.db.sink_node_fee_net = Currency.convert(tran.db.fee_tran_net, rate);
			tran.db.sink_node_fee_proc = Currency.convert(tran.db.fee_tran_proc, rate);
		}

		protected void copyFromTranAmounts(Tran tran) throws Exception
		{
			tran.db.sink_node_currency_code = tran.db.currency_code_tran;
			tran.db.sink_node_date_conversion = tran.db.date_local;
			// This fixed rate is stored whenever amounts are copied unchanged rather than
			// converted.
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

		protected void copyFromMessage(TranmgrMsg msg, Tran tran) throws Exception
		{
			// The settlement amount (field 5), conversion rate (9), conversion date (16) and
			// settlement currency (50) must be in the response; the settlement fees (29, 31) only
			// when the transaction fees (28, 30) are.
			msg.checkFieldPresence(tran.mem.sink_node, 5);
			msg.checkFieldPresence(tran.mem.sink_node, 9);
			msg.checkFieldPresence(tran.mem.sink_node, 16);
			if (msg.isFieldSet(28))
			{
				msg.checkFieldPresence(tran.mem.sink_node, 29);
			}
			if (msg.isFieldSet(30))
			{
				msg.checkFieldPresence(tran.mem.sink_node, 31);
			}
			tran.db.sink_node_currency_code = msg.getField(50);
			tran.db.sink_node_conversion_rate = msg.getField(9);
			tran.db.sink_node_date_conversion = msg.getField(16);
			// Only the final sink amount comes from the message; requested and approved sink
			// amounts are not set here.
			tran.db.sink_node_amount_final = msg.getAmount(5);
			// A settlement fee absent from the response leaves the sink fee value the transaction
			// already had.
			if (msg.isFieldSet(29))
			{
				tran.db.sink_node_fee_net = msg.getSignedAmount(29);
			}
			if (msg.isFieldSet(31))
			{
				tran.db.sink_node_fee_proc = msg.getSignedAmount(31);
			}
		}
	}
}
