package belvidor.realtime.apps.tranmgr;

import java.util.Map;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.RetrieveOriginalTranTokenDataError;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.TranProxyImpl;
import belvidor.realtime.sdk.message.bitmap.AccountTypeQualifiers;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class Tran implements IResource
{
	static final DCCStatusCode DCC_STATUS_CODE_OFFER_ACCEPTED = new DCCStatusCode("Y", "Y", "Y");

	MemoryImage mem = new MemoryImage();
	DatabaseImage db = new DatabaseImage();
	public TranmgrMsg msg = null;

	/**
	 * Records the in-memory state of a Tran so that it can later be restored with <tt>applyMemento</tt>.
	 */
	static class TranMemento
	{
		private long tran_nr = -1;
		private AAuthorizer authorizer = null;
		private TranmgrMsg msg = null;
		private int type_of_local_auth_attempted = -1;
		private int type_of_offline_auth_performed = -1;
		private Map<String, Object> volatile_cache = null;

		/**
		 * Holds references, not copies, so later changes inside the same volatile_cache map or msg
		 * object also show up in the memento.
		 */
		private TranMemento(Tran tran)
		{
			tran_nr = tran.db.tran_nr;
			authorizer = tran.mem.authorizer;
			msg = tran.msg;
			type_of_local_auth_attempted = tran.mem.type_of_local_auth_attempted;
			type_of_offline_auth_performed = tran.mem.type_of_offline_auth_performed;
			volatile_cache = tran.mem.volatile_cache;
		}
	}

	/**
	 * Puts the extended or sink node card acceptor terminal id, card acceptor id and acquiring institution
	 * into private fields 55, 56 and 57 of the given message.
	 */
	private void setSinkMappedFieldsInRsp(TranmgrMsg msg) throws XBelvidor
	{
		// An extended terminal id always wins. Otherwise the sink node's id is sent only when this
		// transaction has its own id and it differs from the sink's, so field 55 is left unset
		// when they match.
		if (db.extended_card_acceptor_term_id == null) {
			if (db.card_acceptor_term_id != null && !db.card_acceptor_term_id.equals(db.sink_node_card_acceptor_term_id))
				msg.putPrivField(55, db.sink_node_card_acceptor_term_id);
		}
		else
			msg.putPrivField(55, db.extended_card_acceptor_term_id);

		if (db.extended_card_acceptor_id == null) {
			if (db.card_acceptor_id_code != null && !db.card_acceptor_id_code.equals(db.sink_node_card_acceptor_id))
				msg.putPrivField(56, db.sink_node_card_acceptor_id);
		}
		else
			msg.putPrivField(56, db.extended_card_acceptor_id);

		// There is no extended value here; the sink acquiring institution is sent whenever it is
		// set and differs from the transaction's own.
		if (db.sink_node_acquiring_inst != null && !db.sink_node_acquiring_inst.equals(db.acquiring_inst))
			msg.putPrivField(57, db.sink_node_acquiring_inst);
	}



	TranMemento constructMemento()
	{
		return new TranMemento(this);
	}

	/**
	 * Restores the authorizer, message, auth types and volatile cache; tran_nr is captured by the
	 * memento but not written back here.
	 */
	void applyMemento(TranMemento tran_memento)
	{
		msg = tran_memento.msg;
		mem.authorizer = tran_memento.authorizer;
		mem.type_of_local_auth_attempted = tran_memento.type_of_local_auth_attempted;
		mem.type_of_offline_auth_performed = tran_memento.type_of_offline_auth_performed;
		mem.volatile_cache = tran_memento.volatile_cache;
	}

	/**
	 * Determines if the Tran should store host balances.
	 * 
	 * @return True if the host balances should be stored, false otherwise
	 */
	public boolean shouldStoreHostBalances()
	{
		// The setting is system-wide, so the answer is the same for every transaction.
		return SystemProperties.shouldStoreHostBalances();
	}

	/**
	 * Sets host balances for the transaction
	 * 
	 * @param additional_amounts - current host balance
	 * @throws XFieldUnableToConstruct
	 */
	public void setHostBalances(AdditionalAmounts additional_amounts) throws XFieldUnableToConstruct
	{
		// Null leaves both stored balances unchanged.
		if (additional_amounts == null)
			return;

		// Amount type "02" feeds amount_available and "01" feeds ledger_balance; a type absent
		// from the list leaves the earlier stored value in place.
		AdditionalAmount additional_amount = additional_amounts.searchAdditionalAmount(null, "02", null);

		if (additional_amount != null)
			db.amount_available = Double.valueOf(additional_amount.getAmount());

		additional_amount = additional_amounts.searchAdditionalAmount(null, "01", null);

		if (additional_amount != null)
			db.ledger_balance = Double.valueOf(additional_amount.getAmount());
	}

	public boolean isAcceptedDCCOffer()
	{
		// Accepted only when all three parts of the status code are "Y".
		return DCC_STATUS_CODE_OFFER_ACCEPTED.equals(db.getDCCStatusCode());
	}

	/**
	 * Sets the completion state of the transaction.
	 */
	public void setCompletionState(int completion_state)
	{
		db.completion_state = completion_state;
	}
	public int getCompletionState()
	{
		return db.completion_state;
	}

	/**
	 * Copies the correlation ID of an original transaction to this transaction if this transaction has no
	 * correlation ID of its own.
	 */
	private void copyCorrelationIdFromOriginal(Tran original_tran)
	{
		// An existing correlation ID is kept; if the original has none, this transaction stays
		// without one.
		if (db.getCorrelationId() == null)
			db.putCorrelationId(original_tran.db.getCorrelationId());
	}

	private void copyTokenStructuredDataFromOriginal(Tran original_tran)
	{
		try {
			StructuredData orig_struct_data = original_tran.db.getStructuredDataReqInstance();

			if (orig_struct_data == null)
				return;

			StructuredData struct_data = db.getStructuredDataReqInstance();
			if (struct_data == null)
				struct_data = new StructuredData();

			boolean struct_data_updated = false;
			// A key is copied only when the original has it and this transaction does not, so
			// values already on this transaction are never overwritten.
			if (orig_struct_data.get("Belvidor:Token:Card") != null && struct_data.get("Belvidor:Token:Card") == null) {
				struct_data.copyStructuredDataKey(orig_struct_data, "Belvidor:Token:Card");
				struct_data_updated = true;
			}

			if (orig_struct_data.get("Belvidor:Token:Transaction") != null && struct_data.get("Belvidor:Token:Transaction") == null) {
				struct_data.copyStructuredDataKey(orig_struct_data, "Belvidor:Token:Transaction");
				struct_data_updated = true;
			}

			// structured_data_req is rewritten only if a key was copied, so an untouched request
			// keeps its stored string.
			if (struct_data_updated)
				db.structured_data_req = struct_data.toMsgString();
		}
		catch (Exception e) {
			// Any failure is recorded as an event with both transaction numbers and then
			// swallowed; the caller carries on without the token data.
			RetrieveOriginalTranTokenDataError event = new RetrieveOriginalTranTokenDataError(new Object []{ Long.valueOf(original_tran.db.tran_nr),
					Long.valueOf(db.tran_nr) });
			event.addContext(new ExceptionContext(e));
			EventRecorder.recordEvent(event);
		}
	}

	/**
	 * Reasons for which a transaction can be aborted.
	 */
	public static class AbortReason
	{
		public static final int UNKNOWN = -1;
		public static final int COULD_NOT_ALLOC_RESOURCES = 0;
		public static final int SFWD_RSP_ERROR = 1;
		public static final int ABORTED_BY_OPERATOR = 2;
		public static final int AGED_AND_INCOMPLETE = 3;
		public static final int SFWD_UNDELIVERABLE = 4;
		public static final int ADV_DECLINED_BY_TM = 5;
		public static final int SFWD_UNDELIVERABLE_NO_REV = 6;
		public static final int MAIN_TRAN_ABORTED = 7;
		public static final int ORPHANED_TRAN_ABORTED = 8;
		public static final int SFWD_UNDELIVER_NO_REV_DECL = 9;

		AbortReason()
		{
		}

		/**
		 * Gets the description of the abort reason
		 * 
		 * @param abort_reason
		 * @return Description of the abort reason
		 */
		public static String getDescription(int abort_reason)
		{
			// Result is the number, a dash and the text, e.g. 3 gives "3-Aged and incomplete";
			// unlisted codes give "<Undefined>" after the dash.
			String desc = abort_reason + "-";

			switch (abort_reason) {
				case UNKNOWN:
					return desc + "Unknown";

				case COULD_NOT_ALLOC_RESOURCES:
					return desc + "Error allocating resources";

				case SFWD_RSP_ERROR:
					return desc + "Advice declined by Sink";

				case ABORTED_BY_OPERATOR:
					return desc + "Advice aborted by operator";

				case AGED_AND_INCOMPLETE:
					return desc + "Aged and incomplete";

				case SFWD_UNDELIVERABLE:
					return desc + "Sink did not respond";

				case ADV_DECLINED_BY_TM:
					return desc + "Advice declined by Transaction Manager";

				case SFWD_UNDELIVERABLE_NO_REV:
					return desc + "Sink did not respond and no reversal sent";

				case MAIN_TRAN_ABORTED:
					return desc + "Tran that control node notification is associated" + "with was aborted";

				case ORPHANED_TRAN_ABORTED:
					return desc + "Orphaned transaction aborted";

				default:
					return desc + "<Undefined>";
			}
		}
	}

	/**
	 * Stand-in types.
	 * 
	 * <pre>
	 * Options:
	 * _0_NONE
	 * _1_ONLINE
	 * _2_OFFLINE
	 * _3_TIMEOUT
	 * </pre>
	 */
	public static class StandIn
	{
		public static final int _0_NONE = 0;
		public static final int _1_ONLINE = 1;
		public static final int _2_OFFLINE = 2;
		public static final int _3_TIMEOUT = 3;

		StandIn()
		{
		}
	}

	/**
	 * Transaction processing states.
	 */
	public static class State extends ATranProxy.State
	{
		/**
		 * Tests whether the supplied state is a store-and-forward state.
		 * 
		 * @param state
		 * @return True if the state lies strictly between 2 and 97, otherwise false.
		 */
		public static boolean isSfwdState(int state)
		{
			// Accepts 3 to 96 inclusive; 2 and 97 themselves are excluded.
			return state > 2 && state < 97;
		}
	}

	/**
	 * Indexes of the transaction's timestamps.
	 * 
	 * <pre>
	 * 0 - request
	 * 1 - request response
	 * 2 - advice
	 * 3 - advice response
	 * 4 - completion
	 * 5 - completion response
	 * 6 - reversal
	 * 7 - reversal response
	 * 8 - reconciliation advice
	 * 9 - reconciliation advice response
	 * 10 - notification advice
	 * 11 - notification advice response
	 * </pre>
	 */
	public static class Timestamp
	{
		public static final int _00_REQ = 0;
		public static final int _01_REQ_RSP = 1;
		public static final int _02_ADV = 2;
		public static final int _03_ADV_RSP = 3;
		public static final int _04_CMP = 4;
		public static final int _05_CMP_RSP = 5;
		public static final int _06_REV = 6;
		public static final int _07_REV_RSP = 7;
		public static final int _08_RECON_ADV = 8;
		public static final int _09_RECON_ADV_RSP = 9;
		public static final int _10_NOTIFY_ADV = 10;
		public static final int _11_NOTIFY_ADV_RSP = 11;

		Timestamp()
		{
		}

		/**
		 * Maps a message type to the index of its timestamp.
		 * 
		 * @param msg_type
		 * @return timestamp index
		 */
		public static int getTimestamp(int msg_type)
		{
			// Any message type not listed throws XSoftwareFailure rather than falling back to an
			// index.
			switch (msg_type) {
				case 256:
				case 257:
				case 512:
				case 513:
				case 768:
				case 769:
				case 1024:
				case 1025:
				case 1280:
				case 1281:
				case 1282:
				case 1283:
				case 1536:
				case 1537:
				case 2048:
				case 2049: {
					return Timestamp._00_REQ;
				}

				case 272:
				case 528:
				case 784:
				case 1040:
				case 1296:
				case 1298:
				case 1552:
				case 2064: {
					return Timestamp._01_REQ_RSP;
				}

				case 288:
				case 289:
				case 544:
				case 545:
				case 800:
				case 801:
				case 802:
				case 803:
				case 1568:
				case 1569: {
					return Timestamp._02_ADV;
				}

				case 304:
				case 560:
				case 816:
				case 818:
				case 1584: {
					return Timestamp._03_ADV_RSP;
				}

				case 514:
				case 515: {
					return Timestamp._04_CMP;
				}

				case 530: {
					return Timestamp._05_CMP_RSP;
				}

				case 1056:
				case 1057: {
					return Timestamp._06_REV;
				}

				case 1072: {
					return Timestamp._07_REV_RSP;
				}

				case 1312:
				case 1313:
				case 1314:
				case 1315: {
					return Timestamp._08_RECON_ADV;
				}

				case 1328:
				case 1330: {
					return Timestamp._09_RECON_ADV_RSP;
				}

				case 37152:
				case 37153:
				case 37408:
				case 37409:
				case 37664:
				case 37665:
				case 37920:
				case 37921:
				case 38432:
				case 38433: {
					return Timestamp._10_NOTIFY_ADV;
				}

				case 37168:
				case 37424:
				case 37680:
				case 37936:
				case 38448: {
					return Timestamp._11_NOTIFY_ADV_RSP;
				}

				default:
					throw new XSoftwareFailure("Unexpected message type: " + Convert.fromIntToMsgType(msg_type));
			}
		}
	}

	/**
	 * In-memory image of the transaction's database record.
	 */
	final class DatabaseImage extends TranProxyImpl
	{
		/**
		 * Network management information code.
		 */
		String network_mng_info_code = null;

		String desensitized_track1 = null;
		String desensitized_track2 = null;

		/**
		 * @see belvidor.realtime.sdk.extract.TranProxyImpl#reconstituteTrack1(java.lang.String)
		 */
		@Override
		protected String reconstituteTrack1(String desensitized_track1)
		{
			// Overriding a protected method here makes it callable from other classes in this
			// package.
			return super.reconstituteTrack1(desensitized_track1);
		}

		/**
		 * @see belvidor.realtime.sdk.extract.TranProxyImpl#reconstituteTrack2(java.lang.String)
		 */
		@Override
		protected String reconstituteTrack2(String desensitized_track2)
		{
			return super.reconstituteTrack2(desensitized_track2);
		}

		/**
		 * Updates the Processing Code received from the sink node
		 * 
		 * @param processing_code The Processing Code received from the sink
		 * @throws Exception
		 */
		public void updateProcessingCodeReceivedInResponse(String processing_code) throws Exception
		{
			// A null processing code leaves both accounts as they are, and a null account within
			// it keeps the stored one, so the sink can change an account but never clear it.
			if (processing_code != null) {
				ProcessingCode processing = new ProcessingCode(processing_code);
				String new_from_account = processing.getFromAccount();
				String new_to_account = processing.getToAccount();

				// update the accounts with those returned from the sink node
				if (new_from_account != null && !new_from_account.equals(from_account))
					from_account = new_from_account;

				if (new_to_account != null && !new_to_account.equals(to_account))
					to_account = new_to_account;
			}
		}

		/**
		 * Applies the AuthProfile received from the sink. A missing AuthProfile, or one starting with "A" or "B",
		 * sets the default auth reason and auth type instead.
		 * 
		 * @param auth_profile The AuthProfile received from the sink.
		 * @throws Exception
		 */
		public void updateAuthProfileReceivedInResponse(String auth_profile) throws Exception
		{
			// With no profile, or one starting with "A" or "B", the profile itself is not stored;
			// only auth reason and auth type are set to "1".
			if (auth_profile == null) {
				putAuthReason("1");
				putAuthType("1");
			}

			else if (auth_profile.startsWith("A") || auth_profile.startsWith("B")) {
				putAuthReason("1");
				putAuthType("1");
			}

			else
				putAuthProfile(auth_profile);
		}

		/**
		 * Returns the hold response code: "43" if the message reason code is 1802 or 3001, otherwise "41".
		 * 
		 * @return String response code
		 */
		public String getHoldResponseCode()
		{
			// Tran.this.db is the enclosing transaction's image, which is this same object when
			// called on the db field.
			String msg_reason_code = null;

			// The incoming request's reason code wins over the advice's even when both are set;
			// with neither set the answer is "41".
			if (Tran.this.db.msg_reason_code_req_in != null)
				msg_reason_code = Tran.this.db.msg_reason_code_req_in;
			else if (Tran.this.db.msg_reason_code_adv != null)
				msg_reason_code = Tran.this.db.msg_reason_code_adv;

			if (null != msg_reason_code && (msg_reason_code.equals("1802") || msg_reason_code.equals("3001")))
				return "43";

			return "41";
		}

		/**
		 * Determines whether the transaction counts as authorised for persist-until-authorised processing.
		 * 
		 * @return <code>true</code> if the transaction counts as authorised, otherwise <code>false</code>.
		 */
		public boolean isAuthorizedForPeristUntilAuth()
		{
			// For message class 5 and message types 802, 803 and 818 only the completed state counts
			if (Tran.this.db.msg_class == 5 || Tran.this.db.msg_type == 802 || Tran.this.db.msg_type == 803
					|| Tran.this.db.msg_type == 818) {
				return Tran.this.db.isCompletedState();
			}

			// States 98 and 99 count as authorised when the request response was not an approval.
			// An approved one counts only once the sent advice has its response, or, with no
			// advice sent, the sent request has its response. Approved with neither sent gives
			// false. State 101 always counts; every other state, including all store-and-forward
			// states, does not.
			switch (Tran.this.db.state) {
			case 98:
			case 99:
				if (Tran.this.db.rsp_code_req_rsp != null
						&& Iso8583.RspCode.isApprove(Tran.this.db.rsp_code_req_rsp)) {
					if (Tran.this.db.out_adv != null)
						return Tran.this.db.in_adv_rsp != null;
					if (Tran.this.db.out_req != null)
						return Tran.this.db.in_req_rsp != null;
					return false;
				}
				return true;

			case 100:
				// Aborted with reason 4, 2 or 6 never counts, since it can be tried again.
				// Otherwise, as && binds before ||, it counts unless it was aborted in a
				// store-and-forward state or in state 97 after an approved request response.
				boolean can_try_again = Tran.this.db.abort_reason == AbortReason.SFWD_UNDELIVERABLE || Tran.this.db.abort_reason == AbortReason.ABORTED_BY_OPERATOR
						|| Tran.this.db.abort_reason == AbortReason.SFWD_UNDELIVERABLE_NO_REV;

				// Check whether the transaction can be tried again
				if (can_try_again)
					return false;

				// Check if the message has received approved response
				return !State.isSfwdState(Tran.this.db.abort_state) && Tran.this.db.abort_state != 97
						|| Tran.this.db.rsp_code_req_rsp == null
						|| !Iso8583.RspCode.isApprove(Tran.this.db.rsp_code_req_rsp);

			case 101:
				return true;

			default:
				return false;
			}
		}

		@Override
		public void putAuthProfile(AuthProfile auth_profile)
		{
			super.putAuthProfile(auth_profile);
		}

		@Override
		public void putAuthProfile(String auth_profile) throws Exception
		{
			super.putAuthProfile(auth_profile);
		}

		@Override
		public void putProcessingCode(ProcessingCode processing_code)
		{
			super.putProcessingCode(processing_code);
		}

		@Override
		public void putProcessingCode(String processing_code) throws Exception
		{
			super.putProcessingCode(processing_code);
		}

		@Override
		public void putAccountTypeQualifiers(String account_type_qualifiers) throws Exception
		{
			super.putAccountTypeQualifiers(account_type_qualifiers);
		}

		@Override
		public void putAccountTypeQualifiers(AccountTypeQualifiers account_type_qualifiers)
		{
			super.putAccountTypeQualifiers(account_type_qualifiers);
		}

		@Override
		public void putExternalProcessingInfo(ExternalProcessingInfo epi)
		{
			super.putExternalProcessingInfo(epi);
		}
	}
}
