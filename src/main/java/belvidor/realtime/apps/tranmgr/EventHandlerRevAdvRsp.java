package belvidor.realtime.apps.tranmgr;

/**
 * Handles the sink node's response to a reversal advice (0430) that was forwarded through
 * store-and-forward, and moves the reversal to its next state.
 */
class EventHandlerRevAdvRsp extends EventHandlerAdvRspMessage
{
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
		tran.db.sink_node_retention_data = msg.getPrivField (8);

		// response datetimes
		if (msg.isPrivFieldSet (20))
		{
			tran.db.orig_auth_date_settle_rsp = msg.getPrivField (20);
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
