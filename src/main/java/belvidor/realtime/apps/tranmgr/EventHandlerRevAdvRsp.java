package belvidor.realtime.apps.tranmgr;

/**
 * Handles the sink node's response to a reversal advice (0430) that was forwarded through
 * store-and-forward, and moves the reversal to its next state: a transaction advice response
 * (the same fields copied from the response) with the reversal's own states and no currency
 * conversion.
 */
class EventHandlerRevAdvRsp extends EventHandlerTranAdvRsp
{
	/**
	 * The order matters only on the approved path: the response fields are copied and the reversal
	 * is moved to its next state before the approved advice is handled.
	 */
	protected void processTran (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		initTraceFlags (msg, tran);

		// The unavailable-sink case returns early; the advice stays queued for a retry.
		if (isSinkNodeUnavailableMsg (msg, tran))
		{
			handleSinkNodeUnavailableMsg (msg, tran);
			return;
		}

		// Only an approved response copies its fields and sets the reversal's next state; this
		// method leaves the state unchanged on the declined path.
		if (isApprovedTransaction (msg, tran))
		{
			copyFieldsFromMsgToTran (msg, tran);
			completeTranInitialization (tran);
			updateReconEntityInfo (msg, tran);
			authorizerPostAdviceResponse (msg, tran);
			moveTranIntoNextState (msg, tran);
			handleApprovedAdvice (msg, tran);
		}
		else
		{
			handleDeclinedAdvice (msg, tran);
		}

		// Reached on both the approved and the declined path, but not when the sink node was
		// unavailable.
		notifyAdviceResponseProcessed (msg, tran);
	}

	protected boolean isValidResponse (Node node, 
		TranmgrMsg msg, 
		Tran tran)
		throws Exception
	{
		// A reversal advice waits in state 4; it was sent as message type 1056 (0x0420).
		return super.isValidResponse (node, msg, tran, 4, 1056);
	}

	protected void moveTranIntoNextState (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// State 97 while control node notifications are still outstanding. Otherwise a reversal of
		// a draft capture 2 financial transaction forces the next draft capture (98); any other is
		// final (99).
		if (tran.hasIncompleteControlNodeNotifications ())
		{
			tran.db.state = 97;
		}
		else
		{
			Tran original_tran = tran.mem.getOriginalTran ();
			// Without an original transaction the reversal always ends in state 99.
			if (original_tran != null && original_tran.db.draft_capture == 2 && original_tran.db.msg_class == 2)
			{
				tran.db.state = 98;
			}
			else
			{
				tran.db.state = 99;
			}
		}
	}
}
