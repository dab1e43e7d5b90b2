package belvidor.realtime.apps.tranmgr;

import java.util.ArrayList;
import java.util.List;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.Card;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.CardManagementUpdateData;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.Request;

class Tran implements IResource {
	MemoryImage mem = new MemoryImage();
	DatabaseImage db = new DatabaseImage();

	// -------------------------------------------------------------------------
	// State object definitions.
	// -------------------------------------------------------------------------
	public static class State extends ATranProxy.State {

		public static boolean isSfwdState(int state) {
			// Only states 3 to 96 inclusive count. Both 2 and 97 are excluded.
			return state > 2 && state < 97;
		}
	}

	/**
	 * Retrieves the pin code from the track 1 or track 2 discretionary data and
	 * validates it against the current pin code.
	 */
	private String retrieveCardPinCode(String track2_discretionary_data, String track1_discretionary_data,
			String pan_entry_mode, String current_pin_code)
			throws XBelvidor {
		String track1_extracted_field = null;
		String track2_extracted_field = null;

		// Track 1 is read first only for reconstructed track 2 data with a non-zero track 1 pin
		// offset. Otherwise track 2 is read without numeric validation, so a non-numeric value can
		// still fall back to track 1 below.
		if (PosEntryMode.PanEntryMode.isTrack2Reconstructed(pan_entry_mode) && track1_discretionary_data != null
				&& mem.acq_card.getTrack1PinCodeOffset() != 0) {
			/**
			 * Check track1 first if track2 is reconstructed
			 */
			track1_extracted_field = getPinCode(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
		} else {
			try {
				track2_extracted_field = getPinCode(track2_discretionary_data, CardScheme.ECardTrack.Track2, false);
			} catch (XTmTrack2Invalid e) {
				// A track 2 failure is withdrawn only when track 1 data and a non-zero track 1 pin
				// offset exist. track2_extracted_field then stays null, so the branch below reads
				// the pin code from track 1 instead.
				if (track1_discretionary_data != null && mem.acq_card.getTrack1PinCodeOffset() != 0) {
					/**
					 * Check track1 if track2 is invalid
					 */
					e.reverseDecline();
				} else {
					/**
					 * Throw exception if there is no track1 to check
					 */
					throw e;
				}
			}

			// When track 1 data exists, a numeric track 2 value wins and track 1 is not read. A
			// null or non-numeric track 2 value is replaced by the validated track 1 value.
			if (track1_discretionary_data != null) {
				/**
				 * If track2 is invalid.
				 */
				if (track2_extracted_field == null || !Validator.isValidN(track2_extracted_field))
					track1_extracted_field = getPinCode(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
				/**
				 * Validate if track2 is not null. If null don't check.
				 */
			} else if (track2_extracted_field != null && !Validator.isValidN(track2_extracted_field)) {
				// Without track 1 data, a non-numeric track 2 value declines with "14". A null
				// value passes, and the current pin code is kept by getValidatedField.
				throw createTrack2InvalidException("Pin Code", "14");
			}
		}

		/**
		 * Set and validate pin code to the pin offset value for the card
		 * being used (track 1 or 2)
		 */
		if (track1_extracted_field == null)
			return (getValidatedField(current_pin_code,
					track2_extracted_field, CardScheme.ECardTrack.Track2, "Pin Code"));
		else
			return (getValidatedField(current_pin_code,
					track1_extracted_field, CardScheme.ECardTrack.Track1, "Pin Code"));
	}

	/**
	 * Extracts the card sequence number from the discretionary data of the
	 * given track, optionally validating that it is numeric.
	 */
	private String getCardSeqNr(String discretionary_data, CardScheme.ECardTrack track, boolean validate)
			throws XTmDeclineTran {
		// Same failure and validation handling as getPinCode, for the card sequence number.
		try {
			String extracted_field = mem.acq_card.getCardSeqNr(discretionary_data, track);

			if (validate && extracted_field != null && !Validator.isValidN(extracted_field)) {
				if (CardScheme.ECardTrack.Track1.equals(track))
					throw createTrack1InvalidException("Card Sequence Number", "14");
				else
					throw createTrack2InvalidException("Card Sequence Number", "14");
			}
			return extracted_field;
		} catch (XSoftwareFailure xsf) {
			/**
			 * Throw Track1/2 Invalid Decline Exception
			 */
			if (CardScheme.ECardTrack.Track1.equals(track)) {
				throw createTrack1InvalidException("Card Sequence Number", "14");
			} else {
				throw createTrack2InvalidException("Card Sequence Number", "14");
			}
		}
	}

	/**
	 * Extracts the CVV from the discretionary data of the given track,
	 * optionally validating that it is numeric.
	 */
	private String getCvv(String discretionary_data, CardScheme.ECardTrack track, boolean validate)
			throws XTmDeclineTran {
		// Same failure and validation handling as getPinCode, for the CVV.
		try {
			String extracted_field = mem.acq_card.getCvv(discretionary_data, track);

			if (validate && extracted_field != null && !Validator.isValidN(extracted_field)) {
				if (CardScheme.ECardTrack.Track1.equals(track))
					throw createTrack1InvalidException("CVV", "14");
				else
					throw createTrack2InvalidException("CVV", "14");
			}
			return extracted_field;
		} catch (XSoftwareFailure xsf) {
			/**
			 * Throw Track1/2 Invalid Decline Exception
			 */
			if (CardScheme.ECardTrack.Track1.equals(track)) {
				throw createTrack1InvalidException("CVV", "14");
			} else {
				throw createTrack2InvalidException("CVV", "14");
			}
		}
	}

	/**
	 * Extracts the pin code from the discretionary data of the given track,
	 * optionally validating that it is numeric.
	 */
	private String getPinCode(String discretionary_data, CardScheme.ECardTrack track, boolean validate)
			throws XTmDeclineTran {
		// Extraction failures become a track-specific decline with response code "14". Without
		// validate, a non-numeric value is returned for the caller to judge.
		try {
			String extracted_field = mem.acq_card.getPinCode(discretionary_data, track);
			if (validate && extracted_field != null && !Validator.isValidN(extracted_field)) {
				if (CardScheme.ECardTrack.Track1.equals(track))
					throw createTrack1InvalidException("Pin Code", "14");
				else
					throw createTrack2InvalidException("Pin Code", "14");
			}
			return extracted_field;
		} catch (XSoftwareFailure xsf) {
			/**
			 * Throw Track1/2 Invalid Decline Exception
			 */
			if (CardScheme.ECardTrack.Track1.equals(track)) {
				throw createTrack1InvalidException("Pin Code", "14");
			} else {
				throw createTrack2InvalidException("Pin Code", "14");
			}
		}
	}

	/**
	 * Compares the two previously extracted values for discretionary data and
	 * returns the valid field value
	 */
	private String getValidatedField(String current_value_field,
			String extracted_field, CardScheme.ECardTrack track, String field_name) throws XTmDeclineTran {
		// A missing extracted value keeps the current one, which may itself be null. A differing
		// non-null current value declines on the track it came from. A null current value accepts
		// the extracted one.
		if (extracted_field == null)
			return current_value_field;
		if (current_value_field != null
				&& !current_value_field.equals(extracted_field)) {
			if (track.equals(CardScheme.ECardTrack.Track1))
				throw createTrack1InvalidException(field_name, "14");
			throw createTrack2InvalidException(field_name, "14");
		}
		return extracted_field;
	}

	/**
	 * Creates a track2 invalid exception.
	 */
	private XTmTrack2Invalid createTrack2InvalidException(String field, String rsp_code) {
		return (new XTmTrack2Invalid(this, field, rsp_code));
	}

	/**
	 * Creates a track1 invalid exception.
	 */
	private XTmTrack1Invalid createTrack1InvalidException(String field, String rsp_code) {
		return (new XTmTrack1Invalid(this, field, rsp_code));
	}

	/**
	 * Gets a pre-formatted status string. The string contains tran information
	 * that is useful for diagnosing recovery problems.
	 * 
	 * @returns The status String.
	 */
	public String getStatus() {
		// Example output:
		// "[tran.db.tran_nr:1234,tran.db.state:5,tran.db.msg_class:1,tran.db.msg_type:512]".
		String s = "";
		s += "[tran.db.tran_nr:" + db.tran_nr;
		s += ",tran.db.state:" + db.state;
		s += ",tran.db.msg_class:" + db.msg_class;
		s += ",tran.db.msg_type:" + db.msg_type;
		s += "]";
		return s;
	}

	/**
	 * Initialises the transmit counter for the request message.
	 */
	public void initTransmitCounterForRequest() {
		mem.retransmit_count = 0;
		// Request limits are used as given. A limit of 0 makes shouldRetransmit false at once.
		mem.retransmit_max = mem.sink_node.getTransmitLimit();
	}

	/**
	 * Initialises the transmit counter for an advice. A store-and-forward
	 * transmit limit of 0 means no limit.
	 */
	public void initTransmitCounterForAdvice() {
		mem.retransmit_count = 0;
		mem.retransmit_max =
				mem.sink_node.getSfwdTransmitLimit();
		// A store-and-forward limit of 0 becomes Integer.MAX_VALUE, so retries then stop only on
		// disconnection.
		if (mem.retransmit_max == 0)
			mem.retransmit_max = Integer.MAX_VALUE;
	}

	/**
	 * Increments the transmit counter.
	 */
	public void incTransmitCounter() {
		mem.retransmit_count++;
	}

	/**
	 * Determines whether or not the transmission of the message should be
	 * retried.
	 * 
	 * @returns Whether or not the transmission of the message should be retried.
	 */
	public boolean shouldRetransmit() {
		// A disconnected sink stops retries whatever the count.
		return mem.sink_node.isConnected() && mem.retransmit_count < mem.retransmit_max;
	}

	/**
	 * Gets the currency conversion date (MMdd) from the current date.
	 */
	protected String getConversionDate() {
		DateTime date_time = new DateTime();
		// The day of 5 March gives "0305".
		return date_time.get("MMdd");
	}

	/**
	 * Is the source node completion required for this tran req
	 */
	public final boolean isSourceNodeCompletionRequiredForTranReq() {
		int cmp_ind = mem.source_node.getCompletionIndicator();
		// Indicator 0 always requires completion. Indicator 1 requires it only for an approved
		// request response, and a null response code means false. Indicator 2 never requires it.
		// Any other value is a software failure.
		switch (cmp_ind) {
		case 0:
			return true;

		case 1:
			String rsp_code = db.rsp_code_req_rsp;
			if (rsp_code == null)
				return false;
			if (Iso8583.RspCode.isApprove(rsp_code))
				return true;
			return false;

		case 2:
			return false;

		default:
			throw new XSoftwareFailure();
		}
	}

	/**
	 * Check with the tran proxy whether this is an ICC chip transaction.
	 */
	public boolean isIccChipTransaction() {
		return getTranProxy().isIccChipTransaction();
	}

	/**
	 * Check POS data code and service restriction code to determine if it was a
	 * chip card transaction that was completed as a magstripe transaction.
	 */
	public boolean isIccFallbackToMagstripeTransaction() {
		String card_data_input_capability;

		// A missing POS data code skips the capability check rather than ruling out fallback.
		// Fallback also requires that the chip was not used.
		if (mem.service_restriction_code != null && mem.service_restriction_code.isChipOnCard()) {
			if (mem.pos_data_code != null) {
				card_data_input_capability = mem.pos_data_code.getCardDataInputCapability();

				/*
				 * Fallback only applies when the card data input capability
				 * is 5, 8, 9 or A.
				 */
				if (card_data_input_capability == null ||
						!card_data_input_capability.equals("5") &&
						!card_data_input_capability.equals("8") &&
						!card_data_input_capability.equals("9") &&
						!card_data_input_capability.equals("A")) {
					return (false);
				}
			}
		} else
			return (false);

		/**
		 * Chip was not used.
		 */
		if (isIccChipTransaction())
			return false;

		/**
		 * Chip card read as magstripe.
		 */
		return (true);
	}

	/**
	 * Check if this tran represents an hotcard update.
	 */
	public boolean isHotcardUpdate() {
		if ("HOTCARDS".equals(db.file_update_name))
			return true;

		if ("90".equals(db.tran_type))
			return true;

		if ("CARD_MANAGEMENT".equals(db.file_update_name)) {
			try {
				StructuredData struc_data = new StructuredData();
				if (db.structured_data_req == null)
					return false;
				// A null request, card or parse failure throws inside this block and is treated as
				// not a hotcard update.
				struc_data.fromMsgString(db.structured_data_req);

				CardManagementUpdateData update_request = struc_data.getCardManagementUpdateDataRequest();
				if (update_request == null)
					return false;

				Request req = update_request.getRequest();
				Card card = req.getCard();
				String hrc = card.getHoldResponseCode();
				return (hrc != null);
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

	/** Returns whether a reversal is necessary for the given sink node. */
	public boolean isSinkNodeReversalRequiredForAuthOrTranReq() throws Exception {
		if (mem.sink_node == null)
			return false;

		// A sink with auth capability 2 that is not notified for full auth never gets a reversal.
		if (mem.sink_node.getAuthCapability() == 2 &&
				!mem.sink_node.shouldNotifyForFullAuth())
			return false;
		
        // Reversal reason codes 4020 and 4358 require a reversal.
		if (db.msg_reason_code_rev != null && 
			(db.msg_reason_code_rev.equals("4020") ||
    			db.msg_reason_code_rev.equals("4358")))
			return true;
		
		else if (db.auth_reason != null && db.auth_reason.equals("3") 
                && wasStandinDone())
			return true;
		
		else 
			return false;
	}

	/** Returns whether an advice is necessary for the given sink node. */
	public boolean isSinkNodeAdviceRequiredForAuthOrTranReq() throws Exception {
		if (shouldNodeKnowAboutTransaction(mem.sink_node) &&
				!doesSinkNodeKnowAboutTransaction())
			return true;
		else
			return false;
		
	}

    private boolean shouldNodeKnowAboutTransaction(SinkNode sink_node)
        throws Exception 
    {
        if (sink_node == null)
        	return false;

		if (sink_node.getAuthCapability() == 2 &&
				!sink_node.shouldNotifyForFullAuth())
			return false;
        // Pin failures are checked before the zero-value filter. A zero-value pin failure still
        // reaches a node that asks for pin failures.
        if (isPinFailure() && sink_node.shouldNotifyPinFailure()) {
        	return true;
        }
        
        if (isZeroValueTransaction() && !this.shouldAdviseZeroValues(sink_node)) {
        	// not interested in zero value transactions
            return false;
        }
        
    	return true;
    }

    /**
     * Determines if the transaction was a pin failure.
     * @return true if transaction was a pin failure
     */
    boolean isPinFailure() {
    	// A null request response code is not a pin failure.
    	return "38".equals(db.rsp_code_req_rsp) ||
			"55".equals(db.rsp_code_req_rsp) ||
			"75".equals(db.rsp_code_req_rsp);    	
    }

    boolean isGoodsAndServicesWithCashBack() {
        // Extended type 6600 counts only with type 03, and 6601 only with type 04.
        return ("09".equals(db.tran_type) ||
        	("03".equals(db.tran_type) && "6600".equals(db.extended_tran_type)) ||
        	("04".equals(db.tran_type) && "6601".equals(db.extended_tran_type)));
    }

	private boolean isNodeAdviceRequiredForDeclinedReq(SinkNode sink_node)
			throws Exception {
		// Class 4 messages declined with "25" or "96" are never advised to any node.
		if (db.msg_class == 4 &&
				(db.rsp_code_req_rsp.equals("25") ||
				db.rsp_code_req_rsp.equals("96")))
			return false;
		
    	if (!shouldNodeKnowAboutTransaction(sink_node))
    		return false;

		return true;
	}

    private boolean doesSinkNodeKnowAboutTransaction() {
        if (db.msg_class == 2) {
        	boolean standin_done = wasStandinDone();

        	if (db.draft_capture == 0 && standin_done)
        		return false;
        	
        	boolean draft_capture_sfwd_or_batch_upload =
				db.draft_capture == 1 ||
				db.draft_capture == 3;
        	boolean tran_approved = Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp);
        	if (draft_capture_sfwd_or_batch_upload &&
        			(tran_approved || standin_done))
        		return false;
        	
            return true;
        } else {
        	return !wasStandinDone();
        }
    }

    /** Returns whether an advice is necessary for the given sink node. */
	public boolean isSinkNodeAdviceRequiredForDeclinedReq() throws Exception {
		if (!isNodeAdviceRequiredForDeclinedReq(mem.sink_node))
			return false;
		
		// Draft capture 2 suppresses the declined-request advice, except for class 1 messages.
		return (db.draft_capture != 2 ||
			db.msg_class == 1);
	}

	public boolean isControlNode(String node_name) {
		if (db.notification_trans != null) {
			for (NotificationTran notification_tran: db.notification_trans) {
	        	// node_name must not be null when notification transactions exist.
	        	if (node_name.equals(notification_tran.getControlNodeName()))
	        		return true;
	        }
		}
        return false;
    }
    
	public SinkNode getControlNode()
	{
		// Only a single control node is returned.
		ControlNode control_node = Config. control_node_mgr.get(this);
		if(control_node == null)
			return null;
		return Config.sink_node_mgr.get(control_node.getName());
	}

    public List<SinkNode> getConfiguredControlNodes() {
		List<ControlNode> control_nodes =
				Config.control_node_mgr.getControlNodes(this);
    	// Returns null instead of an empty list when no control nodes are configured. Callers test
    	// for null.
    	if(control_nodes==null || control_nodes.size()==0)return null;
		    	
		ArrayList<SinkNode> control_sinks = new ArrayList<SinkNode>();
		for (ControlNode control_node : control_nodes) {
			control_sinks.add(Config.sink_node_mgr.get(control_node.getName()));
		}
		return control_sinks;
    }
    
	public boolean isControlNodeNotificationRequired() throws Exception {
		// A null list means no node, and every non-null list returned is non-empty, so this test
		// is enough.
		return (getControlNodesToBeNotified() != null);
	}

	public List<SinkNode> getControlNodesToBeNotified() throws Exception {
		List<SinkNode> configured_control_nodes = getConfiguredControlNodes();
		if (configured_control_nodes == null)
			return null;

		// Only message classes 1, 2, 3, 4 and 6 can notify control nodes. Class 4 notifies every
		// configured node. Class 3 depends on the sink's acquirer file update setting. Class 6 is
		// skipped for extended type 3040 and otherwise follows the system property.
		if (db.msg_class != 1 &&
			db.msg_class != 2 &&
			db.msg_class != 3 &&
			db.msg_class != 4 &&
            db.msg_class != 6) 
		    return null;
		    
		if (db.msg_class == 3) {
			if (mem.sink_node.shouldNotifyAcquirerFileUpdate())
				return configured_control_nodes;
			else
				return null;
			
		} else if (db.msg_class == 4) {
				return configured_control_nodes;
				
		} else if (db.msg_class == 6) {
			if ("3040".equals(db.extended_tran_type)) {
				return null;
			}

			if (SystemProperties.shouldSendAdminNotifications()) {
				return configured_control_nodes;
			} else {
				return null;
			}

		} else if (db.msg_class == 1 ||
			db.msg_class == 2) {

			// Response "70" on a class 1 or 2 message never notifies control nodes. Other
			// responses are filtered per node.
			if ("70".equals(db.rsp_code_req_rsp))
				return null;

			ArrayList<SinkNode> nodes_to_be_advised = new ArrayList<SinkNode>();
			for (SinkNode control_node: configured_control_nodes) {
				if (shouldNodeKnowAboutTransaction(control_node)) {
					nodes_to_be_advised.add(control_node);
				}
			}

			if (nodes_to_be_advised.size() > 0)
				return nodes_to_be_advised;

		}
		
		return null;
	}
	
	public boolean isControlNodeNotificationRequiredForDeclinedReq()
		throws Exception 
	{
		return (getControlNodesToBeNotifiedOfDeclinedReq() != null);
	}

    public List<SinkNode> getControlNodesToBeNotifiedOfDeclinedReq()
        throws Exception 
    {
		List<SinkNode> configured_control_nodes = getConfiguredControlNodes();
		if (configured_control_nodes == null)
			return null;
		
		// Class 3 is excluded here, unlike the approved path. Nodes are filtered by the
		// declined-request advice rule.
		if (db.msg_class != 1 &&
			db.msg_class != 2 &&
			db.msg_class != 4 &&
            db.msg_class != 6) 
		    return null;
		
		if ((db.msg_class == 1 ||
			db.msg_class == 2) &&
			"70".equals(db.rsp_code_req_rsp))
			return null;

        if (db.msg_class == 6 &&
            "3040".equals(db.extended_tran_type))
			return null;

		ArrayList<SinkNode> nodes_to_be_advised = new ArrayList<SinkNode>();
		for (SinkNode control_node: configured_control_nodes) {
			if (isNodeAdviceRequiredForDeclinedReq(control_node)) {
				nodes_to_be_advised.add(control_node);
			}
		}

		if (nodes_to_be_advised.size() > 0)
			return nodes_to_be_advised;

		return null;
	}
	
	/**
	 * Whether the given reversal transaction requires reversal notifications to control nodes.
	 */
	public boolean isControlNodeReversalNotificationRequired(Tran original_tran) {
		return (getControlNodesToBeNotifiedOfReversal(original_tran) != null);
	}

    private void clearIncrementalAuthIndicator(TranmgrMsg msg) {
        try {
            StructuredData structured_data = msg.getStructuredData();
            if (structured_data == null)
                return;
            // An empty structured data block clears private field 22 instead of writing empty
            // data. Any exception is swallowed, so this never fails the caller.
            if (structured_data.get("IncAuth") != null)
                structured_data.remove("IncAuth");
            if (structured_data.isEmpty())
                msg.clearPrivField(22);
            else
                msg.putStructuredData(structured_data);
        } catch (Exception e) {
            // no-op
        }
    }
    
	public List<SinkNode> getControlNodesToBeNotifiedOfReversal(
			Tran original_tran) {
		List<SinkNode> configured_control_nodes = getConfiguredControlNodes();
		if (configured_control_nodes == null)
			return null;		
		
		// filter out declined authorization transactions
		if (original_tran.db.rsp_code_req_rsp != null &&
			Iso8583.RspCode.isDecline(original_tran.db.rsp_code_req_rsp))
			return null;
			
		ArrayList<SinkNode> nodes_to_be_advised = new ArrayList<SinkNode>();

		boolean is_zero_val_tran = original_tran.isZeroValueTransaction();

		for (SinkNode control_node: configured_control_nodes) {
			// Zero-value originals are filtered per node. The later checks on original data and
			// draft capture drop the whole list, so the result is the same whichever comes first.
			if (is_zero_val_tran && !original_tran.shouldAdviseZeroValues(control_node)) {
				continue;
			}
			nodes_to_be_advised.add(control_node);
		}

		if (nodes_to_be_advised.size() <= 0) {
			return null;
		}
		
		if (db.sink_node_original_data == null)
			return null;
		
		// Originals of type 544 or 545 with draft capture 2 are never reversed to control nodes.
		if ((original_tran.db.msg_type == 544 ||
			original_tran.db.msg_type == 545) &&
			original_tran.db.draft_capture == 2)
			return null;
		
		return nodes_to_be_advised;
	}

    /**
     * Whether control node notifications are indicated.
     */
    public boolean isControlNodeNotificationIndicated() {
        return isControlNodeNotificationsIndicated();
    }

    public boolean isControlNodeNotificationsIndicated() {
		return (db.notification_trans != null &&
			db.notification_trans.size() > 0);
    }

	public boolean hasIncompleteControlNodeNotifications() {
		if (!isControlNodeNotificationsIndicated())
			return false;

		for (NotificationTran notification_tran: db.notification_trans) {
        	if (!State.isFinalState(notification_tran.getState())) {
        		return true;
        	}
        }
        return false;
	}

	// see if the current transaction is suspended while in state 1
	public boolean hasIncompleteExternalProcessing() {
		// A suspension counts as incomplete external processing only in state 1.
		return (db.suspended && db.state == 1);
	}

	public boolean hasUnsentControlNodeNotifications() {
		if (!isControlNodeNotificationsIndicated())
			return false;

		for (NotificationTran notification_tran: db.notification_trans) {
        	// Any notification below state 97 counts as unsent. Incomplete notifications, above,
        	// are judged by final state instead.
        	if (notification_tran.getState() < 97) {
        		return true;
        	}
        }
        return false;
	}

	public boolean shouldSendEarlyControlNodeNotifications() {
		if (mem.control_nodes == null)
			return false;
		for (SinkNode control_node : mem.control_nodes) {
			if (control_node.shouldNotifyEarlyForAdvices())
				return true;
		}
		return false;
	}
	
	public boolean isSinkNodeAdviceIndicated() {
		return (db.sink_node_adv_sys_trace != null);
	}

	public boolean isSinkNodeReversalIndicated() {
		return (db.sink_node_rev_sys_trace != null);
	}

	public boolean isConceptualTimeoutRevIndicated() {
		return db.conceptual_timeout_rev_indicated;
	}

	public boolean hasRevForConceptualTimeoutBeenQueued() {
		return db.rev_queued_for_conceptual_timeout;
	}

    public boolean wasTrack2AbsentWhenRemoved() {
        return db.track2_absent_when_removed;
    }

	public boolean shouldReverseLateOnlineResponses() {
		if (mem.sink_node == null)
			return false;
		
		// if the sink node reverses inflight transactions, the late response
		// is not reversed separately
		if (mem.sink_node.shouldReverseInflightTrans())
			return false;
		return (mem.sink_node.shouldReverseLateOnlineResponses());
	}

	/**
	 * Check whether a sink node advice is indicated even though the
	 * transaction was not inflight at the sink node.
	 */
	public boolean isConceptualSinkNodeAdvRequired() throws Exception {
		// Unlike the reversal and advice checks, a sink with auth capability 2 that is not
		// notified for full auth makes this advice required. mem.sink_node must not be null here.
		if (mem.sink_node.getAuthCapability() == 2 && !mem.sink_node.shouldNotifyForFullAuth())
			return true;
		// With draft capture 2, a class 2 message always needs the advice. A class 4 message needs
		// it only when its original is class 2: an original 512 needs it unless a reversal was
		// already indicated, and an original 544 always does.
		if (db.draft_capture == 2) {
			if (db.msg_class == 2) {
				return true;
			} else if (db.msg_class == 4) {
				Tran original_tran = mem.getOriginalTran();
				if (original_tran != null && original_tran.db.getMsgClass() == 2) {
					int original_tran_msg_type = Iso8583.MsgType.getOriginalMsgType(original_tran.db.getMsgType());
					if (original_tran_msg_type == 512)
						return (!original_tran.isSinkNodeReversalIndicated());
					else if (original_tran_msg_type == 544)
						return true;
				}
			}
		}
		return false;
	}

	/// ----------  Completion
	
	/**
	 * Whether the sink node requires a completion for this tran req.
	 */
	public boolean isSinkNodeCompletionRequiredForTranReq() throws Exception {
		if (mem.sink_node == null)
			return false;
		
		if (mem.sink_node.getAuthCapability() == 2)
			return false;
		
		// Completion is only sent for stand_in 3 without draft capture, and never to a sink with
		// completion indicator 2.
		if (db.stand_in != 3)
			return false;
		
		if (db.draft_capture == 0 &&
			mem.sink_node.getCompletionIndicator() != 2)
			return true;
		
		return false;
	}

	/**
	 * Whether the given transaction requires a reversal to the sink node of the original transaction.
	 */
	public boolean isReversalRequiredForOriginalTran()
			throws Exception {
		Tran original_tran = mem.getOriginalTran();
		// With no original transaction found, a reversal is always required.
		if (original_tran == null)
			return true;

		// Payment failure types "1" and "2" force a reversal when the sink opts in. This check
		// must stay ahead of the decline and zero-value filters, which would otherwise suppress
		// it.
		if (mem.sink_node != null && mem.sink_node.alwaysSendFailureAndDeclineReversalMsgs()) {
			StructuredData structured_data = db.getStructuredDataReqInstance();
			if (structured_data != null) {
				String payment_failure_type = structured_data.getPaymentFailureType();
				if ("1".equals(payment_failure_type) || "2".equals(payment_failure_type))
					return true;				
			}
		}

		// filter out declined authorization transactions
		if (original_tran.db.rsp_code_req_rsp != null &&
				Iso8583.RspCode.isDecline(original_tran.db.rsp_code_req_rsp))
			return false;

		if (original_tran.isZeroValueTransaction() && !original_tran.shouldAdviseZeroValues()) {
			// not interested in zero value transactions
			return false;
		}

		// Acquirer sinks skip the auth capability check. Both kinds of sink need
		// sink_node_original_data.
		if (mem.sink_node.isAcquirer()) {
			if (db.sink_node_original_data == null)
				return false;
		} else {
			if (mem.sink_node.getAuthCapability() == 2 && !mem.sink_node.shouldNotifyForFullAuth())
				return false;
			
			if (db.sink_node_original_data == null)
                return false;
		}

		// Originals of type 544 or 545 with draft capture 2 need no reversal.
		if ((original_tran.db.msg_type == 544 ||
			original_tran.db.msg_type == 545) &&
			original_tran.db.draft_capture == 2)
			return false;

		return true;
	}
}
