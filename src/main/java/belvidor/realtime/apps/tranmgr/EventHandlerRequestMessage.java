/*
 * Handles inbound request messages from source nodes for the transaction manager, in a base class
 * that subclasses extend. A request first creates a Tran; if its key is a duplicate, isValidRepeat
 * compares it with the stored original and either logs a repeat or logs, and optionally answers,
 * an invalid duplicate. Overridable steps then validate the request, fill in source and sink data,
 * route it and convert currency. Conversion is delegated to two lazily created handler objects
 * whose hook methods do nothing here. Any processing failure goes to ProcessingExceptionHandler,
 * which sets a decline code, zeroes amounts, saves or notifies as needed and answers the source.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;
import java.util.List;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateReq;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidDuplicate;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidDuplicateResponse;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.RoutingInfo;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Each hook below has a working default; subclasses override single steps, such as the
 * original-tran mandatory flag or local authorisation, without redoing the whole flow.
 */
abstract class EventHandlerRequestMessage extends EventHandlerMessage
{
	/**
	 * Request messages may only arrive from a SourceNode; any other node type is rejected with a
	 * type-mismatch exception before further processing.
	 */
	@Override
	protected void validateNode (Node node, TranmgrMsg msg)
	{
		if (!(node instanceof SourceNode))
		{
			throw new XTmNodeMsgTypeMismatch (node, msg);
		}
	}
	
	/**
	 * Returns null when the source node key already exists, after the duplicate has been fully
	 * handled (logged and, if configured, answered), so no new Tran is processed for that message.
	 */
	@Override
	protected Tran createTran (Node node, TranmgrMsg msg) throws Exception
	{	
		try
		{
			return Config.tran_cache.createNewTran (node, msg);
		}
		catch (XTmDuplicateTran e)
		{
			handleDuplicate (node, msg, e);
			return null;
		}
	}
	
	/**
	 * Private field 2 holds the source node key, which together with the node name locates the
	 * stored original transaction.
	 */
	protected void handleDuplicate (Node node, TranmgrMsg msg, XTmDuplicateTran e)
		throws Exception
	{
		String key = msg.getPrivField (2);
		
		Tran tran = null;
		try
		{
			tran = Config.tran_cache.getWithSourceNodeKey (node.getNodeName (), key);
		}
		catch (XTmTranNotFound e2)
		{
			// The duplicate exception becomes the cause of the lookup failure so both appear in
			// the software-failure chain: the cache said the key existed, yet the row could not be
			// read.
			e2.initCause (e);
			throw new XSoftwareFailure ("Duplicate Transactions (" + node.getNodeName () + "," + key + ") could not be read from the database", e2);
		}

		// A repeat must match the original on message type and on PAN, processing code, amount and
		// currency where those checks apply; anything else is treated as an invalid duplicate.
		boolean isRepeatMessage = isValidRepeat(node, tran, msg);
		if (isRepeatMessage)
		{
			handleRepeatDuplicate (node, tran, msg, e);
		}
		else
		{
			handleInvalidDuplicate (node, tran, msg, e);
		}
	}
	
	/**
	 * This method handles an invalid duplicate request from a node.
	 */ 
	protected void handleInvalidDuplicate (Node node, Tran orig_tran, TranmgrMsg inv_duplicate_msg, XTmDuplicateTran e)
	throws Exception
	{		    
		// Both branches record an event carrying the original tran's key, number, message type,
		// tran type and requested amount plus the new message; only nodes configured to respond
		// also get an answer.
		if (node.respondToInvalidDuplicateMessages ())
		{
			AEventRecord event = new TranmgrInvalidDuplicateResponse
				(
				new AContext[]
								   	{
											new ApplicationContext (App.getName ()),
											new MessageContext (inv_duplicate_msg.getMsgType ()),
											node.getAsContext (),
											new ExceptionContext (e)
								   	},
								   	new Object[]
								   	{
											orig_tran.db.source_node_key,
											String.valueOf (orig_tran.db.tran_nr),
											Convert.fromIntToMsgType(orig_tran.db.msg_type),
											orig_tran.db.tran_type,
											Convert.fromDoubleToUnsignedLongString (orig_tran.db.amount_tran_requested, 0),
											inv_duplicate_msg
								   	}
				);
			// The raw message bytes go into the event data, and a PAN context is added only when
			// the original stored a PAN.
			event.setData (inv_duplicate_msg.getBinaryEventData ());
			if (orig_tran.db.pan != null) event.addContext (new PanContext (orig_tran.db.pan));
			EventRecorder.recordEvent (event);

			// send a response
			inv_duplicate_msg.putMsgType (Iso8583.MsgType.getResponse (inv_duplicate_msg.getMsgType () ));
			inv_duplicate_msg.putField (39, "94");
			inv_duplicate_msg.putPrivField (37, "9194");
			node.send (null, inv_duplicate_msg);
		}
		else
		{
			// With no response configured, the invalid duplicate is only logged and the source
			// node receives nothing.
			AEventRecord event = new TranmgrInvalidDuplicate
			(
				new AContext[]
								   	{
											new ApplicationContext (App.getName ()),
											new MessageContext (inv_duplicate_msg.getMsgType ()),
											node.getAsContext (),
											new ExceptionContext (e)
								   	},
								   	new Object[]
								   	{
											orig_tran.db.source_node_key,
											String.valueOf (orig_tran.db.tran_nr),
											Convert.fromIntToMsgType(orig_tran.db.msg_type),
											orig_tran.db.tran_type,
											Convert.fromDoubleToUnsignedLongString (orig_tran.db.amount_tran_requested, 0),
											inv_duplicate_msg
								   	}
			);
			event.setData (inv_duplicate_msg.getBinaryEventData ());
			if (orig_tran.db.pan != null) 
			{
				event.addContext (new PanContext (orig_tran.db.pan));
			}
			EventRecorder.recordEvent (event);
		}
	}

	/**
	 * This method handles a valid duplicate request from a node.
	 */ 
	protected void handleRepeatDuplicate (Node node, Tran tran, TranmgrMsg msg, XTmDuplicateTran e)
		throws Exception
	{		   
		// A valid repeat is only logged here; no response is built or sent by this method. The
		// event uses the original tran in its TransactionContext and carries the repeated key and
		// message.
		String key = msg.getPrivField (2);
		TranmgrDuplicateReq event_record = new TranmgrDuplicateReq
		(
			new AContext[]
			{
				new ApplicationContext (App.getName ()),
				new MessageContext (msg.getMsgType ()),
				node.getAsContext (),
				new TransactionContext (tran.db), //This is not the new tran, only the original tran.
				new ExceptionContext (e)
			},
			new Object[]
			{
				key,
				msg
			}
		);
		event_record.setData (msg.getBinaryEventData ());
		EventRecorder.recordEvent (event_record);
	}
	
    protected void initOtherDbFields (Tran tran)
		throws Exception
    {
        tran.initOtherDbFields ();
	}

	protected void validateTrack2 (Tran tran)
		throws Exception
	{
		tran.validateTrack2 ();
	}
	
	/**
	 * Delegates to the no-argument form, so subclasses can decide either from the tran or as a
	 * fixed rule; the default is not mandatory.
	 */
	protected boolean isOriginalTranMandatory (Tran tran)
	{
		return isOriginalTranMandatory ();
	}
	
	protected boolean isOriginalTranMandatory () 
	{
        return false;
	}
	
	protected void validateOriginalTranSwitchKey (Tran tran) throws Exception {
        // A request whose source key equals the key it names as its original would refer to
        // itself, so it is declined with response code "25". If either key is null, no check is
        // made.
        if ((tran.db.source_node_key != null) && (tran.db.source_node_original_key != null)) {
            if (tran.db.source_node_key.equals(tran.db.source_node_original_key)) {
                throw new XTmDeclineTran(tran, "25");
            }
        }
    }
	
	/**
	 * Checks the switch key before any lookup, so a self-referencing request is declined without
	 * searching for an original.
	 */
	protected void retrieveOriginalTranInfo (Tran tran)
		throws Exception
	{
		validateOriginalTranSwitchKey(tran);
		try
		{
			tran.retrieveOriginalTranInfo ();
		}
		catch (XTmOriginalTranNotFound e)
		{
			// When the original is optional, a missing original is logged and reverseDecline is
			// called on the exception, so processing continues instead of ending in a decline.
			if (isOriginalTranMandatory (tran))
			{
				throw e;
			}
			else
			{
				EventRecorder.recordEvent (e.getEventRecord ());
				e.reverseDecline ();
			}
		}
	}

	protected void validateTranInfo (Tran tran, TranmgrMsg msg)
		throws Exception
	{
        // Completion transactions, financial or not, skip this check entirely. Other requests
        // count as card-based if they carry track 2 or a PAN. Otherwise a receiving institution is
        // required and marks the request as account-based.
        if (!tran.isTranFinancialCompletion () && !tran.isTranNonFinancialCompletion ())
        {
			if (isCardBasedTransaction (tran))
			{
				// ok
			}
			else
			{
				if (tran.db.receiving_inst == null)
				{
					throw new XTmIncompleteCardOrAccountBasedTran1 (tran.mem.source_node, msg, tran);
				}
				else
				{
					// looks like it is an account based transfer
					validateAccountBasedTransaction (tran, msg);
				}
			}
		}
	}
	
	protected void validateAcceptedDCCOffer (Tran tran)
		throws XTmInvalidDCCAcceptedOffer
	{
		// Only accepted DCC offers are checked. They need a non-empty provider routing id, so both
		// null and "" end in an XTmInvalidDCCAcceptedOffer with response code "30".
		if (!tran.isAcceptedDCCOffer ())
		{
			return;
		}
		
		if ( (tran.mem.dcc_provider_routing_id != null) &&
			 (tran.mem.dcc_provider_routing_id.length () != 0) )
		{
			return;
		}
		
		throw new XTmInvalidDCCAcceptedOffer
		(
			tran,
			"30",
			new StringBuffer ().append
			(
				"No DCC Routing Provider ID could be retrieved from the "
				).append ("ProviderRoutingId attribute stored in the XML value stored under the Belvidor:CurrencyConvInfo key in structured data (field 127.22). "
				).append ("Either the structured data is not present or is malformed; or the Belvidor:CurrencyConvInfo key is not present or is malformed; "
				).append ("or the ProviderRoutingId attribute was not present in the XML under the Belvidor:CurrencyConvInfo key."
				).toString ()
		);
	}

	protected boolean isCardBasedTransaction (Tran tran)
	{
		return (tran.db.track2 != null) || (tran.db.pan != null);
	}

	/*
	* This method examines the transaction to see if it is validly account-based and throws an exception if it is not.
	*/
	protected void validateAccountBasedTransaction (Tran tran, TranmgrMsg msg)
		throws Exception
	{
		// A null tran type passes without any check. Otherwise the type decides which accounts
		// must be present. Debits other than "03" and "04" need account 1. Credits need account 2.
		// Inquiries need account 1. Transfers need both. Payments "50" need 1, "51" 2, "52" both,
		// "53" 2 and "54" both, and other payment types need none.
		String tran_type = tran.db.getTranType ();
		
		if (tran_type == null)
		{
			// no transaction type, nothing to check
		}
		else
		{
			boolean check_from_account = false;
			boolean check_to_account = false;
		
			if (Iso8583.TranType.isDebit (tran_type))
			{
				if (tran_type.equals ("03") || tran_type.equals ("04"))
				{
					// no account check for these types
				}
				else
				{
					check_from_account = true;
				}
			}
			else if (Iso8583.TranType.isCredit (tran_type))
			{
				check_to_account = true;
			}
			else if (Iso8583.TranType.isInquiry (tran_type))
			{
				check_from_account = true;
			}
			else if (Iso8583.TranType.isTransfer (tran_type))
			{
				check_from_account = true;
				check_to_account = true;
			}
			else if (Iso8583.TranType.isPayment (tran_type))
			{
				if (tran_type.equals ("50"))
				{
					check_from_account = true;
				}
				else if (tran_type.equals ("51"))
				{
					check_to_account = true;
				}
				else if (tran_type.equals ("52"))
				{
					check_from_account = true;
					check_to_account = true;
				}
				else if (tran_type.equals ("53"))
				{
					check_to_account = true;
				}
				else if (tran_type.equals ("54"))
				{
					check_from_account = true;
					check_to_account = true;
				}
			}
					
			// Missing accounts are listed together in one message. For example, a transfer with
			// neither account yields "field 102 (Account Identification 1) and 103 (Account
			// Identification 2)". This check runs before the type, PIN and entry-mode checks, so
			// its exception wins.
			StringBuffer required_fields = new StringBuffer ();
			if (check_from_account)
			{
				if (tran.db.account_id_1 == null)
				{
					required_fields.append ("field 102 (Account Identification 1)");
				}
			}
			if (check_to_account)
			{
				if (tran.db.account_id_2 == null)
				{
					if (required_fields.length () == 0)
					{
						required_fields.append ("field 103 (Account Identification 2)");
					}
					else
					{
						required_fields.append (" and 103 (Account Identification 2)");
					}
				}
			}
			if (required_fields.length () > 0)
			{
				throw new XTmIncompleteCardOrAccountBasedTran2 (tran.mem.source_node, msg, required_fields.toString (), tran);
			}
								
			if (!TranmgrMsg.TranType.isValidForAccountBasedTran (tran_type))
			{
				String reason = "The transaction type does not make sense in the context of an account-based transaction.";
				throw new XTmUnsupportedAccountBasedTran (tran, reason);
			}
			
			// Account-based requests must carry no PIN data and, when a POS entry mode is given,
			// its PAN entry mode must be "00".
			if (tran.mem.source_node_pin_data != null)
			{
				String reason = "PIN data is present in the message. If present, it must be accompanied by card details.";
				throw new XTmUnsupportedAccountBasedTran (tran, reason);
			}
			
			if (tran.db.pos_entry_mode != null)
			{
				String pan_entry_mode = new PosEntryMode (tran.db.pos_entry_mode).getPanEntryMode ();
				if (!pan_entry_mode.equals ("00"))
				{
					String reason = "PAN Entry Mode of " + pan_entry_mode + " unsupported for account-based transactions. Only 00 (unspecified) is supported.";
					throw new XTmUnsupportedAccountBasedTran (tran, reason);
				}
			}
		}
	}

	protected void initSourceNodeInfo (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// The recon source fields are validated before recon entity info is set, and card info
		// comes last.
		tran.mem.source_node.validateSourceFieldsForRecon (tran, msg);
		tran.mem.source_node.setReconEntityInfo (tran, msg);
		tran.mem.source_node.setCardInfo (tran);
	}
	
	protected void selectRoute (Tran tran)
		throws Exception
	{
		Config.route_mgr.applyRoute (tran);
	}
	
	protected void initSinkNodeInfo (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		// Tran institution id codes are set first, ahead of the sink recon validation and entity
		// info. Surcharges and card acceptor data follow, after the authorizer is known.
		tran.mem.sink_node.setTranInstIdCodes (tran);
		tran.mem.sink_node.validateSinkFieldsForRecon (tran, msg);
		tran.mem.sink_node.setReconEntityInfo (tran, msg);
		tran.mem.sink_node.setAuthorizer (tran);

		Config.surcharge_state_mgr.setSurcharges (tran);
		Config.card_acceptor_mgr.setCardAcceptorData (tran);
		
		// The server id is written into the tran only for sinks that ask for it in the switch key;
		// otherwise the field is left as it is.
		if (tran.mem.sink_node.shouldSendServerIDInSwitchKey ())
		{
			tran.db.server_id = Config.server_id_manager.getServerID ();
		}
	}
	
	/**
	 * Created on first use through the overridable factory below and then reused for every later
	 * request this handler instance processes.
	 */
	private ConvertCurrencyFromSourceAmountsHandler cached_from_source_currency_handler = null;
	
	protected ConvertCurrencyFromSourceAmountsHandler newConvertCurrencyFromSourceAmountsHandler ()
	{
		return new ConvertCurrencyFromSourceAmountsHandler ();
	}
	
	/**
	 * Subclasses replace the conversion logic by overriding
	 * newConvertCurrencyFromSourceAmountsHandler; this getter only caches whatever that factory
	 * returns.
	 */
	protected ConvertCurrencyFromSourceAmountsHandler getConvertCurrencyFromSourceAmountsHandler ()
	{
		if (cached_from_source_currency_handler == null)
		{
			cached_from_source_currency_handler = newConvertCurrencyFromSourceAmountsHandler ();
		}
		return cached_from_source_currency_handler;
	}
	
	protected void convertCurrencyFromSource (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		ConvertCurrencyFromSourceAmountsHandler handler = getConvertCurrencyFromSourceAmountsHandler ();
		handler.convertCurrency (msg, tran);
	}
	
	protected void initCardAndAccountInfo (Tran tran)
		throws Exception
	{
		CardParms.validateCardAndAccount (tran);
	}
	
	/**
	 * Same lazy create-once caching as the source-side handler, for conversion toward the sink.
	 */
	private ConvertCurrencyToSinkAmountsHandler cached_to_sink_currency_handler = null;
	
	protected ConvertCurrencyToSinkAmountsHandler newConvertCurrencyToSinkAmountsHandler ()
	{
		return new ConvertCurrencyToSinkAmountsHandler ();
	}
	
	protected ConvertCurrencyToSinkAmountsHandler getConvertCurrencyToSinkAmountsHandler ()
	{
		if (cached_to_sink_currency_handler == null)
		{
			cached_to_sink_currency_handler = newConvertCurrencyToSinkAmountsHandler ();
		}
		return cached_to_sink_currency_handler;
	}
	
	protected void convertCurrencyToSink (Tran tran)
		throws Exception
	{
		ConvertCurrencyToSinkAmountsHandler handler = getConvertCurrencyToSinkAmountsHandler ();
		handler.convertCurrency (tran);
	}
	
	protected void initOriginalTranInfo (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		tran.initOriginalTranInfo ();
	}
	
	
	/**
	 * Does nothing by default; it is left for subclasses that track transmit counts.
	 */
	protected void initTransmitCounter (Tran tran)
	{
	}
	
	/**
	 * Returns false by default, meaning no local authorisation took place.
	 */
	protected boolean attemptLocalAuthorization (TranmgrMsg msg, Tran tran)
		throws Exception
	{
		return false;
	}
	
	
	protected ProcessingExceptionHandler getProcessingExceptionHandler ()
	{
		return new ProcessingExceptionHandler ();
	}
	
	@Override
	protected void handleProcessingException (TranmgrMsg msg, Tran tran, Node node, Throwable e1)
	{
		ProcessingExceptionHandler handler = getProcessingExceptionHandler ();
		handler.processException (msg, tran, node, e1);
	}
	
	/*
	* This inner class encapsulates the handling performed when an exception is thrown during processing.
	*/
	protected class ProcessingExceptionHandler
	{
		/*
		* This method is the only method that is public on this class.
		*/
		public final void processException (TranmgrMsg msg, Tran tran, Node node, Throwable e1)
		{
			// Any Throwable raised while handling the original failure is only recorded; nothing
			// propagates to the caller and no further response is attempted.
			try
			{
				process (msg, tran, node, e1);
			}
			catch (Throwable e)
			{
				EventRecorder.recordEvent (e);
				// We should never get here. If we do, we will assume the db insert/update has been done, and hence, no message to the source
			}
		}
		
		/**
		 * With no Tran (for example, a duplicate that returned null from createTran), nothing is
		 * saved and no response is sent.
		 */
		protected void process (TranmgrMsg msg, Tran tran, Node node, Throwable e1)
			throws Exception
		{
			if (tran == null)
			{
				return;
			}
			
			if (shouldDiscardTran (tran, e1))
			{
				return;
			}

			// The order matters. The response code and response type are fixed first, the trace is
			// stamped, and amounts are zeroed, all before recon data, persistence or the reply use
			// them.
			tran.db.rsp_code_req_rsp = determineRspCode (e1);
			int rsp_msg_type = determineRspMsgType (msg, tran);
			initRspTimestamp (tran, node, rsp_msg_type);
			zeroAmounts (msg, tran);
			
			// A negative batch means recon data was never filled in for that side, so it is filled
			// in here on a best-effort basis; any failure is ignored so that the decline can still
			// be saved and answered.
			if (tran.db.getSourceNodeBatch () < 0)
			{
				if (tran.mem.source_node != null)
				{
					try
					{
						tran.mem.source_node.validateSourceFieldsForRecon (tran, msg);
						tran.mem.source_node.setReconEntityInfo (tran, msg);
					}
					catch (Throwable e) 
					{
					}
				}
				
			}
			
			if (tran.db.getSinkNodeBatch () < 0)
			{
				if (tran.mem.sink_node != null)
				{
					try
					{
						tran.mem.sink_node.setTranInstIdCodes (tran);
						tran.mem.sink_node.validateSinkFieldsForRecon (tran, msg);
						tran.mem.sink_node.setReconEntityInfo (tran, msg);
						Config.card_acceptor_mgr.setCardAcceptorData (tran);
					}
					catch (Throwable e)
					{
					}
				}
			}
			
			// Only a direct SQLException skips the database write. The tran is then marked with
			// state 100, abort reason 0 and abort response code "96", and the response is still
			// sent.
			if (!(e1 instanceof SQLException))
			{
				// update tran in DB
				updateTranInDB (tran, e1, rsp_msg_type);
			}
			else
			{
				// if there was a SQL Exception, it is deemed too risky to do a SQL Insert or Update.
				tran.db.state = 100;
				tran.db.abort_reason = 0;
				tran.db.abort_rsp_code = "96";
			}
			
			// send response
			respondToSourceNode (msg, tran, node, rsp_msg_type);
		}
		
		/*
		* This method determines if the tran should be discarded rather than stored in the database.
		* 
		* @param e -- the exception that was thrown
		* @return true if the tran should be discarded.
		*/
		protected boolean shouldDiscardTran (Tran tran, Throwable e)
		{
			// Two failure types lead to discarding: a missing field, or an advice whose original
			// still has external processing incomplete. For either one, process returns without
			// saving or responding.
			if (e instanceof XTmFieldNotPresent)
			{
				return true;
			}
			
			if (e instanceof XTmAdviceOriginalTranExternalProcIncomplete)
			{
				return true;
			}
			
			return false;
		}
		
		/*
		* This method determines the Response code that we must send back to the source node.
		*/
		protected String determineRspCode (Throwable e1)
		{
			// A decline exception carries its own response code; every other failure maps to "96".
			if (e1 instanceof XTmDeclineTran)
			{
				return ((XTmDeclineTran)e1).getRspCode ();
			}
			else
			{
				return "96";
			}
		}
		
		/*
		* This method determines the response MTI from the message type of the request.
		*/
		protected int determineRspMsgType (TranmgrMsg msg, Tran tran)
		{
		    // The response MTI is derived from the request's message type alone; the tran argument
		    // is unused here.
		    int msg_type = msg.getMsgType ();
			return Iso8583.MsgType.getResponse (msg_type);
		}
		
		/*
		* This method records the response message type in the trace of the source or sink side.
		*/
		protected void initRspTimestamp (Tran tran, Node node, int rsp_msg_type)
		{
			// The response type is stamped on the source trace when the failing node is a
			// SourceNode, otherwise on the sink trace.
			if (node instanceof SourceNode)
			{
			    tran.setTraceMsgTypeSource (rsp_msg_type);
			}
			else
			{
			    tran.setTraceMsgTypeSink (rsp_msg_type);
			}
		}
		
		/*
		* This method zeroes out the transaction amounts.
		*/
		protected void zeroAmounts (TranmgrMsg msg, Tran tran)
		{
		    tran.zeroFinalAmountsAndNetFees ();
		}
		
		/*
		* This method saves the transaction in the database. This means that we could be inserting or
		* updating.
		*/
		protected void updateTranInDB (Tran tran, Throwable e1, int rsp_msg_type)
			throws Exception
		{
			// A non-null sfwd queue means a sink message was formed. Old notification trans and
			// control nodes are cleared first so a decline never reuses earlier notification
			// targets.
			if (tran.mem.sfwd_queue != null)
			{
				// a sink message has been formed.
				
				// clear any previous notifications
				if (tran.db.notification_trans != null)
				{
					tran.db.notification_trans = null;
				}
				
				// clear the control node notifications
				if (tran.mem.control_nodes != null)
				{
					tran.mem.control_nodes = null;
				}

				List<SinkNode> control_nodes = getControlNodesToBeNotifiedOfDeclinedReq (tran);
				// If a sink advice is required, the control nodes are attached and the tran is
				// saved with state 99. Otherwise, if there are control nodes, state 97 is set and
				// notifications are sent, with no save in this method.
				if (isSinkNodeAdviceRequiredForDeclinedReq (tran))
				{
					if (control_nodes != null)
					{
						tran.indicateControlNodeNotifications (control_nodes);
					}
					appendSinkNodeAdviceForDeclinedReq (tran);
					return;
				}
				else
				{
					if (control_nodes != null)
					{
						setMsgReasonCodeForDeclinedReq (tran);
						tran.indicateControlNodeNotifications (control_nodes);
						tran.db.state = 97;
						tran.sendControlNodeNotifications ();
						return;
					}
				}
			}

			// update the database. do a SQL Insert or Update
			tran.db.state = 99;
			saveTranInDB (tran);
		}
		
		/*
		* This method determines whether an advice will later need to be sent to the Sink node because of a declined request.
		*/
		protected boolean isSinkNodeAdviceRequiredForDeclinedReq (Tran tran)
			throws Exception
		{
			return tran.isSinkNodeAdviceRequiredForDeclinedReq ();
		}
		
		/*
		* This method determines whether there is a need to send notification to the control nodes instead.
		*/
		protected boolean isControlNodeNotificationRequiredForDeclinedReq (Tran tran)
			throws Exception
		{
			return tran.isControlNodeNotificationRequiredForDeclinedReq ();
		}
		
		protected List<SinkNode> getControlNodesToBeNotifiedOfDeclinedReq (Tran tran)
			throws Exception
		{
			return tran.getControlNodesToBeNotifiedOfDeclinedReq ();
		}
		
		/*
		* This method sets the reason code for control node notify in response to a declined request, if none is set yet.
		*/
		protected void setMsgReasonCodeForDeclinedReq (Tran tran)
			throws Exception
		{
			// "4001" is used as the advice reason code only when none is already set.
			if (tran.db.msg_reason_code_adv == null)
			{
				tran.db.msg_reason_code_adv = "4001";
			}
		}
		
		protected void appendSinkNodeAdviceForDeclinedReq (Tran tran)
			throws Exception
		{
			tran.db.state = 99;
			saveTranInDB (tran);
		}
		
		/*
		* This method sends the response to the source node.
		* 
		* @param msg -- the message to be converted to a response.
		* @param tran -- the Tran that corresponds to the message.
		*/
		protected void respondToSourceNode (TranmgrMsg msg, Tran tran, Node node, int rsp_msg_type)
			throws Exception
		{		
			// The message type is switched to the response first, and the field, ICC, private,
			// routing and amount updates follow before the message is sent. Source nodes go
			// through sendToSourceNodeOrNotifyAuthorizer; any other node gets a direct send.
			msg.putMsgType (rsp_msg_type);
			updateRspMsgMandatoryFields (msg, tran);
			updateRspMsgIccData (msg, tran);
			updateRspMsgMandatoryPrivateFields (msg, tran);
			updateRspMsgRoutingInfo (msg, tran);
			updateRspMsgAmounts (msg, tran);
			if (node instanceof SourceNode)
			{
		 		sendToSourceNodeOrNotifyAuthorizer (tran, msg, node);
			}
			else
			{
				node.send (tran, msg);
			}
		}

		/*
		* This method converts fields 15, 37, and 39 to their response equivalent.
		*/
		protected void updateRspMsgMandatoryFields (TranmgrMsg msg, Tran tran)
			throws Exception
		{
		    // Settlement date, retrieval reference number and response code are written, and
		    // fields 26, 52 and 53 are removed from the response.
		    msg.putField (15, tran.db.source_node_date_settlement);
		    msg.putField (37, tran.getRetrievalReferenceNumber ());
			msg.putField (39, tran.db.rsp_code_req_rsp);
		
			msg.clearField (26);
		    msg.clearField (52);
		    msg.clearField (53);
		}
		
		/*
		* This method sets the auth profile and private fields 27, 37 and 42 of the response.
		*/
		protected void updateRspMsgMandatoryPrivateFields (TranmgrMsg msg, Tran tran)
			throws Exception
		{
		    msg.putAuthProfile (tran.db.getAuthProfile ());
			msg.putPrivField (27, tran.db.card_verification_result);
		    msg.putPrivField (37, tran.db.extended_response_code_req_rsp);
		    // Private field 42 carries the tran number, converted with width 20, only when the
		    // number is positive, so a tran that was never numbered sends no value.
		    if (tran.db.tran_nr > 0)
		    {
		        msg.putPrivField (42, tran.convertLongToString (tran.db.tran_nr, 20));
		    }
		}
		
		/*
		* This method updates the routing info.
		*/
		protected void updateRspMsgRoutingInfo (TranmgrMsg msg, Tran tran)
			throws Exception
		{
		    // The routing info is rebuilt from the tran's source and sink nodes, system trace
		    // numbers and totals group.
		    RoutingInfo routing_info = new RoutingInfo (tran.db.source_node, tran.db.sink_node, tran.db.source_node_sys_trace, tran.db.sink_node_req_sys_trace, tran.db.totals_group);
		    msg.putRoutingInfo (routing_info);
		}
		
		/*
		* This method removes the ICC data; it is not sent in the response.
		*/
		protected void updateRspMsgIccData (TranmgrMsg msg, Tran tran)
			throws Exception
		{
			msg.clearPrivField (25);
		}
		
		/*
		* This method updates the txn amounts and fees.
		*/
		protected void updateRspMsgAmounts (TranmgrMsg msg, Tran tran)
			throws XBelvidor
		{
            // update field 4
            if ((msg.getMsgClass () != 6) || (msg.isFieldSet (49)))
            {
                // Field 4 is zeroed for all message classes except class 6, and for class 6 only
                // when field 49 is present.
                msg.putField (4, "000000000000");
            }
		 
            // update field 5
            if (msg.isFieldSet (5))
            {
                // Field 5 is zeroed only if the request carried it, so it is never added to a
                // response that lacked it.
                msg.putField (5, "000000000000");
            }

            // Fields 54 and 95 are removed whatever their content.
            msg.clearField (54);
            msg.clearField (95);
		}
		
		private void saveTranInDB (Tran tran) throws Exception
		{
			// The first save of a tran inserts it, and any later save updates the row.
			if (!tran.hasBeenInserted ())
			{
				Config.tran_cache.insert (tran);
			}
			else
			{
				Config.tran_cache.update (tran);
			}
		}
	}
	
	protected class ConvertCurrencyToSinkAmountsHandler
	{
		public void convertCurrency (Tran tran)
			throws Exception
		{
			// If the sink does not convert, amounts are copied from the tran amounts only when a
			// conceptual sink advice is required. If the sink converts, equal source and sink
			// currency codes mean a plain copy. Otherwise source amounts are converted when the
			// source itself does not convert and has a currency code, and tran amounts are used as
			// the fallback. Each action is an empty hook in this class.
			if (!tran.mem.sink_node.shouldConvertCurrency ())
			{
				if (tran.isConceptualSinkNodeAdvRequired ())
				{
					copyFromTranAmounts (tran);
				}
			}
			else
			{
			    // The equality test needs a non-null source currency code. For example, both sides
			    // "840" leads to copyFromSourceAmounts, while a null source code always falls
			    // through to convertUsingTranAmounts.
			    if ((tran.db.source_node_currency_code != null) && (tran.db.source_node_currency_code.equals (tran.db.sink_node_currency_code))) {
                    copyFromSourceAmounts (tran);
		    		
			    } else if (!tran.mem.source_node.shouldConvertCurrency () && tran.db.source_node_currency_code != null)
				{
					convertUsingSourceAmounts (tran);				
				}
				else
				{
					convertUsingTranAmounts (tran);
				}
			}
		}
		
		protected void copyFromSourceAmounts (Tran tran) throws Exception {
			// intentionally empty
		}
		
		protected void convertUsingSourceAmounts (Tran tran) throws Exception {
			// intentionally empty
		}
		
		protected void convertUsingTranAmounts (Tran tran) throws Exception {
			// intentionally empty
		}
		
		protected void copyFromTranAmounts (Tran tran) throws Exception {
			// intentionally empty
		}
	}
	
	protected class ConvertCurrencyFromSourceAmountsHandler
	{
		public void convertCurrency (TranmgrMsg msg, Tran tran)
			throws Exception
		{
			// A source that converts uses the tran amounts. Otherwise field 50 decides: if it is
			// absent, tran amounts are copied; if present, values are copied from the message. All
			// three branches are empty hooks here.
			if (tran.mem.source_node.shouldConvertCurrency ())
			{
				convertFromTranAmounts (tran);
			}
			else
			{
				if (!msg.isFieldSet (50))
				{
					copyFromTranAmounts (tran);
				}
				else
				{
					copyFromMessage (msg, tran);
				}
			}
		}
		
		protected void convertFromTranAmounts (Tran tran) throws Exception 
		{
			//Intentionally empty.
		}

		protected void copyFromTranAmounts (Tran tran) throws Exception 
		{
			//Intentionally empty.
		}

		protected void copyFromMessage (TranmgrMsg msg, Tran tran) throws Exception 
		{
			//Intentionally empty.
		}
	}
	/**
	 * Clears bit 0 (and any bits above 16), so, for example, 0x0201 & 0xfffe gives 0x0200 and the
	 * two types compare as the same.
	 */
	private int getOriginalMsgType(int msg_type)
	{
		return (msg_type & 0xfffe);
	}
	
	private boolean isSameMessageType(int message_type1,int message_type2)
	{
		message_type1 = getOriginalMsgType(message_type1);
		message_type2 = getOriginalMsgType(message_type2);
		return (message_type1 == message_type2);
	}
	
	/**
	 * Two null codes count as equal, one null and one non-null as different, and otherwise the
	 * strings are compared exactly.
	 */
	private boolean isCurrencyCodeSame(String currency_code1,String currency_code2)
	{
		if(currency_code1 != null && currency_code2 != null)
		{
			return currency_code1.equals(currency_code2);
		}
		else if((currency_code1 == null) && (currency_code2 == null))
		{
			return true;
		}
		return false;
	}
	
	private boolean isValidRepeat(Node node, Tran original_tran, TranmgrMsg msg) throws Exception
	{
		// Every check is ANDed into the result without short-circuiting, so all applicable
		// comparisons run and any single mismatch makes the message an invalid duplicate.
		boolean is_valid_repeat = true;
		
		// Check if the message types of original transaction and the new repeated message are same
		int message_type_original = original_tran.db.msg_type;
		int message_type_new = msg.getMsgType();
		boolean same_message_type = isSameMessageType(message_type_original, message_type_new);
		is_valid_repeat &= same_message_type;
		
		// Compare PANs if field 2 is present, or if neither field 2 nor private fields 11 and 40 are present.
		String pan_original = null;
		String pan_new = null;
		// The PAN is compared when field 2 is present, or when neither private field 11 nor 40 is
		// present. When field 2 is absent, the new PAN is taken from track 2 in field 35, if that
		// exists.
		if (msg.isFieldSet(2) || (!msg.isFieldSet(2) && !msg.isPrivFieldSet(11) && !msg.isPrivFieldSet(40)))
		{
			pan_original = original_tran.db.pan;
			pan_new = ( msg.getField (2) );
			if(pan_new == null)
			{
				String track2_string = msg.getField(35);
				if(track2_string != null)
				{
					Track2 track2 = new Track2 (track2_string);
					pan_new = track2.getPan ();
				}
			}
			//Check whether both the transactions have the same PAN (Card Number)
			boolean same_pans = Convert.isEqual(pan_original, pan_new);
			is_valid_repeat &= same_pans;
		}
		
		boolean same_processing_code = false;
		
		String tran_type_original = null;
		String tran_type_new = null;
			
		// For message class 3, the processing code check is treated as passed. For other classes,
		// the stored tran type is compared with the one parsed from field 3, and the new type
		// stays null when field 3 is absent.
		if(msg.getMsgClass() == 3)
		{
			// The processing code is not compared for this message class
			same_processing_code = true;
		}
		else
		{
			tran_type_original = original_tran.db.tran_type;
			String processing_code_string = (msg.getField(3));
			if (processing_code_string != null)
			{
				ProcessingCode processing_code = new ProcessingCode (processing_code_string);
				tran_type_new = processing_code.getTranType ();
			}
			
		    //Check if the processing code are same
			same_processing_code = Convert.isEqual(tran_type_original, tran_type_new);
		}
		
		is_valid_repeat &= same_processing_code;
	    
		boolean same_currency_code_tran = false;
		double amount_tran_requested_original = 0;
		double amount_tran_requested_new = 0;
		
	    // Amount and currency are compared only for classes other than 3 and 4. A missing field 4
	    // counts as 0, so it matches only an original requested amount of 0.
	    if(msg.getMsgClass() != 3 && msg.getMsgClass() != 4)
	    {
	    	amount_tran_requested_original = original_tran.db.amount_tran_requested;
			String amount_string = (msg.getField(4));
			if( amount_string != null)
			{
				amount_tran_requested_new = Convert.fromStringToDouble (amount_string);
			}
			
			//Check if the amount_tran_requested are same
			boolean same_amount_tran_requested = (amount_tran_requested_original == amount_tran_requested_new);
			is_valid_repeat &= same_amount_tran_requested;
			
	    	String currency_code_tran_original = original_tran.db.currency_code_tran;
	    	String currency_code_tran_new = (msg.getField(49));
	    	
	        // Check if the currency_code_tran are same
	        same_currency_code_tran = isCurrencyCodeSame(currency_code_tran_original,currency_code_tran_new);
	        is_valid_repeat &= same_currency_code_tran;
	    }
		return is_valid_repeat;
	}
	
    /**
     * Null, empty and whitespace-only strings all return null. Any other string is returned
     * unchanged, with no trimming, so " 12 " comes back as " 12 ".
     */
    protected String getNonEmptyData(String data)
    {
    	if (data != null && !data.trim().isEmpty())
    	{
    		return data;
    	}
    	else
    	{
    		return null;
    	}
    }
}
