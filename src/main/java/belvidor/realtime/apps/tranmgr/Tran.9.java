package belvidor.realtime.apps.tranmgr;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.RetrieveOriginalTrnRiskAnalysisError;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysisFactory;

class Tran implements IResource
{
	MemoryImage			mem = new MemoryImage();
	DatabaseImage		db = new DatabaseImage();

	SensitiveDataHandler sdh = this.getSensitiveDataHandler();

	/**
	 * The message being processed, if any.
	 * If this field is null, the tran being processed was not derived from an actual message.
	 */
	public TranmgrMsg	msg = null;


	/** 
	 * Method to fill in db data from a different tran which already has extraction completed.
	 */
	private void populateFinancialCompletion (Tran original_tran)
	{
		//
		// Where a track 2 has not been extracted, we can populate track 2, expiry date,
		// service restriction code, PAN, authorizing inst and AuthIdRsp 
		// from the original message.
		//
		if (db.track2 == null && original_tran.db.track2 != null)
		{
			//
			// The original's track data was desensitized: adjust the PAN entry mode to match
			//
			db.track2 = original_tran.db.track2;
			if (original_tran.sdh.isDataDesensitized() && db.pos_entry_mode != null)
			{
			    // This slicing needs a PAN entry mode of at least 3 characters, and the rebuilt
			    // value keeps only 3. For example, "901" becomes "021" and "071" becomes "951".
			    String panem = db.pos_entry_mode.substring(0, 2);
			    if ("90".equals(panem) || "91".equals(panem))
			    {
			        panem = "02";
			    }
			    else if ("05".equals(panem) || "07".equals(panem))
			    {
			        panem = "95";
			    }
			    // Only the first character after the PAN entry mode is kept, so anything past
			    // position 3 is dropped.
			    db.pos_entry_mode = panem + db.pos_entry_mode.substring(2,3);
			}
		}
		if (db.pan == null)
		{
			db.pan = original_tran.db.pan;
		}

		if (db.expiry_date == null)
		{
			db.expiry_date = original_tran.db.expiry_date;
		}

		if (db.service_restriction_code == null)
		{
			db.service_restriction_code = original_tran.db.service_restriction_code;
		}

		if (db.authorizing_inst == null)
		{
			db.authorizing_inst = original_tran.db.authorizing_inst;
		}

		if (db.auth_id_rsp == null)
		{
			db.auth_id_rsp = original_tran.db.auth_id_rsp;
		}

		if (db.receiving_inst == null)
		{
			db.receiving_inst = original_tran.db.receiving_inst;
		}
		// copy the original auth reason and type, except for reversal requests (0400/0401)
		// and auth type 6, which keep their own.
		if (db.msg_type != 1024 && db.msg_type != 1025 && !"6".equals(db.getAuthType()))
		{
			// copy over the auth reason and type
			db.auth_reason = original_tran.db.auth_reason;
			db.auth_type = original_tran.db.auth_type;			
		}

		if (db.ret_ref_no == null)
		{
			db.ret_ref_no = original_tran.db.ret_ref_no;
		}

		if (db.account_id_1 == null)
		{
			db.account_id_1 = original_tran.db.account_id_1;
		}

		if (db.account_id_2 == null)
		{
			db.account_id_2 = original_tran.db.account_id_2;
		}

		if (db.card_seq_nr == null)
		{
			db.card_seq_nr = original_tran.db.card_seq_nr;
		}

		if (db.track1 == null)
		{
			db.track1 = original_tran.db.track1;
		}
		
		if (db.extended_tran_type == null)
		{
			db.extended_tran_type = original_tran.db.extended_tran_type;
		}
		
		this.copyCorrelationIdFromOriginal(original_tran);
		
		//
		// Merge the original's risk analysis into this tran's Structured Data Request
		//
		try
		{
			// A failure to read the original's structured data is ignored without any event. Only
			// failures in the merge below are recorded.
			StructuredData orig_struct_data = original_tran.db.getStructuredDataReqInstance();
			try
			{
				TrnRiskAnalysis orig_risk_analysis = null;
				if (orig_struct_data != null)
				{
					orig_risk_analysis = orig_struct_data.getTrnRiskAnalysis();
				}
				
				// Now pick up the risk scores included by the new structured data and merge them into the new
				StructuredData struct_data = this.db.getStructuredDataReqInstance();
				if (struct_data == null)
				{
					struct_data = new StructuredData();
				}

				TrnRiskAnalysis risk_analysis = struct_data.getTrnRiskAnalysis();
				TrnRiskAnalysis new_tran_risk_analysis = null;
				
				// The order matters. The merged analysis starts from the original's recommended
				// disposition, then this tran's own risk model scores are added to it. Either call
				// may leave it null.
				new_tran_risk_analysis = TrnRiskAnalysisFactory.updateLinkedWithOrigRecommendedDisposition(orig_risk_analysis, new_tran_risk_analysis);
				new_tran_risk_analysis = TrnRiskAnalysisFactory.updateWithAdditionalRiskModelScores(risk_analysis, new_tran_risk_analysis);
				if (new_tran_risk_analysis != null)
				{
					struct_data.putTrnRiskAnalysis(new_tran_risk_analysis);
				}
				
				// An empty structured data leaves structured_data_req as it was, rather than
				// replacing it with an empty string.
				if (!struct_data.isEmpty())
				{
					this.db.structured_data_req = struct_data.toMsgString();
				}
			}
			catch (Exception e)
			{
				RetrieveOriginalTrnRiskAnalysisError event = new RetrieveOriginalTrnRiskAnalysisError(new Object[]{Long.valueOf(original_tran.db.tran_nr),Long.valueOf(this.db.tran_nr)});
				event.addContext(new ExceptionContext(e));
				EventRecorder.recordEvent(event);		
				// ok to continue
			}
		}
		catch (Exception e)
		{
			// ok to continue here
		}
		
		copyLinkedOriginalRoutingInfo(original_tran);
		copyTokenStructuredDataFromOriginal(original_tran);
	}
	
	/**
	 * Method to copy the routing information from the original tran.
	 */
	private void copyLinkedOriginalRoutingInfo(Tran original_tran)
	{
		//
		// Note sink node, draft capture flag, totals group, card product and network
		// fields to be used for routing of this transaction.
		//
		if (original_tran.db.sink_node != null)
		{
			//
			// Force the routing to be the same as for the original transaction.
			//
			db.sink_node				= original_tran.db.sink_node;
			db.draft_capture			= original_tran.db.draft_capture;
			// The sink node currency code below is read from this looked-up node, so it must come
			// after the lookup.
			mem.sink_node				= Config.sink_node_mgr.get(db.sink_node);

			// re-calculated from the original's sink node
			db.sink_node_currency_code	= mem.sink_node.getCurrencyCode(this);
			
			db.totals_group				= original_tran.db.totals_group;

			db.card_product				= original_tran.db.card_product;

			db.network_id_actual		= original_tran.db.network_id_actual;
			db.network_id_max			= original_tran.db.network_id_max;
			db.network_id_min			= original_tran.db.network_id_min;

			db.network_program_id_actual = original_tran.db.network_program_id_actual;
			db.network_program_id_max	= original_tran.db.network_program_id_max;
			db.network_program_id_min	= original_tran.db.network_program_id_min;

			db.network_fee_actual		= original_tran.db.network_fee_actual;
			db.network_fee_max			= original_tran.db.network_fee_max;
			db.network_fee_min			= original_tran.db.network_fee_min;
			
			db.credit_debit_conversion	= original_tran.db.credit_debit_conversion;
			db.from_account_type_converted = original_tran.db.from_account_type_converted;
			db.to_account_type_converted = original_tran.db.to_account_type_converted;
			db.card_holder_auth_method_converted = original_tran.db.card_holder_auth_method_converted;
			
			this.copyCorrelationIdFromOriginal(original_tran);
		}
	}

	/**
	 * Method to fill in db data from a different tran which already has extraction completed.
	 */
	private void populateNonFinancialCompletion (Tran original_tran)
	{
		//
		// Take the PAN entry mode from the original message, keeping this message's
		// PIN entry capability
		//
		if (original_tran.db.pos_entry_mode != null)
		{
			// This method requires db.pos_entry_mode to be set with at least 2 characters, in both
			// branches. Everything from position 2 onward is kept. For example, original "051"
			// with this "901" gives "051", and no original gives "001".
			String panem = original_tran.db.pos_entry_mode.substring (0, 2);
			String pinem = db.pos_entry_mode.substring (2);
			db.pos_entry_mode = panem + pinem;
		}
		else
		{
			String pinem = db.pos_entry_mode.substring (2);
			db.pos_entry_mode = "00" + pinem;
		}
			

		// This runs after the PAN entry mode was taken from the original above, so the
		// desensitized adjustment applies to that copied value.
		if (db.track2 == null && original_tran.db.track2 != null)
		{
			//
			// The original's track data was desensitized: adjust the PAN entry mode to match
			//
			db.track2 = original_tran.db.track2;
			if (original_tran.sdh.isDataDesensitized() && db.pos_entry_mode != null)
			{
			    String panem = db.pos_entry_mode.substring(0, 2);
			    if ("90".equals(panem) || "91".equals(panem))
			    {
			        panem = "02";
			    }
			    else if ("05".equals(panem) || "07".equals(panem))
			    {
			        panem = "95";
			    }
			    db.pos_entry_mode = panem + db.pos_entry_mode.substring(2,3);
			}
		}

		if (db.pan == null)
		{
			db.pan = original_tran.db.pan;
		}

		if (db.expiry_date == null)
		{
			db.expiry_date = original_tran.db.expiry_date;
		}

		if (db.service_restriction_code == null)
		{
			db.service_restriction_code = original_tran.db.service_restriction_code;
		}

		if (db.card_seq_nr == null)
		{
			db.card_seq_nr = original_tran.db.card_seq_nr;
		}

		if (db.track1 == null)
		{
			db.track1 = original_tran.db.track1;
		}
		
		this.copyCorrelationIdFromOriginal(original_tran);
		
		this.copyTokenStructuredDataFromOriginal(original_tran);
	}
	
	/**
	 * Method to retrieve the original tran information, if this tran is linked to another tran.
	 */
	protected void retrieveOriginalTranInfo() throws Exception
	{
		if (isLinkedTransaction())
		{
			try
			{
				// retrieve the original transaction with the number of retries specified
				Tran original_tran = null;
				
				// get the number of retry attempts included in the SystemProperties
				int max_attempts = SystemProperties.getTranMgrOriginalTranRetrievalRetryCount();
				// i counts misses. The limit is checked only when the lookup throws
				// XTmTranNotFound, with 10 ms between tries. With max_attempts 3, the fourth miss
				// is rethrown. With 0, the first miss is.
				int i = 0;
				
				// obtain the source node for the original transaction
				String source_node_name = null;
				// Falls back to this tran's own source node when the original node name is unset
				// or is not a configured source node.
				if (null != db.source_node_original_node &&
					null != Config.source_node_mgr.get(db.source_node_original_node))
					source_node_name = db.source_node_original_node;
				else
					source_node_name = db.source_node;
								
				do
				{
					try
					{
						original_tran = mem.initOriginalTran(source_node_name, db.source_node_original_key);
					}
					catch (XTmTranNotFound e)
					{
						if (i >= max_attempts)
							throw e;
					}
										
					if (null != original_tran)
						break;
					else
					{			
						i++;
						Thread.sleep(10);
					}
				}
				while (true);
				
				// This check comes before any field is copied, so a throw here leaves this tran
				// untouched by the original.
				if (original_tran.hasIncompleteExternalProcessing())
				{
					// the original trans has not finished external processing yet, so will
					// throw an exception to allow auth req/resp to be returned and the auth
					// advice to be queued
					if(Iso8583.MsgType.isRequestRequest(msg.getMsgType()))
					{
						throw new XTmRequestOriginalTranExternalProcIncomplete(this, msg, original_tran, original_tran.mem.external_processing_node_name);	
					}
					else
					{
						throw new XTmAdviceOriginalTranExternalProcIncomplete(this, msg, original_tran, original_tran.mem.external_processing_node_name);	
					}
				}
				
				// message class 4: reversal
				if (4 == db.msg_class)
				{
					// Take the processing code from the original message if this tran has none 
					if(db.getProcessingCode() == null)
						db.putProcessingCode(original_tran.db.getProcessingCode());
					
					// Copy the correlation id from the original tran
					this.copyCorrelationIdFromOriginal(original_tran);
				}

				// Validation runs before population, so a rejected completion never receives the
				// original's fields.
				if (isTranFinancialCompletion (original_tran))
				{
					validateFinancialCompletion (original_tran);
					populateFinancialCompletion (original_tran);
				}
				else 
				{

					if (isTranNonFinancialCompletion ())
					{
						populateNonFinancialCompletion (original_tran);
					}
					// copy routing data across from the original tran to administrative messages (class 6)
					// when they are to be routed to the original destination
					if (db.msg_class == 6
						&& (shouldRouteToOriginalDestination()
							|| Config.source_node_mgr.get(db.source_node).routeAdminToOriginalDestination()))
					{
						copyLinkedOriginalRoutingInfo(original_tran);
					}
				}
				//
				// Build the original data elements from the original tran when not yet set,
				// otherwise make sure their message type matches the original tran's.
				//
				if (db.source_node_original_data == null)	
				{
					// Original data elements are built only when the original has both a system
					// trace and a transmission date and time. Otherwise they stay null.
					if (original_tran.db.source_node_sys_trace != null && original_tran.db.gmt_date_time != null)
					{
						OriginalDataElements data = new 
						OriginalDataElements(original_tran.db.msg_type, 
							original_tran.db.source_node_sys_trace, 
							original_tran.db.gmt_date_time, 
							original_tran.db.acquiring_inst, 
							original_tran.db.forwarding_inst);
						db.source_node_original_data = data.toString();						
					}
				}
				else
				{
					// Replace the message type if its class differs from the original's
					String msg_class = Convert.fromLongToString (original_tran.db.msg_class, 2);
					if (!db.source_node_original_data.startsWith (msg_class))
					{
						OriginalDataElements cur_data = new OriginalDataElements (db.source_node_original_data);
						cur_data.putMsgType (Convert.fromIntToMsgType (original_tran.db.msg_type));
						db.source_node_original_data = cur_data.toString();
					}
				}
			}
			catch (XTmTranNotFound e)
			{
				// A miss during retrieval is reported as original-not-found, keeping the lookup
				// exception as the cause.
				throw (XTmOriginalTranNotFound) new XTmOriginalTranNotFound(this).initCause(e);
			}
		}
		else if (   db.pos_entry_mode != null
			 && "99".equals(db.pos_entry_mode.substring(0, 2)))
		{
			// Response code "12": PAN entry mode 99 only has a meaning when there is an original
			// to refer to.
			throw new XTmPanEntryModeInvalid(this, "12", "A PAN entry mode of 99 (Same as original transaction) is not allowed for a transaction that is not linked to an original transaction.");	
		}
		
	}
	
	/**
	 * Does the structured_data_req (if it exists) indicate that the original message destination should be included for routing? 
	 * @return true if the structured data request asks for routing to the original destination
	 */
	private boolean shouldRouteToOriginalDestination()
	{
		if (this.db.structured_data_req == null)
		{
			return false;
		}
		StructuredData structured_data = null;
		
		try 
		{
			// Any parse failure falls through to false, so unreadable structured data never forces
			// original-destination routing.
			structured_data = new StructuredData();
			structured_data.fromMsgString(this.db.structured_data_req);
			return structured_data.shouldRouteAdminToOriginalDestination();
		}
		catch (Exception e)
		{
			// Best effort only: structured data that cannot be read means no.
		}
		
		return false;
	}

	protected void initOriginalTranInfo() throws Exception
	{
		Tran original_tran = mem.getOriginalTran();
		
		if (original_tran == null)
		{
			return;
		}

		//
		// Retrieve sink node echo data from the original transaction
		//
		if (   (db.sink_node != null)
			&& (original_tran.db.sink_node != null)
			&& (db.sink_node.equals (original_tran.db.sink_node)))
		{
			// Echo data is only carried over when this tran goes to the same sink node as the
			// original.
			db.sink_node_echo_data = original_tran.db.sink_node_echo_data;
		}

		initSinkNodeOriginalTranInfo (original_tran);
	}

	/**
	 * Populates the card_verification_result and address_verification_result database fields.
	 */
	protected void initCardAndAddressVerificationResults()
	{
		if (mem.getCVV2() != null  &&  db.card_verification_result == null)
		{
			// "U" is only a default. A result already set is never overwritten.
			db.card_verification_result = "U";
		}
		if (db.address_verification_data != null  &&  db.address_verification_result == null)
		{
			// Same rule for address verification: "U" only when data is present and no result is
			// set yet.
			db.address_verification_result = "U";
		}
	}

	/**
	 * Sets the sink node original data elements from the original tran.
	 * @param original_tran
	 * @exception java.lang.Exception
	 */
	public void initSinkNodeOriginalTranInfo(Tran original_tran) throws Exception
	{
		// Precedence: the advice is referenced when it was sent and no conceptual advice is
		// pending. Otherwise the request is referenced. The advice is the last resort when there
		// is no request trace.
		if (original_tran.db.sink_node_adv_sys_trace != null
			&& !original_tran.isConceptualSinkNodeAdvRequired())
		{
			// Need to reference the adv info if it has been forwarded
			int	msg_type = 
				constructOriginalAdviceMessageTypeForOriginalDataElements(
					original_tran.db.msg_class, 
					original_tran.db.msg_type);
				
				db.sink_node_original_data = constructAdviceOriginalDataElementsString (msg_type, original_tran.db);
		}
		else if (original_tran.db.sink_node_req_sys_trace != null)
		{
			int msg_type;

			// authorization class or draft capture originals reference an 0100 request,
			// financial class originals an 0200 request, all others the original message type
			if (original_tran.db.msg_class != 1 && original_tran.db.draft_capture == 0)
			{
				if (original_tran.db.msg_class == 2)
				{
					msg_type = 512;
				}
				else
				{
					msg_type = original_tran.db.msg_type;
				}
			}
			else
			{
				msg_type = 256;
			}
			
			OriginalDataElements data = new OriginalDataElements (msg_type, 
				original_tran.db.sink_node_req_sys_trace,
				original_tran.db.gmt_date_time,
				original_tran.db.sink_node_acquiring_inst,
				original_tran.db.sink_node_forwarding_inst);
				db.sink_node_original_data = data.toString();
		}
		else if (original_tran.db.sink_node_adv_sys_trace != null)
		{
			int	msg_type = 
				constructOriginalAdviceMessageTypeForOriginalDataElements(
					original_tran.db.msg_class, 
					original_tran.db.msg_type);
				
				db.sink_node_original_data = constructAdviceOriginalDataElementsString (msg_type, original_tran.db);
		}
		else
		{
			db.sink_node_original_data = null;
		}
	}

	/**
	 * Method to construct the original message type to be included in the Original Data Elements
	 * field when referencing the advice sent for the original transaction.  This method determines
	 * the original message type based on the message class of the original transaction.
	 * 
	 * @param original_message_class
	 * @param original_message_type
	 * @return the message type to use in the Original Data Elements
	 */
	private int	constructOriginalAdviceMessageTypeForOriginalDataElements(
		int	original_message_class, 
		int	original_message_type)
	{
		//
		// Authorization class: 0120 advice
		//
		if (original_message_class == 1)
		{
			// 288 is 0x120 (0120) and, below, 544 is 0x220 (0220).
			return 288;
		}
		//
		// Financial class: 0220 advice
		//
		else if (original_message_class == 2)
		{
			return 544;
		}
		//
		// For all other messages set original message type the same as the original 
		// transaction message type. 
		//
		else
		{
			return original_message_type;
		}
	}

	private String constructAdviceOriginalDataElementsString (int msg_type, DatabaseImage orig_tran_db_image) throws XFieldUnableToConstruct
	{
		OriginalDataElements data = 
			new OriginalDataElements (msg_type, orig_tran_db_image.sink_node_adv_sys_trace,
				orig_tran_db_image.gmt_date_time,
				orig_tran_db_image.sink_node_acquiring_inst,
				orig_tran_db_image.sink_node_forwarding_inst);
			
			return data.toString();
	}

	public final void initCardFields() throws Exception
	{
		// Precondition: the acquirer card must be set up, because every check below reads its
		// settings.
		if (mem.acq_card == null)
		{
			throw new XSoftwareFailure ("Tran.initCardFields() should never be called before tran.mem.acq_card is set up!");
		}
		
		String pan_entry_mode = null;
		
		//
		// Check service_restriction_code
		//
		if (mem.pos_entry_mode != null)
		{
			pan_entry_mode = mem.pos_entry_mode.getPanEntryMode();
			// A missing service restriction code only declines non-advice messages whose track 2
			// is unmodified, and only when the card is configured to check it.
			if (    db.service_restriction_code == null
				 && !Iso8583Post.MsgType.isRequestAdvice (db.msg_type)
				 &&  PosEntryMode.PanEntryMode.isTrack2Unmodified (pan_entry_mode))
			{
				if (mem.acq_card.shouldCheckServiceRestrictionCode())
				{
					throw new XTmTrack2Invalid (this, "Service Restriction Code", "14");
				}
			}
		}
		
		//
		//Check card and CVV fields
		//
		if (db.track2 == null && db.track1 == null)
		{
			//
			// No track 2 and no track 1: only check that a required card sequence
			// number is present
			//
			if (   db.card_seq_nr == null
				&& mem.acq_card.isCardSequenceNumberRequired())
			{
				throw new XTmCardSequenceNumberNotPresent (this);
			}
			return;
		}
		
		String track2_discretionary_data = null;
		if (mem.track2 != null)
		{
			track2_discretionary_data = mem.track2.getDiscretionaryData();
		}
		//
		// Extract the track 1 discretionary data, if any
		//
		String track1_discretionary_data = null;	
		if (db.track1 != null)
		{
			mem.track1 = mem.acq_card.getTrack1();
			if (mem.track1 != null)
			{
				mem.track1.init (db.track1);
				track1_discretionary_data = mem.track1.getDiscretionaryData();
			}
		}
		
		//
		//Validate and extract current values of Card Seq Nr, CVV and PIN Code
		//
		try
		{
			// For a chip transaction, a card sequence number already present is kept as sent.
			// Otherwise it is derived from the track data.
			if (!this.isIccChipTransaction() || db.card_seq_nr == null)
			{
				db.card_seq_nr = retrieveCardSeqNr (track2_discretionary_data, 
					track1_discretionary_data, 
					pan_entry_mode, 
					db.card_seq_nr, 
					mem.acq_card.isCardSequenceNumberRequired());
			}
			if (    db.card_seq_nr == null
				&& mem.acq_card.isCardSequenceNumberRequired())
			{
				throw new XTmCardSequenceNumberNotPresent (this);
			}
		}
		catch (XTmDeclineTran e)
		{
			// With unmodified track 2 the card sequence number decline always stands, even for
			// advices. Otherwise a missing required number becomes a not-present decline with the
			// cause kept, and any other decline is reversed so processing goes on.
			if (isTrack2Unmodified (pan_entry_mode))
			{
				throw e;
			}
			else if (   (    db.card_seq_nr == null
							&& mem.acq_card.isCardSequenceNumberRequired()))
			{
				XTmCardSequenceNumberNotPresent cnf = new XTmCardSequenceNumberNotPresent (this);
				cnf.initCause (e);
				throw cnf;
			}

			// Reverse the track 2 declines
			e.reverseDecline();
		}
		
		try
		{
			mem.setCVV ( retrieveCardCVV (track2_discretionary_data, 
				track1_discretionary_data, 
				pan_entry_mode,  
				mem.getCVV()));
		}
		catch (XTmDeclineTran e)
		{
			// The CVV is marked unavailable on every failed extraction, whether the decline is
			// rethrown or reversed.
			db.cvv_auth_availability = ATranProxy.ECVVAuthAvailability.NOT_AVAILABLE_DURING_AUTH;
			// Unlike the card sequence number, CVV and PIN declines on unmodified track 2 are
			// reversed for advices.
			if (isTrack2Unmodified (pan_entry_mode) && !Iso8583Post.MsgType.isRequestAdvice (db.msg_type)) 
			{
				throw e;
			}

			// Reverse the track 2 declines
			e.reverseDecline();
		}
		
		try
		{
			mem.pin_code = retrieveCardPinCode (track2_discretionary_data, 
				track1_discretionary_data, 
				pan_entry_mode, 
				mem.pin_code);
		}
		catch (XTmDeclineTran e)
		{
			if (isTrack2Unmodified (pan_entry_mode) && !Iso8583Post.MsgType.isRequestAdvice (db.msg_type)) 
			{
				throw e;
			}

			// Reverse the track 2 declines
			e.reverseDecline();
		}
	}

	/**
	 * Method to retrieve the current card sequence number and validate it against the value
	 * extracted from the track data.
	 * 
	 * @param track2_discretionary_data This field is appropriately populated with the discretionary data portion from track2
	 * @param track1_discretionary_data This field is appropriately populated with the discretionary data portion from track1
	 * @param pan_entry_mode	This field represents the pos entry mode field sent in by the source node on the inbound message.
	 * @param current_card_seq_nr The current card sequence number value, if any.
	 * @param is_card_seq_nr_required Whether the card sequence number is required for the given card
	 * @return The derived value of card sequence number to use for the incoming message.
	 * @throws XBelvidor Thrown on failures
	 */
	private String retrieveCardSeqNr (String track2_discretionary_data, String track1_discretionary_data, String pan_entry_mode, String current_card_seq_nr, boolean is_card_seq_nr_required) throws XBelvidor
	{
		String track1_extracted_field = null;
		String track2_extracted_field = null;

		// Precondition: db.track2 or db.track1 is not null
		if (PosEntryMode.PanEntryMode.isTrack2Reconstructed(pan_entry_mode)
				&& track1_discretionary_data != null && mem.acq_card.getTrack1CardSeqNrOffset() != 0)
		{
			// reconstructed track 2: use track 1
			track1_extracted_field = getCardSeqNr(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
		}
		else
		{
			try
			{
				track2_extracted_field = getCardSeqNr(track2_discretionary_data, CardScheme.ECardTrack.Track2, false);
			}
			catch( XTmTrack2Invalid e )
			{
				// If card seq nr is not required, or it can be taken from track 1, reverse the decline
				if( !is_card_seq_nr_required || (track1_discretionary_data != null && mem.acq_card.getTrack1CardSeqNrOffset() != 0) )
				{
					e.reverseDecline();
				}
				else
					throw e;
			}

			if (track1_discretionary_data != null)
			{
				// Track 1 data present
				if (track2_extracted_field == null
						|| ! Validator.isValidN(track2_extracted_field))
				{
					// Track 2 data not valid or absent need to use Track 1
					track1_extracted_field = getCardSeqNr(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
				}
			}
			else
			{
			    // Unknown whether track 2 data is required.  Using this method to validate 
                // track 2 whether it is required or not will cause a false fault!
				if(track2_extracted_field != null && !Validator.isValidN(track2_extracted_field) )
				{
					throw createTrack2InvalidException("Card Sequence Number", "14");
				}
			}
		}

		// When track 1 produced a value it wins. Otherwise the track 2 value, possibly null, is
		// validated against the current one.
		if (track1_extracted_field == null)
		{
			return getValidatedField (current_card_seq_nr, track2_extracted_field, 
				CardScheme.ECardTrack.Track2, "Card Sequence Number");
		}
		else
		{
			return getValidatedField (current_card_seq_nr, track1_extracted_field, 
				CardScheme.ECardTrack.Track1, "Card Sequence Number");
		}
	}

	/**
	 * Method to retrieve a card CVV and validate it against the value extracted from the track data.
	 * 
	 * @param track2_discretionary_data This field is appropriately populated with the discretionary data portion from track2
	 * @param track1_discretionary_data This field is appropriately populated with the discretionary data portion from track1
	 * @param pan_entry_mode	This field represents the pos entry mode field sent in by the source node on the inbound message.
	 * @param current_cvv The current CVV, if any, specified on the original message.
	 * @return String
	 * @throws XBelvidor
	 */
	private String retrieveCardCVV (String track2_discretionary_data, String track1_discretionary_data,
			String pan_entry_mode, String current_cvv) throws XBelvidor
	{
		String track1_extracted_field = null;
		String track2_extracted_field = null;

		// Precondition: db.track2 or db.track1 is not null
		if( PosEntryMode.PanEntryMode.isTrack2Reconstructed(pan_entry_mode)
				&& track1_discretionary_data != null && mem.acq_card.getTrack1CVVOffset() != 0)
		{
			// reconstructed track 2: use track 1
			track1_extracted_field = getCvv (track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
		}
		else
		{
			try
			{
				track2_extracted_field = getCvv (track2_discretionary_data, CardScheme.ECardTrack.Track2, false);
			}
			catch( XTmTrack2Invalid e )
			{
				// If the CVV can be taken from track 1, reverse the decline
				if( track1_discretionary_data != null && mem.acq_card.getTrack1CVVOffset() != 0 )
				{
					e.reverseDecline();
				}
				else
					throw e;
			}

			if (track1_discretionary_data != null)
			{
				// Track 1 data present
				if (track2_extracted_field == null
						|| ! Validator.isValidN(track2_extracted_field))
				{
					// Track 2 data not valid or absent need to use Track 1
					track1_extracted_field = getCvv (track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
				}
			}
			else
			{
			    // Unknown whether track 2 data is required.  Using this method to validate 
                // track 2 whether it is required or not will cause a false fault!
				if(track2_extracted_field != null && !Validator.isValidN(track2_extracted_field) )
				{
					throw createTrack2InvalidException("CVV", "14");
				}
			}
		}

		if (track1_extracted_field == null)
		{
			// Records which track the CVV came from, set alongside the chosen value on every
			// return path.
			mem.setCVVOriginatedFromTrack1 (false);
			return getValidatedField (current_cvv, track2_extracted_field, 
				CardScheme.ECardTrack.Track2, "CVV");
		}
		else
		{
			mem.setCVVOriginatedFromTrack1 (true);
			return getValidatedField (current_cvv, track1_extracted_field, 
				CardScheme.ECardTrack.Track1, "CVV");
		}
	}
}
