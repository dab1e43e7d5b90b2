package belvidor.realtime.apps.tranmgr;

import java.util.List;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.currency.XCurrencyNotFound;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

//----------------------------------------------------------------------------------------------------
class EventHandlerRevAdv extends EventHandlerAdvReqMessage 
{
	/**
	 * @param msg
	 * @param tran
	 * @throws Exception
	 */
	@Override
	public void processTran(TranmgrMsg msg, Tran tran) throws Exception 
	{
		// The steps run in dependency order. The original tran is looked up before validation and
		// field copying. Currency is converted from the source before routing picks a sink. Sink
		// node info is set before sink conversion. Fees and impact are netted against the original
		// only after the sink amounts exist.
		try
		{
			initTraceFlags(msg, tran);

			copyFieldsFromMsgToTran(msg, tran);
			initOtherDbFields(tran); 
			retrieveOriginalTranInfo(tran);
			// Runs before copyFieldsFromOriginalTran, so for cash-back the cash requested amount
			// taken here from additional amounts is later replaced by the original's.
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

			validateTrack2(tran);
			initCardAndAccountInfo(tran); 
			initTransmitCounter(tran);
			convertCurrencyToSink(tran); 
			updateAmountsUsingOriginalTran(tran);

			// Evaluated once and passed to respond, because updateInFlightOriginalTran changes the
			// original's state away from 1.
			boolean original_req_in_flight = isOriginalRequestInFlight(tran);

			if (original_req_in_flight)
				updateInFlightOriginalTran(tran);

			// A decline from the authorizer stops processing here, before any response goes to the
			// source, only when forcePost rethrows it.
			forcePost(msg, tran);

			// send response message to source node
			respond(tran, original_req_in_flight);

			injectIfNecessary(msg, tran);
		}
		catch(XCurrencyNotFound e)
		{
			// A missing currency is answered at once with a 1072 and response code "96". Private
			// field 25 is cleared before the message is sent back to the source node.
			EventRecorder.recordEvent(e.getEventRecord());

			msg.putMsgType(1072);
			msg.putField(39, "96");
			msg.clearPrivField(25);
			tran.setTraceMsgTypeSource(msg.getMsgType());
			sendToSourceNodeOrNotifyAuthorizer(tran, msg);
		}
		catch(XTmReversalInvalidCompletionExpected e)
		{
			// The event is only recorded; no response is sent to the source node for this case.
			EventRecorder.recordEvent(e.getEventRecord());
		}
	}

	/**
	 * @param msg
	 * @param tran
	 * @throws Exception
	 */
	protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
	{
		ReplacementAmounts replacement_amounts = null;

		tran.db.msg_type                         = msg.getMsgType();
		tran.db.msg_class                        = msg.getMsgClass();
		replacement_amounts                      = msg.getReplacementAmounts();
		tran.db.pan                              = msg.getField(2);
		tran.db.putProcessingCode                (msg.getField(3));
		tran.db.amount_tran_requested            = msg.getFieldAsDouble(4);
		tran.db.gmt_date_time                    = msg.getField(7);
		tran.db.source_node_sys_trace                = msg.getField(11);
		tran.db.time_local                       = msg.getField(12);
		tran.db.date_local                       = msg.getField(13);
		tran.db.expiry_date                      = msg.getField(14);
		tran.db.merchant_type                    = msg.getField(18);
		tran.db.pos_entry_mode                   = msg.getField(22);
		tran.db.card_seq_nr                      = msg.getField(23);
		tran.db.pos_condition_code               = msg.getField(25);
		// The fee from field 28 is stored negated, so a reversal carries the opposite sign of the
		// signed fee in the message.
		tran.db.fee_tran_original                = msg.getSignedAmount(28) * -1.0;
		tran.db.fee_tran_proc                    = msg.getSignedAmount(30);
		tran.db.acquiring_inst                   = msg.getField(32);
		tran.db.forwarding_inst                  = msg.getField(33);
		tran.db.track2                           = msg.getField(35);
		tran.db.ret_ref_no                       = msg.getField(37);
		tran.db.auth_id_rsp                      = msg.getField(38);
		tran.db.rsp_code_rev                     = msg.getField(39);
		// The request response code keeps the raw field 39 value, null included, before the
		// reversal code is defaulted below; copyFieldsFromOriginalTran relies on that null to fall
		// back to the original's code.
		tran.db.rsp_code_req_rsp                 = tran.db.rsp_code_rev;
		// If the reversal message does not indicate the response code for the reversal 
		// need to set it to something to prevent later errors.
		if(tran.db.rsp_code_rev == null) tran.db.rsp_code_rev = "60";

		tran.db.service_restriction_code         = msg.getField(40);
		tran.db.card_acceptor_term_id            = msg.getField(41);
		tran.db.card_acceptor_id_code            = msg.getField(42);
		tran.db.card_acceptor_name_loc           = msg.getField(43);
		tran.db.track1                           = msg.getField(45);
		tran.db.currency_code_tran               = msg.getField(49);
		tran.mem.additional_amounts              = msg.getAdditionalAmounts();

		if (tran.msg.isIncrementalAuth())
		{
			// Double.MIN_VALUE marks "no approved amount found", so an approved amount of zero
			// from the additional amounts is still taken as a real value.
			double approved_amount = Double.MIN_VALUE;
			if (tran.mem.additional_amounts != null)
			{
				approved_amount = tran.mem.getAdditionalAmount(null, "53", tran.db.currency_code_tran);
			}
			// Falls back to the requested amount when the message carries no additional amounts or
			// none of type "53" in the transaction currency.
			if (approved_amount != Double.MIN_VALUE)
			{
				tran.db.amount_tran_approved = approved_amount;
			}
			else
			{
				tran.db.amount_tran_approved = tran.db.amount_tran_requested;
			}
		}
		tran.db.msg_reason_code_rev              = msg.getField(56);
		// no reason code supplied: derive it from the replacement amounts
		if (tran.db.msg_reason_code_rev == null) 
		{
			// A missing or zero replacement transaction amount gives "4001"; a non-zero one gives
			// "4004".
			if((replacement_amounts == null) || (replacement_amounts.getTranAmountAsDouble() == 0))
			{
				tran.db.msg_reason_code_rev = "4001";
			}
			else
			{
				tran.db.msg_reason_code_rev = "4004";
			}
		}
		tran.db.authorizing_inst                 = msg.getField(58);
		tran.db.source_node_echo_data            = msg.getField(59);
		tran.db.extended_payment_code            = msg.getField(67);
		tran.db.source_node_original_data        = msg.getField(90);
		tran.db.payee                            = msg.getField(98);
		tran.db.receiving_inst                   = msg.getField(100);
		tran.db.account_id_1                     = msg.getField(102);
		tran.db.account_id_2                     = msg.getField(103);
		tran.db.pos_data_code                    = msg.getField(123);

		tran.db.source_node_key                      = msg.getPrivField(2);
		tran.db.pos_data                         = msg.getPrivField(4);
		tran.db.service_station_data             = msg.getPrivField(5);
		tran.db.putAuthProfile                   (msg.getPrivField(6));
		tran.db.check_data                       = msg.getPrivField(7);
		tran.db.source_node_retention_data           = msg.getPrivField(8);
		tran.db.source_node_additional_data          = msg.getPrivField(9);
		tran.db.source_node_original_key             = msg.getPrivField(11);
		tran.db.terminal_owner                   = msg.getPrivField(12);
		tran.db.pos_geographic_data              = msg.getPrivField(13);
		tran.db.sponsor_bank                     = msg.getPrivField(14);
		tran.db.bank_details                     = msg.getPrivField(19);
		tran.db.orig_auth_date_settle_req        = msg.getPrivField(20);
		tran.db.structured_data_req              = msg.getPrivField(22);
		tran.db.icc_data_req                     = msg.getPrivField(25);
		tran.db.source_node_original_node            = msg.getPrivField(26);
		tran.db.card_verification_result         = msg.getPrivField(27);
		tran.db.extended_tran_type               = msg.getPrivField(33);
		tran.db.putAccountTypeQualifiers         (msg.getPrivField(34));
		tran.db.acquirer_network_id              = msg.getPrivField(35);
		tran.db.customer_id                      = msg.getPrivField(36);
		tran.db.extended_response_code_rev       = msg.getPrivField(37);
		tran.db.tran_reference	                 = msg.getPrivField(40);
		tran.db.originating_remote_address	     = msg.getPrivField(41);
		tran.db.correlation_id                   = getNonEmptyData(msg.getPrivField(58));
		
		// Without replacement amounts the final amount and net fee are zero, which
		// isPartialReversal reads as a full reversal.
		if (replacement_amounts != null)
		{
			tran.db.amount_tran_final            = replacement_amounts.getTranAmountAsDouble();
			tran.db.fee_tran_net                 = replacement_amounts.getTranFeeAsDouble();
		}
		else
		{
			tran.db.amount_tran_final            = 0.0;
			tran.db.fee_tran_net                 = 0.0;
		}
	}

	/**
	 * @param msg
	 * @param tran
	 * @throws XTmInvalidFinancialCompletion
	 */
	private void copyFieldsFromOriginalTran(TranmgrMsg msg, Tran tran)
	throws XTmInvalidFinancialCompletion
	{
		// Every copy below runs only when the original tran was found. An orphaned reversal keeps
		// only what its own message supplied.
		Tran original_tran = tran.mem.getOriginalTran();

		// the original transaction could not be found.  e.g. the
		//  reversal was originated by the source node.
		//  note: It is assumed that the source node includes all
		//   necessary fields in the reversal message.
		if (original_tran == null) return;

		tran.db.stand_in                         = 0;

		// reversals are applied to the same accounts (if any) as in the original tran.
		tran.db.from_account                     = original_tran.db.from_account;
		tran.db.to_account                       = original_tran.db.to_account;

		// no amount in the reversal message: use that of the original transaction.
		if (!msg.isFieldSet(4))
			tran.db.amount_tran_requested         = original_tran.db.amount_tran_requested;

		// in case no useable transmission_date_time was supplied in reversal
		// message, use that in original transaction.
		if (tran.db.gmt_date_time == null)
			tran.db.gmt_date_time                 = original_tran.db.gmt_date_time;

		// in case no useable sys_trace was supplied in reversal message, use that 
		// in original transaction. 
		if (!msg.isFieldSet(11))
		{
			tran.db.source_node_sys_trace            = original_tran.db.source_node_sys_trace;
			tran.db.sink_node_rev_sys_trace          = tran.db.source_node_sys_trace;
		}

		if (tran.db.pos_entry_mode == null)
			tran.db.pos_entry_mode                = original_tran.db.pos_entry_mode;

		if (tran.db.pos_condition_code == null)
			tran.db.pos_condition_code            = original_tran.db.pos_condition_code;

		if (tran.db.card_acceptor_term_id == null)
			tran.db.card_acceptor_term_id         = original_tran.db.card_acceptor_term_id;

		if (tran.db.card_acceptor_id_code == null)
			tran.db.card_acceptor_id_code         = original_tran.db.card_acceptor_id_code;

		if (tran.db.card_acceptor_name_loc == null)
			tran.db.card_acceptor_name_loc        = original_tran.db.card_acceptor_name_loc;

		tran.db.card_acceptor_phone_nr           = original_tran.db.card_acceptor_phone_nr;

		if (tran.db.currency_code_tran == null)
			tran.db.currency_code_tran            = original_tran.db.currency_code_tran;

		// Local time and date, POS data code and source node currency fields are always
		// overwritten from the original, even when the reversal message carried them.
		tran.db.time_local                       = original_tran.db.time_local;
		tran.db.date_local                       = original_tran.db.date_local;
		tran.db.pos_data_code                    = original_tran.db.pos_data_code;
		tran.db.source_node_amount_requested         = original_tran.db.source_node_amount_requested;
		tran.db.source_node_conversion_rate          = original_tran.db.source_node_conversion_rate;
		tran.db.source_node_date_conversion          = original_tran.db.source_node_date_conversion;
		tran.db.source_node_currency_code            = original_tran.db.source_node_currency_code;

		if (tran.db.merchant_type == null)
			tran.db.merchant_type                 = original_tran.db.merchant_type;

		if (tran.db.card_seq_nr == null)
			tran.db.card_seq_nr                   = original_tran.db.card_seq_nr; 

		if (tran.db.acquiring_inst == null)
			tran.db.acquiring_inst                = original_tran.db.acquiring_inst;

		// auth profile and echo data are not copied here.

		if (tran.db.extended_payment_code == null)
			tran.db.extended_payment_code         = original_tran.db.extended_payment_code;

		if (tran.db.payee == null)
			tran.db.payee                         = original_tran.db.payee;

		if (tran.db.account_id_1 == null)
			tran.db.account_id_1                  = original_tran.db.account_id_1;

		if (tran.db.account_id_2 == null)
			tran.db.account_id_2                  = original_tran.db.account_id_2;

		if (tran.db.check_data == null)
			tran.db.check_data                    = original_tran.db.check_data;

		if (tran.db.terminal_owner == null)
			tran.db.terminal_owner                = original_tran.db.terminal_owner;

		if (tran.db.pos_geographic_data == null)
			tran.db.pos_geographic_data           = original_tran.db.pos_geographic_data;

		if (tran.db.sponsor_bank == null)
			tran.db.sponsor_bank                  = original_tran.db.sponsor_bank;

		if (tran.db.address_verification_data == null)
			tran.db.address_verification_data     = original_tran.db.address_verification_data;

		if (tran.db.bank_details == null)
			tran.db.bank_details                  = original_tran.db.bank_details;

		// full_acq_clearing not copied.
		// full_iss_clearing not copied.

		if (tran.db.payee_name_and_address == null)
			tran.db.payee_name_and_address        = original_tran.db.payee_name_and_address;

		// orig_auth_date_settle not copied - already supplied in incoming auth request.
		// rep_amounts       not copied - already supplied in incoming auth request.

		if(tran.isGoodsAndServicesWithCashBack())
			tran.db.amount_cash_requested         = original_tran.db.amount_cash_requested;

		// For an incremental auth chain the approved amounts and original fees stay as set from
		// this message; otherwise they come from the original tran.
		if (!tran.isIncAuthChainIndicated())
		{
			tran.db.amount_tran_approved             = original_tran.db.amount_tran_approved;
			tran.db.source_node_amount_approved          = original_tran.db.source_node_amount_approved;
			tran.db.sink_node_amount_approved            = original_tran.db.sink_node_amount_approved;
			tran.db.fee_tran_original                = original_tran.db.fee_tran_original;
			tran.db.source_node_fee_original             = original_tran.db.source_node_fee_original;
			tran.db.sink_node_fee_original               = original_tran.db.sink_node_fee_original;
		}
		// The approved cash amounts are always taken from the original transaction.
		tran.db.amount_cash_approved             = original_tran.db.amount_cash_approved;
		tran.db.source_node_cash_approved            = original_tran.db.source_node_cash_approved;
		tran.db.sink_node_cash_approved              = original_tran.db.sink_node_cash_approved;

		tran.db.draft_capture                    = original_tran.db.draft_capture;
		tran.db.dcc_status_code                  = original_tran.db.dcc_status_code;

		// direct over ICC data for reversals/advices
		if (tran.db.icc_data_req == null)
			tran.db.icc_data_req                  = original_tran.db.icc_data_req;

		// add persisted data to incoming structuredData
		if (tran.db.structured_data_req == null)
		{
			// Any failure while filtering the original structured data falls back to copying it
			// unchanged.
			StructuredData structured_data = null;
			try
			{
				if (original_tran.db.structured_data_req != null)
				{
					structured_data = new StructuredData();
					structured_data.fromMsgString(original_tran.db.structured_data_req);
					
					// do not copy persist until authorised types 
					if (structured_data.containsPersistUntilAuthorizedTypes())
					{                        
						// remove pua entries    
						String sd_excl_pua_entries = structured_data.toMsgString(false);
						// load the updated structured_data
						structured_data.fromMsgString(sd_excl_pua_entries);
					}

					// do not copy IncAuth from an original tran
					if(structured_data.get("IncAuth") != null) structured_data.remove("IncAuth");

					// this field will be sent by the reversal from source node if supplied, so
					// don't copy it here if already incoming
					if(structured_data.getSrcMTI() != null) structured_data.putSrcMTI(null);

					// the track 2 indicator is kept only if the switch sets it and no track 2 is in the reversal
					if(SystemProperties.shouldTranMgrSetTrack2Indicator() && (msg.getField(35) == null)) {}
					else structured_data.putTrack2Indicator(null);
	
					// don't copy the transaction risk analysis of the original tran into the reversal
					if(structured_data.getTrnRiskAnalysis() != null)
					{
						structured_data.remove("Belvidor:TrnRiskAnalysis");
					}

					// An all-removed structured data is stored as null, not as an empty string.
					if(structured_data.isEmpty())
						tran.db.structured_data_req     = null;
					else
						tran.db.structured_data_req     = structured_data.toMsgString();
				}
				else
				{
					tran.db.structured_data_req       = original_tran.db.structured_data_req;
				}
			}
			catch (Exception e)
			{
				tran.db.structured_data_req           = original_tran.db.structured_data_req;
			}
		}

		// copy any accepted DCC currency conv info
		copyDCCCurrencyConvInfoFromOriginal(tran, original_tran);
		
		if (tran.db.source_node_additional_data == null)
			tran.db.source_node_additional_data       = original_tran.db.source_node_additional_data;

		if (tran.db.track1 == null)
			tran.db.track1                            = original_tran.db.track1;

		// reset processing fees when none are supplied in the incoming reversal.
		if (!msg.isFieldSet(30))
			tran.db.fee_tran_proc                     = -original_tran.db.fee_tran_proc;

		if (!msg.isFieldSet(31))
			tran.db.source_node_fee_proc                  = -original_tran.db.source_node_fee_proc;

		// customer_id, extended_response_code_rev and originating_remote_address
		// come from the reversal message, so they are not copied here.

		if (tran.db.payer_account == null)
			tran.db.payer_account                     = original_tran.db.payer_account;

		// make sure we send this back to the source
		tran.db.sink_node_echo_data               = original_tran.db.sink_node_echo_data;

		// if we don't have a 39 in the message use the one for the original
		if (tran.db.rsp_code_req_rsp == null)
		{
			// Falls back first to the original's request response code, then to "91" when neither
			// has one.
			if ((original_tran.db.rsp_code_req_rsp != null))
				tran.db.rsp_code_req_rsp = original_tran.db.rsp_code_req_rsp;
			else
				tran.db.rsp_code_req_rsp = "91";
		}
	}
	
	/*
	 * This method will copy any accepted DCC currency conversion info from the original
	 */
	private void copyDCCCurrencyConvInfoFromOriginal(Tran tran, Tran original_tran) throws XTmInvalidFinancialCompletion
	{
		if(original_tran.isAcceptedDCCOffer())
		{
			// A DCC-accepted original without a provider routing ID cannot be reversed; the
			// exception ends processing.
			if((original_tran.mem.dcc_provider_routing_id == null))
			{
				throw new XTmInvalidFinancialCompletion(tran, original_tran, "This reversal is not a valid financial completion for an accepted DCC offer, as the original message did not contain a DCC Provider Routing ID.");
			}

			try 
			{
				
				// Starts from the structured data already set on the reversal, so the original's
				// currency conversion info replaces any incoming copy instead of adding a second
				// one.
				StructuredData structured_data = tran.db.getStructuredDataReqInstance();
				
				// If there is no structured data yet....create one!
				if(structured_data == null) structured_data = new StructuredData();
				
				// Remove any existing Currency Conv Info
				if(structured_data.get("Belvidor:CurrencyConvInfo") != null)
				{   
					structured_data.remove("Belvidor:CurrencyConvInfo");
				}
				
				// If there is currency conversion info in the original transaction, add it.
				if(original_tran.db.structured_data_req != null)
				{
					StructuredData orig_structured_data = original_tran.db.getStructuredDataReqInstance();
					
					CurrencyConvInfo currency_conv_info = orig_structured_data.getCurrencyConvInfo();
					if(currency_conv_info != null) structured_data.putCurrencyConvInfo(currency_conv_info);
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
			catch(Exception e)
			{
				// Any failure while copying the conversion info is reported as an invalid
				// financial completion, not swallowed.
				throw new XTmInvalidFinancialCompletion(tran, original_tran, "This reversal is not a valid financial completion for an accepted DCC offer, as the currency conversion info from the original transaction could not be copied to the reversal.");
			}
		}
	}
	
	
	/*
	 * This method is used to update the amount_cash fields of the db
	 */
	private void updateCashAmounts(Tran tran) throws Exception
	{
		// If it is goods and services with cash back, take the cash amount from the additional amounts
		if (tran.isGoodsAndServicesWithCashBack())
		{
			// Cash back takes the type "40" additional amount, and the approved and final cash
			// amounts are set equal to it.
			tran.db.amount_cash_requested = tran.mem.getAdditionalAmount(null, "40", tran.db.currency_code_tran);
			tran.db.amount_cash_approved = tran.db.amount_cash_requested;
			tran.db.amount_cash_final = tran.db.amount_cash_requested;
		}
		
		// If the transaction type is a cash withdrawal, copy values over from transactions amount
		if (tran.db.tran_type.equals("01"))
		{
			tran.db.amount_cash_requested = tran.db.amount_tran_requested;
			tran.db.amount_cash_final = tran.db.amount_tran_final;
		}
	}
	
	/**
	 * @param tran
	 * @throws Exception
	 */
	private void updateAmountsUsingOriginalTran(Tran tran) throws Exception
	{
		Tran original_tran = tran.mem.getOriginalTran();

		// if the original transaction could not be found, just return.
		if (original_tran == null) return;

		// Subtract the fees applied to the original tran from the fees applied to the current reversal.
		if (!tran.isIncAuthChainIndicated())
		{
			// Original net fees are subtracted so that only the change made by this reversal
			// remains. Example: a reversal net fee of 0.00 after an original of 2.00 gives -2.00.
			tran.db.fee_tran_net              = (tran.db.fee_tran_net              - getFeeToSubtract(original_tran.db.fee_tran_net));
			tran.db.source_node_fee_net           = (tran.db.source_node_fee_net           - getFeeToSubtract(original_tran.db.source_node_fee_net));
			tran.db.sink_node_fee_net             = (tran.db.sink_node_fee_net             - getFeeToSubtract(original_tran.db.sink_node_fee_net));
		}
		else
		{
			// For an incremental auth chain the reversal's own original fee is subtracted instead
			// of the original tran's net fee.
			tran.db.fee_tran_net              = (tran.db.fee_tran_net              - getFeeToSubtract(tran.db.fee_tran_original));
			tran.db.source_node_fee_net           = (tran.db.source_node_fee_net           - getFeeToSubtract(tran.db.source_node_fee_original));
			tran.db.sink_node_fee_net             = (tran.db.sink_node_fee_net             - getFeeToSubtract(tran.db.sink_node_fee_original));
		}

		// if original tran was a request repeat, calculate reversal impact on amount.

		tran.db.amount_tran_impact                     = 0.0;
		tran.db.source_node_amount_impact                  = 0.0;
		tran.db.sink_node_amount_impact                = 0.0;

		if (original_tran.db.msg_class == 2)
		{
			// The reversal of a credit transaction removes money from the customer's account.
			if (Iso8583.TranType.isCredit(tran.db.tran_type) 
					|| "51".equals(tran.db.tran_type) 
					|| "53".equals(tran.db.tran_type))
			{
				// For credit-like types the impact is final minus original final. Example: final
				// 20.00 against an original 100.00 gives -80.00.
				tran.db.amount_tran_impact                 = (tran.db.amount_tran_final                  - original_tran.db.amount_tran_final); 
				tran.db.source_node_amount_impact              = (tran.db.source_node_amount_final               - original_tran.db.source_node_amount_final);

				if (tran.isConceptualSinkNodeAdvRequired())
				{
					tran.db.sink_node_amount_impact            = (tran.db.sink_node_amount_final            - original_tran.db.sink_node_amount_impact);
				}
			}
			// The reversal of a debit transaction (other than a refund) adds money to the customer's account.
			else if ((Iso8583.TranType.isDebit(tran.db.tran_type) 
					|| "50".equals(tran.db.tran_type)) && 
					(tran.db.tran_type.equals("04") == false) )
			{
				// For debit-like types other than "04" the sign is flipped. Example: final 20.00
				// against an original 100.00 gives 80.00.
				tran.db.amount_tran_impact             = -(tran.db.amount_tran_final                  - original_tran.db.amount_tran_final); 
				tran.db.source_node_amount_impact          = -(tran.db.source_node_amount_final               - original_tran.db.source_node_amount_final);

				if(tran.isConceptualSinkNodeAdvRequired())
				{
					tran.db.sink_node_amount_impact        = -(tran.db.sink_node_amount_final              + original_tran.db.sink_node_amount_impact);
				}
			}
		}
	}


	/**
	 * @param original_fee
	 * @return
	 */
	double getFeeToSubtract(double original_fee)
	{
		// Double.MIN_VALUE is the unset-fee marker, so it counts as no fee and not as a tiny
		// positive amount.
		if (original_fee == Double.MIN_VALUE)
			return 0.0;
		return original_fee;
	}


	/**
	 * @param tran
	 * @throws Exception
	 */
	private void validateReversalAttempt(Tran tran) throws Exception 
	{
		Tran original_tran = tran.mem.getOriginalTran();

		// the original transaction could not be found.  e.g. the reversal 
		// originated by the source node.
		if (original_tran == null) return;

		int	orig_msg_type  = original_tran.db.msg_type;
		String	orig_tran_type = original_tran.db.tran_type;

		// check that we can reverse the original transaction.
		if (!isMessageReversible(orig_msg_type, orig_tran_type))
			throw new XTmReversalInvalid(tran, orig_msg_type);

		// Make sure the source node is not expecting a completion indicator 
		// for the original 200.
		int	completion_ind       = tran.mem.source_node.getCompletionIndicator();
		// An original of type 512 or 513 can't be reversed when the source node's completion
		// indicator is 0 or 1. processTran catches that exception and only records the event.
		boolean   invalid_reversal_completion_expected =
				// is original transaction a request
				( (orig_msg_type == 513 
				|| orig_msg_type == 512) 
				&& 
				// does source node expect a completion indicator?
				(completion_ind == 0 
				|| completion_ind == 1));

		if (invalid_reversal_completion_expected) 
		{
			throw new XTmReversalInvalidCompletionExpected(
					tran, orig_msg_type, 
					tran.db.source_node, completion_ind, 
					tran.msg);
		}

		// A partial reversal of a request needs an original that has left state 1 and was approved
		// with a non-null response code.
		if (Iso8583Post.MsgType.isRequestRequest(original_tran.db.msg_type) && isPartialReversal(tran))
		{
			boolean is_original_tran_complete_to_source = (1 != original_tran.db.state);
			if(!is_original_tran_complete_to_source) throw new XTmReversalInvalid(tran);

			boolean is_original_tran_successful = ((null != original_tran.db.rsp_code_req_rsp) && Iso8583Post.RspCode.isApprove(original_tran.db.rsp_code_req_rsp));
			if(!is_original_tran_successful) throw new XTmReversalInvalid(tran);
		}

		// A partial reversal is never allowed against an accepted DCC offer.
		if (isPartialReversal(tran) && original_tran.isAcceptedDCCOffer())
		{
			throw new XTmInvalidFinancialCompletion(tran, original_tran, "Cannot process a partial reversal for an original transaction that contained an accepted DCC offer.");
		}
	}

	private boolean isPartialReversal(Tran tran) 
	{
		// Any positive final amount counts as partial. A zero final amount, including the default
		// when no replacement amounts are sent, is a full reversal.
		return (tran.db.amount_tran_final > 0);
	}

	/**
	 * @param msg_type
	 * @param tran_type
	 * @return
	 */
	private boolean isMessageReversible(int msg_type, String tran_type)
	{
		if (msg_type == 256     
		||  msg_type == 257
		||  msg_type == 288            
		||  msg_type == 289    
		||  msg_type == 512          
		||  msg_type == 513
		||  msg_type == 544          
		||  msg_type == 545
		||  msg_type == 1536
		||  msg_type == 1537
		||  msg_type == 1568
		||  msg_type == 1569)		
			return true;
		return false;
	}

	/**
	 * @param tran
	 * @return
	 * @throws Exception
	 */
	@Override
	protected TranmgrMsg getRepeatDuplicateRspMsg(Tran tran) throws Exception 
	{
		return tran.getRevAdvRsp();
	}

	/**
	 * @param tran
	 * @return
	 */
	private boolean isOriginalRequestInFlight(Tran tran)
	{
		Tran original_tran = tran.mem.getOriginalTran();
		// State 1 is the only state treated as in flight.
		if(original_tran != null && original_tran.db.state == 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * @param tran
	 * @throws Exception
	 */
	private void updateInFlightOriginalTran(Tran tran) throws Exception 
	{
		Tran original_tran = tran.mem.getOriginalTran();

		// the original transaction could not be found.  e.g. the reversal originated by the source node.
		if(original_tran == null) return;

		// original request is in flight 
		// set in flight original tran to 91 request declined due to time out
		original_tran.mem.sink_node.stopTimer(original_tran);

		// Draft capture 2 with message class 2 closes the original in state 98; everything else
		// uses 99. respond applies the same rule.
		if(original_tran.db.draft_capture == 2
				&& original_tran.db.msg_class == 2)
		{
			original_tran.db.state = 98;
		}
		else
		{
			original_tran.db.state = 99;
		}
		// All three response codes are set to "91" so that later lookups of the original see it as
		// declined.
		original_tran.db.rsp_code_req_rsp = "91";
		original_tran.db.rsp_code_rev     = "91";
		original_tran.db.rsp_code_cmp     = "91";

		// record that the switch declined the tran due to timeout.
		original_tran.db.auth_reason      = "3";
		original_tran.db.auth_type        = "1";
		original_tran.db.authorizing_inst = tran.mem.sink_node.getAuthorizingInst();

		original_tran.db.stand_in         = 0;
		// The cache update persists these changes to the original; without it they would stay on
		// the in-memory object only.
		Config.tran_cache.update(original_tran);
	}


	/**
	 * @param tran
	 * @param original_req_in_flight
	 * @throws Exception
	 */
	private void respond(Tran tran, boolean original_req_in_flight) throws Exception 
	{
		// The source trace type is set to 1072 before the response is built and sent at the end of
		// this method.
		tran.setTraceMsgTypeSource(1072);
		tran.mem.source_node.updateReconEntityInfo(tran, tran.msg);
		Tran original_tran = tran.mem.getOriginalTran();
		List<SinkNode> control_nodes = null;
		if (original_tran != null)
			control_nodes = tran.getControlNodesToBeNotifiedOfReversal(original_tran);
		else
			control_nodes = tran.getControlNodesToBeNotified();
		
		if (control_nodes != null)
			tran.indicateControlNodeNotifications(control_nodes);

		boolean actual_reversal_sent = false;
		
		// If the original request was in flight, or the original tran requires a reversal,
		// send the reversal to the sink node.
		//
		if(original_req_in_flight || tran.isReversalRequiredForOriginalTran())
		{
			// If late online responses to the original are to be reversed, don't send
			// the reversal now; it is sent when the late response is received.
			if(original_req_in_flight && original_tran.shouldReverseLateOnlineResponses())
			{
				original_tran.indicateConceptualTimeoutReversal();
				Config.tran_cache.update(original_tran);
			}
			else
			{
				// State 4 is set before the reversal is queued on the store-and-forward queue.
				tran.db.state = 4;
				tran.indicateSinkNodeReversal();
				if (tran.shouldSendEarlyControlNodeNotifications())
					tran.sendEarlyControlNodeNotifications();
				tran.mem.sfwd_queue.append(tran);
				actual_reversal_sent = true;
			}
			
		}
		if(!actual_reversal_sent)
		{
			// With no real reversal sent, a conceptual sink node reversal may still be indicated.
			if(tran.isConceptualSinkNodeAdvRequired()) tran.indicateSinkNodeReversal();

			if(tran.isControlNodeNotificationsIndicated())
			{
				// no actual reversal advice forward, but optional notification
				// for reversal requested.
				tran.db.state = 97;
				tran.sendControlNodeNotifications();
			}
			else
			{
				if(original_tran != null && 
						original_tran.db.draft_capture == 2
						&& original_tran.db.msg_class == 2)
				{
					tran.db.state = 98;
				}
				else
				{
					tran.db.state = 99;
				}
				// Only the locally closed case inserts the reversal into the cache here.
				Config.tran_cache.insert(tran);
			}            
		}

		// forward response back to source node.
		sendToSourceNodeOrNotifyAuthorizer(tran, tran.getRevAdvRsp());
	}

	/**
	 * @param tran
	 * @return
	 */
	@Override
	protected boolean isOriginalTranMandatory(Tran tran) 
	{
		// The original tran is optional only for active/active local redirect messages.
		return !isActiveActiveLocalRedirectSet(tran);
	}
	
	/**
	 * @param tran
	 * @return
	 */
	private boolean isActiveActiveLocalRedirectSet(Tran tran)
	{
		StructuredData struct_data = null;
		
		try
		{
			// A failure to parse the structured data is treated as no redirect flag.
			struct_data = tran.db.getStructuredDataReqInstance();
		}
		catch(XSoftwareFailure failure)
		{
			// ignored: treated as no structured data.
		}
		
		if(struct_data!=null && struct_data.isActiveActiveLocalRedirectMessage())
			return true;
		else
			return false;
	}
	
	/**
	 * @param tran
	 * @param msg
	 * @throws Exception
	 */
	@Override
	protected void validateTranInfo(Tran tran, TranmgrMsg msg) throws Exception
	{
		// a financial completion or non-financial completion message contains no acct info
		//  . no further requirement to check info for card or account based transaction.
		if (tran.isTranFinancialCompletion() || tran.isTranNonFinancialCompletion()
		// card based transactions need no receiving inst id code.
		|| isCardBasedTransaction(tran)
		// no receiving inst id field => incomplete 1420.
		   || tran.db.receiving_inst != null)
			return;

		throw new XTmIncompleteCardOrAccountBasedTran1(tran.mem.source_node, msg, tran);
	}

	/**
	 * @param msg
	 * @param tran
	 * @throws Exception
	 */
	@Override
	protected void initSinkNodeInfo(TranmgrMsg msg, Tran tran) throws Exception 
	{
		tran.mem.sink_node.setTranInstIdCodes(tran);
		tran.mem.sink_node.validateSinkFieldsForRecon(tran, msg);
		tran.mem.sink_node.setReconEntityInfo(tran, msg);
		tran.mem.sink_node.setAuthorizer(tran);
		Config.surcharge_state_mgr.setSurcharges(tran);		
		if (tran.mem.sink_node.shouldSendServerIDInSwitchKey())
			tran.db.server_id = Config.server_id_manager.getServerID();
	}

	/**
	 * @param msg
	 * @param tran
	 * @throws Exception
	 */
	@Override
	protected void initOriginalTranInfo(TranmgrMsg msg, Tran tran) throws Exception
	{
		// The base initialisation runs first, so the original's POS entry mode below overrides
		// whatever it set.
		super.initOriginalTranInfo(msg, tran);

		// rely on POS entry mode of orig if present, don't rely on value in reversal from source node
		Tran original_tran = tran.mem.getOriginalTran();
		if (original_tran != null)
		{
			tran.mem.pos_entry_mode = original_tran.mem.pos_entry_mode;
		}

		// an orphaned reversal must supply the POS entry mode and the POS data code.
		if (original_tran == null)
		{
			if (tran.mem.pos_entry_mode == null)
				throw new XTmInvalidOrphanedReversal(tran, 22);
			if (tran.mem.pos_data_code == null)
				throw new XTmInvalidOrphanedReversal(tran, 123);
		}

	}

	/**
	 * @param msg
	 * @param tran
	 * @throws Exception
	 */
	protected void forcePost(TranmgrMsg msg, Tran tran) throws Exception
	{
		try
		{
			tran.mem.authorizer.postAdvice(tran.getAuthorizingTranProxy(), msg);
		}
		catch(XTmDeclineTran e)
		{
			// Only sink nodes with auth capability 2 let an authorizer decline through; otherwise
			// it is ignored and the reversal continues.
			if (tran.mem.sink_node.getAuthCapability() == 2)
			{
				// pass the decline on
				throw e;
			}
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	// ProcessingExceptionHandler class
	// ---------------------------------------------------------------------------------------------
	class ProcessingExceptionHandler extends EventHandlerAdvReqMessage.ProcessingExceptionHandler
	{
		@Override
		protected void process(TranmgrMsg msg, Tran tran, Node node, Throwable e1) throws Exception
		{
			// For an Active/Active Local Redirect message, Belvidor exceptions are
			// reported as an invalid orphaned reversal.
			//
			if(tran != null && isActiveActiveLocalRedirectSet(tran) && e1 instanceof XBelvidor)
				super.process(msg, tran, node, new XTmInvalidOrphanedReversal(tran, e1));
			else
				super.process(msg, tran, node, e1);
		}
		
		@Override
		protected TranmgrMsg getRspMsg(Tran tran) throws Exception 
		{
			return tran.getRevAdvRsp();
		}

		@Override
		protected void setMsgReasonCodeForDeclinedReq(Tran tran) throws Exception
		{
			// Keeps a reason code already set and defaults only a null one to "4001".
			if (tran.db.msg_reason_code_rev == null)
				tran.db.msg_reason_code_rev = "4001";
		}
		
		@Override
		protected void appendSinkNodeAdviceForDeclinedReq(Tran tran) throws Exception
		{
			// A declined reversal is still forwarded to the sink node as an advice in state 4,
			// with its own reversal system trace.
			tran.db.state = 4;
			tran.mem.sink_node.setRevSysTrace(tran);
			setMsgReasonCodeForDeclinedReq(tran);
			if (tran.shouldSendEarlyControlNodeNotifications())
				tran.sendEarlyControlNodeNotifications();
			// append to sink node forwarding queue.
			tran.mem.sfwd_queue.append(tran);
		}
	}

	/**
	 * @return
	 */
	@Override
	protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler() 
	{
		return new ProcessingExceptionHandler();
	}

	/**
	 * @return
	 */
	@Override
	protected EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler newConvertCurrencyToSinkAmountsHandler() 
	{
		return new ConvertCurrencyToSinkAmountsHandler();
	}

	/**
	 * @return
	 */
	@Override
	protected EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler newConvertCurrencyFromSourceAmountsHandler() 
	{
		return new ConvertCurrencyFromSourceAmountsHandler();
	}

	class ConvertCurrencyToSinkAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler
	{
		// ---------------------------------------------------------------------------------------------
		/**
		 * @param tran Tran
		 * @throws Exception
		 */
		@Override
		protected void copyFromSourceAmounts(Tran tran) throws Exception
		{
			tran.db.sink_node_conversion_rate = tran.db.source_node_conversion_rate;
			tran.db.sink_node_date_conversion = tran.db.source_node_date_conversion;

			tran.db.sink_node_amount_requested = tran.db.source_node_amount_requested;
			// The approved amount is carried over only for incremental auth chains; otherwise the
			// value copied from the original is kept.
			if (tran.isIncAuthChainIndicated())
				tran.db.sink_node_amount_approved = tran.db.source_node_amount_approved;
			tran.db.sink_node_amount_final        = tran.db.source_node_amount_final;

			tran.db.sink_node_cash_requested = tran.db.source_node_cash_requested;
			tran.db.sink_node_cash_final = tran.db.source_node_cash_final;

			tran.db.sink_node_fee_original = tran.db.source_node_fee_original;
			tran.db.sink_node_fee_net = tran.db.source_node_fee_net;
			tran.db.sink_node_fee_proc = tran.db.source_node_fee_proc;
		}

		// ---------------------------------------------------------------------------------------------
		/**
		 * @param tran Tran
		 * @throws Exception
		 */
		@Override
		protected void convertUsingSourceAmounts(Tran tran) throws Exception
		{
			Currency source_currency = new Currency (tran.db.source_node_currency_code);
			Currency sink_currency   = new Currency (tran.db.sink_node_currency_code);
			boolean is_inc_auth = tran.isIncAuthChainIndicated();
			double rate = 0.0;
			// The rate is computed from all amounts that will be converted, so the incremental
			// auth case adds the approved amount to the set.
			if (!is_inc_auth )
				rate = source_currency.getRate(sink_currency, tran.db.source_node_amount_requested, 
						tran.db.source_node_amount_final, 
						tran.db.source_node_cash_requested,
						tran.db.source_node_cash_final,
						tran.db.source_node_fee_original,
						tran.db.source_node_fee_net,
						tran.db.source_node_fee_proc);
			else
				rate = source_currency.getRate(sink_currency, tran.db.source_node_amount_requested, 
						tran.db.source_node_amount_final, 
						tran.db.source_node_amount_approved,
						tran.db.source_node_cash_requested,
						tran.db.source_node_cash_final,
						tran.db.source_node_fee_original,
						tran.db.source_node_fee_net,
						tran.db.source_node_fee_proc);

			tran.db.sink_node_date_conversion = tran.getConversionDate();
			tran.db.sink_node_amount_requested = Currency.convert(tran.db.source_node_amount_requested, rate);
			if (is_inc_auth)
				tran.db.sink_node_amount_approved  = Currency.convert(tran.db.source_node_amount_approved, rate);
			tran.db.sink_node_amount_final = Currency.convert(tran.db.source_node_amount_final, rate);
			tran.db.sink_node_cash_requested = Currency.convert(tran.db.source_node_cash_requested, rate);
			tran.db.sink_node_cash_final = Currency.convert(tran.db.source_node_cash_final, rate);
			tran.db.sink_node_fee_original = Currency.convert(tran.db.source_node_fee_original, rate);
			tran.db.sink_node_fee_net = Currency.convert(tran.db.source_node_fee_net, rate);
			tran.db.sink_node_fee_proc = Currency.convert(tran.db.source_node_fee_proc, rate);

			// The settlement rate is derived from the converted final amount, or from the
			// requested amount when the final is zero. If both are zero the rate stays 0.0.
			double settlement_rate = 0.0;
			if (tran.db.sink_node_amount_final != 0.0)
				settlement_rate = tran.db.sink_node_amount_final / tran.db.amount_tran_final;
			else if (tran.db.sink_node_amount_requested != 0.0)
				settlement_rate = tran.db.sink_node_amount_requested / tran.db.amount_tran_requested;
			// Example: a sink final of 50.00 against a transaction final of 40.00 gives a
			// settlement rate of 1.25.
			tran.db.sink_node_conversion_rate = Currency.getRate(settlement_rate);
		}

		// ---------------------------------------------------------------------------------------------
		/**
		 * @param tran Tran
		 * @throws Exception
		 */
		@Override
		protected void convertUsingTranAmounts(Tran tran) throws Exception
		{
			Currency tran_currency = new Currency (tran.db.currency_code_tran);
			Currency sink_currency = new Currency (tran.db.sink_node_currency_code);

			boolean is_inc_auth = tran.isIncAuthChainIndicated();
			
			double rate = 0.0;
			if (!is_inc_auth)
				rate = tran_currency.getRate(sink_currency, tran.db.amount_tran_requested, tran.db.amount_tran_final, tran.db.amount_cash_requested, 
						tran.db.amount_cash_final, tran.db.fee_tran_original, tran.db.fee_tran_net, tran.db.fee_tran_proc);
			else
				rate = tran_currency.getRate(sink_currency, tran.db.amount_tran_requested, 
						tran.db.amount_tran_final, tran.db.amount_tran_approved, tran.db.amount_cash_requested, 
						tran.db.amount_cash_final, tran.db.fee_tran_original, tran.db.fee_tran_net, tran.db.fee_tran_proc);

			tran.db.sink_node_conversion_rate  = Currency.getRate(rate);
			tran.db.sink_node_date_conversion  = tran.getConversionDate();

			tran.db.sink_node_amount_requested = Currency.convert(tran.db.amount_tran_requested, rate);
			if(is_inc_auth)
				tran.db.sink_node_amount_approved  = Currency.convert(tran.db.amount_tran_approved, rate);
			tran.db.sink_node_amount_final     = Currency.convert(tran.db.amount_tran_final, rate);
			tran.db.sink_node_cash_requested   = Currency.convert(tran.db.amount_cash_requested, rate);
			tran.db.sink_node_cash_final       = Currency.convert(tran.db.amount_cash_final, rate);
			tran.db.sink_node_fee_original     = Currency.convert(tran.db.fee_tran_original, rate);
			tran.db.sink_node_fee_net          = Currency.convert(tran.db.fee_tran_net, rate);
			tran.db.sink_node_fee_proc         = Currency.convert(tran.db.fee_tran_proc, rate);
		}

		// ---------------------------------------------------------------------------------------------
		/**
		 * @param tran Tran
		 * @throws Exception
		 */
		@Override
		protected void copyFromTranAmounts(Tran tran) throws Exception
		{
			tran.db.sink_node_currency_code    = tran.db.currency_code_tran;
			tran.db.sink_node_date_conversion  = tran.db.date_local;
			// Used when the sink takes the transaction currency unchanged, so the sink amounts
			// equal the transaction amounts.
			tran.db.sink_node_conversion_rate  = "61000000";

			tran.db.sink_node_amount_requested = tran.db.amount_tran_requested;
			tran.db.sink_node_amount_approved  = tran.db.amount_tran_approved;
			tran.db.sink_node_amount_final     = tran.db.amount_tran_final;
			tran.db.sink_node_cash_requested   = tran.db.amount_cash_requested;
			tran.db.sink_node_cash_approved    = tran.db.amount_cash_approved;
			tran.db.sink_node_cash_final       = tran.db.amount_cash_final;
			tran.db.sink_node_fee_original     = tran.db.fee_tran_original;
			tran.db.sink_node_fee_net          = tran.db.fee_tran_net;
			tran.db.sink_node_fee_proc         = tran.db.fee_tran_proc;
			// if we need to send a conceptual we need to send the value we have calculated
			if (tran.isConceptualSinkNodeAdvRequired())
				tran.db.sink_node_amount_impact  = tran.db.source_node_amount_impact;
			else
				tran.db.sink_node_amount_impact    = 0.0;
		}
		// ---------------------------------------------------------------------------------------------
	}

	class ConvertCurrencyFromSourceAmountsHandler extends EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler
	{
		/**
		 * @param msg
		 * @param tran
		 * @throws Exception
		 */
		@Override
		public void convertCurrency(TranmgrMsg msg, Tran tran) throws Exception
		{
			Tran original_tran = tran.mem.getOriginalTran();
			// the original transaction could not be found.  e.g. the
			// reversal was originated by the source node.
			if (original_tran != null)
			{
				// Source conversion data always comes from the original, so the reversal converts
				// at the original's rate and not today's.
				tran.db.source_node_conversion_rate = original_tran.db.source_node_conversion_rate;
				tran.db.source_node_date_conversion = original_tran.db.source_node_date_conversion;

				tran.db.source_node_currency_code   = original_tran.db.source_node_currency_code;

				// Incremental auths convert this message's amounts at the original's rate. Other
				// reversals take the requested amounts straight from the original.
				if (msg.isIncrementalAuth())
				{
					double rate = Currency.getRate(tran.db.source_node_conversion_rate);
					tran.db.source_node_amount_requested = Currency.convert(tran.db.amount_tran_requested, rate);
					tran.db.source_node_amount_approved = Currency.convert(tran.db.amount_tran_approved, rate);
					tran.db.source_node_fee_original = Currency.convert(tran.db.fee_tran_original, rate);
				}
				else
				{
					// Use the original tran amounts.
					tran.db.amount_tran_requested       = original_tran.db.amount_tran_requested;
					tran.db.source_node_amount_requested    = original_tran.db.source_node_amount_requested;
					tran.db.source_node_fee_net         = original_tran.db.source_node_fee_net;
				}
				tran.db.source_node_cash_requested  = original_tran.db.source_node_cash_requested;
			}

			// convert the transaction processing fee to the source node's currency.
			//
			if (tran.mem.source_node.shouldConvertCurrency())
			{
				String currency_code_node = tran.mem.source_node.getCurrencyCode(tran);

				Currency tran_currency   = new Currency (tran.db.currency_code_tran);
				Currency source_currency = new Currency (currency_code_node);

				// convert tran fee to source node currency.
				double rate = tran_currency.getRate(source_currency, tran.db.fee_tran_proc);
				tran.db.source_node_fee_proc = Currency.convert(tran.db.fee_tran_proc, rate);
			}
			else if (msg.isFieldSet(31))
			{
				// If source node does not convert currency but sets the source fee proc, use that.
				tran.db.source_node_fee_proc = msg.getSignedAmount(31);
			}
			else if (!msg.isFieldSet(50))
			{
				// no conversion: the source node fee equals the transaction fee
				tran.db.source_node_fee_proc = tran.db.fee_tran_proc;

			}

			// The final amount and net fee are converted only when a source rate is known, which
			// is always the case with an original tran.
			if (tran.db.source_node_conversion_rate != null)
			{
				double rate = Currency.getRate(tran.db.source_node_conversion_rate);
				tran.db.source_node_amount_final = Currency.convert(tran.db.amount_tran_final, rate);
				tran.db.source_node_fee_net      = Currency.convert(tran.db.fee_tran_net, rate);
			}

			// Set the source node cash amounts for cash withdrawals and cash back.
			if (tran.db.tran_type.equals("01"))
			{	
				// For cash withdrawals the source cash final follows the converted final amount
				// computed just above, so this must stay after that conversion.
				tran.db.source_node_cash_final = tran.db.source_node_amount_final;
			}
			else if (tran.isGoodsAndServicesWithCashBack())
			{
				// Cash back reads the type "40" amount in the source node currency, unlike
				// updateCashAmounts, which uses the transaction currency.
				tran.db.source_node_cash_requested = tran.mem.getAdditionalAmount(null, 
						"40",
						tran.db.source_node_currency_code);
				tran.db.source_node_cash_final = tran.db.source_node_cash_requested;
			}
		}

		// ---------------------------------------------------------------------------------------------
	}
}
//----------------------------------------------------------------------------------------------------
