package belvidor.realtime.apps.tranmgr;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import belvidor.realtime.sdk.card.AccountParameters;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccData;

/**
 * Proxy handed to authorizing applications: getters read from the wrapped Tran's persisted (db)
 * and in-memory (mem) state, setters write straight into them, so every change is visible to the
 * transaction itself.
 */
public class AuthorizingTranProxy extends AAuthorizingTranProxy
{
	/* CONSTANTS */
	/**
	 * A nested class that provides external processor types that are available for user application usage.
	 *
	 */
	public static class ExternalProcessingType
	{
		/**
		 * Unique name of the risk analysis external processing type.
		 */
		public static final String RISK_ANALYSIS = SinkNode.EExternalProcessingType.RISK_ANALYSIS.getUniqueName();
	}

	/**
	 * A nested class that provides access to pin security information that is extracted from the request and response security info fields
	 */
	public class PinSecurityInfo
	{
		private String security_info = null;

		/**
		 * Stores the raw security info string unparsed; call isValid before the other accessors,
		 * which index into it without checks.
		 */
		PinSecurityInfo (String security_info)
		{
			this.security_info = security_info;
		}
		
		public boolean isValid()
		{
			// At least 9 characters are needed because the flag sits at index 0 and the PIN
			// occupies indexes 1 to 8.
			return security_info != null && security_info.length() >= 9;
		}
		
		public boolean isSecurePinChange()
		{
			// Throws NullPointerException on null info and reads only the first character, so
			// check isValid first.
			return security_info.charAt (0) == '\1';
		}

		public String getPIN()
		{
			// Returns the 8 characters at indexes 1 to 8; a string shorter than 9 characters
			// throws StringIndexOutOfBoundsException.
			return security_info.substring (1, 9);
		}
	} // End of class PinSecurityInfo
	
	/* CLASS VARIABLES */
	/* Helpers for supporting external processing */
	private static Map<SinkNode.EExternalProcessingType, AExternalProcessingHelper> external_processing_helpers = 
			new HashMap<SinkNode.EExternalProcessingType, AExternalProcessingHelper>();
	/**
	 * Only risk analysis has a helper, so any other external processing type makes
	 * isExternalProcessingRequired throw.
	 */
	static
	{
		external_processing_helpers.put (SinkNode.EExternalProcessingType.RISK_ANALYSIS, new ExternalProcessingPreAuthRAHelper () );
	}

	/* LIFECYCLE */
	/**
	 * Creates a proxy for the given transaction. The Tran data interface references the Tran that data requests are performed on.
	 * @param tran
	 */
	public AuthorizingTranProxy (Tran tran)
	{
		super (tran);
	}
	
	/**
	 * Copy Constructor
	 * @param tranProxy
	 */
	public AuthorizingTranProxy (AuthorizingTranProxy tranProxy)
	{
		// Wraps the same Tran as the source proxy, so both proxies read and change one shared
		// transaction.
		super (tranProxy.getTran ());
	}
	
	/* METHODS */
	//
	// ==============================================================
	// GET METHODS
	// ==============================================================
	//
	public boolean isRequestRequest()
	{
		// State 2 overrides the message type, so approve and decline skip the request-request
		// handling for such transactions.
		if (tran.db.state == 2)
		{
			//
			// transactions in state 2 are not treated as request requests
			//
			return false;
		}
		else
		{
			return Iso8583.MsgType.isRequestRequest (tran.db.getMsgType());
		}
	}

	/**
	 * Returns whether the message type of the transaction is a request advice.
	 */
	public boolean isRequestAdvice()
	{
		return Iso8583.MsgType.isRequestAdvice (tran.db.getMsgType());
	}

	public boolean isRequestResponse()
	{
		// Uses the traced inbound message type rather than the stored one, so this tells whether a
		// response has come in.
		return Iso8583.MsgType.isResponse (tran.getTraceMsgTypeIn ());
	}

	public boolean offlineOrTimeoutStandInPerformed()
	{
		return tran.db.stand_in == 2 || tran.db.stand_in == 3;
	}

	public boolean isBudget()
	{
		return tran.isBudget ();
	}

	public boolean is3dSecureTransaction()
	{
		return tran.is3dSecureTransaction ();
	}

	public boolean isExternalProcessingRequired (String processing_type)
	{
		// An unknown or null name yields no map entry and ends in XSoftwareFailure rather than
		// false.
		SinkNode.EExternalProcessingType ext_proc_type_enum =
				SinkNode.EExternalProcessingType.getFromUniqueName (processing_type);
		AExternalProcessingHelper ext_proc_helper = external_processing_helpers.get (ext_proc_type_enum); 
		if (ext_proc_helper == null)
			throw new XSoftwareFailure ("Unexpected external processing type encountered: '" + (processing_type != null ? processing_type : "null") + "'.");
		
		return ext_proc_helper.isEligibleForExternalProcessing (tran);
	}
	
	public boolean isUcafTransaction()
	{
		return tran.isUcafTransaction ();
	}
	
	public boolean isAidRoutingRequired()
	{
		return tran.isAidRoutingRequired ();
	}
	
	public boolean isIccFallbackToMagstripeTransaction()
	{
		return tran.isIccFallbackToMagstripeTransaction ();
	}
	
	public boolean isStandinAllowedForThisTranType()
	{
		return tran.isStandinAllowedForThisTranType ();
	}
	
	public boolean isStandInAllowedOnEntryMode()
	{
		return CardParms.isStandInAllowedOnEntryMode (tran);
	}

	public boolean isStandInPermitted()
	{
		return tran.mem.standin_allowed;
	}

	public boolean isCardPresent()
	{
		return tran.cardPresent ();
	}
	
	public boolean isResumedTransaction()
	{
		ExternalProcessingInfo epi = tran.db.getExternalProcessingInfo ();
		
		//No external processing info persisted ==> nothing passed to ext proc application ==> not coming back from there.
    	if (epi == null) return false;
    	
    	// Assumes persisted info always holds a last state; a null here throws
    	// NullPointerException.
    	ExternalProcessingTranState epts = epi.getLastExternalProcessingTranState ();
    	// The returned state is discarded; only the processing type decides the result.
    	epts.getState ();    	
    	// Only a last state of type risk analysis counts as resumed; other types return false.
    	if (ExternalProcessingTranState.ExternalProcessingType.RISK_ANALYSIS.equals (epts.getProcessingType()))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}
	
	public String getTerminalType()
	{
		String pos_data_code = tran.db.getPosDataCodeAsString ();
		String terminal_type = null;
		if (pos_data_code != null)
		{
			// Terminal type is taken only from a 15-character POS data code, as the last two
			// characters; any other length gives null.
			if (pos_data_code.length() == 15)
			{
				terminal_type = pos_data_code.substring(13, 15);
			}
		}
		return terminal_type;
	}

	public boolean isResubmittedAdvice ()
	{
		return tran.isResubmittedAdvice ();
	}

	public boolean isReversalRequiredForOriginalTran() throws Exception
	{
		return tran.isReversalRequiredForOriginalTran ();
	}
	
	public boolean containsInvalidAVSResult()
	{
		//if there is no AVS result then assume that there is no error 
		if(getAddressVerificationResult() != null)
		{
			String AVS_result = getAddressVerificationResult();
			// Only N, A and Z count as invalid; any other code, including an empty one, passes.
			if(    AVS_result.equals ("N")
				|| AVS_result.equals ("A")
				|| AVS_result.equals ("Z")
				)
				{	return true;	}
		}
		return false;
	
	}
	public boolean shouldProcessPin() throws Exception
	{
		return Config.crypto_pin_mgr.shouldProcessPin(tran);
	}
	
	public boolean shouldDeclineHotcards()
	{
		return tran.mem.sink_node.shouldDeclineHotcards ();
	}
	
	public boolean shouldDeclineInvalidAVS()
	{
		return tran.mem.sink_node.shouldDeclineInvalidAVS ();
	}
	
	public boolean sourceNodeUsesSecurePins()
	{
		return tran.mem.source_node.useSecurePins ();
	}
	
	public AccountParameters getAccountParameters ()
	{
		return tran.mem.account_params;
	}
	/**
	 * Returns 0 when no requested transaction amount is set.
	 */
	@Override
	public double getAmountTranRequested ()
	{
		// The superclass uses Double.MIN_VALUE to mark an unset amount; map it to 0 so callers can
		// add amounts directly.
		double value = super.getAmountTranRequested ();
		if (value == Double.MIN_VALUE)
			return 0;
		return value;
	}

	/**
	 * Returns 0 when no requested cash amount is set.
	 */
	@Override
	public double getAmountCashRequested ()
	{
		double value = super.getAmountCashRequested ();
		if (value == Double.MIN_VALUE)
			return 0;
		return value;
	}

	/**
	 * Returns 0 when no source node requested transaction amount is set.
	 */
	@Override
	public double getSourceNodeAmountRequested ()
	{
		double value = super.getSourceNodeAmountRequested ();
		if (value == Double.MIN_VALUE)
			return 0;
		return value;
	}

	/**
	 * Returns 0 when no source node requested cash amount is set.
	 */
	@Override
	public double getSourceNodeCashRequested ()
	{
		double value = super.getSourceNodeCashRequested ();
		if (value == Double.MIN_VALUE)
			return 0;
		return value;
	}
	
	public AuthorizingTranProxy getAuthorizingTranProxy(String tran_ref_nr) throws Exception
	{
		return tran.getTran(tran_ref_nr).getAuthorizingTranProxy();
		
	}
	
	public SinkNode getSinkNode()
	{
		return tran.mem.sink_node;
	}
	
	public int getSinkNodePinProcessingType()
	{
		return tran.mem.sink_node.getPinProcessingType ();
	}

	@Override
	public String getSinkNodeName()
	{
		return tran.mem.sink_node.getNodeName();
	}
	
	public String getSinkNodeAuthorizingInst()
	{
		return tran.mem.sink_node.getAuthorizingInst();
	}
	
	public int getSinkNodeAuthCapability() throws Exception
	{
		return tran.mem.sink_node.getAuthCapability();
	}
	
	public boolean getSinkNodeShouldAllowStandinForBudgetTransactions()
	{
		return tran.mem.sink_node.shouldAllowStandinForBudgetTransactions();
	}
	
	public String getCardIssuer()
	{
		return tran.getCardIssuer();
	}
	
	public String getCIDValue()
	{
		return tran.mem.american_express_cid;
	}
	
	public int getCVVOffset()
	{
	    return tran.mem.acq_card.getCvvOffset();
	}
	
	public String getCVV()
	{
		return tran.mem.getCVV();
	}

	public String getCVV2()
	{
		return tran.mem.getCVV2();
	}

	public boolean isCVVOriginatedFromTrack1()
	{
		return tran.mem.isCVVOriginatedFromTrack1();
	}

	public String getHoldResponseCode()
	{
		return tran.db.getHoldResponseCode();
	}
	
	public String getLimitsClass()
	{
		return tran.mem.limits_class;
	}
	/**
	 * Returns an AuthorizingTranProxy for the original transaction.  This tran should only be used for
	 * querying.  Do not use this tran to update other transactions with approve, decline or setters.
	 */
	public AuthorizingTranProxy getOriginalTransaction()
	{   
		Tran original_tran = tran.mem.getOriginalTran();
		// Returns the cached original, so anything set through this proxy changes the live
		// original transaction.
		if (original_tran == null)
            return null;
		else
			return original_tran.getAuthorizingTranProxy ();
	}
	
	/**
	 * Returns a read-only snapshot of the original transaction, or null if there is no original
	 * transaction or it could not be retrieved.
	 * 
	 * (Note: This tran should only be used for querying.  Do not use this tran to update other
	 * transactions with approve, decline or setters.)
	 * @return an unmodifiable AuthorizingTranProxy for the original transaction.
	 */
	public AuthorizingTranProxy getUnmodifiableOriginalTransactionSnapshot ()
	{
		// Any failure during lookup is swallowed and reported as null, the same as having no
		// original.
		try
		{
			// -1 means no original tran number; the lookup then falls back to the original node
			// and switch key.
			if ( tran.mem.source_node_original_tran_nr != -1 )
			{
				return new UnmodifiableAuthorizingTranProxy (Config.tran_cache.getUncachedReadOnlyTran (tran.mem.source_node_original_tran_nr) );
			}
			else
			{
				if (tran.db.source_node_original_key == null )
				{
					return null;
				}
				String source_node_name = null;
				// The recorded original node is used only if the source node manager still knows
				// it; otherwise the current source node is assumed.
				if (   null != tran.db.source_node_original_node
					&& null != Config.source_node_mgr.get (tran.db.source_node_original_node))
				{
					source_node_name = tran.db.source_node_original_node;
				}
				else
				{
					source_node_name = tran.db.source_node;
				}
				String source_node_switch_key = tran.db.source_node_original_key;				
				return new UnmodifiableAuthorizingTranProxy (Config.tran_cache.getUncachedReadOnlyTran (source_node_name, source_node_switch_key) );
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public String getOriginalTranRefNr()
	{
		return tran.getOriginalTranRefNr();
	}
	
	public int getOriginalTranMsgType()
	{
		return tran.mem.msg_type_original;
	}
	
	public String getOriginalTranSinkNodeDateSettlement()
	{
		return tran.mem.sink_node_date_settlement_original;
	}

	/**
	 * Get the ICC data for the response message.
	 */
	public IccData getResponseIccData() throws XBelvidor
	{
		return tran.getResponseIccData();
	}

	/**
	 * Get the ICC data for the request message.
	 */
	public IccData getRequestIccData() throws XBelvidor
	{
		return tran.getRequestIccData();
	}

	/**
	 * Returns the current status of this transaction.
	 *
	 * @return the current status
	 */
	public String getStatus()
	{
		return tran.getStatus();
	}

	public String getTranRefNr()
	{
		return tran.getTranRefNr();
	}
	
	public Vector<String> getPreviousTranRefNrs() throws Exception
	{
		// Walks back from the furthest successor of the original along tran_nr_prev links until
		// -1; the result runs newest first and is empty if there is no original.
		Vector<String> tran_ref_nrs = new Vector<String>(); 
		Tran original_tran = tran.mem.getOriginalTran();
		if (original_tran == null) return tran_ref_nrs; // no original tran, return empty vector
		long prev_tran_nr = original_tran.db.tran_nr;
		Tran current_tran = Config.tran_cache.getUncachedReadOnlyFurthestNextTran(prev_tran_nr);
		while (current_tran != null)
		{
			tran_ref_nrs.addElement(current_tran.getTranRefNr());
			prev_tran_nr = current_tran.db.tran_nr_prev;
			// Cleared first so that reaching -1 ends the loop without a further lookup.
			current_tran = null;
			if (prev_tran_nr == -1) { break; }
			current_tran = Config.tran_cache.getUncachedReadOnlyTran(prev_tran_nr);
		}
		return tran_ref_nrs;
	}

	/**
	 * Returns the transaction for the specified transaction reference number.
	 * 
	 * @param tran_ref_nr
	 * @return Tran
	 * @throws Exception
	 */
	public Tran getTran(String tran_ref_nr) throws Exception
	{
		return tran.getTran(tran_ref_nr);
	}

	/**
	 * Returns the sink node settlement date as a DateTime object.
	 * 
	 * @return DateTime
	 */
	public DateTime getSinkNodeDateSettlementAsDateTime() throws Exception
	{
		String settlement_date = tran.db.getSinkNodeDateSettlement();
		return new DateTime ("yyyyMMdd", DateTime.getYYYYMMDD(settlement_date));		
	}	

	public String getSourceNodePinData()
	{
		return tran.mem.source_node_pin_data;
	}
	
	public DesKwp getSourceNodeKwp()
	{
		return tran.mem.source_node.getKwp ();
	}
	
	public String getPinCode ()
	{
		return tran.mem.pin_code;
	}
	
	/**
	 * Convenience method returning the sink node PIN security info.
	 * @return PinSecurityInfo
	 */
	public PinSecurityInfo getPinSecurityInfo()
	{
		return getSinkNodePinSecurityInfo ();
	}

	public PinSecurityInfo getSinkNodePinSecurityInfo()
	{
		return new PinSecurityInfo (tran.mem.sink_node_security_info);
	}

	public PinSecurityInfo getSourceNodePinSecurityInfo()
	{
		return new PinSecurityInfo (tran.mem.source_node_security_info);
	}
	@Deprecated
	public Integer getSourceNodeParticipantId()
	{
		return getParticipantId();
	}
	
	public Integer getParticipantId()
	{
		return tran.mem.participant_id;
	}

	public DateTime getLocalTransactionDateTime() throws Exception
	{	//expand the stored MMdd to yyyyMMdd and append HHmmss
		// The local date (MMdd) is expanded to yyyyMMdd and joined with the local time (HHmmss),
		// e.g. "0315" and "123045" become March 15 at 12:30:45.
		String transaction_date = DateTime.getYYYYMMDD(tran.db.date_local)+tran.db.time_local;
		// Wraps a fresh Date so callers cannot change a shared instance.
		return new DateTime (new DateTime("yyyyMMddHHmmss",transaction_date).toDate()); //return a copy
	}

	/**
	 * Returns the card validation data.
	 */
	public String getCardValidationData()
	{
		return tran.mem.validation_data;
	}
	/**
	 * Returns data from the transaction that is only stored in memory.
	 * @param key key used to identify the volatile data.  It is up to the application to 
	 * guarantee the uniqueness of the key provided.
	 * @return Object volatile data indexed to the key provided.  Returns null if nothing is there
	 * or a null object is stored.
	 */
	public Object getVolatileData(String key)
	{
		return tran.mem.getVolatileData(key);
	}
	
	/**
	 * Returns the original state of the transaction.
	 * @return the original state
	 */
	public int getOriginalState()
	{
		return tran.mem.original_state;
	}

	/** Returns the unique name of the external processing type.
	 * @return external processing type if present</br> <code>null</code> if not applicable to this Transaction */
	public String getExternalProcessingType ()
	{
		if (tran.mem.external_processing_type == null)
			return null;
		else
			return tran.mem.external_processing_type.getUniqueName ();
	}
	
	/**
	 * Gets the external processing information for the transaction.
	 * @return any external processing information
	 */
	public ExternalProcessingInfo getExternalProcessingInfo()
	{
		return tran.db.getExternalProcessingInfo ();
	}

	// ==============================================================
	// SET METHODS
	// ==============================================================
	/**
	 * Allows application data to be kept in memory associated with the transaction.
	 * @param key key used to identify the volatile data.  It is up to the application to 
	 * guarantee the uniqueness of the key provided. A previous object may be overwritten.
	 * @param value application data
	 * @return Object previous data associated with this key, a null indicates no prior data had been associated.  
	 */
	public Object putVolatileData(String key, Object value)
	{
		return tran.mem.putVolatileData(key, value);
	}

	/**
	 * Removes data previously kept in memory associated with the transaction.
	 * @param key key used to identify the volatile data.
	 * @return Object previous data associated with this key, a null indicates no prior data had been associated.  
	 */
	public Object removeVolatileData(String key)
	{
		return tran.mem.removeVolatileData(key);
	}

	/**
	* Returns whether an advice was already sent for this transaction.
	* 
	* @return true if an advice has already been sent, false
	* otherwise
	*/
	public boolean wasAdviceSentForTran () throws Exception
	{
		return tran.wasAdviceSentForTran ();
	}
   
   /**
     * Approves the transaction and sets the stand in status. For request requests the auth reason, auth type
     * and authorizing institution are set and, for message classes 1 and 2, the requested amounts are approved.
     * For request advices the auth reason and auth type default to "0" if they have not been set.
     * @param stand_in_type the stand in status
     * @throws Exception
     */
	public void approve (int stand_in_type) throws Exception
	{
		tran.db.stand_in = stand_in_type;
		if (isRequestRequest())
		{
			declineOrApproveRequestTransaction ();
			// Only message classes 1 and 2 carry amounts to approve; classes 3 and 6 get auth
			// fields only.
			if (getMsgClass() == 1 || getMsgClass () == 2)
				approveRequestedAmounts();
		}
		else if (isRequestAdvice())
		{
			// If the auth reason/type has not been set by the auth application then use the default.
			if (tran.db.auth_reason == null) tran.db.auth_reason = "0";
			if (tran.db.auth_type == null) tran.db.auth_type = "0";
		}
	}

	/**
	 * Approves the transaction, setting the cardholder information first for request requests.
	 *  
	 * @param stand_in_type the stand in status
	 * @param card_holder_info cardholder information for the response
	 * @throws Exception
	 */
    public void approve(int stand_in_type, String card_holder_info) 
    throws Exception
    {
        // Cardholder info is kept only for request requests; for advices it is ignored.
        if(isRequestRequest())
            tran.mem.cardholder_info = card_holder_info;
        approve(stand_in_type);
    }

	/**
	 * Declines the transaction and sets the stand in status. For request requests the auth reason, auth type
	 * and authorizing institution are set, the approved amounts and fees are zeroed for message classes 1 and 2,
	 * and the auth id response is cleared.
	 * @param stand_in_type the stand in status
	 * @throws Exception
	 */
	public void decline (int stand_in_type) throws Exception
	{
		tran.db.stand_in = stand_in_type;
		if (isRequestRequest ())
		{
			declineOrApproveRequestTransaction();
			if (getMsgClass() == 1 || getMsgClass () == 2)
			{
				// Fees are zeroed with the amounts so a decline never reports a net or processing
				// fee.
				tran.zeroApprovedAmounts ();
				tran.db.fee_tran_net = 0.0;
				tran.db.fee_tran_proc = 0.0;
			}
			// A declined request must not carry an approval id back to the source.
			tran.db.auth_id_rsp = null;
		}
	}

	protected void declineOrApproveRequestTransaction() throws Exception
	{
		// Full-auth notify applies only when the sink node's auth capability is 2 and it is set to
		// notify.
		boolean performed_host_notify_for_full_auth = tran.mem.sink_node.getAuthCapability () == 2 && tran.mem.sink_node.shouldNotifyForFullAuth ();
		switch (tran.db.stand_in)
		{
			case 1:
				if (!performed_host_notify_for_full_auth)
					tran.db.auth_reason = "2";
				else
					tran.db.auth_reason = "1";
   	        	break;

			case 2:
				tran.db.auth_reason = "4";
   	        	break;

			case 3:
				tran.db.auth_reason = "3";
   	        	break;

			default:
				tran.db.auth_reason = "0";
				break;
		}

		// stand in types 2 and 3 (unless message class 6) get advice reason code 1003,
		// otherwise the incoming request reason code is used if none is set yet
		if ((tran.db.stand_in != 3  && tran.db.stand_in != 2) ||
			getMsgClass() == 6)
		{
		    // An advice reason code that is already set is kept; only a missing one is filled from
		    // the inbound request reason.
		    if (getMsgReasonCodeAdv() == null)
                setMessageReasonCodeAdv( getMsgReasonCodeReqIn() );
		}
		else
		    setMessageReasonCodeAdv("1003");

		switch (getMsgClass())
		{
			case 1:
			case 2:
			case 3:
			case 6:
				// A declined response after host notify gives auth type 0, a sink with auth
				// capability 4 gives 5, and any other case gives 4.
				if (performed_host_notify_for_full_auth && Iso8583.RspCode.isDecline (tran.db.getRspCodeReqRsp ()))
					tran.db.auth_type = "0";
				else if (getSinkNode ().getAuthCapability () == 4)
					tran.db.auth_type = "5";
				else
					tran.db.auth_type = "4";
				break;
			case 4:
				tran.db.auth_type = "0";
				break;
			default:
				// Only message classes 1, 2, 3, 4 and 6 are expected; any other class is a
				// software failure, raised before the authorizing institution is set.
				throw new XSoftwareFailure ("Unexpected message class (" + new Integer (getMsgClass ()).toString () + ")");
		}
		setAuthorizingInst (getSinkNodeAuthorizingInst());
	}

	/**
	 * Sets the additional response data to be returned to the source node.
	 */
	public void setAdditionalResponseData (String additional_rsp_data)
	{
		tran.db.additional_rsp_data = additional_rsp_data;
	}
	
	/**
	 * Sets the additional data of the transaction to the supplied value.
	 */
	public void setAdditionalData(String additional_data)
	{
		tran.mem.additional_data = additional_data;
	}

	/**
	 * Sets the lifecycle association for the request
	 */
	public void setAuthLifeCycle (String auth_life_cycle)
	{
		tran.db.auth_life_cycle = auth_life_cycle;
	}

	/**
	 * Sets the card expiry date and card sequence number.
	 * 
	 * @param card_seq_nr
	 * @param card_expiry_date
	 */
	public void setCardExpiryDateAndSeqNr (String card_seq_nr, String card_expiry_date)
	{
		tran.db.expiry_date = card_expiry_date;
		tran.db.card_seq_nr = card_seq_nr;
	}

	/**
	 * Sets the from account type and account id, and the account currency code.
	 * @param account_type
	 * @param account_id
	 * @param currency_code
	 */
	public void setFromAccount (String account_type, String account_id, String currency_code)
	{
		tran.db.from_account = account_type;
		tran.db.account_id_1 = account_id;
		tran.mem.currency_code_account = currency_code;
	}
	
	/**
	 * Sets the to account type and account id, and the account currency code.
	 * @param account_type
	 * @param account_id
	 * @param currency_code
	 */
	public void setToAccount (String account_type, String account_id, String currency_code)
	{
		tran.db.to_account = account_type;
		tran.db.account_id_2 = account_id;
		// Shares currency_code_account with setFromAccount, so whichever is called last decides
		// the account currency.
		tran.mem.currency_code_account = currency_code;
	}

	/**
	 * Sets that the message must be injected.
	 * @param should_inject 
	 * 			A flag indicating whether a message will be injected. If value is false
	 * 			then a source node name may be specified but will have no effect.
	 * @param source_node_to_inject_at
	 * 			The name of the source node that should be used to inject the message. 
	 * 			To use the default source node to inject at, 
	 * 			setShouldInjectMessage (boolean should_inject) must be used.
	 */
	public void setShouldInjectMessage(boolean should_inject, String source_node_to_inject_at)
	{
		// Clearing the node to inject at is what turns injection off; the given node name is
		// dropped when should_inject is false.
		if (should_inject)
			tran.mem.node_to_inject_at = source_node_to_inject_at;
		else
			tran.mem.node_to_inject_at = null;
	}
	
	/**
	 * Sets that the message must be injected. The default source node to inject at will be retrieved
	 * from the authorizer.
	 * @param should_inject
	 * 			A flag indicating whether a message will be injected. 
	 * @see {@link #setShouldInjectMessage(boolean, String)}
	 */
	public void setShouldInjectMessage(boolean should_inject)
	{
		// The default node is looked up even when should_inject is false, though the value is then
		// discarded.
		String source_node_name = tran.mem.authorizer.getDefaultSourceNodeToInjectAt(this);
		setShouldInjectMessage(should_inject, source_node_name);
	}

	public void setAccountBalances (AdditionalAmounts balances)
	{
		tran.mem.balances = balances;
	}

	/**
	 * Sets the approved amounts to the requested amounts (not for inquiries) and the net fee
	 * to the original fee.
	 */
	public void approveRequestedAmounts ()
	{
		// Inquiries keep their approved amounts because there is nothing to approve, but the net
		// fee is still set from the original fee.
		if(!Iso8583.TranType.isInquiry (getTranType()))
		{
			tran.db.amount_tran_approved = tran.db.amount_tran_requested;
			tran.db.amount_cash_approved = tran.db.amount_cash_requested;
		}
		tran.db.fee_tran_net = tran.db.fee_tran_original;
	}
	
	/**
	 * Set the approved amounts to 0
	 */
	public void zeroApprovedAmounts()
	{
		tran.zeroApprovedAmounts();
		tran.db.fee_tran_net = 0.0;
		tran.db.fee_tran_proc = 0.0;
	}
	
	public void setApprovedAmounts( double approved_tran_amount, double approved_cash_amount, double nett_fee_amount )
	{
		tran.db.amount_tran_approved = approved_tran_amount;
		tran.db.amount_cash_approved = approved_cash_amount;
		tran.db.fee_tran_net = nett_fee_amount;
	}

   /***************************************************************************
    * Sets the address verification result for the transaction.	
    *  
    * @param address_verification_result the address verification result	
    ****************************************************************************/
    public void setAddressVerificationResult (String address_verification_result)
    {
        tran.db.address_verification_result = address_verification_result;
    }

	/** sets the extended_response_code_req_rsp for the transaction */
	public void setExtendedResponseCodeReqRsp(String extended_response_code)
    {
    	tran.db.extended_response_code_req_rsp = extended_response_code;
    }

	/** sets the extended_response_code_rev for the transaction */
	public void setExtendedResponseCodeRev(String extended_response_code)
    {
    	tran.db.extended_response_code_rev = extended_response_code;
    }

	/** sets the extended_response_code_abort for the transaction */
	public void setExtendedResponseCodeAbort(String extended_response_code)
    {
    	tran.db.extended_response_code_abort = extended_response_code;
    }

	/**
	 * Sets the response code for this transaction.
	 * 
     * @param rsp_code the rspCode to set
     */
    public void setRspCodeReqRsp(String rsp_code)
    {
        tran.db.rsp_code_req_rsp = rsp_code;
    }

	/**
	 * Sets the response code for this reversal.
	 * 
     * @param rsp_code the rspCode to set
     */
    public void setRspCodeRevRsp(String rsp_code)
    {
        tran.db.rsp_code_rev = rsp_code;
    }
    
	/**
	 * Set the ICC data to be returned in the response message.
	 * 
	 * @param icc_data
	 * @throws XBelvidor
	 */
	public void setResponseIccData(IccData icc_data) throws XBelvidor
	{
		tran.setResponseIccData(icc_data);
	}

	/**
	 * Set the ICC data for the request message.
	 * 
	 * @param icc_data
	 * @throws XBelvidor
	 */
	public void setRequestIccData(IccData icc_data) throws XBelvidor
	{
		 tran.setRequestIccData(icc_data);
	}
	
	/**
	 * Set the 3D Secure result for e-commerce. 
	 * 
	 * @param secure_3d_result
	 * @throws XBelvidor
	 */
	public void set3dSecureResult(String secure_3d_result) throws XBelvidor
	{
		tran.db.secure_3d_result = secure_3d_result;
	}
	
	/**
	 * Set the stand in attribute
	 * @param status
	 */
	public void setStandIn (int status)
	{
		tran.db.stand_in = status;
	}
    /**
	 * Sets the auth type for the transaction.	
	 * 
	 * @param auth_type : the auth type	
	 */
	public void setAuthType( String auth_type )
	{
		tran.db.auth_type = auth_type;
	}
	
	
    /**
	 * Sets the auth reason
	 * 
	 * @param auth_reason ; 
	 */
	public void setAuthReason( String auth_reason )
	{
		tran.db.auth_reason = auth_reason;
	}
	
	
    /***************************************************************************
    * Sets the card verification result for the transaction.	
    *  
    * @param card_verification_result the card verification result	
    ****************************************************************************/
    public void setCardVerificationResult( String card_verification_result )	
    {
        tran.db.card_verification_result = card_verification_result;
    }

	public void setMessageReasonCodeAdv( String reason )
	{
		tran.db.msg_reason_code_adv = reason;
	}
	
	public void setMessageReasonCodeRev( String reason )
	{
		tran.db.msg_reason_code_rev = reason;
	}
	
	public void setMessageReasonCodeReqOut( String reason )
	{
		tran.db.msg_reason_code_req_out = reason;
	}
	
	public void setAuthorizingInst( String auth_inst )
	{
	    tran.db.authorizing_inst = auth_inst;
	}
	
	public void translatePin()	throws Exception
	{	 
	        // PIN translation happens only for sink PIN processing type 1; for other types this
	        // call does nothing.
	        if (getSinkNodePinProcessingType () == 1)
	            Config.crypto_pin_mgr.translatePin (tran);
	}

	public void setReqSysTrace( SinkNode sink )
	throws Exception
	{
		sink.setReqSysTrace (tran);
	}
	
	/**
	 * Sets cardholder information to display in response message.
	 * @param cardholder_info
	 */
	public void setCardholderInfo( String cardholder_info )
	{
		tran.mem.cardholder_info = cardholder_info;
	}
	
	/**
	 * Sets the customer id for the transaction
	 * 
	 * @param customer_id : customer identifier
	 */
	public void setCustomerId( String customer_id )
	{
		tran.db.customer_id = customer_id;
	}

	/** Set the response structured data to the supplied value.
	 */
	public void setStructuredDataRsp( String structured_data_rsp )
	{
		tran.db.structured_data_rsp = structured_data_rsp;
	}
	/**
	 * Sets the request structured data to the supplied value.
	 * 
	 * @param structured_data_req The request structured data.
	 */
	@Override
	public void putStructuredDataReq(String structured_data_req)
	{
		tran.db.structured_data_req = structured_data_req;
	}

	/**
	 * Sets the response structured data to the supplied value.
	 * 
	 * @param structured_data_rsp The response structured data.
	 */
	@Override
	public void putStructuredDataRsp(String structured_data_rsp)
	{
		tran.db.structured_data_rsp = structured_data_rsp;
	}

	/**
	 * Sets the auth_id_rsp for the response message.
	 */
	public void setAuthIdRsp (String auth_id_rsp)
	{
		tran.db.auth_id_rsp = auth_id_rsp;
	}

	/** This method allows the authorizer to set the sink node PIN data.
	 * 
	 * @param sink_node_pin_data
	 */
	public void setSinkNodePinData(String sink_node_pin_data)
    {
	    tran.mem.sink_node_pin_data = sink_node_pin_data;
    }
	
	/**
	 * Updates the auth_profile received in response to the requested auth_profile
	 * @param auth_profile String value received in the response
	 */
	public void updateAuthProfileReceivedInResponse(String auth_profile) throws Exception
	{
		tran.db.updateAuthProfileReceivedInResponse(auth_profile);
	}
}
