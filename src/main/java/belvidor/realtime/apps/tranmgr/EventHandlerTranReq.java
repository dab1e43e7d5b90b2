/*
 * Handles an incoming transaction request. processTran copies the source message into the tran's
 * db and mem sections, then runs a fixed sequence of validation, routing, currency conversion and
 * DCC screening steps, and ends in authorizeOrSendOnline, which either answers locally or forwards
 * the tran to the sink node. Around authorization the tran may be handed to external processing: a
 * DCC stage tagged 700 before authorization and a risk-analysis stage tagged 900 after it. Either
 * hand-off returns early. The inner handler classes supply request-specific behaviour for advices
 * on declined requests and for filling the source_node_* and sink_node_* amount fields. The step
 * order matters because later steps read fields that earlier steps set.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

class EventHandlerTranReq
extends EventHandlerReqReqMessage
{
	/**
	 * Compared with the tran's stored DCC status before the DCC external processing step. The
	 * NOT_ALLOWED value's string form is written back when the tran turns out to be ineligible.
	 */
	private static final DCCStatusCode DCC_STATUS_CODE_ALLOWED = new DCCStatusCode("Y", "U", "U");
	private static final DCCStatusCode DCC_STATUS_CODE_NOT_ALLOWED = new DCCStatusCode("N", "U", "U");
	
	/**
	 * Online-transaction helper created once in the constructor. respond() uses it for
	 * sink-to-source currency conversion and for the processing done just before a response is
	 * sent.
	 */
	private EventHandlerOnline event_handler_online;
	
	EventHandlerTranReq()
    {
		event_handler_online = new EventHandlerOnlineTran();
    }


//--------------------------------------------------------------------------------------------------------------------//

	/**
	 * Copies the tranmgr message into the tran, validates and routes it, then authorizes or sends it online
	 */
	public void processTran(
		TranmgrMsg msg, 
		Tran tran) 
	throws
		Exception
	{       
		// Trace flags are set first, so tracing covers every later step. Fields are then copied
		// before any other db field is initialized, because the later steps read the copied
		// values.
		initTraceFlags(msg, tran);
	    copyFieldsFromMsgToTran(msg, tran);
		initOtherDbFields(tran);
	       
	    // The original tran information is fetched before validateTranInfo, which receives the
	    // tran with that information already attached.
	    retrieveOriginalTranInfo(tran);
	    
	    validateTranInfo(tran, msg);
	    
	    completeTranInitialization(tran);
	    
	    validateAcceptedDCCOffer(tran);
	    
	    // Source node info is set up before convertCurrencyFromSource runs. The conversion handler
	    // below reads tran.mem.source_node.
	    initSourceNodeInfo(msg, tran);
	    
	    convertCurrencyFromSource(msg, tran);
	    
	    // The route is selected before the sink node info is initialized and before
	    // convertCurrencyToSink runs. The sink handler reads sink_node_currency_code.
	    selectRoute(tran);
	    
	    initOriginalTranInfo(msg, tran);
	    
	    initSinkNodeInfo(msg, tran);
	    
	    validateTrack2(tran);
	    
	    initCardAndAccountInfo(tran);
	    
	    initTransmitCounter(tran);
	    
	    convertCurrencyToSink(tran);

	    applyDCCScreening(tran);
	    
	    // Runs last, once all amounts, routing and DCC screening are in place.
	    authorizeOrSendOnline(msg, tran);
	}
	
	
    //--------------------------------------------------------------------------------------------------------------------//


	/**
	 *  Attempts to (locally) authorize a transaction before forwarding it to the sink node
	 *  @param msg    Request message from the source node
	 *  @param tran   Transaction in the database.
	 */
	public void authorizeOrSendOnline(
		TranmgrMsg msg, 
		Tran tran) 
	throws
		Exception
	{
		try
		{
			// Starts from wasStandinDone(). If neither local-authorization branch applies, a tran
			// already stood in is answered to the source rather than forwarded.
			boolean authorized_locally = tran.wasStandinDone();

			// A true result means external processing has taken over the tran. Nothing is answered
			// or forwarded here.
			if (performExtProcBeforeAuthorization(msg, tran))
				return;
			// Only one of the two local-authorization branches runs. A fresh attempt is checked
			// before continuing a resumed tran.
			if (shouldAttemptLocalAuth(tran))
				authorized_locally = attemptLocalAuthorization(msg, tran);
			else if (shouldContinueLocalAuth(tran))
				authorized_locally = continueLocalAuthorizationOfResumedTran(msg, tran);
			// Checked after the local decision is known but before any reply or forwarding. A true
			// result again leaves the tran to external processing.
			if (performExtProcAfterAuthorization(msg, tran))
				return;

			if (authorized_locally)
			{
				// transaction was successfully authorized locally
				injectOrRespond(msg, tran);
			}
			else
			{
				injectOrSendOnline(msg, tran);
			}
		}
		catch(XTmCryptoVerifyPinInvalid e)
		{
			respond(tran);
		}
		catch(XTmExternalProcessingRequired external_processing_required)
		{
			performExternalProcessing(msg, tran, tran.mem.source_node, 
				external_processing_required.getExternalProcessingTypeEnum(), 800, external_processing_required);
			return;
		}
	}


	//---------------------------------------------------------------------------------

	/**
	 * Copies required fields from the message to the transaction data class.
	 */
	 protected void copyFieldsFromMsgToTran(
		TranmgrMsg msg, 
		Tran tran) 
	throws
		Exception
	 {
		 // Numbered calls map ISO 8583 data elements onto tran fields. getPrivField reads the
		 // numbered private fields, and the values are stored without further checks.
		 tran.db.msg_type = msg.getMsgType();
		 tran.db.msg_class = msg.getMsgClass();

		 // The processing code is stored before the tran_type tests at the end of this method,
		 // which read tran.db.tran_type.
		 tran.db.pan = msg.getField(2);
		 tran.db.putProcessingCode(msg.getField(3));
		 tran.db.amount_tran_requested = msg.getAmount(4);
		 tran.db.gmt_date_time = msg.getField(7);
		 tran.db.source_node_sys_trace = msg.getField(11);
         // sink_node_req_sys_trace is set to value of source_node_sys_trace on message received.
         tran.db.sink_node_req_sys_trace = tran.db.source_node_sys_trace;
		 tran.db.time_local = msg.getField(12);
		 tran.db.date_local = msg.getField(13);
		 tran.db.expiry_date = msg.getField(14);
		 tran.db.merchant_type = msg.getField(18);
		 tran.db.pos_entry_mode = msg.getField(22);
		 tran.db.card_seq_nr = msg.getField(23);
		 tran.db.pos_condition_code = msg.getField(25);
		 tran.db.pos_pin_capture_code = msg.getField(26);
		 tran.db.auth_id_rsp_length = msg.getField(27);
		 // Fees from fields 28 and 30 are read as signed amounts, unlike the plain amount in field
		 // 4.
		 tran.db.fee_tran_original = msg.getSignedAmount(28);
		 tran.db.fee_tran_proc = msg.getSignedAmount(30);
		 tran.db.acquiring_inst = msg.getField(32);
		 tran.db.forwarding_inst = msg.getField(33);
		 tran.db.track2 = msg.getField(35);
		 tran.db.ret_ref_no = msg.getField(37);
		 tran.db.service_restriction_code = msg.getField(40);
		 tran.db.card_acceptor_term_id = msg.getField(41);
		 tran.db.card_acceptor_id_code = msg.getField(42);
		 tran.db.card_acceptor_name_loc = msg.getField(43);
		 tran.db.track1 = msg.getField(45);
		 tran.db.currency_code_tran = msg.getField(49);
		 // PIN data and security info go to tran.mem, not tran.db, like the additional amounts,
		 // CVV2, validation data, the private field 28 value and 3-D Secure data.
		 tran.mem.source_node_pin_data = msg.getField(52);
		 tran.mem.source_node_security_info = msg.getField(53);
		 tran.mem.additional_amounts = msg.getAdditionalAmounts();
		 tran.db.msg_reason_code_req_in = msg.getField(56);
		 tran.db.source_node_echo_data = msg.getField(59);
		 tran.db.extended_payment_code = msg.getField(67);
		 tran.db.source_node_original_data = msg.getField(90);
		 tran.db.payee = msg.getField(98);
		 tran.db.receiving_inst = msg.getField(100);
		 tran.db.account_id_1 = msg.getField(102);
		 tran.db.account_id_2 = msg.getField(103);
		 tran.db.pos_data_code = msg.getField(123);

		 tran.db.source_node_key = msg.getPrivField(2);
		 tran.db.pos_data = msg.getPrivField(4);
		 tran.db.service_station_data = msg.getPrivField(5);
		 tran.db.putAuthProfile(msg.getPrivField(6));
		 tran.db.check_data = msg.getPrivField(7);
		 tran.db.source_node_retention_data = msg.getPrivField(8);
		 tran.db.source_node_additional_data = msg.getPrivField(9);
		 tran.mem.setCVV2(msg.getPrivField(10));
		 tran.db.source_node_original_key = msg.getPrivField(11);
		 tran.db.terminal_owner = msg.getPrivField(12);
		 tran.db.pos_geographic_data = msg.getPrivField(13);
		 tran.db.sponsor_bank = msg.getPrivField(14);
		 tran.db.address_verification_data = msg.getPrivField(15);
		 tran.db.address_verification_result = msg.getPrivField(16);
		 tran.mem.validation_data = msg.getPrivField(18);
		 tran.db.bank_details = msg.getPrivField(19);
		 tran.db.orig_auth_date_settle_req = msg.getPrivField(20);
		 tran.db.structured_data_req = msg.getPrivField(22);
		 tran.db.payee_name_and_address = msg.getPrivField(23);
		 tran.db.payer_account = msg.getPrivField(24);
		 tran.db.icc_data_req = msg.getPrivField(25);
		 tran.db.source_node_original_node = msg.getPrivField(26);
		 tran.db.card_verification_result = msg.getPrivField(27);
		 tran.mem.american_express_cid = msg.getPrivField(28);
		 tran.mem.secure_3d_data = msg.getPrivField(29);
		 tran.db.secure_3d_result = msg.getPrivField(30);
		 tran.db.ucaf_data_req = msg.getPrivField(32);
		 tran.db.extended_tran_type = msg.getPrivField(33);
		 tran.db.putAccountTypeQualifiers(msg.getPrivField(34));
		 tran.db.acquirer_network_id = msg.getPrivField(35);
		 tran.db.customer_id = msg.getPrivField(36);
		 tran.db.additional_pos_data_code = msg.getPrivField(38);
		 tran.db.tran_reference = msg.getPrivField(40);
		 tran.db.originating_remote_address = msg.getPrivField(41);
		 tran.db.dcc_status_code = msg.getPrivField(48);
		 // Private field 58 passes through getNonEmptyData before it becomes the correlation id.
		 tran.db.correlation_id = getNonEmptyData(msg.getPrivField(58));

		 // for ATM Cash tran
		 if(tran.db.tran_type.equals("01"))
		 {
			 tran.db.amount_cash_requested = tran.db.amount_tran_requested;
		 }
		
		 // for Goods and services with cashback
		 else if(tran.isGoodsAndServicesWithCashBack())
		 {
			 // The cash part comes from additional amount type "40" in the tran currency. A cash
			 // part larger than the tran amount is rejected. For example, 2500 against 2000 throws
			 // XTmCashAmountInvalid, while 2000 against 2000 passes.
			 tran.db.amount_cash_requested = tran.mem.getAdditionalAmount(null, "40", tran.db.currency_code_tran);
			 if (tran.db.amount_cash_requested > tran.db.amount_tran_requested)
			 {
				throw new XTmCashAmountInvalid(tran, tran.db.amount_cash_requested, tran.db.amount_tran_requested);
			 }
		 }
		
		 // For an accepted DCC offer, POS condition "41" is rewritten to "00". The DCC provider
		 // routing id is then read from the request's structured data.
		 if( tran.isAcceptedDCCOffer() )
		 {
			// Pos condition needs to be treated as regular Tran
			if("41".equals(tran.db.pos_condition_code))
			{
				tran.db.pos_condition_code = "00";
			}
			
			try
			{
				 // Any Throwable from parsing the structured data is swallowed. In that case
				 // dcc_provider_routing_id is left as it was, and the request carries on.
				 StructuredData structured_data_req = tran.db.getStructuredDataReqInstance();
				 if(structured_data_req != null)
				 {
					CurrencyConvInfo currency_conv_info = structured_data_req.getCurrencyConvInfo();
					if(currency_conv_info != null)
					{
						tran.mem.dcc_provider_routing_id = currency_conv_info.getProviderRoutingId();
					}
				 }
			}
			catch (Throwable e)
			{/* ignore */}
		 }
	 }


    //----------------------------------------------------------------------------------------------------------------------//

	/**
	 * Initializes the transmit counter for a request.
	 */
	protected void initTransmitCounter(Tran tran)
	{
		tran.initTransmitCounterForRequest();
	}
	

	//---------------------------------------------------------------------------------------------------------------//

	/**
	 * Builds the message that will be sent to the sink node.
	 */
	protected TranmgrMsg buildOnlineMsg(
		Tran tran) 
	throws
		Exception
	{ 
		TranmgrMsg msg;
		
		// When draft_capture is 0, a plain tran request is built. Otherwise an auth request is
		// built after the source MTI is stamped into the structured data.
		if( tran.db.draft_capture == 0 )
			msg = tran.getTranReq(true); 
		else
		{
			StructuredData structData = new StructuredData();
			// Existing structured data is loaded first, so putting the source MTI adds to the
			// stored request data instead of replacing it.
			if(tran.db.structured_data_req != null)
				structData.fromMsgString(tran.db.structured_data_req);
			structData.putSrcMTI(Iso8583Post.MsgType.toString(512));
			// Written back to tran.db before getAuthReq, so the built message carries the updated
			// structured data.
			tran.db.structured_data_req = structData.toMsgString();
			
			msg = tran.getAuthReq(true);
		}
		
		return msg;
	}
	
	//	----------------------------------------------------------------------------------------------------------------// 


	/**
	 *  Builds and sends the response to the source node.
	 *  Calculates amounts in source node currency.
	 */
    protected void respond(
    	Tran tran) 
    throws
    	Exception
    {
		// calculate amounts in source node currency
		event_handler_online.convertCurrencyFromSink(tran.msg, tran);
		// Sink amounts are converted into the source node's currency first, so the response
		// carries amounts the source understands.
		event_handler_online.convertCurrencyToSource(tran);
		tran.setTraceMsgTypeSource(528);
		tran.initCardAndAddressVerificationResults();
		// The action code passed on depends on whether the tran has been inserted: 1 before
		// insertion, 2 after it.
		int db_action = 1;
		if (tran.hasBeenInserted())
			db_action = 2;
		
		event_handler_online.processBeforeResponding(tran, db_action);
		// Sends the request response rebuilt from the tran after the steps above.
		sendToSourceNodeOrNotifyAuthorizer(tran, tran.getTranReqRsp());
    }

    
	//----------------------------------------------------------------------------------------------------------------// 

    protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler()
    {
    	// Returns this file's subclass, so shared exception processing picks up the
    	// request-specific advice rules below.
    	return new ProcessingExceptionHandler();
    }
    

	//----------------------------------------------------------------------------------------------------------------// 

    protected EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler newConvertCurrencyToSinkAmountsHandler()
    {
    	// Returns the inner subclass that fills the sink_node_* amount fields for requests.
    	return new ConvertCurrencyToSinkAmountsHandler();
    }
    

	//----------------------------------------------------------------------------------------------------------------//

    protected EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler newConvertCurrencyFromSourceAmountsHandler()
    {
    	// Returns the inner subclass that fills the source_node_* amount fields for requests.
    	return new ConvertCurrencyFromSourceAmountsHandler();
    }
    
    
	//----------------------------------------------------------------------------------------------------------------// 


    /*
     *	Responds with original tran rsp already stored in database.
     */
    protected void handleRepeatDuplicate(
    	Node node, 
    	Tran orig_tran, 
    	TranmgrMsg repeat_msg, 
    	XTmDuplicateTran e) 
    throws
    	Exception
    {
       	// If the node answers duplicates, the original stored response is replayed. Otherwise the
       	// superclass handling applies.
       	if(node.respondToDuplicateMessages())
       	{
		    TranmgrMsg response_msg = orig_tran.getTranReqRsp();
		    // The original response code is kept in private field 39 before field 39 is
		    // overwritten with "94".
		    response_msg.putPrivField(39, response_msg.getField(39));
		    response_msg.putField(39, "94");
		    // Echo data, track 2, track 1 and the originating remote address are taken from the
		    // repeated message, not the original.
		    response_msg.putField(59, repeat_msg.getField(59));
		    response_msg.putField(35, repeat_msg.getField(35));
		    response_msg.putField(45, repeat_msg.getField(45));
		    response_msg.putPrivField(41, repeat_msg.getPrivField(41));
		    // Private field 2 of the repeat is recorded as event data alongside the message
		    // itself.
		    String key = repeat_msg.getPrivField(2);
		    TranmgrDuplicateTransaction event_record = new TranmgrDuplicateTransaction(
       				new AContext[]{
       					new ApplicationContext(App.getName()),
       					new MessageContext(repeat_msg.getMsgType()), 
       					node.getAsContext(),
       					new TransactionContext(orig_tran.db),
       					new ExceptionContext(e)
       				},
       				new Object[]{key, repeat_msg});
       		event_record.setData(repeat_msg.getBinaryEventData());
    		EventRecorder.recordEvent(event_record);
    		// The event is recorded before the replayed response is sent. The send goes through
    		// the original tran.
    		sendToSourceNodeOrNotifyAuthorizer(orig_tran, response_msg, node);
       	}
       	else
       	{
       		super.handleRepeatDuplicate(node, orig_tran, repeat_msg, e);
       	}
    }


	//----------------------------------------------------------------------------------------------------------------//

    protected void applyDCCScreening(Tran tran) throws Exception
    {
    	// DCC screening rules are applied by the shared dcc_config_mgr. processTran calls this
    	// after the sink currency conversion.
    	Config.dcc_config_mgr.applyScreening(tran);
    }
    

    //----------------------------------------------------------------------------------------------------------------// 
    
    private boolean performExtProcBeforeAuthorization(TranmgrMsg msg, Tran tran) throws Exception
    {
    	// A tran already past stage 700 skips this step, so DCC external processing is not
    	// repeated.
    	if (isTranStatePastExternalProcessingPipeline(tran, 700))
    		return false;

    	if (performExtProcBeforeAuthDCC(msg, tran))
    		return true;
    	
    	return false;
    }
    

    //----------------------------------------------------------------------------------------------------------------//

    private boolean performExtProcBeforeAuthDCC(TranmgrMsg msg, Tran tran) throws Exception
    {
		// The checks run in order: configured, not yet performed, DCC status allowed, then
		// eligible. The cheaper checks come before the eligibility check.
		if(!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION))
			return false;
		
		if(hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION))
			return false;	
		
		// This check is here so that we do not have to go through the overhead of checking with the source-node if
		// transaction is eligible for external processing, if DCC status code has not be set to allowed
		DCCStatusCode dcc_status_code = tran.db.getDCCStatusCode();
		// The status must equal ("Y","U","U") exactly. Any other status, including null, skips DCC
		// external processing.
		if(!DCC_STATUS_CODE_ALLOWED.equals(dcc_status_code))
			return false;
		
		if(isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION))
		{
			// DCC external processing starts at stage 700. The true return makes
			// authorizeOrSendOnline stop.
			performExternalProcessing(
				msg, 
				tran, 
				tran.mem.source_node, 
				SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION,
				700, null);
			return true;
		}
		
		// An allowed status with an ineligible tran is downgraded to the NOT_ALLOWED value's
		// string form. This method then returns false, so authorization continues.
		tran.db.dcc_status_code = DCC_STATUS_CODE_NOT_ALLOWED.toString();		
			
		return false;				
    }
    

    //----------------------------------------------------------------------------------------------------------------//

    private boolean performExtProcAfterAuthorization(TranmgrMsg msg, Tran tran) throws Exception
    {
    	// A tran already past stage 900 skips the post-authorization step.
    	if (isTranStatePastExternalProcessingPipeline(tran, 900))
    		return false;

    	if (performExtProcAfterAuthRiskAnalysis(msg, tran))
    		return true;
    	
    	return false;
    }
    

    //----------------------------------------------------------------------------------------------------------------//

    private boolean performExtProcAfterAuthRiskAnalysis(TranmgrMsg msg, Tran tran) throws Exception
    {
		// Same gate order as the DCC check, but without any DCC status test.
		if(!isExternalProcessingConfigured(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS))
			return false;
		
		if(hasExternalProcessingBeenPerformed(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS))
			return false;	
		
		if(isEligibleForExternalProcessing(tran, SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS))
		{
			// Risk analysis starts at stage 900, after the local-authorization outcome is known.
			performExternalProcessing(
				msg, 
				tran, 
				tran.mem.source_node,
				SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS,
				900, null);
			return true;
		}
		
		return false;
																			
    }


	//----------------------------------------------------------------------------------------------------------------//

	class ProcessingExceptionHandler 
	extends EventHandlerReqReqMessage.ProcessingExceptionHandler
	{
		/**
		 * Marks the declined request as stood in with state 5. It then takes an advice system
		 * trace from the sink node and sets the reason code. The tran is appended to sfwd_queue
		 * only after every field the advice carries is set.
		 */
		protected void appendSinkNodeAdviceForDeclinedReq(Tran tran) throws Exception
		{	
			tran.db.stand_in = 1;
			tran.db.state = 5;
			tran.mem.sink_node.setAdvSysTrace(tran);
			setMsgReasonCodeForDeclinedReq(tran);
			if (tran.shouldSendEarlyControlNodeNotifications())
				tran.sendEarlyControlNodeNotifications();
			tran.mem.sfwd_queue.append(tran);	
		}
	
		/**
		 * Response code "70" never gets a sink node advice. Any other code follows the superclass
		 * rule.
		 */
		protected boolean isSinkNodeAdviceRequiredForDeclinedReq(Tran tran) throws Exception
	    {
	    	// no sink node advice for response code 70
	    	if ("70".equals(tran.db.rsp_code_req_rsp))
	    		return false;
	    	return super.isSinkNodeAdviceRequiredForDeclinedReq(tran);
	    }
	}

	
	//----------------------------------------------------------------------------------------------------------------//

	class ConvertCurrencyToSinkAmountsHandler 
	extends EventHandlerRequestMessage.ConvertCurrencyToSinkAmountsHandler
	{
		/**
		 * If source and sink node are in same currency, copy them over (but could be in different currency to the tran)
		 */
		protected void copyFromSourceAmounts(Tran tran) 
		throws 
			Exception 
		{
			// Copies the rate, conversion date and four amounts from the source_node_* fields. The
			// currency code is not copied here.
			tran.db.sink_node_conversion_rate = tran.db.source_node_conversion_rate;
			tran.db.sink_node_date_conversion = tran.db.source_node_date_conversion;
			tran.db.sink_node_amount_requested = tran.db.source_node_amount_requested;
			tran.db.sink_node_cash_requested = tran.db.source_node_cash_requested;
			tran.db.sink_node_fee_original = tran.db.source_node_fee_original;
			tran.db.sink_node_fee_proc = tran.db.source_node_fee_proc;
		}

		
		/**
		 * Converts amounts in source_node_* fields to amounts in sink_node_* fields
		 */
		protected void convertUsingSourceAmounts(Tran tran) throws Exception
		{
			// Source amounts are converted to the sink currency using one rate chosen from all
			// four amounts.
			Currency source_currency = new Currency(tran.db.source_node_currency_code);
			Currency sink_currency = new Currency(tran.db.sink_node_currency_code);
	
			double rate = source_currency.getRate(
				sink_currency,
				tran.db.source_node_amount_requested,
				tran.db.source_node_cash_requested,
				tran.db.source_node_fee_original,
				tran.db.source_node_fee_proc    );
		
			tran.db.sink_node_date_conversion = tran.getConversionDate();
			tran.db.sink_node_amount_requested = Currency.convert(tran.db.source_node_amount_requested, rate);
			tran.db.sink_node_cash_requested = Currency.convert(tran.db.source_node_cash_requested, rate);
			tran.db.sink_node_fee_original = Currency.convert(tran.db.source_node_fee_original, rate);
			tran.db.sink_node_fee_proc = Currency.convert(tran.db.source_node_fee_proc, rate);
			// The stored sink rate is measured against the tran amount, not the source amount. For
			// example, a tran amount of 1000 that becomes a sink amount of 2000 gives a ratio of
			// 2, which is passed to Currency.getRate.
			double settlementRate = tran.db.sink_node_amount_requested / tran.db.amount_tran_requested;
			tran.db.sink_node_conversion_rate = Currency.getRate(settlementRate);
		}

	
		/**
		 * Calculates required sink node details based on that of the request
		 */
		protected void convertUsingTranAmounts(Tran tran) throws Exception
		{
			// Used when sink amounts are derived straight from the tran currency. The stored sink
			// rate is the conversion rate itself.
			Currency tran_currency = new Currency(tran.db.currency_code_tran);
			Currency sink_currency = new Currency(tran.db.sink_node_currency_code);
	
			double rate = tran_currency.getRate(
				sink_currency, 
				tran.db.amount_tran_requested, 
				tran.db.amount_cash_requested,
				tran.db.fee_tran_original,
				tran.db.fee_tran_proc	);
			
			tran.db.sink_node_conversion_rate = Currency.getRate(rate); 

			tran.db.sink_node_date_conversion = tran.getConversionDate();
			tran.db.sink_node_amount_requested = Currency.convert(tran.db.amount_tran_requested, rate);
			tran.db.sink_node_cash_requested = Currency.convert(tran.db.amount_cash_requested, rate);
			tran.db.sink_node_fee_original = Currency.convert(tran.db.fee_tran_original, rate);
			tran.db.sink_node_fee_proc = Currency.convert(tran.db.fee_tran_proc, rate);
		}

	}


	//	----------------------------------------------------------------------------------------------------------------// 

	class ConvertCurrencyFromSourceAmountsHandler 
	extends EventHandlerRequestMessage.ConvertCurrencyFromSourceAmountsHandler
	{
		protected void convertFromTranAmounts(Tran tran) throws Exception
		{
	        // The source node decides its own currency code for this tran, and that code is stored
	        // with the converted amounts.
	        String currency_code_node = tran.mem.source_node.getCurrencyCode(tran);

	        Currency tran_currency = new Currency(tran.db.currency_code_tran);
            Currency source_currency = new Currency(currency_code_node);

			double rate = tran_currency.getRate
			(
			    source_currency,
			    tran.db.amount_tran_requested,
			    tran.db.amount_cash_requested,
			    tran.db.fee_tran_original,
			    tran.db.fee_tran_proc		
			);

			tran.db.source_node_currency_code = currency_code_node;
			tran.db.source_node_conversion_rate = Currency.getRate(rate); 
			tran.db.source_node_date_conversion = tran.getConversionDate();
			tran.db.source_node_amount_requested = Currency.convert(tran.db.amount_tran_requested, rate);
			tran.db.source_node_cash_requested = Currency.convert(tran.db.amount_cash_requested, rate);
			tran.db.source_node_fee_original = Currency.convert(tran.db.fee_tran_original, rate);
			tran.db.source_node_fee_proc = Currency.convert(tran.db.fee_tran_proc, rate);
		}

		/**
		 * Used when no conversion is needed. The amounts are copied as they are, with the fixed
		 * rate string "61000000" and the local date as the conversion date.
		 */
		protected void copyFromTranAmounts(Tran tran) throws Exception
		{
			tran.db.source_node_currency_code = tran.db.currency_code_tran;
			tran.db.source_node_conversion_rate = "61000000";
			tran.db.source_node_date_conversion = tran.db.date_local;
			tran.db.source_node_amount_requested = tran.db.amount_tran_requested;
			tran.db.source_node_cash_requested = tran.db.amount_cash_requested;
			tran.db.source_node_fee_original = tran.db.fee_tran_original;	
			tran.db.source_node_fee_proc = tran.db.fee_tran_proc;
		}

		/**
		 * The source node sent its own currency amounts. Fields 50, 9, 16 and 5 are required and
		 * checked against the source node before anything is read.
		 */
		protected void copyFromMessage(TranmgrMsg msg, Tran tran) throws Exception
		{
			// the source node amounts must be present in the message
	        msg.checkFieldPresence(tran.mem.source_node, 50);
	        msg.checkFieldPresence(tran.mem.source_node, 9);
	        msg.checkFieldPresence(tran.mem.source_node, 16);
	        msg.checkFieldPresence(tran.mem.source_node, 5);
			
	        // Field 29 is required only when fee field 28 is present, and field 31 only when field
	        // 30 is present.
	        if (msg.isFieldSet(28))
	            msg.checkFieldPresence(tran.mem.source_node, 29);

	        if (msg.isFieldSet(30))
	            msg.checkFieldPresence(tran.mem.source_node, 31);

	        tran.db.source_node_amount_requested = msg.getAmount(5);
	        tran.db.source_node_conversion_rate = msg.getField(9);
	        tran.db.source_node_date_conversion = msg.getField(16);
	        tran.db.source_node_currency_code = msg.getField(50);
	        tran.db.source_node_fee_original = msg.getSignedAmount(29);
	        tran.db.source_node_fee_proc = msg.getSignedAmount(31);

			// for ATM cash tran
			if (tran.db.tran_type.equals("01"))
			{
				tran.db.source_node_cash_requested = tran.db.source_node_amount_requested;
			}

			// for Goods and services with cashback
			else if (tran.isGoodsAndServicesWithCashBack())
			{
				tran.db.source_node_cash_requested = tran.mem.getAdditionalAmount(null, "40", tran.db.source_node_currency_code);
			}
		}
	}
	
}//EOF
