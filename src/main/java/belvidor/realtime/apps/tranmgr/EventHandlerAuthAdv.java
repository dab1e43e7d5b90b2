/*
 * Handles an authorization advice request. processTran runs a fixed chain of steps from the
 * request-handling base class: it copies message fields into the tran record, converts currency
 * from the source and then to the sink, selects a route, posts the advice to the authorizer and
 * responds to the source node. If any step throws XCurrencyNotFound, the request message itself is
 * turned into a 304 response carrying code 96 and sent back. The nested handler classes come from
 * factory overrides, so the base class's exception handling and currency conversion use the
 * advice-specific amount and decline rules. respond sets the final state to 5, 97 or 99, depending
 * on whether an advice to the sink is required and whether control nodes must be notified.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.currency.XCurrencyNotFound;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/*
 * handle an authorization advice request message
 */
class EventHandlerAuthAdv extends EventHandlerAdvReqMessage
{
	EventHandlerAuthAdv()
	{
	}


	/*
	 * do it!
	 */
	@Override
	public void processTran (TranmgrMsg msg, Tran tran) throws Exception
	{
		// The steps must keep this order because later ones read fields that earlier ones fill.
		// The currency handlers below read currency_code_tran and the amounts set by
		// copyFieldsFromMsgToTran. The to-sink handler reads the source_node_* amounts. respond
		// reads tran.mem.sink_node through isAdviceRequired.
		try
		{
			initTraceFlags (msg, tran);

			// Copying runs before any validation, so fields missing from the message still reach
			// the tran record, and the defaults applied here are visible to every later step.
			copyFieldsFromMsgToTran (msg, tran);

			initOtherDbFields (tran);

			retrieveOriginalTranInfo (tran);

			validateTranInfo (tran, msg);

			completeTranInitialization (tran);

			validateAcceptedDCCOffer (tran);

			initSourceNodeInfo (msg, tran);

			// The source_node_* amounts must exist before convertCurrencyToSink, because the
			// to-sink handler below either copies them unchanged or converts from them.
			convertCurrencyFromSource (msg, tran);

			selectRoute (tran);

			initOriginalTranInfo (msg, tran);

			initSinkNodeInfo (msg, tran);

			validateTrack2 (tran);

			initCardAndAccountInfo (tran);

			initTransmitCounter (tran);

			convertCurrencyToSink (tran);

			// The advice goes to the authorizer before the source node gets its response from
			// respond.
			postAdvice (msg, tran);

			respond (tran);

			injectIfNecessary (msg, tran);
		}
		catch (XCurrencyNotFound e)
		{
			// XCurrencyNotFound can come from any step in the chain. The incoming message is
			// reused as the reply: its type becomes 304, field 39 becomes 96, and private field 25
			// (the field copied into icc_data_req) is removed before sending.
			EventRecorder.recordEvent (e.getEventRecord());

			msg.putMsgType (304);
			msg.putField (39, "96");
			msg.clearPrivField (25);

			// The trace type is read back from the rewritten message, so it records 304 and not
			// the original request type.
			tran.setTraceMsgTypeSource (msg.getMsgType());
			sendToSourceNodeOrNotifyAuthorizer (tran, msg);
		}
	}


	/*
	 * message to be sent to the source node for a repeat duplicate message
	 *
	 * RETURNS:		the auth advice response message
	 */
	@Override
	protected TranmgrMsg getRepeatDuplicateRspMsg (Tran tran) throws Exception
	{
		// A repeated duplicate gets the same auth advice response object that respond sends, so
		// the source node sees identical replies.
		return tran.getAuthAdvRsp ();
	}


	/*
	 * copy fields from msg to tran
	 *
	 * NOTE: should NOT validate anything here since information may be missing
	 * from the message
	 *
	 * NOTE: also note that copying to the tran does not necessarily mean copying to the DB record
	 *			- we can handle copying to the mem instead among other things
 	 */
	protected void copyFieldsFromMsgToTran (TranmgrMsg msg, Tran tran) throws Exception
	{
		// Stays null until the message's replacement amounts are read, after cashback handling.
		ReplacementAmounts replacement_amounts = null;

		//
		// standard m.e. fields
		//
		tran.db.msg_type = msg.getMsgType();
		tran.db.msg_class = msg.getMsgClass();
		tran.db.pan = msg.getField (Iso8583.Bit._002_PAN);
		tran.db.putProcessingCode (msg.getField (Iso8583.Bit._003_PROCESSING_CODE));
		tran.db.amount_tran_requested = msg.getFieldAsDouble (Iso8583.Bit._004_AMOUNT_TRAN);
		tran.db.gmt_date_time = msg.getField (Iso8583.Bit._007_GMT_DATE_TIME);
		tran.db.source_node_sys_trace = msg.getField (Iso8583.Bit._011_SYS_TRACE_AUDIT_NR);
		tran.db.time_local = msg.getField (Iso8583.Bit._012_TIME_LOCAL);
		tran.db.date_local = msg.getField (Iso8583.Bit._013_DATE_LOCAL);
		tran.db.expiry_date = msg.getField (Iso8583.Bit._014_DATE_EXPIRATION);
		tran.db.merchant_type = msg.getField (Iso8583.Bit._018_MERCHANT_TYPE);
		tran.db.pos_entry_mode = msg.getField (Iso8583.Bit._022_POS_ENTRY_MODE);
		tran.db.card_seq_nr = msg.getField (Iso8583.Bit._023_CARD_SEQ_NR);
		tran.db.pos_condition_code = msg.getField (Iso8583.Bit._025_POS_CONDITION_CODE);
		tran.db.fee_tran_original = msg.getSignedAmount (Iso8583.Bit._028_AMOUNT_TRAN_FEE);
		tran.db.fee_tran_proc = msg.getSignedAmount (Iso8583.Bit._030_AMOUNT_TRAN_PROCESSING_FEE);
		tran.db.acquiring_inst = msg.getField (Iso8583.Bit._032_ACQUIRING_INST_ID_CODE);
		tran.db.forwarding_inst = msg.getField (Iso8583.Bit._033_FORWARDING_INST_ID_CODE);
		tran.db.track2 = msg.getField (Iso8583.Bit._035_TRACK_2_DATA);
		tran.db.ret_ref_no = msg.getField (Iso8583.Bit._037_RET_REF_NR);
		tran.db.auth_id_rsp = msg.getField (Iso8583.Bit._038_AUTH_ID_RSP);
		tran.db.rsp_code_req_rsp = msg.getField (Iso8583.Bit._039_RSP_CODE_RSP);
		// A message without field 39 is treated as carrying 00. The decline zeroing further down
		// therefore applies only when the message carries an explicit non-approve code.
		if (tran.db.rsp_code_req_rsp == null)
		{
			tran.db.rsp_code_req_rsp = "00";
		}
		tran.db.service_restriction_code = msg.getField (Iso8583.Bit._040_SERVICE_RESTRICTION_CODE);
		tran.db.card_acceptor_term_id = msg.getField (Iso8583.Bit._041_CARD_ACCEPTOR_TERM_ID);
		tran.db.card_acceptor_id_code = msg.getField (Iso8583.Bit._042_CARD_ACCEPTOR_ID_CODE);
		tran.db.card_acceptor_name_loc = msg.getField (Iso8583.Bit._043_CARD_ACCEPTOR_NAME_LOC);
		tran.db.track1 = msg.getField (Iso8583.Bit._045_TRACK_1_DATA);
		tran.db.currency_code_tran = msg.getField (Iso8583.Bit._049_TRAN_CURRENCY_CODE);
		// The additional amounts are kept in memory rather than on the record. The cashback
		// branches read the completion amount from them.
		tran.mem.additional_amounts = msg.getAdditionalAmounts ();

		//
		// message specific fields
		//
		tran.db.msg_reason_code_adv = msg.getField (Iso8583.Bit._056_MSG_REASON_CODE);
		tran.db.auth_life_cycle = msg.getField (Iso8583.Bit._057_AUTH_LIFE_CYCLE);
		// Without field 56 the advice reason defaults to the completed-partially code, so
		// msg_reason_code_adv is non-null after this method.
		if (tran.db.msg_reason_code_adv == null)
		{
			tran.db.msg_reason_code_adv = Iso8583.MsgReason._1006_COMPLETED_PARTIALLY;
		}

		//
		// other fields
		//
		tran.db.authorizing_inst = msg.getField (Iso8583.Bit._058_AUTHORIZING_AGENT_ID);
		tran.db.source_node_echo_data = msg.getField (Iso8583.Bit._059_ECHO_DATA);
		tran.db.extended_payment_code = msg.getField (Iso8583.Bit._067_EXTENDED_PAYMENT_CODE);
		tran.db.source_node_original_data = msg.getField (Iso8583.Bit._090_ORIGINAL_DATA_ELEMENTS);
		tran.db.payee = msg.getField (Iso8583.Bit._098_PAYEE);
		tran.db.receiving_inst = msg.getField (Iso8583.Bit._100_RECEIVING_INST_ID_CODE);
		tran.db.account_id_1 = msg.getField (Iso8583.Bit._102_ACCOUNT_ID_1);
		tran.db.account_id_2 = msg.getField (Iso8583.Bit._103_ACCOUNT_ID_2);
		tran.db.pos_data_code = msg.getField (Iso8583.Bit._123_POS_DATA_CODE);

		//
		// private fields
		//
		tran.db.source_node_key = msg.getPrivField (2);
		tran.db.pos_data = msg.getPrivField (4);
		tran.db.service_station_data = msg.getPrivField (5);
		tran.db.putAuthProfile (msg.getPrivField (6));
		tran.db.check_data = msg.getPrivField (7);
		tran.db.source_node_retention_data = msg.getPrivField (8);
		tran.db.source_node_additional_data = msg.getPrivField (9);
		tran.db.source_node_original_key = msg.getPrivField (11);
		tran.db.terminal_owner = msg.getPrivField (12);
		tran.db.pos_geographic_data = msg.getPrivField (13);
		tran.db.sponsor_bank = msg.getPrivField (14);
		tran.db.bank_details = msg.getPrivField (19);
		tran.db.orig_auth_date_settle_req = msg.getPrivField (20);
		tran.db.structured_data_req = msg.getPrivField (22);
		tran.db.payee_name_and_address = msg.getPrivField (23);
    tran.db.payer_account = msg.getPrivField (24);
		tran.db.icc_data_req = msg.getPrivField (25);
		tran.db.source_node_original_node = msg.getPrivField (26);
		tran.db.card_verification_result = msg.getPrivField (27);
		tran.db.secure_3d_result = msg.getPrivField (30);
		tran.db.ucaf_data_req = msg.getPrivField (32);
		tran.db.extended_tran_type = msg.getPrivField (33);
		tran.db.putAccountTypeQualifiers (msg.getPrivField (34));
		tran.db.acquirer_network_id = msg.getPrivField (35);
		tran.db.customer_id = msg.getPrivField (36);
		tran.db.extended_response_code_req_rsp = msg.getPrivField (37);
		tran.db.tran_reference = msg.getPrivField (40);
		tran.db.originating_remote_address = msg.getPrivField (41);
		tran.db.dcc_status_code = msg.getPrivField (48);
		tran.db.correlation_id = getNonEmptyData (msg.getPrivField (58));
		
		//
		// handle cashback and replacement amounts
		//
		if (tran.isGoodsAndServicesWithCashBack())
		{
			// For goods and services with cashback, the cash amounts come from the type 40
			// completion amount among the additional amounts in the transaction currency.
			// Requested, approved and final all start equal.
			tran.db.amount_cash_requested = tran.mem.getAdditionalAmount (null, Iso8583.AmtType._40_COMPLETION_AMOUNT, tran.db.currency_code_tran);
			tran.db.amount_cash_approved = tran.db.amount_cash_requested;
			tran.db.amount_cash_final = tran.db.amount_cash_requested;
		}

		// A replacement amount changes only the final and approved tran amounts. For example, with
		// field 4 at 100.00 and a replacement of 80.00, requested stays 100.00 while final and
		// approved become 80.00.
		replacement_amounts = msg.getReplacementAmounts ();
		if (replacement_amounts != null)
		{
			tran.db.amount_tran_final = replacement_amounts.getTranAmountAsDouble();
		}
		else
		{
			tran.db.amount_tran_final = tran.db.amount_tran_requested;
		}
		tran.db.amount_tran_approved = tran.db.amount_tran_final;

		//
		// handle cash in case this is a cash transaction
		//
		if (tran.db.tran_type.equals (Iso8583.TranType._01_WITHDRAWAL))
		{
			// For a withdrawal the cash amounts mirror the tran amounts, after replacement has
			// been applied. They override any cashback values set above.
			tran.db.amount_cash_requested = tran.db.amount_tran_requested;
			tran.db.amount_cash_approved = tran.db.amount_tran_approved;
			tran.db.amount_cash_final = tran.db.amount_tran_final;
		}

		//
		// assign other fees and clear approved amounts/fees for declines
		//
		tran.db.fee_tran_net = tran.db.fee_tran_original;
		// For a decline, approved and final amounts and the net and processing fees are zeroed.
		// Requested amounts and the original fee are kept. For example, a requested 50.00 that is
		// declined keeps requested 50.00, while approved and final become 0.
		if
		(
			tran.db.rsp_code_req_rsp != null
		&&
			!Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp)
		)
		{
			tran.db.amount_tran_approved = 0;
			tran.db.amount_tran_final = 0;
			tran.db.amount_cash_approved = 0;
			tran.db.amount_cash_final = 0;

			tran.db.fee_tran_net = 0;
			tran.db.fee_tran_proc = 0;
		}

		//
		// attempt to extract provider/routing Id from the structured data request
		//
		if (tran.isAcceptedDCCOffer())
		{
			// Any Throwable raised while reading the structured data is absorbed. Unreadable DCC
			// data therefore never stops the advice, and dcc_provider_routing_id keeps whatever
			// value it had.
			try
			{
				StructuredData structured_data_req = tran.db.getStructuredDataReqInstance ();
				if (structured_data_req != null)
				{
					CurrencyConvInfo currency_conv_info = structured_data_req.getCurrencyConvInfo ();
					if (currency_conv_info != null)
					{
						tran.mem.dcc_provider_routing_id = currency_conv_info.getProviderRoutingId ();
					}
				}
			}
			catch (Throwable t)
			{
				// DO NOTHING - just absorb it
			}
		}
	}


	/*
	 * post the advice to the authorizer
	 */
	protected void postAdvice (TranmgrMsg msg, Tran tran) throws Exception
	{
		// The authorizer receives the authorizing tran proxy together with the unmodified incoming
		// message.
		tran.mem.authorizer.postAdvice (tran.getAuthorizingTranProxy(), msg);
	}


	/*
	 * respond to source node with the auth advice response
	 */
	protected void respond (Tran tran) throws Exception
	{
		//
		// update reconciliation totals
		//
		tran.mem.source_node.updateReconEntityInfo (tran, tran.msg);

		//
		// ready the response for the source node
		//
		tran.setTraceMsgTypeSource (304);

		//
		// notify other control nodes if necessary
		//
		List<SinkNode> control_nodes = tran.getControlNodesToBeNotified ();
		// Control node notifications are marked before the state is chosen. This lets the
		// no-advice branch test isControlNodeNotificationsIndicated and pick state 97 over 99.
		if (control_nodes != null)
		{
			tran.indicateControlNodeNotifications (control_nodes);
		}

		//
		// pick correct state for tran
		//
		if (isAdviceRequired (tran))
		{
			//
			// do pending/init/advice/notify state thing
			//
			tran.db.state = 5;
			// Advice path: the tran is marked for a sink node advice in state 5. Early control
			// node notifications are sent if wanted, and the tran is then appended to sfwd_queue
			// for later delivery.
			tran.indicateSinkNodeAdvice ();

			if (tran.shouldSendEarlyControlNodeNotifications())
			{
				tran.sendEarlyControlNodeNotifications();
			}

			tran.mem.sfwd_queue.append (tran);
		}
		else
		{
			// When no advice is required, a conceptual sink advice may still be indicated. The
			// tran then either goes to control node notification in state 97 or is inserted into
			// Config.tran_cache in state 99.
			if (tran.isConceptualSinkNodeAdvRequired())
			{
				tran.indicateSinkNodeAdvice ();
			}

			//
			// insert into database cache or go to control node notifications
			//
			if (tran.isControlNodeNotificationsIndicated())
			{
				tran.db.state = 97;
				tran.sendControlNodeNotifications ();
			}
			else
			{
				tran.db.state = 99;
				Config.tran_cache.insert (tran);
			}
		}
		// The source node gets its response on every branch, only after the state and queueing
		// decisions are made.
		sendToSourceNodeOrNotifyAuthorizer (tran, tran.getAuthAdvRsp());
	}


	/*
	 * get a processing exception handler
	 */
	@Override
	protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler ()
	{
		// Lets the base class's exception handling use the advice response and the advice-specific
		// decline handling below.
		return (new ProcessingExceptionHandler());
	}


	/*
	 * get a convert currency to sink amounts handler
	 */
	@Override
	protected EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler newConvertCurrencyToSinkAmountsHandler()
	{
		// Supplies the sink-side conversion rules below to the base class's convertCurrencyToSink.
		return (new ConvertCurrencyToSinkAmountsHandler());
	}


	/*
	 *	get a convert currency from source amounts handler
	 */
	@Override
	protected EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler newConvertCurrencyFromSourceAmountsHandler ()
	{
		// Supplies the source-side conversion rules below to the base class's
		// convertCurrencyFromSource.
		return (new ConvertCurrencyFromSourceAmountsHandler());
	}


	/*
 	 * whether an advice should be sent to the sink node
	 */
	private boolean isAdviceRequired (Tran tran) throws Exception
	{
		// No advice is sent to a sink node with full authorization capability that is not set to
		// be notified for full auths. A zero-value tran is also skipped unless zero values are to
		// be advised. For example, full capability with notification on and a 10.00 amount returns
		// true.
		if
		(
			tran.mem.sink_node.getAuthCapability() == Iso8583.AuthCapability._2_FULL
		&&
			!tran.mem.sink_node.shouldNotifyForFullAuth ()
		)
		{
			return (false);
		}

		if
		(
			tran.isZeroValueTransaction()
		&&
			!tran.shouldAdviseZeroValues ()
		)
		{
			return (false);
		}

		return (true);
	}


	/*
	 * this class is responsible for handling any processing exceptions but only during the initial
	 * processing of the tran
	 */
	class ProcessingExceptionHandler extends EventHandlerAdvReqMessage.ProcessingExceptionHandler
	{
		ProcessingExceptionHandler ()
		{
		}


		/*
	 	 * RETURNS:		the auth advice response msg
	 	 */
		@Override
		protected TranmgrMsg getRspMsg (Tran tran) throws Exception
		{
			// A processing exception answers the source node with the same auth advice response
			// used on the normal path.
			return (tran.getAuthAdvRsp());
		}


		/*
		 * set the message reason code for a declined request message
	 	 */
		@Override
		protected void setMsgReasonCodeForDeclinedReq (Tran tran) throws Exception
		{
			// An existing reason code is kept. Otherwise 1003 is used for a full-auth sink that is
			// notified, and 4001 for any other sink. This mirrors the first test in
			// isAdviceRequired.
			if (tran.db.msg_reason_code_adv == null)
			{
				if
				(
					tran.mem.sink_node.getAuthCapability() == Iso8583.AuthCapability._2_FULL
				&&
					tran.mem.sink_node.shouldNotifyForFullAuth ()
				)
				{
					tran.db.msg_reason_code_adv = Iso8583.MsgReason._1003_ISSUER_GENERATED;
				}
				else
				{
					tran.db.msg_reason_code_adv = Iso8583.MsgReason._4001_DEFAULT;
				}
			}
		}


		/*
		 * append a sink node advice for a declined req message
	 	 */
		@Override
		protected void appendSinkNodeAdviceForDeclinedReq (Tran tran) throws Exception
		{
			tran.db.stand_in = 1;
			tran.db.state = 5;

			tran.mem.sink_node.setAdvSysTrace (tran);

			setMsgReasonCodeForDeclinedReq (tran);

			if (tran.shouldSendEarlyControlNodeNotifications())
			{
				tran.sendEarlyControlNodeNotifications();
			}

			tran.mem.sfwd_queue.append (tran);
		}
	}


	/*
	 * this class is responsible for converting currency to sink amounts
	 *
	 * NOTE: can override any parts of the convertCurrencyToSink() implementation for req as necessary
	 */
	class ConvertCurrencyToSinkAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler
	{
		ConvertCurrencyToSinkAmountsHandler()
		{
		}


		/*
		 * copy currency information from the source amounts i.e. currency code and source amounts
		 */
		@Override
		protected void copyFromSourceAmounts (Tran tran) throws Exception
		{
			// When no conversion applies, every sink amount, the rate and the date are copied
			// one-for-one from the source_node_* fields.
			tran.db.sink_node_conversion_rate = tran.db.source_node_conversion_rate;
			tran.db.sink_node_date_conversion = tran.db.source_node_date_conversion;
			tran.db.sink_node_amount_requested = tran.db.source_node_amount_requested;
			tran.db.sink_node_amount_approved = tran.db.source_node_amount_approved;
			tran.db.sink_node_amount_final = tran.db.source_node_amount_final;
			tran.db.sink_node_cash_requested = tran.db.source_node_cash_requested;
			tran.db.sink_node_cash_approved = tran.db.source_node_cash_approved;
			tran.db.sink_node_cash_final = tran.db.source_node_cash_final;
			tran.db.sink_node_fee_original = tran.db.source_node_fee_original;
			tran.db.sink_node_fee_net = tran.db.source_node_fee_net;
			tran.db.sink_node_fee_proc = tran.db.source_node_fee_proc;
		}


		/*
		 * convert using the source amounts - ensuring that final amounts get finally flipped correctly
		 */
		@Override
		protected void convertUsingSourceAmounts (Tran tran) throws Exception
		{
			// One source-to-sink rate is obtained with all nine source amounts passed in, and that
			// same rate converts each of them.
			Currency source_currency = new Currency (tran.db.source_node_currency_code);
			Currency sink_currency = new Currency (tran.db.sink_node_currency_code);

			double rate = source_currency.getRate (sink_currency,
									tran.db.source_node_amount_requested,
									tran.db.source_node_amount_approved,
									tran.db.source_node_amount_final,
									tran.db.source_node_cash_requested,
									tran.db.source_node_cash_approved,
									tran.db.source_node_cash_final,
									tran.db.source_node_fee_original,
									tran.db.source_node_fee_net,
									tran.db.source_node_fee_proc);

			tran.db.sink_node_date_conversion = tran.getConversionDate();
			tran.db.sink_node_amount_requested = Currency.convert (tran.db.source_node_amount_requested, rate);
			tran.db.sink_node_amount_approved = Currency.convert (tran.db.source_node_amount_approved, rate);
			tran.db.sink_node_amount_final = Currency.convert (tran.db.source_node_amount_final, rate);
			tran.db.sink_node_cash_requested = Currency.convert (tran.db.source_node_cash_requested, rate);
			tran.db.sink_node_cash_approved = Currency.convert (tran.db.source_node_cash_approved, rate);
			tran.db.sink_node_cash_final = Currency.convert (tran.db.source_node_cash_final, rate);
			tran.db.sink_node_fee_original = Currency.convert (tran.db.source_node_fee_original, rate);
			tran.db.sink_node_fee_net = Currency.convert (tran.db.source_node_fee_net, rate);
			tran.db.sink_node_fee_proc = Currency.convert (tran.db.source_node_fee_proc, rate);

		// calculate the conversion rate
		double settlement_rate;
		// The stored rate is taken against the tran amounts, not the source amounts: sink final
		// divided by tran final, falling back to requested, else 0. For example, a sink final of
		// 90.00 and amount_tran_final of 100.00 give 0.9, which is passed to Currency.getRate.
		if (tran.db.sink_node_amount_final != 0)
		{
			settlement_rate = tran.db.sink_node_amount_final / tran.db.amount_tran_final;
		}
		else if (tran.db.sink_node_amount_requested != 0)
		{
			settlement_rate = tran.db.sink_node_amount_requested / tran.db.amount_tran_requested;
		}
		else
		{
			settlement_rate = 0;
		}
		tran.db.sink_node_conversion_rate = Currency.getRate (settlement_rate);
		
		}


		/*
		 * convert using the tran amounts - ensuring that final amounts get finally flipped correctly
	 	 */
		@Override
		protected void convertUsingTranAmounts (Tran tran) throws Exception
		{
			Currency tran_currency = new Currency (tran.db.currency_code_tran);
			Currency sink_currency = new Currency (tran.db.sink_node_currency_code);

			double rate = tran_currency.getRate (sink_currency,
									tran.db.amount_tran_requested,
									tran.db.amount_tran_approved,
									tran.db.amount_tran_final,
									tran.db.amount_cash_requested,
									tran.db.amount_cash_approved,
									tran.db.amount_cash_final,
									tran.db.fee_tran_original,
									tran.db.fee_tran_net,
									tran.db.fee_tran_proc);

			// Here the stored rate comes straight from the tran-to-sink rate that was used to
			// convert every amount.
			tran.db.sink_node_conversion_rate = Currency.getRate (rate);
			tran.db.sink_node_date_conversion = tran.getConversionDate();
			tran.db.sink_node_amount_requested = Currency.convert (tran.db.amount_tran_requested, rate);
			tran.db.sink_node_amount_approved = Currency.convert (tran.db.amount_tran_approved, rate);
			tran.db.sink_node_amount_final = Currency.convert (tran.db.amount_tran_final, rate);
			tran.db.sink_node_cash_requested = Currency.convert (tran.db.amount_cash_requested, rate);
			tran.db.sink_node_cash_approved = Currency.convert (tran.db.amount_cash_approved, rate);
			tran.db.sink_node_cash_final = Currency.convert (tran.db.amount_cash_final, rate);
			tran.db.sink_node_fee_original = Currency.convert (tran.db.fee_tran_original, rate);
			tran.db.sink_node_fee_net = Currency.convert (tran.db.fee_tran_net, rate);
			tran.db.sink_node_fee_proc = Currency.convert (tran.db.fee_tran_proc, rate);
		}
	}


	/*
	 * this class is responsible for converting currency from source nodes
	 *
	 * NOTE: can override any parts of the convertCurrencyFromSource() implementation for req as necessary
	 */
	class ConvertCurrencyFromSourceAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler
	{
		ConvertCurrencyFromSourceAmountsHandler()
		{
		}


		/*
		 * convert using the tran amounts where there is no replacement amount
		 */
		@Override
		protected void convertFromTranAmounts (Tran tran) throws Exception
		{
			// figure out the currency code the source node believes it is sending
			String currency_code_node = tran.mem.source_node.getCurrencyCode (tran);

			// The target is the currency the source node reports through getCurrencyCode(tran),
			// which may differ from field 49.
			Currency tran_currency = new Currency (tran.db.currency_code_tran);
			Currency source_currency = new Currency (currency_code_node);

			// One rate from the tran currency to the node's currency is applied to all nine tran
			// amounts. The node's code is recorded as source_node_currency_code.
			double rate = tran_currency.getRate (source_currency,
									tran.db.amount_tran_requested,
									tran.db.amount_tran_approved,
									tran.db.amount_tran_final,
									tran.db.amount_cash_requested,
									tran.db.amount_cash_approved,
									tran.db.amount_cash_final,
									tran.db.fee_tran_original,
									tran.db.fee_tran_net,
									tran.db.fee_tran_proc);

			tran.db.source_node_currency_code = currency_code_node;
			tran.db.source_node_conversion_rate = Currency.getRate (rate);
			tran.db.source_node_date_conversion = tran.getConversionDate();
			tran.db.source_node_amount_requested = Currency.convert (tran.db.amount_tran_requested, rate);
			tran.db.source_node_amount_approved = Currency.convert (tran.db.amount_tran_approved, rate);
			tran.db.source_node_amount_final = Currency.convert (tran.db.amount_tran_final, rate);
			tran.db.source_node_cash_requested = Currency.convert (tran.db.amount_cash_requested, rate);
			tran.db.source_node_cash_approved = Currency.convert (tran.db.amount_cash_approved, rate);
			tran.db.source_node_cash_final = Currency.convert (tran.db.amount_cash_final, rate);
			tran.db.source_node_fee_original = Currency.convert (tran.db.fee_tran_original, rate);
			tran.db.source_node_fee_net = Currency.convert (tran.db.fee_tran_net, rate);
			tran.db.source_node_fee_proc = Currency.convert (tran.db.fee_tran_proc, rate);
		}


		/*
		 * copy currency information from the tran amounts i.e. there was not specifed replacement amount and so
		 * there is no conversion
	 	 */
		@Override
		protected void copyFromTranAmounts (Tran tran) throws Exception
		{
			// No conversion takes place: the source amounts equal the tran amounts, the rate is
			// set to a fixed string, and the conversion date is the local date.
			tran.db.source_node_currency_code = tran.db.currency_code_tran;
			tran.db.source_node_conversion_rate = "61000000";
			tran.db.source_node_date_conversion = tran.db.date_local;
			tran.db.source_node_amount_requested = tran.db.amount_tran_requested;
			tran.db.source_node_amount_approved = tran.db.amount_tran_approved;
			tran.db.source_node_amount_final = tran.db.amount_tran_final;
			tran.db.source_node_cash_requested = tran.db.amount_cash_requested;
			tran.db.source_node_cash_approved = tran.db.amount_cash_approved;
			tran.db.source_node_cash_final = tran.db.amount_cash_final;
			tran.db.source_node_fee_original = tran.db.fee_tran_original;
			tran.db.source_node_fee_net = tran.db.fee_tran_net;
			tran.db.source_node_fee_proc = tran.db.fee_tran_proc;
		}


		/*
		 * copy currency information from the message - this also takes replacement amounts into account
		 */
		@Override
		protected void copyFromMessage (TranmgrMsg msg, Tran tran) throws Exception
		{
			ReplacementAmounts replacement_amounts;

			//
			// get fields which are the same regardless
			//
			tran.db.source_node_currency_code = msg.getField (Iso8583.Bit._050_SETTLE_CURRENCY_CODE);
			// Settlement currency, rate, date and requested amount come from fields 50, 9, 16 and
			// 5, whether or not the advice is declined.
			tran.db.source_node_conversion_rate = msg.getField (Iso8583.Bit._009_SETTLE_CONVERSION_RATE);
			tran.db.source_node_date_conversion = msg.getField (Iso8583.Bit._016_DATE_CONVERSION);
			tran.db.source_node_amount_requested = msg.getFieldAsDouble (Iso8583.Bit._005_AMOUNT_SETTLE);

			// For a decline, the approved, final, cash and net and processing fee amounts are
			// zeroed, and the method returns early. On this path source_node_fee_original and
			// source_node_cash_requested are not assigned.
			if ( // NB if it is declined make sure all about declined
				tran.db.rsp_code_req_rsp != null
			&&
				!Iso8583.RspCode.isApprove (tran.db.rsp_code_req_rsp)
			)
			{
				tran.db.source_node_amount_approved = 0;
				tran.db.source_node_amount_final = 0;
				tran.db.source_node_cash_approved = 0;
				tran.db.source_node_cash_final = 0;
				tran.db.source_node_fee_net = 0;
				tran.db.source_node_fee_proc = 0;

				return; // we are done for declined messages
			}

			//
			// default the amounts
			//
			tran.db.source_node_amount_final = tran.db.source_node_amount_requested;
			tran.db.source_node_amount_approved = tran.db.source_node_amount_final;

			//
			// fees
			//
			tran.db.source_node_fee_original = msg.getSignedAmount (Iso8583.Bit._029_AMOUNT_SETTLE_FEE);
			tran.db.source_node_fee_net = tran.db.source_node_fee_original;
			tran.db.source_node_fee_proc = msg.getSignedAmount (Iso8583.Bit._031_AMOUNT_SETTLE_PROCESSING_FEE);

			//
			// cash
			//
			if (tran.db.tran_type.equals (Iso8583.TranType._01_WITHDRAWAL))
			{
				// Withdrawal cash mirrors the settlement amount. Cashback cash comes from the type
				// 40 completion amount looked up in the settlement currency.
				tran.db.source_node_cash_requested = tran.db.source_node_amount_requested;
				tran.db.source_node_cash_final = tran.db.source_node_cash_requested;
				tran.db.source_node_cash_approved = tran.db.source_node_cash_final;
			}
			else if (tran.isGoodsAndServicesWithCashBack())
			{
				tran.db.source_node_cash_requested = tran.mem.getAdditionalAmount (null, Iso8583.AmtType._40_COMPLETION_AMOUNT, tran.db.source_node_currency_code);
				tran.db.source_node_cash_final = tran.db.source_node_cash_requested;
				tran.db.source_node_cash_approved = tran.db.source_node_cash_final;
			}

			//
			// handle replacement amounts
			//
			replacement_amounts = msg.getReplacementAmounts();
			if (replacement_amounts != null)
			{
				// A replacement settlement amount sets final and approved. For example, field 5 at
				// 100.00 with a replacement of 75.00 gives requested 100.00 and final and approved
				// 75.00. Only a withdrawal's cash amounts follow the replacement.
				tran.db.source_node_amount_final = replacement_amounts.getSettlementAmountAsDouble();
				tran.db.source_node_amount_approved = tran.db.source_node_amount_final;

				if (tran.db.tran_type.equals (Iso8583.TranType._01_WITHDRAWAL))
				{
					tran.db.source_node_cash_final = tran.db.source_node_amount_final;
					tran.db.source_node_cash_approved = tran.db.source_node_amount_approved;
				}
			}
		}
	}
}
