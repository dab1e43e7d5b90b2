/*
 * Processes a reversal request: it fills a new transaction from the incoming message and finds the
 * original transaction being reversed. It checks that the original may be reversed, fills gaps
 * from it, and converts amounts between the transaction, source and sink currencies. It then
 * either authorizes locally and responds to the source, or sends the reversal online. processTran
 * fixes the order of these steps, because later steps read fields that earlier ones set. State is
 * shared through the Tran's db and mem field groups and the original Tran reached by
 * tran.mem.getOriginalTran(). Nested handler classes override the base handling of declined
 * requests and of currency conversion, so source-side rates and amounts are taken from the
 * original.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.currency.XCurrencyNotFound;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * Handles a reversal request. Reversal requests are sent from the source node when a previous 
 * financial request message to reverse such as a purchase request is to be reversed. 
 */
class EventHandlerRevReq extends EventHandlerReqReqMessage
{
   	/**
   	 * Runs the reversal steps in a fixed order. The original must be retrieved before
   	 * validateReversalAttempt, which reads it and may reject the reversal before anything is
   	 * copied from it. convertCurrencyToSink must come before updateAmountsUsingOriginalTran, which
   	 * subtracts sink fees and compares sink final amounts. Only XCurrencyNotFound and
   	 * XTmReversalInvalidCompletionExpected are handled here; any other exception from a step
   	 * propagates to the caller.
   	 */
   	public void processTran(TranmgrMsg msg, Tran tran) throws Exception
	{
		try
		{
			initTraceFlags(msg, tran);
			copyFieldsFromMsgToTran(msg, tran);
			initOtherDbFields(tran);
			retrieveOriginalTranInfo(tran);
			// Runs before copyFieldsFromOriginalTran, so for goods and services with cash back the
			// requested and approved cash set here are later replaced by the original's, leaving
			// only the final cash amount from the message.
			updateCashAmounts(tran);
			validateTranInfo(tran, msg);
			validateReversalAttempt(tran);
			copyFieldsFromOriginalTran(msg, tran);
			completeTranInitialization(tran);
			initSourceNodeInfo(msg, tran);
			convertCurrencyFromSource(msg, tran);
			selectRoute(tran);
			initOriginalTranInfo(msg, tran);
			initSinkNodeInfo(msg, tran);
			initCardAndAccountInfo(tran);
			initTransmitCounter(tran);
			convertCurrencyToSink(tran);
			updateAmountsUsingOriginalTran(tran);
			authorizeOrSendOnline(msg, tran);
		}
		catch (XCurrencyNotFound cnfe)
		{
			// A missing currency ends processing with a response to the source rather than an
			// exception; see handleXCurrencyNotFound.
			handleXCurrencyNotFound(cnfe, tran, msg);
		}
		catch (XTmReversalInvalidCompletionExpected e)
		{
			// Only the event carried by the exception is recorded; this handler builds and sends
			// no response.
			EventRecorder.recordEvent(e.getEventRecord());
		}
	}
	
	/**
	 * Chooses between local and online authorization. A local result is either injected toward the
	 * sink or answered to the source; any other result goes through injectOrSendOnline. It catches
	 * the same currency exception as processTran, so a currency failure during authorization also
	 * produces a response of message type 1040 with response code 96.
	 */
	public void authorizeOrSendOnline(TranmgrMsg msg, Tran tran) 
		throws Exception
	{
		try
		{
			boolean authorized_locally = false;
			// Read once, before any branch runs: respond can move the original out of state 1
			// through updateInFlightOriginalTran, so a later read could give a different answer.
			boolean original_req_in_flight  = isOriginalRequestInFlight(tran);

			if (shouldAttemptLocalAuth(tran))
			{
				authorized_locally = attemptLocalAuthorization(msg, tran, 
					original_req_in_flight);
			} 
			else if (shouldContinueLocalAuth(tran))
			{
				authorized_locally = continueLocalAuthorizationOfResumedTran(msg, 
					tran);
			}
	
			if (authorized_locally)
			{
				//-------------------------------------------------------------
				// Since the tran was authorized locally we can respond to the 
				// source node. If necessary we inject the reversal message to
				// the sink node. 
				//-------------------------------------------------------------
				if (tran.shouldInjectMessage())
				{
					inject(msg, tran);
				}
				else
				{
					respond(tran, original_req_in_flight);
				}
			}
			else
			{
				//-------------------------------------------------------------
				// The tran needs to be authorized online. 
				//-------------------------------------------------------------
				injectOrSendOnline(msg, tran);
			}
		}
		catch (XCurrencyNotFound cnfe)
		{
			handleXCurrencyNotFound(cnfe, tran, msg);
		}
		catch (XTmExternalProcessingRequired external_processing_required)
		{
			// Hands the transaction to external processing at the source node, with the processing
			// type the exception carries and the exception itself passed along.
			performExternalProcessing(msg, tran, tran.mem.source_node, 
					external_processing_required.getExternalProcessingTypeEnum(), 
					800, 
					external_processing_required); 
		}
	}

	/**
	 * Turns a currency lookup failure into a response. It records the event and rewrites the
	 * incoming message in place as type 1040 with response code 96. It removes private field 25,
	 * the one read into icc_data_req on the way in, then stamps the trace with the new type and
	 * sends it. The message no longer holds the request as received once this returns.
	 */
	private void handleXCurrencyNotFound(XCurrencyNotFound cnfe, Tran tran, TranmgrMsg msg) throws Exception {
		EventRecorder.recordEvent(cnfe.getEventRecord());				
		msg.putMsgType(1040);
		msg.putField(Iso8583.Bit._039_RSP_CODE_RSP, "96");
		msg.clearPrivField(25);
		tran.setTraceMsgTypeSource(msg.getMsgType());
		sendToSourceNodeOrNotifyAuthorizer(tran, msg);
	}


	//---------------------------------------------------------------------------
	// authorizeOrSendonline helper methods 
	//---------------------------------------------------------------------------
	protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) 
		throws Exception
	{
		// Copies the request fields the reversal needs from the message into tran.db and tran.mem.
		// Absent fields are not filled here: copyFieldsFromOriginalTran later fills many of them
		// from the original, testing either for null or for field presence. The method also sets
		// the final amount and net fee from the replacement amounts.
		tran.db.msg_type             = msg.getMsgType();
		tran.db.msg_class            = msg.getMsgClass();
		tran.db.pan                  = msg.getField(Iso8583.Bit._002_PAN);
		tran.db.putProcessingCode    (msg.getField(Iso8583.Bit._003_PROCESSING_CODE));
		tran.db.amount_tran_requested= msg.getAmount(Iso8583.Bit._004_AMOUNT_TRAN);
		tran.db.gmt_date_time        = msg.getField(Iso8583.Bit._007_DATE_TIME);
		tran.db.source_node_sys_trace= msg.getField(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR);
		// The sink-side trace number starts equal to the source's; copyFieldsFromOriginalTran
		// resets both together when field 11 is absent.
		tran.db.sink_node_req_sys_trace= tran.db.source_node_sys_trace;
		tran.db.time_local           = msg.getField(Iso8583.Bit._012_TIME_LOCAL);
		tran.db.date_local           = msg.getField(Iso8583.Bit._013_DATE_LOCAL);
		tran.db.expiry_date          = msg.getField(Iso8583.Bit._014_DATE_EXPIRATION);
		tran.db.merchant_type        = msg.getField(Iso8583.Bit._018_MRCH_TYPE);
		tran.db.pos_entry_mode       = msg.getField(Iso8583.Bit._022_POS_ENTRY_MODE);
		tran.db.card_seq_nr          = msg.getField(Iso8583.Bit._023_CARD_SEQ_NR);
		tran.db.pos_condition_code   = msg.getField(Iso8583.Bit._025_POS_CONDITION_CODE);
		tran.db.pos_pin_capture_code = msg.getField(Iso8583.Bit._026_POS_PIN_CAPTURE_CODE);
		tran.db.auth_id_rsp_length   = msg.getField(Iso8583.Bit._027_AUTH_ID_RESPONSE_LEN);
		tran.db.fee_tran_original    = msg.getSignedAmount(Iso8583.Bit._028_AMOUNT_TRAN_FEE);
        // Example: field 28 carrying 150.00 is stored as -150.00. Outside an incremental auth
        // chain, copyFieldsFromOriginalTran later overwrites this with the original's fee
        // unchanged.
        tran.db.fee_tran_original    *= -1; // reversal txns flip sign
		tran.db.fee_tran_proc        = msg.getSignedAmount(Iso8583.Bit._030_AMOUNT_PROC_FEE);
		tran.db.acquiring_inst       = msg.getField(Iso8583.Bit._032_ACQUIRING_INST_ID_CODE);
		tran.db.forwarding_inst      = msg.getField(Iso8583.Bit._033_FORWARDING_INST_ID_CODE);
		tran.db.track2               = msg.getField(Iso8583.Bit._035_TRACK_2_DATA);
		tran.db.ret_ref_no           = msg.getField(Iso8583.Bit._037_RETRIEVAL_REF_NR);
		tran.db.auth_id_rsp          = msg.getField(Iso8583.Bit._038_AUTH_ID_RSP);
		tran.db.rsp_code_rev         = msg.getField(Iso8583.Bit._039_RSP_CODE_RSP);
		tran.db.service_restriction_code  = msg.getField(Iso8583.Bit._040_SERVICE_RESTRICTION_CODE);
		tran.db.card_acceptor_term_id     = msg.getField(Iso8583.Bit._041_CARD_ACCEPTOR_TERM_ID);
		tran.db.card_acceptor_id_code     = msg.getField(Iso8583.Bit._042_CARD_ACCEPTOR_ID_CODE);
		tran.db.card_acceptor_name_loc    = msg.getField(Iso8583.Bit._043_CARD_ACCEPTOR_NAME_LOC);
		tran.db.track1                = msg.getField(Iso8583.Bit._045_TRACK_1);
		tran.db.currency_code_tran    = msg.getField(Iso8583.Bit._049_CODE_CURRENCY_TRAN);
		tran.mem.source_node_pin_data     = msg.getField(Iso8583.Bit._052_PIN_DATA);
		tran.mem.source_node_security_info    = msg.getField(Iso8583.Bit._053_SECURITY_RELATED_CONTROL_INFO);
		tran.mem.additional_amounts       = msg.getAdditionalAmounts();
		// For an incremental auth, the approved amount is the additional amount of type 53 in the
		// transaction currency. A lookup result equal to Double.MIN_VALUE, or no additional
		// amounts at all, falls back to the requested amount from field 4. Example: requested
		// 80.00 with no type 53 entry gives approved 80.00.
		if(tran.msg.isIncrementalAuth())
		{
		    double approved_amount = Double.MIN_VALUE;
            if(tran.mem.additional_amounts != null)
            {
                approved_amount = tran.mem.getAdditionalAmount(null, "53", tran.db.currency_code_tran);
            }
            if(approved_amount != Double.MIN_VALUE)
            {
                tran.db.amount_tran_approved = approved_amount;
            }
            else
            {
                tran.db.amount_tran_approved = tran.db.amount_tran_requested;
            }		     
		}
		tran.db.msg_reason_code_req_in    = msg.getField(Iso8583.Bit._056_ACTION_REASON);
		tran.db.source_node_echo_data     = msg.getField(Iso8583.Bit._059_ECHO_DATA);
		tran.db.extended_payment_code = msg.getField(Iso8583.Bit._067_EXTENDED_PAYMENT_CODE);
		tran.db.source_node_original_data = msg.getField(Iso8583.Bit._090_ORIGINAL_DATA_ELEMENTS);
	    tran.db.payee                     = msg.getField(Iso8583.Bit._098_PAYEE);
	    tran.db.receiving_inst            = msg.getField(Iso8583.Bit._100_RECEIVING_INST_ID_CODE);
	    tran.db.account_id_1 			  = msg.getField(Iso8583.Bit._102_ACCOUNT_ID_1);
	    tran.db.account_id_2 			  = msg.getField(Iso8583.Bit._103_ACCOUNT_ID_2);
		tran.db.pos_data_code = msg.getField(Iso8583.Bit._123_POS_DATA_CODE);
		
		//Retrieve privates fields
		tran.db.source_node_key           = msg.getPrivField(2);
		tran.db.pos_data                  = msg.getPrivField(4);
		tran.db.service_station_data      = msg.getPrivField(5);
		tran.db.putAuthProfile(msg.getPrivField(6));
		tran.db.check_data                = msg.getPrivField(7);
		tran.db.source_node_retention_data= msg.getPrivField(8);
		tran.db.source_node_additional_data = msg.getPrivField(9);
		tran.mem.setCVV2                  (msg.getPrivField(10));
		tran.db.source_node_original_key = msg.getPrivField(11);
		tran.db.terminal_owner           = msg.getPrivField(12);
		tran.db.pos_geographic_data      = msg.getPrivField(13);
		tran.db.sponsor_bank             = msg.getPrivField(14);
		tran.db.address_verification_data = msg.getPrivField(15);
		tran.db.address_verification_result = msg.getPrivField(16);
		tran.mem.validation_data          = msg.getPrivField(18);
		tran.db.bank_details             = msg.getPrivField(19);
		tran.db.orig_auth_date_settle_req = msg.getPrivField(20);
		tran.db.structured_data_req      = msg.getPrivField(22);
		tran.db.payee_name_and_address   = msg.getPrivField(23);
		tran.db.payer_account            = msg.getPrivField(24);
		tran.db.icc_data_req             = msg.getPrivField(25);
		tran.db.source_node_original_node = msg.getPrivField(26);
		tran.db.card_verification_result = msg.getPrivField(27);
		tran.mem.american_express_cid    = msg.getPrivField(28);
		tran.mem.secure_3d_data          = msg.getPrivField(29);
		tran.db.secure_3d_result         = msg.getPrivField(30);
		tran.db.extended_tran_type       = msg.getPrivField(33);
		tran.db.putAccountTypeQualifiers(msg.getPrivField(34));
		tran.db.acquirer_network_id      = msg.getPrivField(35);
		tran.db.customer_id              = msg.getPrivField(36);
		tran.db.tran_reference           = msg.getPrivField(40);
		tran.db.originating_remote_address	= msg.getPrivField(41);
		
		tran.db.correlation_id = getNonEmptyData(msg.getPrivField(58));
		
		// populate replacement amounts
		ReplacementAmounts replacement_amounts = msg.getReplacementAmounts();
		// Without replacement amounts, the final amount and net fee are 0.00, which
		// isPartialReversal reads as a full reversal. With them, a final amount of 40.00 marks a
		// partial reversal.
		if (replacement_amounts != null) 
		{
			tran.db.amount_tran_final	= replacement_amounts.getTranAmountAsDouble();
			tran.db.fee_tran_net		= replacement_amounts.getTranFeeAsDouble();
		} 
		else 
		{
			tran.db.amount_tran_final	= 0.00;
			tran.db.fee_tran_net 		= 0.00;
		}
	}

    /**
     * Fills the reversal from the original transaction. Some fields are copied only when the
     * reversal left them null. Others are copied only when a message field is absent: amount,
     * trace number and fees. The rest are always taken from the original, such as local date and
     * time, source-node currency data, approved cash and draft capture. Nothing happens when there
     * is no original. XTmInvalidFinancialCompletion can come only from the DCC step.
     */
    private void copyFieldsFromOriginalTran(TranmgrMsg msg, Tran tran) 
    	throws XTmInvalidFinancialCompletion
	{
    	Tran original_tran = tran.mem.getOriginalTran();
    	if (original_tran == null)
    	{
    		return; 
    	}
    	
		// Presence of field 4 decides this, not a null test, because amount_tran_requested is a
		// double already set from the message.
		if (!msg.isFieldSet(Iso8583.Bit._004_AMOUNT_TRAN))
		{
		    tran.db.amount_tran_requested = original_tran.db.amount_tran_requested;
		}
		if (tran.db.gmt_date_time == null)
		{
			tran.db.gmt_date_time = original_tran.db.gmt_date_time;
		}
    	if (!msg.isFieldSet(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR))
		{
			tran.db.source_node_sys_trace   	= original_tran.db.source_node_sys_trace;
			tran.db.sink_node_req_sys_trace   	= tran.db.source_node_sys_trace;
		}
    	if (tran.db.pos_entry_mode == null)
    	{
    		tran.db.pos_entry_mode = original_tran.db.pos_entry_mode;
    	}
    	if (tran.db.pos_condition_code == null)
    	{
    		tran.db.pos_condition_code = original_tran.db.pos_condition_code;
    	}
    	if (tran.db.card_acceptor_term_id == null)
    	{
    		tran.db.card_acceptor_term_id = original_tran.db.card_acceptor_term_id;
    	}
    	if (tran.db.card_acceptor_id_code == null)
    	{
    		tran.db.card_acceptor_id_code = original_tran.db.card_acceptor_id_code;
    	}
    	if (tran.db.card_acceptor_name_loc == null)
    	{
    		tran.db.card_acceptor_name_loc = original_tran.db.card_acceptor_name_loc;
    	}
    	// This, the local time and date and the source-node currency fields below overwrite
    	// whatever the reversal held, so times from fields 12 and 13 are discarded.
    	tran.db.card_acceptor_phone_nr	= original_tran.db.card_acceptor_phone_nr;
    	if (tran.db.currency_code_tran == null)
    	{
    		tran.db.currency_code_tran = original_tran.db.currency_code_tran;
    	}
    	tran.db.time_local 				= original_tran.db.time_local;
    	tran.db.date_local 				= original_tran.db.date_local;
    	tran.db.pos_data_code			= original_tran.db.pos_data_code;
    	tran.db.source_node_amount_requested = original_tran.db.source_node_amount_requested; 
    	tran.db.source_node_conversion_rate  = original_tran.db.source_node_conversion_rate;
    	tran.db.source_node_date_conversion  = original_tran.db.source_node_date_conversion;
    	tran.db.source_node_currency_code	= original_tran.db.source_node_currency_code;
    	if (tran.db.merchant_type == null)
    	{
    		tran.db.merchant_type = original_tran.db.merchant_type;
    	}
    	if (tran.db.card_seq_nr == null)
    	{
    		tran.db.card_seq_nr = original_tran.db.card_seq_nr;
    	}
    	if (tran.db.acquiring_inst == null)
    	{
    		tran.db.acquiring_inst = original_tran.db.acquiring_inst;
    	}
    	if (tran.db.extended_payment_code == null)
    	{
    		tran.db.extended_payment_code = original_tran.db.extended_payment_code;
    	}
    	if (tran.db.payee == null)
		{
			tran.db.payee = original_tran.db.payee;
		}
    	if (tran.db.account_id_1 == null)
		{
			tran.db.account_id_1 = original_tran.db.account_id_1;
		}
    	if (tran.db.account_id_2 == null)
		{
			tran.db.account_id_2 = original_tran.db.account_id_2;
		}
		if (tran.db.check_data == null)
		{
			tran.db.check_data = original_tran.db.check_data;
		}
		if (tran.db.terminal_owner == null)
		{
			tran.db.terminal_owner = original_tran.db.terminal_owner;
		}
		if (tran.db.pos_geographic_data == null)
		{
			tran.db.pos_geographic_data = original_tran.db.pos_geographic_data;
		}
    	if (tran.db.sponsor_bank == null)
		{
			tran.db.sponsor_bank = original_tran.db.sponsor_bank;
		}
    	if (tran.db.address_verification_data == null)
		{
			tran.db.address_verification_data = original_tran.db.address_verification_data;
		}
    	if (tran.db.bank_details == null)
		{
			tran.db.bank_details = original_tran.db.bank_details;
		}
    	if (tran.db.payee_name_and_address == null)
		{
    		tran.db.payee_name_and_address = original_tran.db.payee_name_and_address;
		}
    	//Only if original transaction was Goods & Services plus Cash back.
		if (tran.isGoodsAndServicesWithCashBack())
		{
			// Replaces the cash amount updateCashAmounts read from the message with the original's
			// requested cash.
			tran.db.amount_cash_requested = original_tran.db.amount_cash_requested;
		}
    	
        // This is a non incremental auth reversal, the approved amounts
        // must be copied from the original transaction.
		if (!tran.isIncAuthChainIndicated())
        {
            // Outside an incremental auth chain, the approved amounts and original fees all come
            // from the original, replacing the sign-flipped field 28 fee. Inside a chain, the
            // message values stay and ConvertCurrencyFromSourceAmountsHandler converts them to the
            // source currency.
            tran.db.amount_tran_approved         = original_tran.db.amount_tran_approved;
            tran.db.source_node_amount_approved  = original_tran.db.source_node_amount_approved;
            tran.db.sink_node_amount_approved    = original_tran.db.sink_node_amount_approved;
            tran.db.fee_tran_original = original_tran.db.fee_tran_original;
            tran.db.source_node_fee_original  = original_tran.db.source_node_fee_original;
            tran.db.sink_node_fee_original = original_tran.db.sink_node_fee_original;
        }
		
    	// Approved cash, draft capture and DCC status are copied for every reversal, whatever the
    	// message held.
    	tran.db.amount_cash_approved        = original_tran.db.amount_cash_approved;
    	tran.db.source_node_cash_approved   = original_tran.db.source_node_cash_approved;
    	tran.db.sink_node_cash_approved     = original_tran.db.sink_node_cash_approved;
    	tran.db.draft_capture = original_tran.db.draft_capture;
    	tran.db.dcc_status_code = original_tran.db.dcc_status_code;
    	
    	if(tran.db.icc_data_req == null)
    	{
    	    tran.db.icc_data_req = original_tran.db.icc_data_req;
    	}
    	
    	// With no structured data in the reversal, the original's is reused after stripping
    	// entries tied to the original request. These are persist-until-authorized entries,
    	// IncAuth, the source message type and the risk-analysis entry. The track 2 indicator is
    	// stripped too, unless the property asks for it and track 2 is absent. An empty result
    	// stores null. If parsing or rewriting throws, the original string is used unchanged.
    	if(tran.db.structured_data_req == null)
        {
    	    StructuredData structured_data = null;
            try
            {
                if(original_tran.db.structured_data_req != null)
                {
                    structured_data = new StructuredData();
                    structured_data.fromMsgString(original_tran.db.structured_data_req);
                    
                    if(structured_data.containsPersistUntilAuthorizedTypes())
                    {
                        //Found Persist Until Authorized entries. 
                        //Remove them from copy and reload, assigning back to db field. 
                        String sd_excl_pua_entries = structured_data.toMsgString(false); //false = Exclude PUA entries.
                        // Reparsing the string written without those entries is how they are
                        // dropped from the object.
                        structured_data.fromMsgString(sd_excl_pua_entries);
                        
                    }
                    if (structured_data.get("IncAuth") != null)
                    {
                    	structured_data.remove("IncAuth");
                    }
                    if (structured_data.getSrcMTI() != null)
                    {
                    	structured_data.putSrcMTI(null);
                    }
                    // The indicator is kept only when the property is set and field 35 is absent;
                    // in every other case it is cleared.
                    if (!SystemProperties.shouldTranMgrSetTrack2Indicator() || msg.getField(Iso8583.Bit._035_TRACK_2_DATA) != null)
                    {
                    	structured_data.putTrack2Indicator(null);
                    }
                    if (structured_data.getTrnRiskAnalysis() != null)
                    {
                    	structured_data.remove("Belvidor:TrnRiskAnalysis");
                    }
                    if(structured_data.isEmpty())
                    {
                        tran.db.structured_data_req = null;
                    }
                    else
                    {
                        tran.db.structured_data_req = structured_data.toMsgString();
                    }
                }
                else
                {
                    tran.db.structured_data_req = original_tran.db.structured_data_req;
                }
            }
            catch(Exception e)
            {
                // Fall back to the original structured data unchanged.
                tran.db.structured_data_req = original_tran.db.structured_data_req;
            }
        }

    	// Must run after the structured data step, since it reads tran.db's structured data and
    	// may rewrite it.
    	copyDCCCurrencyConvInfoFromOriginal(tran, original_tran);

    	if(tran.db.source_node_additional_data == null)
        {
            tran.db.source_node_additional_data = original_tran.db.source_node_additional_data;
        }
    	if(tran.db.track1 == null)
        {
            tran.db.track1 = original_tran.db.track1;
        }
		
		// If the message carries no processing fee, use the original 
		// fee with its sign flipped. 
	    if (!msg.isFieldSet(Iso8583.Bit._030_AMOUNT_PROC_FEE))
        {
            // Example: an original processing fee of 2.00 becomes -2.00 when field 30 is absent,
            // and field 31 governs the source-node fee the same way. A field 30 fee in the message
            // stays as copyFieldsFromMsgToTran set it, signed as received.
            tran.db.fee_tran_proc = -1* original_tran.db.fee_tran_proc;
        }
	    if (!msg.isFieldSet(Iso8583.Bit._031_AMOUNT_RECON_FEE))
        {
            tran.db.source_node_fee_proc = -1* original_tran.db.source_node_fee_proc;
        }
	    tran.db.sink_node_echo_data = original_tran.db.sink_node_echo_data;
	}

	/**
	 * For an original that accepted a DCC offer, this puts the original's currency conversion info
	 * into the reversal's structured data, replacing any copy already there. Other originals are
	 * left alone. The original must have a DCC provider routing ID. Any failure while building the
	 * structured data is rethrown as XTmInvalidFinancialCompletion, which processTran does not
	 * catch.
	 */
	private void copyDCCCurrencyConvInfoFromOriginal(Tran tran, Tran orig_req)
			throws XTmInvalidFinancialCompletion 
	{
    	if (orig_req.isAcceptedDCCOffer())
    	{
    		if (orig_req.mem.dcc_provider_routing_id == null)
    		{    	   		
    	   		throw new XTmInvalidFinancialCompletion(tran, orig_req, 
    	   			"This reversal is not a valid financial completion for an accepted DCC offer, as the original message did not contain a DCC Provider Routing ID.");
    		}
    	   	
    		try
    		{
			   	StructuredData structured_data = tran.db.getStructuredDataReqInstance();
			   	if (structured_data == null)
			   	{
			   		structured_data = new StructuredData();
			   	}

    			// Removed first so the info can only come from the original.
    			if (structured_data.get("Belvidor:CurrencyConvInfo") != null)
    			{
    				structured_data.remove("Belvidor:CurrencyConvInfo");
    			}

	    		if (orig_req.db.structured_data_req!=null)
    			{
	    			StructuredData orig_structured_data = orig_req.db.getStructuredDataReqInstance();
    				CurrencyConvInfo currency_conv_info = orig_structured_data.getCurrencyConvInfo();
    	    		if (currency_conv_info != null)
    	    		{
    	    			structured_data.putCurrencyConvInfo(currency_conv_info);
    	    		}
    			}
    			
			    // If the original had no conversion info and nothing else remains, the field
			    // becomes null rather than an empty string.
			    if (structured_data.isEmpty())
	    		{
	    			tran.db.structured_data_req = null;
	    		}
			    else
			    {
			    	tran.db.structured_data_req = structured_data.toMsgString();
			    }
	    	}
    		catch (Exception e)
    		{
		   		throw new XTmInvalidFinancialCompletion(tran, orig_req, 
	   				"This reversal is not a valid financial completion for an accepted DCC offer, as the currency conversion info from the original transaction could not be copied to the reversal.");
    		}
    	}
	}
    
	/**
	 * Sets the cash amounts carried by the message. For goods and services with cash back, all
	 * three cash amounts take the additional amount of type 40 in the transaction currency. For a
	 * withdrawal, cash mirrors the transaction amounts: requested 100.00 and final 40.00 give cash
	 * requested 100.00 and cash final 40.00. tran.db.tran_type must already be set, as it is
	 * compared directly.
	 */
	private void updateCashAmounts(Tran tran) throws Exception
	{
        //Only if original transaction was Goods & Services plus Cash back.
        if (tran.isGoodsAndServicesWithCashBack())
        {
            tran.db.amount_cash_requested = tran.mem.getAdditionalAmount(null, Iso8583.AmtType._40_AMOUNT_CASH, tran.db.currency_code_tran);
            tran.db.amount_cash_approved  = tran.db.amount_cash_requested;
            tran.db.amount_cash_final     = tran.db.amount_cash_requested;
        }
        if (tran.db.tran_type.equals(Iso8583.TranType._01_WITHDRAWAL))
        {
        	tran.db.amount_cash_requested = tran.db.amount_tran_requested;
        	tran.db.amount_cash_final     = tran.db.amount_tran_final;
        }
	}

	//---------------------------------------------------------------------------
	// completeTranInitialization  
	//---------------------------------------------------------------------------
	private void updateAmountsUsingOriginalTran(Tran tran)
	{
    	// Adjusts net fees and amount impacts once all amounts, sink amounts included, are
    	// settled. With no original, nothing changes.
    	Tran original_tran = tran.mem.getOriginalTran();
        if (original_tran == null)
        {
        	return; 
        }
        
        //Subtract the original fee from the reversal since 
        //the user will get a credit for it if the reversal
        //is successful.
        //Only do this if the original fee is a valid 
        //transaction fee and is NOT set to Double.MIN_VALUE.
        if (!tran.isIncAuthChainIndicated())
        {
            // Example: a reversal net fee of 0.00 and an original net fee of 2.50 give -2.50. An
            // original fee equal to Double.MIN_VALUE subtracts nothing.
            tran.db.fee_tran_net 
            	= tran.db.fee_tran_net - getFeeToSubtract(original_tran.db.fee_tran_net);
            tran.db.source_node_fee_net 
            	= tran.db.source_node_fee_net - getFeeToSubtract(original_tran.db.source_node_fee_net);
            tran.db.sink_node_fee_net
            	= tran.db.sink_node_fee_net - getFeeToSubtract(original_tran.db.sink_node_fee_net);        
        }
        else
        {
        	// In an incremental auth chain, the reversal's own original-fee fields are subtracted
        	// instead of the original's net fees; these fields were set from the message rather
        	// than copied from the original.
        	tran.db.fee_tran_net = tran.db.fee_tran_net - (getFeeToSubtract(tran.db.fee_tran_original)); 
            tran.db.source_node_fee_net = tran.db.source_node_fee_net - (getFeeToSubtract(tran.db.source_node_fee_original));
        	tran.db.sink_node_fee_net = tran.db.sink_node_fee_net - (getFeeToSubtract(tran.db.sink_node_fee_original));

        }
        
        //Default to no amount impact.
		tran.db.amount_tran_impact = 0.00;
		tran.db.source_node_amount_impact = 0.00;
		tran.db.sink_node_amount_impact = 0.00;
		
        // Impact is computed only when the original's message class is 2; otherwise all three
        // impacts stay 0.00. Example with original final 100.00 and reversal final 40.00: a credit
        // type, or 51 or 53, gives 40 - 100 = -60.00. A debit type or 50 that is not a refund
        // gives -(40 - 100) = 60.00. Refunds and types in neither group keep 0.00.
        if (original_tran.db.msg_class == 2)
        {
        	//Use the final amount as this is the the amount which 
    		//may have changed for a partial reversal, and hence should 
    		//get updated in the tran row. 
        	//Only do this if the original tran was a financial 
        	//transaction. Do nothing for non financial 
        	//transaction since the amount field in the original 
        	//transaction will normally be 0.00 if it was a non 
        	//financial transaction.
            if (Iso8583.TranType.isCredit(tran.db.tran_type) || 
            	"51".equals(tran.db.tran_type) || 
            	"53".equals(tran.db.tran_type))
            {
    			tran.db.amount_tran_impact   = tran.db.amount_tran_final - original_tran.db.amount_tran_final;
    			tran.db.source_node_amount_impact   = tran.db.source_node_amount_final - original_tran.db.source_node_amount_final;
    			tran.db.sink_node_amount_impact   = tran.db.sink_node_amount_final - original_tran.db.sink_node_amount_final;
            }
            else if  ((Iso8583.TranType.isDebit(tran.db.tran_type) || 
            		"50".equals(tran.db.tran_type)))
            {
				if (!tran.db.tran_type.equals(Iso8583.TranType._04_REFUND))
    			{
					tran.db.amount_tran_impact = - (tran.db.amount_tran_final - original_tran.db.amount_tran_final);
					tran.db.source_node_amount_impact   = - (tran.db.source_node_amount_final - original_tran.db.source_node_amount_final);
					tran.db.sink_node_amount_impact   = - (tran.db.sink_node_amount_final - original_tran.db.sink_node_amount_final);
				}
			}
        }
	}


	/**
	 * Treats Double.MIN_VALUE as no fee and returns 0.00 for it; any other value, including zero
	 * or a negative, is returned as is.
	 */
	private double getFeeToSubtract(double original_fee)
	{
		if (original_fee == Double.MIN_VALUE)
		{
			return 0.00;
		}
		else
		{
			return original_fee;
		}
	}
    
	
	//---------------------------------------------------------------------------
	// domain validation methods 
	//---------------------------------------------------------------------------
	protected boolean isOriginalTranMandatory()
	{
		return true;
	}

	/**
	 * Financial and non-financial completions and card-based transactions pass. Anything else must
	 * carry a receiving institution from field 100, or XTmIncompleteCardOrAccountBasedTran1 is
	 * thrown.
	 */
	protected void validateTranInfo(Tran tran, TranmgrMsg msg) 
		throws Exception
	{
	     // A transaction that is neither a completion nor card based
         // must carry a receiving institution.
         if (tran.isTranFinancialCompletion() ||
             tran.isTranNonFinancialCompletion() ||
             isCardBasedTransaction(tran))
         {
             return;
         }
         else if (tran.db.receiving_inst == null)
         {
             throw new XTmIncompleteCardOrAccountBasedTran1(tran.mem.source_node, msg, tran);
         }
	}
	
	protected void initTransmitCounter(Tran tran)
	{
        tran.initTransmitCounterForRequest();
	}
	
	/**
	 * Rejects a reversal that the original does not allow, checked in this order. First, an
	 * original message or tran type that isMessageReversible refuses. Next, an original of type
	 * 512 or 513 when the source node's completion indicator is 0 or 1; this throws the
	 * completion-expected exception that processTran records. Then a partial reversal of a request
	 * that is still in flight or was not approved. Last, any partial reversal of an original with
	 * an accepted DCC offer.
	 */
	private void validateReversalAttempt(Tran tran) throws Exception
	{
    	Tran original_tran = tran.mem.getOriginalTran();
		int orig_msg_type 	= original_tran.db.msg_type;
		String orig_tran_type = original_tran.db.tran_type;
		
		if (!isMessageReversible(orig_msg_type, orig_tran_type)) 
		{
			throw new XTmReversalInvalid(tran, orig_msg_type);
		} 
		
		int completion_ind = tran.mem.source_node.getCompletionIndicator();
		boolean invalid_reversal_completion_expected 
			= ((orig_msg_type == 513 
				|| orig_msg_type == 512) 
				&& (completion_ind == 0 
					|| completion_ind == 1)); 
		if (invalid_reversal_completion_expected)
		{
			throw new XTmReversalInvalidCompletionExpected(tran, orig_msg_type, tran.db.source_node, completion_ind, tran.msg);
		}
		// A partial reversal of a request needs an original that is no longer 
		// in flight and was approved.
		if (Iso8583Post.MsgType.isRequestRequest(original_tran.db.msg_type)
				&& isPartialReversal(tran)) {

		    // State 1 is the same in-flight test isOriginalRequestInFlight uses. A null request
		    // response code counts as not approved.
		    boolean is_original_tran_complete_to_source = 1 != original_tran.db.state;
		    if (!is_original_tran_complete_to_source) {
		        throw new XTmReversalInvalid(tran);
		    }
		    boolean is_original_tran_successful = null != original_tran.db.rsp_code_req_rsp
		            && Iso8583Post.RspCode.isApprove(original_tran.db.rsp_code_req_rsp);
		    if (!is_original_tran_successful) {
                throw new XTmReversalInvalid(tran);
		    }
		}
		if (isPartialReversal(tran) && original_tran.isAcceptedDCCOffer())
		{
    		throw new XTmInvalidFinancialCompletion(tran, original_tran, 
    			"Cannot process a partial reversal for an original transaction that contained an accepted DCC offer.");
		}

	}

	/**
	 * Accepts only twelve original message types, then only tran types 00 to 59 and 90 to 99.
	 * Examples: type 512 with tran type 01 is reversible, 512 with 61 is not, and 1536 with 95 is.
	 * A non-numeric tran type makes Integer.parseInt throw NumberFormatException, which propagates
	 * out of validateReversalAttempt.
	 */
	private boolean isMessageReversible(int msg_type, String tran_type)
	{
		if ( msg_type == 256
			|| msg_type == 257
			|| msg_type == 288
			|| msg_type == 289
			|| msg_type == 512
			|| msg_type == 513 
			|| msg_type == 544
			|| msg_type == 545
			|| msg_type == 1536
			|| msg_type == 1537
			|| msg_type == 1568
			|| msg_type == 1569)
		{
			// Only tran types 00-59 and 90-99 are reversible
			int val = Integer.parseInt(tran_type);
			if((val >= 0 && val <= 59) || (val >= 90 && val <= 99)) return true;
			else return false;
		}
		return false;
	}

	//---------------------------------------------------------------------------
	// domain specific methods 
	//---------------------------------------------------------------------------
	
	protected void initOriginalTranInfo(TranmgrMsg msg, Tran tran) 
		throws Exception
	{
		// After the base class sets up the original transaction info, this also copies the
		// original's in-memory POS entry mode; copyFieldsFromOriginalTran handles only the db
		// field of that name.
		super.initOriginalTranInfo(msg, tran);
    	Tran original_tran = tran.mem.getOriginalTran();
		tran.mem.pos_entry_mode = original_tran.mem.pos_entry_mode;
	}
	
	private boolean isOriginalRequestInFlight(Tran tran)
	{
    	Tran original_tran = tran.mem.getOriginalTran();
    	// State 1 on the original means it is still in flight; authorizeOrSendOnline reads this
    	// once and passes it down.
    	if (original_tran.db.state == 1)
    	{
    		return true;
    	}
		return false;
	}

	protected TranmgrMsg buildOnlineMsg(Tran tran) throws Exception
	{
		return tran.getRevReq(true);
	}

    /**
     * Sets every final amount to its approved amount for the source, sink, transaction and cash
     * values. When called, it overwrites final amounts set from replacement amounts and by
     * currency conversion.
     */
    protected void updateFinalAmounts(Tran tran) throws Exception
	{
        //NB: A reversal final amount is updated in 
		//copyFieldsFromMsgToTran(), unlike the other 
		//transactions, as it is in the incoming message.
		
		tran.db.source_node_amount_final = tran.db.source_node_amount_approved;
		tran.db.source_node_cash_final = tran.db.source_node_cash_approved;
		tran.db.sink_node_amount_final   = tran.db.sink_node_amount_approved;
		tran.db.sink_node_cash_final   = tran.db.sink_node_cash_approved;
		tran.db.amount_tran_final = tran.db.amount_tran_approved;
		tran.db.amount_cash_final = tran.db.amount_cash_approved;
	}

	private void updateInFlightOriginalTran(Tran tran) 
		throws Exception
	{
    	Tran original_tran = tran.mem.getOriginalTran();

		//Stop the timer on the original tran.
		original_tran.mem.sink_node.stopTimer(original_tran);

		//Set up the original tran so that it gets completed as 
		//an incomplete advice.
		if (original_tran.db.draft_capture == 2 
			&& original_tran.db.msg_class == 2)
		{
			original_tran.db.state = 98;
		}
		else
		{
			original_tran.db.state = 99;
		}
		
		//Put in a response code indicating the original 
		//tran failed in-flight.
		original_tran.db.rsp_code_req_rsp = "91";
		original_tran.db.rsp_code_rev	  = "91"; 		
		original_tran.db.rsp_code_cmp	  = "91"; 		
		original_tran.db.auth_reason      = "3";
		original_tran.db.auth_type      = "1";
	    original_tran.db.authorizing_inst = tran.mem.sink_node.getAuthorizingInst();		
		original_tran.db.stand_in         = 0;
        Config.tran_cache.update(original_tran);
	}

	protected boolean shouldForcePost(Tran tran, boolean original_req_in_flight) throws Exception
	{
    	Tran original_tran = tran.mem.getOriginalTran();
    
    	//If the original tran is still in-flight and the sink node does not 
    	//reverse in-flight transactions, then force post.
    	if (original_req_in_flight)
		{
   		    if (! tran.mem.sink_node.shouldReverseInflightTrans())
		    {
			    return true;
		    }
		}

		if (original_tran.wasAdviceSentForTran() && tran.mem.standin_allowed)
		{
			return true;
		}

		//Force post a reversal of a drafts-only collection advice, whatever 
		//its tran type.
		if (original_tran.db.msg_type == 544
	        || original_tran.db.msg_type == 545)
		{ 
			if (original_tran.db.draft_capture == 2)
			{
				return true;
			}
		}

		return false; 
	}

	protected boolean attemptLocalAuthorization(TranmgrMsg msg, Tran tran, boolean original_req_in_flight) 
        throws Exception
	{
		tran.db.stand_in       	 = 0;
	    tran.db.auth_reason      = "0";
	    tran.db.auth_type      	 = "0";
		if (tran.db.msg_reason_code_req_in == null)
		{
			tran.db.msg_reason_code_req_out = "1510";
		}
		else
		{
			tran.db.msg_reason_code_req_out = tran.db.msg_reason_code_req_in;
		}

		// If original has been sent, or we are otherwise forced to post...
		if (shouldForcePost(tran, original_req_in_flight))
		{
			tran.mem.standin_allowed   = true;

			tran.db.rsp_code_req_rsp 		= "00";
			if (tran.db.rsp_code_rev == null)
			{
				tran.db.rsp_code_rev 		    = "60";
			}
            
			//If there was a financial impact, then send a credit
			//advice.
            if (tran.db.source_node_amount_final != 0.0)
            {
                // Reason 4004 applies when the final source amount is non-zero, for example 40.00
                // on a partial reversal; 4001 applies when it is 0.00.
                tran.db.msg_reason_code_rev = "4004";
            }
            else
            {
                tran.db.msg_reason_code_rev = "4001";
            }
			
            tran.mem.authorizer.postAdvice(tran.getAuthorizingTranProxy(), msg);
	    	//Since we've asked the Authorizer to post reversal advice to this node's online-advice manager,
	    	//we've essentially locally authorized the reversal, and should respond to source.
	    	return true;
		} 
	    else if (!canSendOnline(tran))
    	{
			// Records which authorization path was tried: 2 here for offline, 1 below for online.
			tran.mem.type_of_local_auth_attempted = 2; 
    		tran.mem.authorizer.authorizeRequestOffline(tran.getAuthorizingTranProxy(), msg, false);
    		return true;
    	} 
    	else 
    	{
    		tran.mem.type_of_local_auth_attempted = 1; 
			boolean authorized_online = tran.mem.authorizer.authorizeRequestOnline(
					tran.getAuthorizingTranProxy(), msg);
			if (authorized_online)
			{
				return true;
			}
			else
			{
				return false;
			}
    	}		
	}

	/**
	 * Not supported for reversals; responses are sent through 
	 * respond(Tran, boolean). 
	 */
	protected void respond(Tran tran) throws Exception
	{
		throw new XSoftwareFailure("Unimplemented");
	}
	
	/**
	 * Settles a locally authorized reversal and always ends by sending the reversal response to
	 * the source. If the original is settled and needs no reversal, the tran is stored in state 97
	 * with control-node notifications, or in 98 or 99. If the request was approved, an in-flight
	 * original is closed and the tran goes to state 4 and the store-and-forward queue. Otherwise
	 * the tran takes state 98 or 99 and is saved.
	 */
	private void respond(Tran tran, boolean original_req_in_flight) 
		throws Exception
	{
		tran.setTraceMsgTypeSource(1040);
	    tran.initCardAndAddressVerificationResults();
		Tran original_tran = tran.mem.getOriginalTran();
	    // Control nodes are collected from the original before the branches, so the notification
	    // test in the first branch can see them.
	    List<SinkNode> control_nodes = tran.getControlNodesToBeNotifiedOfReversal(original_tran);
	    if (control_nodes != null)
	    {
	    	tran.indicateControlNodeNotifications(control_nodes);
	    }

		//----------------------------------------------------------------------------------------------
		// if the transaction was not inflight, or a reversal is not required for the original 
		// transaction, then update the state to the appropriate state depending on wether a 
		// acquiring/bin/originator/etc ctrl node notification is required. 
		//----------------------------------------------------------------------------------------------
	    if (!original_req_in_flight && !tran.isReversalRequiredForOriginalTran())
	    {
			//------------------------------------------------
			// if a sink node advice is required then indicate 
			// the sink node reversal 
			//------------------------------------------------
			if (tran.isConceptualSinkNodeAdvRequired())
			{
				tran.indicateSinkNodeReversal();
			} 
			
			if (tran.isControlNodeNotificationsIndicated())
			{
				//---------------------------------------------------
				// if a reponse code has not been set then use the 
				// request response code. 
				//---------------------------------------------------
		    	if (tran.db.rsp_code_rev == null)
		    	{
		    		tran.db.rsp_code_rev = tran.db.rsp_code_req_rsp; 
		    	}
				// With notifications pending, the reversal response code defaults to the request
				// response code and state 97 is set before sending; this branch neither inserts
				// nor updates the row.
				tran.db.state = 97;
				tran.sendControlNodeNotifications();
			}
			else
			{
				if (original_tran != null
				    && original_tran.db.draft_capture == 2 
		    		&& original_tran.db.msg_class == 2)
			    {
			    	//---------------------------------------------------
					// Indicate that the sink node needs to perform a 
					// reversal. 
					//---------------------------------------------------
			    	tran.indicateSinkNodeReversal();
			    	// Draft capture 2 with message class 2 on the original needs a sink-node
			    	// reversal and state 98; anything else, including no original, gives state 99.
			    	tran.db.state = 98;
			    }
			    else
			    {
			    	//---------------------------------------------------
					// Update the state of the new reversal request to 
					// completion to the source node.  
					//---------------------------------------------------
			    	tran.db.state = 99;
			    }

			    //----------------------------------------------------------------------------------------------
		    	// if the tran was not inserted then insert it, else update it. 
			    //----------------------------------------------------------------------------------------------
			    if (!tran.hasBeenInserted())
			    {
			    	// Insert for a new row and update for a stored one, so the same transaction is
			    	// not inserted twice.
			    	Config.tran_cache.insert(tran);
			    }
			    else
			    {
			    	Config.tran_cache.update(tran);
			    }
			}
		} 
	    else if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp))
	    {
			//--------------------------------------------------------------------------------------
			// if the transaction was inflight then complete the inflight original tran. 
			//--------------------------------------------------------------------------------------
	    	if (original_req_in_flight)
	    	{
			    // Only an in-flight original is closed here; a settled original is left as it is.
			    updateInFlightOriginalTran(tran);
	    	}

			//----------------------------------------------------------------------------------------------
			// since the response code was a successful response code set the state of the transaction 
			// to request unconditional completion. Then inform all previous destinations of the 
			// reversal. 
			//----------------------------------------------------------------------------------------------
	        if (tran.db.rsp_code_rev == null)
	        {
				tran.db.rsp_code_rev = tran.db.rsp_code_req_rsp; 
			}
	        // State 4 with the sink-node reversal mark and the queue append hands the reversal to
	        // the store-and-forward path; early control-node notifications go out first when
	        // requested.
	        tran.db.state = 4;
	        tran.indicateSinkNodeReversal();
	        if (tran.shouldSendEarlyControlNodeNotifications())
		    {
	        	tran.sendEarlyControlNodeNotifications();
		    }
	        tran.mem.sfwd_queue.append(tran);
	    } else {
	        // A declined request uses the same 98 or 99 choice as the first branch, without
	        // control-node notifications.
	        if (original_tran != null
	                && original_tran.db.draft_capture == 2
	                && original_tran.db.msg_class == 2) {
	            tran.db.state = 98;
	        } else {
	            tran.db.state = 99;
	        }
	            
	        // Then, if the tran wasn't saved yet, save it..
            if (!tran.hasBeenInserted()) {
	            Config.tran_cache.insert(tran);
	        } else {
	            // If it had been saved, let's update the state on the Tran row.
	            Config.tran_cache.update(tran);
	        }
	    }
    	// Runs for every branch, after state and storage are settled.
    	sendToSourceNodeOrNotifyAuthorizer(tran, tran.getRevReqRsp());
	}

	/**
	 * When the node answers duplicates, a repeated reversal gets a response rebuilt from the
	 * original transaction. The original code in field 39 moves to private field 39, and field 39
	 * is set to 94. Fields 59, 35, 45 and private field 41 are copied from the repeat. A
	 * duplicate-transaction event keyed by the repeat's private field 2 is recorded and the
	 * response sent. Otherwise the base class handles the repeat.
	 */
	protected void handleRepeatDuplicate(Node node, Tran orig_tran, TranmgrMsg repeat_msg, XTmDuplicateTran e)
		throws Exception
	{
		if (node.respondToDuplicateMessages())
		{
			// Answer with the original response, flagged as a duplicate, 
			// keeping the original response code in a private field.
			TranmgrMsg response_msg = orig_tran.getRevReqRsp();
			response_msg.putPrivField(39, response_msg.getField(39));
			response_msg.putField(39, "94");
			response_msg.putField(59, repeat_msg.getField(59));
			response_msg.putField(35, repeat_msg.getField(35));
			response_msg.putField(45, repeat_msg.getField(45));
			response_msg.putPrivField(41, repeat_msg.getPrivField(41));
			String key = repeat_msg.getPrivField(2);
			TranmgrDuplicateTransaction event_record = new TranmgrDuplicateTransaction(
				new AContext[]{new ApplicationContext(App.getName()),
					new MessageContext(repeat_msg.getMsgType()), node.getAsContext(),
					new TransactionContext(orig_tran.db), new ExceptionContext(e)}, 
				new Object[]{key, repeat_msg});
			event_record.setData(repeat_msg.getBinaryEventData());
			EventRecorder.recordEvent(event_record);
			sendToSourceNodeOrNotifyAuthorizer(orig_tran, response_msg, node);
		}
		else
		{
			super.handleRepeatDuplicate(node, orig_tran, repeat_msg, e);
		}
	}

	private boolean isPartialReversal(Tran tran)
	{
		// A final amount above zero, which comes only from replacement amounts, marks a partial
		// reversal. Example: 40.00 is partial, while 0.00 or a negative value counts as full.
		return tran.db.amount_tran_final > 0.0;
	}
    
	protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler()
	{
		return new ProcessingExceptionHandler(); 
	}

	/**
	 * Adjusts the base handling of a declined reversal.
	 */
	class ProcessingExceptionHandler extends EventHandlerReqReqMessage.ProcessingExceptionHandler
	{
		protected void setMsgReasonCodeForDeclinedReq(Tran tran) throws Exception 
		{
            // Keeps a reason code set earlier, for example by attemptLocalAuthorization, and uses
            // 4001 only when none exists.
            if (tran.db.msg_reason_code_rev == null)
            {
			    tran.db.msg_reason_code_rev = "4001";
            }
		}
		
		protected void appendSinkNodeAdviceForDeclinedReq(Tran tran) throws Exception
		{
	        // Even a declined reversal is queued for the sink node. It sets state 4, takes a
	        // reversal trace number from the sink node and sets a reason code. Optional early
	        // notifications go out before the queue append.
	        tran.db.state = 4;
	        tran.mem.sink_node.setRevSysTrace(tran);
	    	setMsgReasonCodeForDeclinedReq(tran);
	        if (tran.shouldSendEarlyControlNodeNotifications())
		    {
	        	tran.sendEarlyControlNodeNotifications();
		    }
	    	tran.mem.sfwd_queue.append(tran);        			
		}
		
		protected void respondToSourceNode(TranmgrMsg msg, Tran tran, Node node, int rsp_msg_type)
			throws Exception
		{
			// A null reversal response means nothing is sent. Source nodes use the same
			// send-or-notify path as normal responses; any other node gets the response directly.
			TranmgrMsg rsp_msg = tran.getRevReqRsp();
			if (rsp_msg == null)
			{
				return; 
			}
			if (node instanceof SourceNode)
			{
		    	sendToSourceNodeOrNotifyAuthorizer(tran, rsp_msg, node);
			} 
			else
			{
				node.send(tran, rsp_msg);
			}
		}
	}
	
	protected EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler newConvertCurrencyToSinkAmountsHandler()
	{
		return new ConvertCurrencyToSinkAmountsHandler(); 
	}
	
	class ConvertCurrencyToSinkAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler
	{
		/**
		 * Copies source-side amounts, rate and date straight to the sink fields. The approved
		 * amount is copied only inside an incremental auth chain; outside one, the sink approved
		 * amount copied from the original is kept. Approved cash is not touched here.
		 */
		protected void copyFromSourceAmounts(Tran tran) throws Exception
		{
			tran.db.sink_node_conversion_rate  	= tran.db.source_node_conversion_rate;
            tran.db.sink_node_date_conversion 	= tran.db.source_node_date_conversion;
			tran.db.sink_node_amount_requested 	= tran.db.source_node_amount_requested;
            if(tran.isIncAuthChainIndicated())
            {
                tran.db.sink_node_amount_approved  = tran.db.source_node_amount_approved;
            }
            
			tran.db.sink_node_amount_final     	= tran.db.source_node_amount_final;
			tran.db.sink_node_cash_requested   	= tran.db.source_node_cash_requested;
			tran.db.sink_node_cash_final	   	= tran.db.source_node_cash_final;
			tran.db.sink_node_fee_net          	= tran.db.source_node_fee_net;
			tran.db.sink_node_fee_proc         	= tran.db.source_node_fee_proc;
		}
		
		/**
		 * Converts from the source currency to the sink currency. Currency.getRate receives the
		 * source amounts, plus the approved amount in an incremental auth chain. Each sink amount
		 * is converted with that rate, the approved amount only in a chain.
		 */
		protected void convertUsingSourceAmounts(Tran tran) throws Exception
		{
            Currency source_currency = new Currency(tran.db.source_node_currency_code);
            Currency sink_currency = new Currency(tran.db.sink_node_currency_code);
            boolean is_inc_auth = tran.isIncAuthChainIndicated();
	          
            double rate = 0.00;
            if(!is_inc_auth)
            {
    	        // rounding is not an issue here as an already rounded figure is being
    	        // used by Currency to find the conversion rate.   
    			rate = source_currency.getRate(
    					sink_currency, tran.db.source_node_amount_requested, 
    					tran.db.source_node_amount_final, tran.db.source_node_cash_requested, 
    					tran.db.source_node_cash_final, tran.db.source_node_fee_net, 
    	                tran.db.source_node_fee_proc);
            }
            else
            {
                rate = source_currency.getRate(
                        sink_currency, tran.db.source_node_amount_requested, 
                        tran.db.source_node_amount_final, tran.db.source_node_amount_approved, 
                        tran.db.source_node_cash_requested, tran.db.source_node_cash_final, 
                        tran.db.source_node_fee_net, tran.db.source_node_fee_proc);        
            }

			tran.db.sink_node_date_conversion 	= tran.getConversionDate();
	        
	        tran.db.sink_node_amount_requested 	= Currency.convert(tran.db.source_node_amount_requested, rate);
	        if(is_inc_auth)
	        {
	            tran.db.sink_node_amount_approved  = Currency.convert(tran.db.source_node_amount_approved, rate);        
	        }
			
	        tran.db.sink_node_amount_final     	= Currency.convert(tran.db.source_node_amount_final, rate);
	        tran.db.sink_node_cash_requested   	= Currency.convert(tran.db.source_node_cash_requested, rate);
	        tran.db.sink_node_cash_final	   	= Currency.convert(tran.db.source_node_cash_final, rate);
	        tran.db.sink_node_fee_net			= Currency.convert(tran.db.source_node_fee_net, rate);
	        tran.db.sink_node_fee_proc			= Currency.convert(tran.db.source_node_fee_proc, rate);

			// The stored conversion rate is derived from the converted sink 
			// amounts against the transaction amounts.
			double settlement_rate = 0.00;
			// The stored sink rate is sink final over transaction final, or sink requested over
			// transaction requested when the sink final is zero. If both sink amounts are zero it
			// stays 0.00. Example: sink final 85.00 against transaction final 100.00 gives 0.85
			// before Currency.getRate.
			if (tran.db.sink_node_amount_final != 0.00)
				settlement_rate = (tran.db.sink_node_amount_final / tran.db.amount_tran_final);
			else if (tran.db.sink_node_amount_requested != 0.00)
				settlement_rate = (tran.db.sink_node_amount_requested / tran.db.amount_tran_requested);

			tran.db.sink_node_conversion_rate   = Currency.getRate(settlement_rate);
		}
		
		/**
		 * Converts from the transaction currency to the sink currency using transaction amounts.
		 * Unlike convertUsingSourceAmounts, the stored sink rate is the lookup rate itself, not
		 * one derived from the converted results.
		 */
		protected void convertUsingTranAmounts(Tran tran) throws Exception
		{
           Currency tran_currency = new Currency(tran.db.currency_code_tran);
           Currency sink_currency = new Currency(tran.db.sink_node_currency_code);
           boolean is_inc_auth = tran.isIncAuthChainIndicated(); 
	          
           double rate = 0.00;
           if(!is_inc_auth)
           {
               //rounding is not an issue here as an already rounded figure is being
               //used by Currency to find the conversion rate.   
               rate = tran_currency.getRate(
                       sink_currency, tran.db.amount_tran_requested, tran.db.amount_tran_final,
                       tran.db.amount_cash_requested, tran.db.amount_cash_final, 
                       tran.db.fee_tran_net, tran.db.fee_tran_proc);
           }
           else
           {
               rate = tran_currency.getRate(
                       sink_currency, tran.db.amount_tran_requested, tran.db.amount_tran_final,
                       tran.db.amount_tran_approved, tran.db.amount_cash_requested, 
                       tran.db.amount_cash_final, tran.db.fee_tran_net, tran.db.fee_tran_proc);
           }

           tran.db.sink_node_conversion_rate = Currency.getRate(rate);
	       tran.db.sink_node_date_conversion = tran.getConversionDate();
	   
           tran.db.sink_node_amount_requested = Currency.convert(tran.db.amount_tran_requested, rate);
           if(is_inc_auth)
           {
               tran.db.sink_node_amount_approved  = Currency.convert(tran.db.amount_tran_approved, rate);    
           }

	       tran.db.sink_node_amount_final     = Currency.convert(tran.db.amount_tran_final, rate);
	       tran.db.sink_node_cash_requested   = Currency.convert(tran.db.amount_cash_requested, rate);
	       tran.db.sink_node_cash_final	   	= Currency.convert(tran.db.amount_cash_final, rate);
	       tran.db.sink_node_fee_net          = Currency.convert(tran.db.fee_tran_net, rate);
	       tran.db.sink_node_fee_proc         = Currency.convert(tran.db.fee_tran_proc, rate);
		}
	}
	
	protected EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler newConvertCurrencyFromSourceAmountsHandler()
	{
		return new ConvertCurrencyFromSourceAmountsHandler();
	}
	
	class ConvertCurrencyFromSourceAmountsHandler extends 
		EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler
	{
		/**
		 * Sets the source-node amounts for the reversal. With an original, the source rate, date
		 * and currency are taken from it. An incremental auth converts the requested, approved and
		 * original-fee amounts with that rate; any other reversal restores the requested amounts
		 * and source net fee from the original. The source processing fee comes from conversion,
		 * else field 31, else the transaction fee when field 50 is absent. Otherwise it keeps the
		 * value copyFieldsFromOriginalTran gave it.
		 */
		public void convertCurrency(TranmgrMsg msg, Tran tran) throws Exception
		{
	    	Tran original_tran = tran.mem.getOriginalTran();
	    	if (original_tran != null)
	    	{	    	
				tran.db.source_node_conversion_rate  	= original_tran.db.source_node_conversion_rate;
		        tran.db.source_node_date_conversion 	= original_tran.db.source_node_date_conversion;
				tran.db.source_node_currency_code       = original_tran.db.source_node_currency_code;
				
                /* 
                 * We must convert the fees and amounts back to source currency 
                 * for source node.
                */
                if(msg.isIncrementalAuth())
                {
                    double rate = Currency.getRate(tran.db.source_node_conversion_rate);
                    tran.db.source_node_amount_requested = Currency.convert(tran.db.amount_tran_requested, rate);
                    tran.db.source_node_amount_approved = Currency.convert(tran.db.amount_tran_approved, rate);
                    tran.db.source_node_fee_original = Currency.convert(tran.db.fee_tran_original, rate);                    
                }
                else
                {
                    //replace any changes to the original in the reversal 
                    //with the ones taken from the original
                    tran.db.amount_tran_requested	        = original_tran.db.amount_tran_requested; 
                    tran.db.source_node_amount_requested    = original_tran.db.source_node_amount_requested;
                    tran.db.source_node_fee_net				= original_tran.db.source_node_fee_net;
                }

                // Source cash requested is always the original's here, but for cash back it is
                // replaced below from the message's additional amount.
                tran.db.source_node_cash_requested  	= original_tran.db.source_node_cash_requested;
	    	}

		    if (tran.mem.source_node.shouldConvertCurrency())
		    {
		    	String currency_code_node = tran.mem.source_node.getCurrencyCode(tran);

	   	        Currency tran_currency = new Currency(tran.db.currency_code_tran);
   		        Currency source_currency = new Currency(currency_code_node);
	            double rate = tran_currency.getRate(source_currency, 
	            		tran.db.fee_tran_proc); 

		    	tran.db.source_node_fee_proc    = Currency.convert(tran.db.fee_tran_proc, rate);
		    }
	        else if (msg.isFieldSet(Iso8583.Bit._031_AMOUNT_RECON_FEE))
	    	{
	    		// The message contains the reconciliation fee, and it wasn't converted, so we use the msgs value.
	            tran.db.source_node_fee_proc = msg.getSignedAmount(Iso8583.Bit._031_AMOUNT_RECON_FEE);
	    	}
	        else if (!msg.isFieldSet(Iso8583.Bit._050_CODE_CURRENCY_RECON))
	        {
	        	tran.db.source_node_fee_proc = tran.db.fee_tran_proc;
	        }

		 	// With a source rate, the final amount and net fee are converted from the transaction
		 	// values, replacing the net fee restored from the original above. With no rate, both
		 	// are left untouched.
		 	if (tran.db.source_node_conversion_rate != null)
			{
		        double rate = Currency.getRate(tran.db.source_node_conversion_rate);
	            tran.db.source_node_amount_final    = Currency.convert(tran.db.amount_tran_final, rate);
	            tran.db.source_node_fee_net         = Currency.convert(tran.db.fee_tran_net, rate);
			}
			// For a withdrawal, source cash final follows the source final amount. For cash back,
			// the type 40 additional amount in the source currency sets both requested and final
			// source cash.
			if (tran.db.tran_type.equals(Iso8583.TranType._01_WITHDRAWAL))
	        {
	        	tran.db.source_node_cash_final = tran.db.source_node_amount_final;
	        } 
	        else if (tran.isGoodsAndServicesWithCashBack()) 
	        {
				tran.db.source_node_cash_requested = tran.mem.getAdditionalAmount(
	                null, Iso8583.AmtType._40_AMOUNT_CASH, tran.db.source_node_currency_code);
	            tran.db.source_node_cash_final = tran.db.source_node_cash_requested;
	        }
		}
	}
}
