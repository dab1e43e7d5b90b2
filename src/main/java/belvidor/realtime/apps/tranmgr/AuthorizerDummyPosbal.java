package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import belvidor.realtime.apps.tranmgr.authorizers.AAuthorizerIssuer;
import belvidor.realtime.apps.tranmgr.emv.AEmvScheme;
import belvidor.realtime.apps.tranmgr.emv.XEmvSchemeDataMissing;
import belvidor.realtime.apps.tranmgr.emv.XEmvSchemeValidationFailed;
import belvidor.realtime.reserved.sdk.card.Account;
import belvidor.realtime.reserved.sdk.card.Card;
import belvidor.realtime.sdk.crypto.DesKvc;
import belvidor.realtime.sdk.crypto.DesKvpIbm;
import belvidor.realtime.sdk.crypto.DesKvpVisaGroup;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.env.Command;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.AccountIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.Track2Context;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrApproveIssAccountNotFound;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineEmv;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrEmvAuthNotConfig;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

public class AuthorizerDummyPosbal extends AAuthorizerIssuer {
	private PinVelocity pinvelocity_handle = null;
	private int auth_capability = -1;

	static private Class card_class = null;


	static {
		try {
			card_class = Class.forName("belvidor.realtime.reserved.sdk.card.Card");
		}
		catch (Throwable t) {
			EventRecorder.recordEvent(t);
			card_class = Card.class;
		}
	}


	static Hashtable tran_types_debit = new Hashtable();
	static Hashtable tran_types_credit = new Hashtable();
	static Hashtable tran_types_inquery = new Hashtable();
	static Hashtable tran_types_payment = new Hashtable();
	static Hashtable tran_types_transfer = new Hashtable();
	static Hashtable tran_types_admin = new Hashtable();
	
	static Set<String> external_processing_node_names = new HashSet<String>();

	private static Queue usr_queue = null;
	private static Command cmd = null;
	private static CommandProcessor cmd_processor = null;
	private static FakeDB fake_db = new FakeDB();
	/**
	 * Map of card keys (pan:expiry:seq nr) to card instances.
	 */
	private static Hashtable tran_card_map = new Hashtable();



	public AuthorizerDummyPosbal()
	{
	}

	AuthorizerDummyPosbal(int auth_capability) {
		this.auth_capability = auth_capability;
	}

	static {
		usr_queue = new Queue();
		cmd = new Command(50999, usr_queue, 3);
		cmd.start();
		cmd_processor = new CommandProcessor(usr_queue);
		cmd_processor.start();
		tran_types_debit.put("00", "");
		tran_types_debit.put("01", "");
		tran_types_debit.put("02", "");
		tran_types_debit.put("09", "");
		tran_types_debit.put("11", "");
		tran_types_debit.put("19", "");
		tran_types_credit.put("20", "");
		tran_types_credit.put("21", "");
		tran_types_credit.put("22", "");
		tran_types_credit.put("23", "");
		tran_types_credit.put("24", "");
		tran_types_credit.put("29", "");
		tran_types_inquery.put("30", "");
		tran_types_inquery.put("31", "");
		tran_types_inquery.put("38", "");
		tran_types_inquery.put("39", "");
		tran_types_transfer.put("40", "");
		tran_types_admin.put("90", "");
		tran_types_admin.put("91", "");
		tran_types_admin.put("92", "");
	}



	//**************************************************
	//Auth capability, read from the fake db variables until set
	//**************************************************
	public int getAuthCapability() throws Exception {

		if (auth_capability == -1) {
			String value = fake_db.getDbValue("VARS", "AUTHCAPABILITY");
			int val;
			try {
				val = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return auth_capability;
			}

			auth_capability = val;
		}

		return auth_capability;
	}

	public boolean authorizeRequestOnline(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		final String external_processing_type = tranRequiresExternalProcessing(tran);
		if (external_processing_type != null)
			throw new XTmExternalProcessingRequired(tran, external_processing_type);

		//dispatch based on message class
		if ((tran.getMsgClass() == 1) || (tran.getMsgClass() == 2)) {
			return(authorizeOnline(tran.tran));
		}
		else
		if (tran.getMsgClass() == 4) {
			return(authorizeReversalRequestOnline(tran.tran));
		}
		else
		if (tran.getMsgClass() == 6) {
			return(authorizeAdminOnline(tran.tran));
		}
		else
		if (tran.getMsgType() == 768) {
			processSecurityInfo(tran.tran);
			return(false);
		}
		//else - invalid ISO message class - should never happen
		throw new XSoftwareFailure("Invalid ISO message class for authorizeRequestOnline() in AuthorizerIssuer");
	}

	public void authorizeRequestOffline(AuthorizingTranProxy tran, Iso8583Post msg, boolean online_auth_already_attempted) throws Exception
	{
		if (!online_auth_already_attempted) {
			final String external_processing_type = tranRequiresExternalProcessing(tran);
			if (external_processing_type != null)
				throw new XTmExternalProcessingRequired(tran, external_processing_type);
		}

		//dispatch based on message class
		if ((tran.getMsgClass() == 1) || (tran.getMsgClass() == 2)) {
			authorizeOffline(tran.tran, online_auth_already_attempted);
		}
		else
		if (tran.getMsgClass() == 4) {
			authorizeReversalOffline(tran.tran, online_auth_already_attempted);
		}
		else
		if (tran.getMsgClass() == 6) {
			authorizeAdminOffline(tran.tran, online_auth_already_attempted);
		}
		else
		if (tran.getMsgType() == 768) {
			processSecurityInfo(tran.tran);
			if  (   (tran.tran.db.rsp_code_req_rsp == null) || (Iso8583Post.RspCode.isApprove(tran.tran.db.rsp_code_req_rsp))) {
				tran.tran.db.rsp_code_req_rsp = "91";
			}
		} else {
			//dispatch error - should never happen
			throw new XSoftwareFailure("Invalid ISO message class for authorizeRequestOffline() in AuthorizerIssuer");
		}
	}

	public void authorizeRequestTimeout(AuthorizingTranProxy tran) throws Exception
	{
		//dispatch based on message class
		if ((tran.getMsgClass() == 1) || (tran.getMsgClass() == 2)) {
			authorizeOnlineTimeout(tran.tran);
		}
		else
		if (tran.getMsgClass() == 4) {
			authorizeReversalRequestOnlineTimeout(tran.tran);
		}
		else
		if (tran.getMsgClass() == 6) {
			authorizeAdminOnlineTimeout(tran.tran);
		}
		else {
			//dispatch error - should never happen
			throw new XSoftwareFailure("Invalid ISO message class for authorizeRequestTimeout() in AuthorizerIssuer");
		}
	}

	public void postRequestResponse(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		//dispatch based on message class
		if (	(tran.getMsgClass() == 1)
		||		(tran.getMsgClass() == 2)) {
			forcepostResponse(tran.tran);
		}
		else
		if (tran.getMsgClass() == 6) {
			if (tran.getTranType().equals("90")) { //manual hotcard
				placeHoldOnCard(tran.tran, tran.getHoldResponseCode());
			}
			else if (tran.getTranType().equals("92")) {
				changePin(tran.tran);
			}
		} else if (tran.getMsgClass() == 4) {
			//nothing to post for reversals
		} else {
			throw new XSoftwareFailure("Invalid ISO message class for postRequestResponse() in AuthorizerIssuer");
		}

		return;
	}

	public void postAdvice(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		//dispatch based on message class
		if ((tran.getMsgClass() == 1) || (tran.getMsgClass() == 2)) {
			forcepostAdvice(tran.tran);
		}
		else
		if (tran.getMsgClass() == 6) {
			if (tran.getTranType().equals("92")) 
				throw new XTmDeclineTran(tran, "12");

			if (tran.getTranType().equals("90")) 
				placeHoldOnCard(tran.tran, tran.getHoldResponseCode());

		} else if (tran.getMsgClass() == 4) {
			forcePostReversal(tran.tran, tran.getOriginalTransaction().tran);

			return;
		} else {
			if ((tran.getMsgType() == 800) || (tran.getMsgType() == 801)) {
				postAdviceFileUpdate(tran);
			}
			else {
				//invalid ISO message class
				throw new XTmDeclineTran(tran, "40");
			}
		}


		return;
	}




	public void postAdviceTranCompletion(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		forcePostCompletion(tran.tran);
	}


	public void postAdviceResponse(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
	}


	public void postAdviceFromSink(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		postAdviceFileUpdate(tran);
	}

	private void postAdviceFileUpdate(AuthorizingTranProxy tran) throws Exception {
		if (tran.getFileUpdateName().equals("HOTCARDS")) {
			if (tran.getFileUpdateCode().equals("1") || tran.getFileUpdateCode().equals("2")) {
				tran.tran.db.tran_type = "90";
				String rsp_code = tran.getHoldResponseCode();
				if (tran.tran.db.rsp_code_rev != null)
				{
					rsp_code = tran.tran.db.rsp_code_rev;
				}
				tran.tran.db.rsp_code_rev = placeHoldOnCard(tran.tran, rsp_code);
			} else if (tran.getFileUpdateCode().equals("3")) {
				removeHoldOnCard(tran.tran, false);
			} else {
				//invalid File Update Code
				throw new XTmDeclineTran(tran.tran, "24");
			}
		} else {
			//invalid File Name
			throw new XTmDeclineTran(tran.tran, "24");
		}

		return;
	}

	public void setPinVelocity(PinVelocity pinvelocity_handle)
	{
		this.pinvelocity_handle = pinvelocity_handle;
		cmd_processor.registerPinVelocityHandle(pinvelocity_handle);
	}

	//**************************************************
	//Generate authorization ID. For simplicity an ID based on the current time is returned
	//**************************************************
	private String getAuthIdRsp()
	{
		DateTime date_time = new DateTime();
		return(date_time.get("HHmmss"));
	}

	private final boolean authorizeAdminOnline(Tran tran) throws Exception
	{
		try {
			//perform hotcard checking if necessary
			if (shouldCheckHotcard(tran)) {
				//process the hotcard records
				if (readHotcard(tran)) {
					//stand-in - signal that advice is sent to update the sink
					tran.db.stand_in = 1;
					tran.db.msg_reason_code_adv = "1800";
					return(true);
				}
			}

			//should perform validation only?
			if (doAdminValidation(tran, true)) {
				//stand-in - signal that advice is sent to update the sink
				tran.db.stand_in = 1;
				return(true);
			}

			//stand-in allowed for this tran type - authorize online
			if (tran.isStandinAllowedForThisTranType()) {
				return(false); //authorized online
			}

			//is this sink able to respond?
			if (tran.mem.sink_node.getAuthCapability() != 2) {
				return(false); //authorized online
			}

			//stand-in - signal that advice is sent to update the sink
			tran.db.stand_in = 1;
			tran.db.rsp_code_req_rsp = "40";
		}
		finally {
			updateTranIccData(tran);
		}

		return(true);
	}

	private boolean doAdminValidation(Tran tran, boolean online) throws Exception
	{
		boolean should_process_pin = true;

		//validate the PIN and Card before the PIN is changed

		if (
			(  (tran.db.tran_type.equals("92"))
			&& (tran.mem.sink_node.getPinProcessingType() == 2)
			&& (tran.mem.sink_node.isPinCodeOnFile()))
		||	(tran.mem.sink_node.shouldValidateIssuerCardInfo())) {
			if (initCard(tran) == false) {
				tran.db.rsp_code_req_rsp = "56";
				return(true);
			}
		}

		//only process the PIN when changing the PIN
		if (
			(tran.db.tran_type.equals("92"))
		&&	(tran.mem.sink_node.getPinProcessingType() == 2)
		&&	(tran.mem.sink_node.isPinCodeOnFile())) {
			String pin_info[] = getCard(tran).getPinCode(tran.mem.source_node.useSecurePins());
			should_process_pin = (pin_info[1] == null) ? false : true;
		}

		if (should_process_pin)
			processSecurityInfoPin(tran);

		processSecurityInfoCvvOrCvv2(tran);

		//decline an invalid AVS result unless it may be left to the sink online
		if ((
			(tran.mem.sink_node.getAuthCapability() == 2)
		|| (online == false)
		|| (tran.mem.sink_node.shouldDeclineInvalidAVS()))
		&&	(tran.getAuthorizingTranProxy().containsInvalidAVSResult())) {
			tran.db.rsp_code_req_rsp = "59";
			tran.db.msg_reason_code_adv = "4001";
			tran.getAuthorizingTranProxy().zeroApprovedAmounts();
			return true;
		}

		//validate the card - if necessary
		if (tran.mem.sink_node.shouldValidateIssuerCardInfo()) {
			final String[] rsp_code  = new String[1];
			String track2_s = null;

			if (
				(tran.db.track2 != null)
			&&	(
						(tran.db.track2 == null)
					||	(tran.mem.pos_entry_mode == null)
					||	(!tran.mem.pos_entry_mode.getPanEntryMode().equals("02"))
				)
			) {
				track2_s = tran.db.track2.toString();
			}

			if (!getCard(tran).isValid(track2_s, tran.mem.validation_data, rsp_code)) {
				tran.db.rsp_code_req_rsp = rsp_code[0];
				return(true);
			}
		}

		//should change the PIN?
		if (
			(tran.db.tran_type.equals("92"))
		&&	(tran.mem.sink_node.getPinProcessingType() == 2)) {
			if (tran.mem.sink_node.isPinCodeOnFile()) {
				tran.db.additional_rsp_data = changePin(tran);
				tran.db.rsp_code_req_rsp = "00";
			}
			else {
				tran.db.rsp_code_req_rsp = "12";
				reportInvalidTranType(tran);
			}
			tran.db.msg_reason_code_adv = tran.db.msg_reason_code_req_in;
			tran.db.auth_reason = "2";
			tran.db.auth_type = "1";
			//validation request responded to locally - return the appropriate advice
			return true;
		}

		//is this sink able to respond?
		if (tran.mem.sink_node.getAuthCapability() == 2) {
			//place a hot-card on file if requested
			if (tran.db.tran_type.equals("90"))
				placeHoldOnCard(tran, tran.db.getHoldResponseCode());

			tran.db.rsp_code_req_rsp = "00";
			tran.db.auth_reason = "4";
			tran.db.auth_type = "1";
			return(true);
		}

		return(false); //authorized online
	}

	private final void authorizeAdminOnlineTimeout(Tran tran) throws Exception
	{
		//stand-in-timeout
		tran.db.stand_in = 3;
		tran.db.auth_reason = "3";
		tran.db.auth_type = "1";

		authorizeAdminOfflineOrTimeout(tran, true);
	}

	private final void authorizeAdminOffline(Tran tran, boolean online_auth_already_attempted) throws Exception
	{
		tran.db.auth_reason = "4";
		tran.db.auth_type = "1";

		final boolean authorized = authorizeAdminOfflineOrTimeout(tran, online_auth_already_attempted);

		if (authorized || (!online_auth_already_attempted)) {
			//stand-in - signal that advice concerning the offline action taken must be sent
			tran.db.stand_in = 2;
		}
	}

	private final boolean authorizeOnline(Tran tran) throws Exception
	{
		try {
			//should the hotcards be checked before going to the sink?
			if (shouldCheckHotcard(tran)) {
				//process the hotcard records
				if (readHotcard(tran)) {
					//stand-in - signal that advice is sent to update the sink
					tran.db.stand_in = 1;
					tran.db.msg_reason_code_adv = "1800";
					tran.getAuthorizingTranProxy().zeroApprovedAmounts();
					return(true);
				}
			}

			processSecurityInfo(tran);

			if (
				((tran.mem.sink_node.getAuthCapability() == 2)
				|| (tran.mem.sink_node.shouldDeclineInvalidAVS()))
			&&	(tran.getAuthorizingTranProxy().containsInvalidAVSResult())) {
				tran.db.stand_in = 1;
				tran.db.rsp_code_req_rsp = "59";
				return true;
			}

			if (tran.is3dSecureTransaction() || tran.isUcafTransaction())	{
				//3D secure must always be performed online
				if (tran.mem.sink_node.getAuthCapability() == 2) {
					tran.db.stand_in = 1;
					tran.db.rsp_code_req_rsp = "40";	
					return(true);
				}
				return(false);
			}

			//only stand-in if this tran type is allowed
			if (tran.isStandinAllowedForThisTranType() == false) {
				//must be performed online
				if (tran.mem.sink_node.getAuthCapability() == 2) {
					tran.db.stand_in = 1;
					tran.db.rsp_code_req_rsp  = "40";
					return(true);
				}
				return(false); //authorized online
			}

			//is this sink able to respond?
			if (tran.mem.sink_node.getAuthCapability() == 2) {
				tran.db.stand_in = 1;
				tran.db.auth_reason = "2";
				tran.db.auth_type = "4";
				//authorize locally based on the message class
				switch (tran.db.msg_class) {
					case 1:
						authorizeOnly(tran);
						tran.mem.sink_node.setReqSysTrace(tran);
						return(true);
					case 2:
						authorizeAndCapture(tran);
						tran.mem.sink_node.setReqSysTrace(tran);
						return(true);
					default:
						throw new XSoftwareFailure(); //dispatch error
				}
			}

			final String[] rsp_code  = new String[1];

			//should process the sink issuer's card information?
			if (tran.mem.sink_node.shouldValidateIssuerCardInfo()) {
				if (!isCardValid(tran)) {
					//stand-in - signal that advice is sent to update the sink
					tran.db.stand_in = 1;
					tran.db.auth_reason = "2";
					tran.db.auth_type = "4";
					tran.db.authorizing_inst = tran.mem.sink_node.getAuthorizingInst();
					return(true);
				}
			}

			boolean should_process_account = tran.mem.sink_node.shouldProcessIssuerAccountInfo();

			//should process the sink issuer's account information?
			if (tran.mem.sink_node.shouldValidateIssuerAccountInfo()) {

				if (should_process_account) {
					String tran_type = tran.db.tran_type;

					//no need to involve the sink issuer in card validation transactions
					if (tran_type.equals("39")) {//Card Validation
						authorizeOnly(tran);

						tran.db.stand_in = 1;
						tran.mem.sink_node.setReqSysTrace(tran);
						return(true);
					} 
				}

				if (!couldProcessAccount(tran, rsp_code, !should_process_account)) {
					//stand-in - signal that advice is sent to update the sink
					tran.db.stand_in = 1;
					tran.db.rsp_code_req_rsp = rsp_code[0];
					tran.db.authorizing_inst = tran.mem.sink_node.getAuthorizingInst();
					tran.db.auth_reason = "2";
					tran.db.auth_type = "0";

					return(true);
				}
			}

			tran.db.msg_reason_code_req_out = "1510";

		}
		finally {
			updateTranIccData(tran);
		}

		return(false);
	}

	//**************************************************
	//the tran manager has timed out waiting for a response
	//from the sink
	//**************************************************
	private final void authorizeOnlineTimeout(Tran tran) throws Exception
	{
		tran.db.auth_reason = "3";
		tran.db.auth_type = "0";

		//stand-in-timeout
		tran.db.stand_in = 3;

		authorizeOfflineOrTimeout(tran, true);
	}

	//**************************************************
	//the sink could not be reached - authorize in stand-in
	//**************************************************
	private final void authorizeOffline(Tran tran, boolean online_auth_already_attempted) throws Exception
	{
		//unable-to-go-online
		tran.db.auth_reason = "4";
		tran.db.auth_type = "1";

		//unable-to-go-online advice reason code
		tran.db.msg_reason_code_adv = "1003";

		//Stand-in-OK
		tran.db.stand_in = 2;

		//go offline for the specified tran types
		authorizeOfflineOrTimeout(tran, online_auth_already_attempted);
	}

	private boolean shouldCheckHotcard(Tran tran) throws Exception {
		final int auth_capability = tran.mem.sink_node.getAuthCapability();
		if	((auth_capability == 2)
			||	((auth_capability == 1)
			&&	(!tran.mem.sink_node.isAvailable(tran)))) {
			return(true);
		}

		//otherwise check hotcards only if the card processing requires it
		final int interface_control = tran.mem.sink_node.getCardProcessing();
		if ((interface_control != 1) && (interface_control != 2))
			return(false);

		return true;
	}

	private boolean readHotcard(Tran tran) throws Exception {
		if (tran.db.pan == null)
			return false;

		if (initCard(tran) == false) {
			tran.db.rsp_code_req_rsp = "56";
			return true;
		}

		final String[] rsp_code = new String[] {null};
		if (getCard(tran).isOnHold(rsp_code) == true) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return true;
		}

		//the card is not a hotcard, continue

		return false;
	}

	private final boolean authorizeOfflineOrTimeout(Tran tran, boolean online_auth_already_attempted) throws Exception
	{
		try {
			//as a precaution set the response code to not get an unexpected response
			final String current_rsp_code_req_rsp = tran.db.rsp_code_req_rsp;
			if (current_rsp_code_req_rsp == null || Iso8583Post.RspCode.isApprove(current_rsp_code_req_rsp))
				tran.db.rsp_code_req_rsp = "91";

			if	(	(!online_auth_already_attempted && shouldCheckHotcard(tran)) || 
				(	online_auth_already_attempted && (tran.mem.sink_node.getAuthCapability() == 1))) {
				//process the hotcard records
				if (readHotcard(tran)) {
					tran.db.msg_reason_code_adv = "1800";
					tran.getAuthorizingTranProxy().zeroApprovedAmounts();
					return true;
				}
			}

			//do not process online - it has already been done
			if (!online_auth_already_attempted)
				processSecurityInfo(tran);

			//do not process online - it has already been done
			if (!online_auth_already_attempted && tran.getAuthorizingTranProxy().containsInvalidAVSResult()) {
				tran.db.rsp_code_req_rsp = "59";
				tran.db.msg_reason_code_adv = "4001";
				tran.getAuthorizingTranProxy().zeroApprovedAmounts();
				return true;
			}

			if (tran.mem.sink_node.getAuthCapability() == 3) {
				return false;
			}

			//has the value of Stand-In allowed been set to false?
			if (tran.mem.standin_allowed == false) {
				return false;
			}

			//only stand-in if this entry mode is allowed
			if (!CardParms.isStandInAllowedOnEntryMode(tran))
				return false;

			if (tran.is3dSecureTransaction() || tran.isUcafTransaction())	{
				//3D secure must always be performed online
				if (tran.mem.sink_node.getAuthCapability() == 2) {
					tran.db.rsp_code_req_rsp = "40";
				}
				return(false);
			}

			//only stand-in if this tran type is allowed
			if (tran.isStandinAllowedForThisTranType() == false) {
				//must be performed online
				if (tran.mem.sink_node.getAuthCapability() == 2) {
					tran.db.rsp_code_req_rsp  = "40";
				}
				return(false); //authorized online
			}

			if (tran.isIccChipTransaction() && !tran.mem.sink_node.isEmvAuthConfigured()) {
				tran.db.rsp_code_req_rsp = "40";
				return false;
			}

			//authorize those modes of tran that are supported by the offline authorization
			if (tran.db.msg_class == 1) {
				authorizeOnly(tran);
				return true;
			} else if (tran.db.msg_class == 2) {
				authorizeAndCapture(tran);
				return true;
			}
		}
		finally {
			updateTranIccData(tran);
		}

		return(false);
	}

	private final boolean authorizeReversalRequestOnline(Tran tran) throws Exception
	{
		throw new XTmDeclineTran(tran, "40");
	}

	private final void authorizeReversalOffline(Tran tran, boolean online_auth_already_attempted) throws Exception {
		throw new XTmDeclineTran(tran, "40");
	}

	private final void authorizeReversalRequestOnlineTimeout(Tran tran) throws Exception {
		throw new XTmDeclineTran(tran, "40");

	}

	private final void forcepostResponse(Tran tran) throws XTmDeclineTran, Exception
	{
	    final String tran_type = tran.db.tran_type;

	    if ((tran.mem.sink_node.getAuthCapability() == 3) && (tran.mem.sink_node.getCardProcessing() != 2) )
				return;

		final boolean is_declined_tran = (   (tran.db.rsp_code_req_rsp != null) && (!Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp))  );
	
		//if the response code already indicates that the transaction was not successful, then 
		//simply back out
		if (is_declined_tran) {
			updateIccData(tran.getAuthorizingTranProxy(), tran.mem.sink_node.getEmvScheme()); 
			return;
		}

	    //couple the card to the transaction first so that the results can be reversed
	    if (initCard(tran) == false)
		return;

		try {

		if (Iso8583.TranType.isDebit(tran_type)) {
		    forcepostDebit(tran, true);
		    return;
		}
		if  (Iso8583.TranType.isCredit(tran_type)) {
		    forcepostCredit(tran, true);
		    return;
		}
		if  (Iso8583.TranType.isTransfer(tran_type)) {
		    forcepostTransfer(tran, true);
		    return;
		}

		//only capture transactions are posted for payment
		if  (Iso8583.TranType.isPayment(tran_type)) {
			if (tran.db.msg_class == 2) {
				forcepostPayment(tran, true);
			}
			return;
		}
		if  (Iso8583.TranType.isInquiry(tran_type)) {
			forcepostDebit(tran, true);
			return;
		}
	
		}
		catch (XTmIssAccountNotFound e) {
			AEventRecord event_record = new TranmgrApproveIssAccountNotFound();
			addContext(event_record, tran, e);
			EventRecorder.recordEvent(event_record);

			//reverse the decline
			e.reverseDecline();
		}
		finally {
			updateIccData(tran.getAuthorizingTranProxy(), tran.mem.sink_node.getEmvScheme());
		}
	}

	private final void forcepostAdvice(Tran tran) throws XTmDeclineTran, Exception
	{
		final String tran_type = tran.db.tran_type;


		//Declined advices are not posted; only approved transactions are.

		if ((tran.mem.sink_node.getAuthCapability() == 3) && (tran.mem.sink_node.getCardProcessing() != 2) )
				return;

		final boolean is_declined_tran = (   (tran.db.rsp_code_req_rsp != null) && (!Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp))  );
		if (is_declined_tran) {
			return;
		}

		//couple the card to the transaction first so that the results can be reversed
		if (initCard(tran) == false) {
			//a missing card is an error only when authorizing locally
			if (tran.mem.sink_node.getAuthCapability() == 2) {
				throw new XTmCardNotFound(tran);
			}
		    return;
		}

		try {
		if (Iso8583.TranType.isDebit(tran_type)) {
		    forcepostDebit(tran, false);
		    return;
		}
		if  (Iso8583.TranType.isCredit(tran_type)) {
		    forcepostCredit(tran, false);
		    return;
		}
		if  (Iso8583.TranType.isTransfer(tran_type)) {
		    forcepostTransfer(tran, false);
		    return;
		}

		//only capture transactions accepted for payment
		if  (Iso8583.TranType.isPayment(tran_type)) {
			if (tran.db.msg_class == 2) {
				forcepostPayment(tran, false);
			}
			else {
				throw new XTmTranTypeInvalid(tran.getAuthorizingTranProxy());
			}
			return;
		}
		
		//other tran types are not posted on advice
		return;

		}
		catch (XTmIssAccountNotFound e) {

		//reverse the decline
			e.reverseDecline();

			if (tran.mem.sink_node.getAuthCapability() != 2) {
				AEventRecord event_record = new TranmgrApproveIssAccountNotFound();
				addContext(event_record, tran, e);
				EventRecorder.recordEvent(event_record);
			}
			else
				throw e;
		}
	}

	private String placeHoldOnCard(Tran tran, String hold_rsp_code) throws XTmDeclineTran, Exception
	{
		String msg_reason_code = "";

		if (tran.db.tran_type.equals("90") == false)
			return hold_rsp_code;

		//place the hold on the card on file if the card is managed here
		if (	tran.mem.sink_node.shouldValidateIssuerCardInfo()
		    ||	(tran.mem.sink_node.getAuthCapability() != 3)) {

			if (initCard(tran) == false) {
				throw new XTmCardNotFound(tran);
			}

			getCard(tran).placeHold(hold_rsp_code);
		}

		tran.db.rsp_code_req_rsp = "00";
		return hold_rsp_code;
	}

	private void removeHoldOnCard(Tran tran, boolean validate_card) throws XTmDeclineTran, Exception
	{
		if (initCard(tran) == false) {
			throw new XTmCardNotFound(tran);
		}

		getCard(tran).placeHold(null);	//null means remove it

		tran.db.rsp_code_req_rsp = "00";
	}

	protected void processEmvData(Tran tran) throws XBelvidor, SQLException, Exception {
		if (tran.isIccChipTransaction()) {
			final boolean emv_auth_configured = tran.mem.sink_node.isEmvAuthConfigured();

			//a chip transaction authorized locally requires EMV authorization to be configured
			if (tran.mem.sink_node.getAuthCapability() == 2 && !emv_auth_configured) {
				throw new XTmDeclineTran(tran, "40", TranmgrEmvAuthNotConfig.class, new String[] { tran.mem.sink_node.getNodeName() });
			}

			if (emv_auth_configured) {
				IccData req_icc_data = tran.getRequestIccData();

				if (req_icc_data==null)
					throw new XSoftwareFailure("ICC data not present when trying to authorize an EMV transaction");

				IccData rsp_icc_data = new IccData();
				rsp_icc_data.setIccResponse(new IccResponse());
				final AEmvScheme scheme = tran.mem.sink_node.getEmvScheme();
					
				try {
					scheme.authorizeEmvTran(req_icc_data.getIccRequest(), rsp_icc_data.getIccResponse(), tran.getTranProxy());
				}
				catch (XEmvSchemeValidationFailed e) {
					EventRecorder.recordEvent(e);

					XTmDeclineTran x = new XTmDeclineTran(tran, e.getResponseCode(), TranmgrDeclineEmv.class,
							new String[] {tran.mem.sink_node.getEmvScheme().getName(), tran.db.pan, tran.db.card_seq_nr, e.getResponseCode()});
				
					
					throw x;
				}
				catch (XEmvSchemeDataMissing e) {
					XEmvSchemeDataMissing e1 = new XEmvSchemeDataMissing(e.getEmvSchemeName(), e.getFields(), tran.mem.sink_node.getNodeName());
					EventRecorder.recordEvent(e1);

					throw new XTmDeclineTran(tran, "30");
				}
				finally {
					tran.setRequestIccData(req_icc_data);
					tran.setResponseIccData(rsp_icc_data);
				}
			}
		}
	}

	private void processSecurityInfo(Tran tran) throws Exception  {
		processSecurityInfoCvvOrCvv2(tran); 
		processSecurityInfoPin(tran);
		processEmvData(tran);
	}

	private void forcePostReversal(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception
	{

		if (tran.db.getMsgType() == 1024 || tran.db.getMsgType() == 1025 ) 
            throw new XTmDeclineTran(tran, "40");

		reverse(tran, original_tran);
	}

	private void forcePostCompletion(Tran tran) throws XTmDeclineTran, Exception {
		if (tran.db.amount_tran_final != tran.db.amount_tran_approved) {
			reverse(tran, tran);
		}
	}

	private void reverse(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception {
		final int sink_auth_cap = tran.mem.sink_node.getAuthCapability();
		final int sink_card_proc = tran.mem.sink_node.getCardProcessing();
		if (	(sink_auth_cap != 2) 
			&&	(sink_auth_cap != 1)
			&&	(sink_card_proc != 1)
			&&	(sink_card_proc != 2)) {
			return;
		}
		if (tran.db.pan == null)
			return;

        final int msg_class;
        final int msg_type;
		final String tran_type;
		if (original_tran != null) {
            msg_class = original_tran.db.msg_class;
            msg_type  = original_tran.db.msg_type;
			tran_type = original_tran.db.tran_type;
        }
        else {
            msg_class = tran.db.msg_class;
            msg_type  = tran.db.msg_type;
            tran_type = tran.db.tran_type;
		}

		if (msg_class == 1) {
            if (	(   (msg_type == 288)
                ||  (msg_type == 289)  )
            &&
                (   (tran_type.equals("22"))
                ||  (tran_type.equals("20"))) ) {

                reverseCapture(tran, original_tran);
			} else if (Iso8583.TranType.isInquiry(tran_type)) {
                reverseCapture(tran, original_tran);
			} else {
                reverseAuth(tran, original_tran);
			}
		} else if (msg_class == 2) {
			if (	(	(msg_type == 512) 
				||	(msg_type == 513)) 
			||	(	(msg_type == 544)
				||	(msg_type == 545))) {
                reverseCapture(tran, original_tran);
            }
        }
    }

	private final boolean isCardValid(Tran tran) throws Exception
	{
		final String[]  rsp_code  = new String[1];
		if (initCard(tran) == false) {
			tran.db.rsp_code_req_rsp = "56";
			return(false);
		}

		String track2_s = null;

		if (
			(tran.db.track2 != null)
		&&	(
					(tran.db.track2 == null)
				||	(tran.mem.pos_entry_mode == null)
				||	(!tran.mem.pos_entry_mode.getPanEntryMode().equals("02"))
			)
		) {
			track2_s = tran.db.track2.toString();
		}

		if (!getCard(tran).isValid(track2_s, tran.mem.validation_data, rsp_code)) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return(false);
		}
		return(true);
	}

	private final boolean couldProcessAccount(Tran tran, String rsp_code[], boolean validate_presence_only) throws Exception
	{
		final String tran_type = tran.db.tran_type;

		if (Iso8583.TranType.isCredit(tran_type)) {
			final Account account = getCard(tran).getAccount(tran.db.to_account, tran.db.account_id_2, rsp_code);

			if (account == null)
				return(false);

			tran.db.to_account = account.getType();
			tran.db.account_id_2 = account.getId();
			tran.mem.currency_code_account = account.getCurrencyCode();

			if (validate_presence_only) {
				return(true);
			}

		} else if (Iso8583.TranType.isTransfer(tran_type)) {
			final Account from_account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code);

			if (from_account == null)
				return(false);

			final Account to_account = getCard(tran).getAccount(tran.db.to_account, tran.db.account_id_2, rsp_code);

			if (to_account == null)
				return(false);

			tran.db.from_account = from_account.getType();
			tran.db.to_account = to_account.getType();
			tran.db.account_id_1 = from_account.getId();
			tran.db.account_id_2 = to_account.getId();
			tran.mem.currency_code_account = from_account.getCurrencyCode();
			if (validate_presence_only) {
				return(true);
			}
		} else {
			final Account account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code);
			if (account == null)
				return(false);

			if (!"39".equals(tran_type)) { // card validation keeps the requested account type
				tran.db.from_account = account.getType(); 
			}

			tran.db.account_id_1 = account.getId();
			tran.mem.currency_code_account = account.getCurrencyCode();

			if (validate_presence_only) {
				return(true);
			}

			double tran_goods = 0.0;
			double tran_cash = 0.0;
			double settle_goods = 0.0;
			double settle_cash = 0.0;
			double goods = 0.0;
			double cash = 0.0;

			if (tran_type.equals("01")) {
				tran_cash = tran.db.amount_tran_requested;
				settle_cash = tran.db.source_node_amount_requested;
			} else if (tran_type.equals("09") || tran_type.equals("02")) {
				tran_goods = tran.db.amount_tran_requested - tran.db.amount_cash_requested;
				settle_goods = tran.db.source_node_amount_requested - tran.db.source_node_cash_requested;
				tran_cash = tran.db.amount_cash_requested;
				settle_cash = tran.db.source_node_cash_requested;
			} else {
				tran_goods = tran.db.amount_tran_requested;
				settle_goods = tran.db.source_node_amount_requested;
			}
			goods = account.convertAmount(tran_goods, tran.db.currency_code_tran, settle_goods, tran.db.source_node_currency_code);
			cash = account.convertAmount(tran_cash, tran.db.currency_code_tran, settle_cash, tran.db.source_node_currency_code);

			account.checkVelocity(goods, cash);
		
			rsp_code[0] = account.getResponseCode();
			return(rsp_code[0].equals("00"));
		}
		return(true);
	}

	private boolean authorizeAdminOfflineOrTimeout(Tran tran, boolean online_auth_already_attempted) throws Exception
	{
		//as a precaution set the response code to not get an unexpected response
		final String current_rsp_code_req_rsp = tran.db.rsp_code_req_rsp;
		if (current_rsp_code_req_rsp == null || Iso8583Post.RspCode.isApprove(current_rsp_code_req_rsp))
			tran.db.rsp_code_req_rsp = "91";

		try 
		{
		if	(	(!online_auth_already_attempted && shouldCheckHotcard(tran)) || 
				(	online_auth_already_attempted && (tran.mem.sink_node.getAuthCapability() == 1))) {
			//process the hotcard records
			if (readHotcard(tran)) {
				tran.db.msg_reason_code_adv = "1800";
				return true;
			}
		}
			
		if (!online_auth_already_attempted && doAdminValidation(tran, false)) {
			//either approved offline or image returned
			return true;
		}

		if (tran.mem.standin_allowed == false) {
			
			tran.db.auth_reason = "1";
			tran.db.auth_type = "1";
			return false; //unsupported tran
		}

		final String  rsp_code[]  = new String[1];
		
		if (tran.mem.sink_node.getAuthCapability() == 3)
			return(false);

		if (tran.db.tran_type.equals("92")) {
			//the PIN cannot be changed in stand-in
			return(false);
		}

		if (tran.db.tran_type.equals("90")) {
			placeHoldOnCard(tran, tran.db.getHoldResponseCode());
		}

		}

		finally
		{
			updateIccData(tran.getAuthorizingTranProxy(), tran.mem.sink_node.getEmvScheme()); 
		}

		tran.db.rsp_code_req_rsp = "00";
		tran.db.msg_reason_code_adv = tran.db.msg_reason_code_req_in;

		return(true);
			
	}

	private final void authorizeAndCapture(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;

		tran.db.authorizing_inst = tran.mem.sink_node.getAuthorizingInst();

		tran.db.auth_type = "4";

		tran.db.amount_tran_approved = 0;
		tran.db.amount_cash_approved = 0;
		tran.db.fee_tran_net = 0;

		if (isCardValid(tran) == false) {
			//tran.db.rsp_code_req_rsp has been set by the card validation
			return;
		}

		tran.db.rsp_code_req_rsp = "00";
		tran.mem.cardholder_info = getCard(tran).getCardholderInfo();

		if (Iso8583.TranType.isDebit(tran_type)) {
			authorizeAndCaptureDebit(tran);
		} else if (Iso8583.TranType.isCredit(tran_type)) {
			authorizeAndCaptureCredit(tran);
		} else if (Iso8583.TranType.isTransfer(tran_type)) {
			authorizeAndCaptureTransfer(tran);
		} else if (Iso8583.TranType.isPayment(tran_type)) {
			authorizeAndCapturePayment(tran);
		} else if (Iso8583.TranType.isInquiry(tran_type)) {
			authorizeAndCaptureDebit(tran);
		} else {
			tran.db.rsp_code_req_rsp = "12";
			reportInvalidTranType(tran);
		}
	}

	private void authorizeOnlyDebit(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		double tran_goods = 0.0;
		double tran_cash = 0.0;
		double settle_goods = 0.0;
		double settle_cash = 0.0;

		final Account account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code); 
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return;
		}

		if (tran.db.tran_type.equals("01")) {
			tran_cash = (tran.db.amount_tran_requested == Double.MIN_VALUE) ? 0 : tran.db.amount_tran_requested;
			settle_cash = (tran.db.source_node_amount_requested  == Double.MIN_VALUE) ? 0 : tran.db.source_node_amount_requested;
		} else if (tran.db.tran_type.equals("09") || tran.db.tran_type.equals("02")) {
			tran_cash = (tran.db.amount_cash_requested == Double.MIN_VALUE) ? 0 : tran.db.amount_cash_requested;
			settle_cash = (tran.db.source_node_cash_requested  == Double.MIN_VALUE) ? 0 : tran.db.source_node_cash_requested;
			tran_goods = tran.db.amount_tran_requested - tran_cash;
			settle_goods = tran.db.source_node_amount_requested - settle_cash;
		} else {
			tran_goods = tran.db.amount_tran_requested;
			settle_goods = tran.db.source_node_amount_requested;
		}

		tran.db.auth_id_rsp = getAuthIdRsp();
		account.authorizeOnly(tran.getReservedFundsAuthRefNr(), tran_goods, tran_cash, tran.db.fee_tran_original, settle_goods, settle_cash, tran.db.source_node_fee_original, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran.db.auth_life_cycle, tran.db.auth_id_rsp, tran.db.merchant_type);
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);
		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {

			tran.db.from_account = account.getType();
			tran.db.account_id_1 = account.getId();
			tran.mem.currency_code_account = account.getCurrencyCode();
			tran.mem.balances = buildBalances(account);
			tran.getAuthorizingTranProxy().approveRequestedAmounts();
		} else {
			tran.db.auth_id_rsp = null;
		}
	}

	private void authorizeOnlyCredit(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		final Account account = getCard(tran).getAccount(tran.db.to_account, tran.db.account_id_2, rsp_code);
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return;
		}

		tran.db.auth_id_rsp = getAuthIdRsp();
		tran.db.to_account = account.getType();
		tran.db.account_id_2 = account.getId();
		tran.mem.currency_code_account = account.getCurrencyCode();
		tran.mem.balances = buildBalances(account);
		tran.getAuthorizingTranProxy().approveRequestedAmounts();
	}

	private void authorizeOnlyTransfer(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		double tran_goods = 0.0;
		double tran_cash = 0.0;
		double settle_goods = 0.0;
		double settle_cash = 0.0;

		final Account account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code); 
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return;
		}

		tran_cash = (tran.db.amount_tran_requested == Double.MIN_VALUE) ? 0 : tran.db.amount_tran_requested;

		settle_cash = (tran.db.source_node_amount_requested  == Double.MIN_VALUE) ? 0 : tran.db.source_node_amount_requested;

		tran.db.auth_id_rsp = getAuthIdRsp();
		account.authorizeOnly(tran.getReservedFundsAuthRefNr(), tran_goods, tran_cash, tran.db.fee_tran_original, settle_goods, settle_cash, tran.db.source_node_fee_original, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran.db.auth_life_cycle, tran.db.auth_id_rsp, tran.db.merchant_type);
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);
		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {

			tran.db.from_account = account.getType();
			tran.db.account_id_1 = account.getId();
			tran.mem.currency_code_account = account.getCurrencyCode();
			tran.mem.balances = buildBalances(account);
			tran.getAuthorizingTranProxy().approveRequestedAmounts();
		} else {
			tran.db.auth_id_rsp = null;
		}
	}

	protected final void authorizeOnly(Tran tran) throws Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;

		tran.db.authorizing_inst = tran.mem.sink_node.getAuthorizingInst();

		tran.db.auth_type = "4";

		tran.db.amount_tran_approved = 0.0;
		tran.db.amount_cash_approved = 0.0;
		tran.db.fee_tran_net = 0.0;

		if (isCardValid(tran) == false) {
			//tran.db.rsp_code_req_rsp has been set by the card validation
			return;
		}

		tran.db.rsp_code_req_rsp = "00";
		tran.mem.cardholder_info = getCard(tran).getCardholderInfo();

		boolean tran_type_supported = false;
		if (Iso8583.TranType.isDebit(tran_type)) {
			if (tran_types_debit.containsKey(tran_type)) {
				authorizeOnlyDebit(tran);
				tran_type_supported = true;
			}
		} else if (Iso8583.TranType.isCredit(tran_type)) {
			if (tran_types_credit.containsKey(tran_type)) {
				authorizeOnlyCredit(tran);
				tran_type_supported = true;
			}
		} else if (Iso8583.TranType.isTransfer(tran_type)) {
			if (tran_types_transfer.containsKey(tran_type)) {
				authorizeOnlyTransfer(tran);
				tran_type_supported = true;
			}
		} else if (Iso8583.TranType.isInquiry(tran_type)) {
			if (tran_types_inquery.containsKey(tran_type)) {
				authorizeOnlyDebit(tran);
				tran_type_supported = true;
			}
		}

		if (!tran_type_supported) {
			tran.db.rsp_code_req_rsp = "12";
			reportInvalidTranType(tran);
		}
	}

	private final void authorizeAndCaptureCredit(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;

		final Account account = getCard(tran).getAccount(tran.db.to_account, tran.db.account_id_2, rsp_code); 
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return;
		}


		account.authorizeAndCredit(tran.db.amount_tran_requested, tran.db.fee_tran_original
						, tran.db.source_node_amount_requested, tran.db.source_node_fee_original
						, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);
		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.auth_id_rsp = getAuthIdRsp();

			tran.db.to_account = account.getType();
			tran.db.account_id_2 = account.getId();
			tran.mem.currency_code_account = account.getCurrencyCode();
			tran.mem.balances = buildBalances(account);
			tran.db.amount_tran_approved = tran.db.amount_tran_requested;
			tran.db.fee_tran_net = tran.db.fee_tran_original;
		}
	}

	private final void authorizeAndCaptureDebit(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;

		final Account account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code); 
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return;
		}

		double tran_goods = 0.0;
		double tran_cash = 0.0;
		double settle_goods = 0.0;
		double settle_cash = 0.0;

		if (tran_type.equals("01")) {
			tran_cash = (tran.db.amount_tran_requested == Double.MIN_VALUE) ? 0 : tran.db.amount_tran_requested;
			settle_cash = (tran.db.source_node_amount_requested  == Double.MIN_VALUE) ? 0 : tran.db.source_node_amount_requested;
		} else if (tran_type.equals("09") || tran_type.equals("02")) {
			tran_cash = (tran.db.amount_cash_requested == Double.MIN_VALUE) ? 0 : tran.db.amount_cash_requested;
			settle_cash = (tran.db.source_node_cash_requested  == Double.MIN_VALUE) ? 0 : tran.db.source_node_cash_requested;
			tran_goods = tran.db.amount_tran_requested - tran_cash;
			settle_goods = tran.db.source_node_amount_requested - settle_cash;
		} else {
			tran_goods = tran.db.amount_tran_requested;
			settle_goods = tran.db.source_node_amount_requested;
		}

		account.authorizeAndDebit(tran_goods, tran_cash, tran.db.fee_tran_original, settle_goods, settle_cash, tran.db.source_node_fee_original, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);
		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.auth_id_rsp = getAuthIdRsp();

			tran.db.from_account = account.getType();
			tran.db.account_id_1 = account.getId();
			tran.mem.currency_code_account = account.getCurrencyCode();
			tran.mem.balances = buildBalances(account);
			tran.getAuthorizingTranProxy().approveRequestedAmounts();
		} 
	}

	private final void authorizeAndCapturePayment(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;
		
		//pick the default response code so that not-supported payments are denied
		tran.db.rsp_code_req_rsp = "12";

		if (tran_type.equals("51")) {
			tran.db.rsp_code_req_rsp = "00";
			
			tran.db.auth_id_rsp = getAuthIdRsp();

			tran.db.amount_tran_approved = tran.db.amount_tran_requested;
			return;
		}
		
		if (tran_type.equals("50") == false) {
			reportInvalidTranType(tran);
			return;
		}

		final Account account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code); 
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return;
		}

		account.authorizeAndPayment(tran.db.amount_tran_requested, tran.db.fee_tran_original
						, tran.db.source_node_amount_requested, tran.db.source_node_fee_original
						, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );
		tran.db.rsp_code_req_rsp = account.getResponseCode();

		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.auth_id_rsp = getAuthIdRsp();

			tran.db.from_account = account.getType();
			tran.db.account_id_1 = account.getId();
			tran.mem.currency_code_account = account.getCurrencyCode();
			tran.mem.balances = buildBalances(account);
			tran.db.amount_tran_approved = tran.db.amount_tran_requested;
			tran.db.fee_tran_net = tran.db.fee_tran_original;
		}

	}

	private final void authorizeAndCaptureTransfer(Tran tran) throws Exception  {
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;


		final Account from_account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code); 
		if (from_account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			return;
		}

		Account to_account = null;
		if (!tran.db.tran_type.equals("41")) {
			to_account = getCard(tran).getAccount(tran.db.to_account, tran.db.account_id_2, rsp_code);
			if (to_account == null) {
				tran.db.rsp_code_req_rsp = rsp_code[0];
				return;
			}
		}


		from_account.authorizeAndTransfer(tran.db.amount_tran_requested, tran.db.fee_tran_original
						, tran.db.source_node_amount_requested, tran.db.source_node_fee_original
						, tran.db.currency_code_tran, tran.db.source_node_currency_code, to_account, tran_type );
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, from_account);

		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.auth_id_rsp = getAuthIdRsp();
			tran.db.from_account = from_account.getType();
			tran.db.account_id_1 = from_account.getId();
			if (to_account != null) {
				tran.db.to_account = to_account.getType();
				tran.db.account_id_2 = to_account.getId();
			}

			tran.mem.currency_code_account = from_account.getCurrencyCode();
			tran.mem.balances = buildBalances(from_account, to_account);
			tran.db.amount_tran_approved = tran.db.amount_tran_requested;
			tran.db.fee_tran_net = tran.db.fee_tran_original;
		}
	}

	/**************************************************************************************
	 * Add the ledger and available balances for the account.
	 ***********************************************************************************/
	private void addBalances(AdditionalAmounts balances, Account account) throws Exception {
	    if (balances == null) {
	    	return;
	    }
	    if (account == null) {
	    	return;
	    }
		double value = account.getLedgerBalance();
		AdditionalAmount balance = new AdditionalAmount(account.getType(), "01",
				account.getCurrencyCode(), value);
		balances.addAdditionalAmount(balance);

		value = account.getAvailableAmount();
		balance = new AdditionalAmount(account.getType(), "02",
				account.getCurrencyCode(), value);
		balances.addAdditionalAmount(balance);
	}

	/**************************************************************************************
	 * Build balances for the account.
	 ***********************************************************************************/
	private AdditionalAmounts buildBalances(Account account) throws Exception {
		AdditionalAmounts balances = new AdditionalAmounts();
		addBalances(balances, account);
		return balances;
	}

	/**************************************************************************************
	 * Build balances for the from and to accounts.
	 ***********************************************************************************/
	private AdditionalAmounts buildBalances(Account from_account, Account to_account)  throws Exception {
		AdditionalAmounts balances = new AdditionalAmounts();

		addBalances(balances, from_account);
		addBalances(balances, to_account);

		return balances;
    }

	/**************************************************************************************
	 * Change the PIN.
	 *
	 * @param tran the Tran object for the transaction
	 * @throws    XTmDeclineTran    Root-cause transaction management decline exception.
	 * @throws	 Exception		   any exception
	 **********************************************************************************/
	private final String changePin(Tran tran) throws XTmDeclineTran, Exception {
		//the PIN is changed only when verified locally
		if (tran.mem.sink_node.getPinProcessingType() != 2) {
			return(null);
		}

		//the PIN code must be on file
		if (tran.mem.sink_node.isPinCodeOnFile() == false) {
			return(null);
		}

		//new pin
		if (tran.mem.source_node_security_info == null || tran.mem.source_node_security_info.length() < 9) {
			tran.db.rsp_code_req_rsp = "30";
			throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
		}

		final boolean should_use_secure_pin = tran.mem.source_node.useSecurePins();
		final boolean is_secure_pin = (tran.mem.source_node_security_info.charAt(0) == '\u0001');
		if (should_use_secure_pin != is_secure_pin)
			throw new XTmPinNotPresent(tran, should_use_secure_pin);
		final String new_pin = tran.mem.source_node_security_info.substring(1, 9);

		final String pin_info[];
		if (initCard(tran) == false) {
			throw new XTmCardNotFound(tran);
		}

		pin_info = getCard(tran).getPinCode(is_secure_pin);
		if (pin_info[0] == null) {
			throw new XTmPinCodeNotFound(tran);
		}

		int pin_info_int = Integer.valueOf(pin_info[0]).intValue();
		try {
			String new_pin_code = null;
			try {
				final DesKwp source_kwp = tran.mem.source_node.getKwp();
				if (source_kwp == null)
					throw new XSoftwareFailure("The source node KWP has not been setup.");
				switch (tran.mem.sink_node.getPinVerificationMethod()) {
				case 0: //IBM
					String track2_or_pan = (tran.db.track2 != null) ? tran.db.track2 : tran.db.pan;

					DesKvpIbm sink_kvp_ibm = tran.mem.sink_node.getKvpIbm();
					new_pin_code = sink_kvp_ibm.generatePinOffset(
							Convert.toStringHex(new_pin),
							pin_info_int,
							source_kwp, track2_or_pan);
					break;
				case 1: //Visa
					DesKvpVisaGroup sink_kvp_visa = tran.mem.sink_node.getKvpVisa();
					new_pin_code = sink_kvp_visa.generatePvv(pin_info_int, tran.db.pan,
							Convert.toStringHex(new_pin), source_kwp);
					break;
				default:
					throw new XSoftwareFailure(
							"PIN verification method was not set to either IBM or Visa. Value: "
								+ tran.mem.sink_node.getPinVerificationMethod()
					);
				}

				//now modify the pin
				getCard(tran).modifyPinCode(is_secure_pin, new_pin_code);

				if (tran.mem.sink_node.getPinVerificationMethod() == 1)
					new_pin_code = pin_info[0] + new_pin_code;
			}
			finally {
				updateTranIccData(tran);
			}
			return(new_pin_code);
		}
		catch (Exception e) {
			throw (XTmCryptoChangePinFailed) new XTmCryptoChangePinFailed(tran.getAuthorizingTranProxy()).initCause(e);
		}
	}

	/**************************************************************************************
	 * Forcepost applies the credit and records it.
	 *
	 * @param tran the Tran object for the transaction
	 * @param is_response	   used to indicate if this is a response or an advice
	 * @throws    XTmDeclineTran    Root-cause transaction management decline exception.
	 * @throws	 Exception		   any exception
	 **********************************************************************************/
	private final void forcepostCredit(Tran tran, boolean is_response) throws XTmDeclineTran, Exception
	{

		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;

		final Account account = getCard(tran).getAccount(tran.db.to_account, tran.db.account_id_2, rsp_code); 

		if (account == null)
				throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), tran.db.to_account, tran.db.account_id_2, rsp_code[0]);

		double tran_amount;
		double settle_amount;
		if (is_response) {
			tran_amount = tran.db.amount_tran_approved;
			settle_amount = tran.db.source_node_amount_approved;
		} else {
			tran_amount = tran.db.amount_tran_final;
			settle_amount = tran.db.source_node_amount_final;
		}

		//financial messages post the credit, authorizations only credit the available balance
		if (tran.db.msg_class == 2) {
			account.applyCredit(tran_amount, tran.db.fee_tran_net , settle_amount, tran.db.source_node_fee_net
						, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );
			tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);
		} else if ((tran.db.msg_class == 1) && (account instanceof Account)) {
			Account acc_handle = account;
			acc_handle.applyCreditToAvailableBalanceOnly(tran_amount, tran.db.fee_tran_net , settle_amount, tran.db.source_node_fee_net
						, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );
			tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);
		}


		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.to_account = account.getType();
			tran.db.account_id_2 = account.getId();
			return;
		}

		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}

	private final void forcepostDebit(Tran tran, boolean is_response) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;

		final Account account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code);
		if (account == null) {

			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), tran.db.from_account, tran.db.account_id_1, rsp_code[0]);
		}

		double tran_amount_total = 0.0;
		double tran_amount_cash = 0.0;
		double settle_amount_total = 0.0;
		double settle_amount_cash = 0.0;

		double tran_goods = 0.0;
		double tran_cash = 0.0;
		double settle_goods = 0.0;
		double settle_cash = 0.0;

		if (is_response) {
			tran_amount_total = tran.db.amount_tran_approved;
			tran_amount_cash = tran.db.amount_cash_approved;
			settle_amount_total = tran.db.source_node_amount_approved;
			settle_amount_cash = tran.db.source_node_cash_approved;
		} else {
			tran_amount_total = tran.db.amount_tran_final;
			tran_amount_cash = tran.db.amount_cash_final;
			settle_amount_total = tran.db.source_node_amount_final;
			settle_amount_cash = tran.db.source_node_cash_final;
		}

		//now determine the division of amounts in the case of goods, cash, etc.
		if (tran_type.equals("01")) {
			tran_cash = tran_amount_total;
			settle_cash = settle_amount_total;
		} else if (tran_type.equals("09") || tran_type.equals("02")) {
			tran_goods = tran_amount_total - tran_amount_cash;
			settle_goods = settle_amount_total - settle_amount_cash;
			tran_cash = tran_amount_cash;
			settle_cash = settle_amount_cash;
		} else if (!Iso8583.TranType.isInquiry(tran_type)) { 
			tran_goods = tran_amount_total;
			settle_goods = settle_amount_total;
		}

		if (tran.db.msg_class == 1) {
			if (Iso8583.TranType.isInquiry(tran_type))
				account.applyDebitTran(tran.getReservedFundsAuthRefNr(), 0.0, 0.0, tran.db.fee_tran_net, 0.0, 0.0, tran.db.source_node_fee_net, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type, tran.db.auth_id_rsp, tran.db.merchant_type );
			else
				account.recordAuth(tran.getReservedFundsAuthRefNr(), tran_goods, tran_cash, tran.db.fee_tran_net, settle_goods, settle_cash, tran.db.source_node_fee_net, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran.db.auth_life_cycle, tran.db.auth_id_rsp, tran.db.merchant_type );
		}
		else if (tran.db.msg_class == 2) {
			if (is_response)
				account.applyDebitTran(tran.getReservedFundsAuthRefNr(), tran_goods, tran_cash, tran.db.fee_tran_net, settle_goods, settle_cash, tran.db.source_node_fee_net, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type, tran.db.auth_id_rsp, tran.db.merchant_type );
			else
				account.applyDebitAdvice(tran.getReservedFundsAuthRefNrOriginalTran(), tran_goods, tran_cash, tran.db.fee_tran_net, settle_goods, settle_cash, tran.db.source_node_fee_net, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type, tran.db.auth_id_rsp, tran.db.merchant_type );
		}


		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);
		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp))  {
			tran.db.from_account = account.getType();
			tran.db.account_id_1 = account.getId();
			return;
		}

		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}

	private final void forcepostPayment(Tran tran, boolean is_response) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;


		if (tran_type.equals("51")) {
			tran.db.rsp_code_req_rsp = "00";
			return;
		}
		
		if (tran_type.equals("50") == false)
		{
			//invalid tran - only rejected for advices
			if (!is_response)
				throw new XTmTranTypeInvalid(tran.getAuthorizingTranProxy());

			return;
		}

		final Account account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code); 
		if (account == null) {
			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), tran.db.from_account, tran.db.account_id_1, rsp_code[0]);
		}

		double tran_amount;
		double settle_amount;

		if (is_response) {
			tran_amount = tran.db.amount_tran_approved;
			settle_amount = tran.db.source_node_amount_approved;
		} else {
			tran_amount = tran.db.amount_tran_final;
			settle_amount = tran.db.source_node_amount_final;
		}


		account.applyPayment(tran_amount, tran.db.fee_tran_net , settle_amount, tran.db.source_node_fee_net
						, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);

		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.from_account = account.getType();
			tran.db.account_id_1 = account.getId();
			return;
		}

		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}

	private final void forcepostTransfer(Tran tran, boolean is_response) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type = tran.db.tran_type;

		final Account from_account = getCard(tran).getAccount(tran.db.from_account, tran.db.account_id_1, rsp_code); 
		if (from_account == null) {
			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), tran.db.from_account, tran.db.account_id_1, rsp_code[0]);
		}

		Account to_account = null;
		if (!tran.db.tran_type.equals("41")) {
			to_account = getCard(tran).getAccount(tran.db.to_account, tran.db.account_id_2, rsp_code);
			if (to_account == null) {
				throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), tran.db.to_account, tran.db.account_id_2, rsp_code[0]);
			}
		}

		double tran_amount;
		double settle_amount;

		if (is_response) {
			tran_amount = tran.db.amount_tran_approved;
			settle_amount = tran.db.source_node_amount_approved;
		} else {
			tran_amount = tran.db.amount_tran_final;
			settle_amount = tran.db.source_node_amount_final;
		}

		if (tran.db.msg_class == 1)
			from_account.recordTransferAuth(tran.getReservedFundsAuthRefNr(), 0.0, tran_amount, tran.db.fee_tran_original, 0.0, settle_amount, tran.db.source_node_fee_original, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran.db.auth_life_cycle, tran.db.auth_id_rsp, tran.db.merchant_type );
		else
			from_account.applyTransferReqOrAdv(tran.getReservedFundsAuthRefNrOriginalTran(), tran_amount, tran.db.fee_tran_net , settle_amount, tran.db.source_node_fee_net, tran.db.currency_code_tran, tran.db.source_node_currency_code, to_account, tran_type, !is_response );


		
		
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, from_account);
		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.from_account = from_account.getType();
			tran.db.account_id_1 = from_account.getId();
			if (to_account != null) {
				tran.db.to_account = to_account.getType();
				tran.db.account_id_2 = to_account.getId();
			}
			return;
		}
		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}

	private synchronized String getCardKey(Tran tran) {
		return	tran.db.pan
			+	":" + tran.db.expiry_date
			+	":" + tran.db.card_seq_nr;
	}

	private synchronized Card getCard(Tran tran) {
		final String key = getCardKey(tran);
		return (Card)tran_card_map.get(key);
	}

	private static synchronized void resetTranCardMap() {
		tran_card_map.clear();
	}

	// ************************************************************************************
	// Loads the card of the transaction from the fake db and caches it
	// ************************************************************************************

	private synchronized boolean initCard(Tran tran) throws Exception {
		Card iss_card = getCard(tran);
		if (iss_card != null)
			return true;

		if (tran.db.pan == null)
			return false;

		iss_card = new Card();

		fakeDBforCard(iss_card);
		
		fakeDBforAccount(iss_card);

		if (iss_card.init(tran.db.pan, tran.db.expiry_date, tran.db.card_seq_nr) == false) 
			return false;

		final String key = getCardKey(tran);

		tran_card_map.put(key, iss_card);

		return true;
	}

	private void fakeDBforCard(Card card) {
		card.setInstId(fake_db.getDbValue("CARD", "INSTID"));
		card.setPan(fake_db.getDbValue("CARD", "PAN"));
		card.setSeqNr(fake_db.getDbValue("CARD", "SEQNR"));
		card.setDefaultAccountType(fake_db.getDbValue("CARD", "DEFAULTACCOUNTTYPE"));
		card.setTrack2Value(fake_db.getDbValue("CARD", "TRACK2VALUE"));
		card.setTrack2ValueOffset(fake_db.getDbValue("CARD", "TRACK2VALUEOFFSET"));
		card.setHoldRspCode(fake_db.getDbValue("CARD", "HOLDRSPCODE"));
		card.setPinCode(fake_db.getDbValue("CARD", "PINCODE"));
		card.setPinCodeInfo(fake_db.getDbValue("CARD", "PINCODEINFO"));
		card.setPinCodeInsecure(fake_db.getDbValue("CARD", "PINCODEINSECURE"));
		card.setValidationData(fake_db.getDbValue("CARD", "VALIDATIONDATA"));
		card.setCardHolderInfo(fake_db.getDbValue("CARD", "CARDHOLDERINFO"));
		card.setCardAccountPan(fake_db.getDbValue("CARDACCOUNT", "PAN"));
		card.setCardAccountSeqNr(fake_db.getDbValue("CARDACCOUNT", "SEQNR"));
		card.setCardAccountAccountType(fake_db.getDbValue("CARDACCOUNT", "ACCOUNTTYPE"));
		card.setCardAccountAccountId(fake_db.getDbValue("CARDACCOUNT", "ACCOUNTID"));
		card.setCardAccountIsDefault(fake_db.getDbValue("CARDACCOUNT", "ISDEFAULT"));
	}

	private void fakeDBforAccount(Card card) {
		card.getDBAccount().setInstId(fake_db.getDbValue("ACCOUNT", "INSTID"));
		card.getDBAccount().setAccountId(fake_db.getDbValue("ACCOUNT", "ACCOUNTID"));
		card.getDBAccount().setAccountType(fake_db.getDbValue("ACCOUNT", "ACCOUNTTYPE"));
		card.getDBAccount().setCurrencyCode(fake_db.getDbValue("ACCOUNT", "CURRENCYCODE"));
		card.getDBAccount().setLedgerBalance(fake_db.getDbValue("ACCOUNT", "LEDGERBALANCE"));
		card.getDBAccount().setAvailableBalance(fake_db.getDbValue("ACCOUNT", "AVAILABLEBALANCE"));
		card.getDBAccount().setCashLimit(fake_db.getDbValue("ACCOUNT", "CASHLIMIT"));
		card.getDBAccount().setCashConsumed(fake_db.getDbValue("ACCOUNT", "CASHCONSUMED"));
		card.getDBAccount().setCashMaxNrTrans(fake_db.getDbValue("ACCOUNT", "CASHMAXNRTRANS"));
		card.getDBAccount().setCashNrTrans(fake_db.getDbValue("ACCOUNT", "CASHNRTRANS"));
		card.getDBAccount().setGoodsLimit(fake_db.getDbValue("ACCOUNT", "GOODSLIMIT"));
		card.getDBAccount().setGoodsConsumed(fake_db.getDbValue("ACCOUNT", "GOODSCONSUMED"));
		card.getDBAccount().setGoodsMaxNrTrans(fake_db.getDbValue("ACCOUNT", "GOODSMAXNRTRANS"));
		card.getDBAccount().setGoodsNrTrans(fake_db.getDbValue("ACCOUNT", "GOODSNRTRANS"));
	}


	private void reverseAuth(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type;
		final String from_acc_type;
		final String account_id1;
		final double tran_amount_tran_approved;
		final double tran_amount_cash_approved;
		final double settle_amount_tran_approved;
        final double settle_amount_cash_approved;

		double tran_goods_app = 0.0;
		double tran_goods_fin = 0.0;
		double tran_cash_app = 0.0;
		double tran_cash_fin = 0.0;
		double tran_fee_fin = 0.0;

		double settle_goods_app = 0.0;
		double settle_goods_fin = 0.0;
		double settle_cash_app = 0.0;
		double settle_cash_fin = 0.0;
		double settle_fee_fin = 0.0;

		if (original_tran != null) {
			tran_type = original_tran.db.tran_type;
			from_acc_type = original_tran.db.from_account;
			account_id1 = original_tran.db.account_id_1;
			tran_amount_tran_approved = original_tran.db.amount_tran_approved;
			tran_amount_cash_approved = original_tran.db.amount_cash_approved;
			tran_fee_fin = original_tran.db.fee_tran_net + tran.db.fee_tran_net;

			settle_amount_tran_approved = original_tran.db.source_node_amount_approved;
			settle_amount_cash_approved = original_tran.db.source_node_cash_approved;
			settle_fee_fin = original_tran.db.source_node_fee_net + tran.db.source_node_fee_net;
        }
        else {
			tran_type = tran.db.tran_type;
			from_acc_type = tran.db.from_account;
			account_id1 = tran.db.account_id_1;
			tran_amount_tran_approved = tran.db.amount_tran_approved;
			tran_amount_cash_approved = tran.db.amount_cash_approved;
			tran_fee_fin = tran.db.fee_tran_net;

			settle_amount_tran_approved = tran.db.source_node_amount_approved;
			settle_amount_cash_approved = tran.db.source_node_cash_approved;
			settle_fee_fin = tran.db.source_node_fee_net;
        }

		if (!Iso8583.TranType.isDebit(tran_type) &&  !Iso8583.TranType.isTransfer(tran_type))
			return;

		if (initCard(tran) == false)
			throw new XTmCardNotFound(tran);

		final Account account = getCard(tran).getAccount(from_acc_type, account_id1, rsp_code);
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), from_acc_type, account_id1, tran.db.rsp_code_req_rsp);
		}

		if (tran_type.equals("01")) {
			tran_cash_app = tran_amount_tran_approved;
			tran_cash_fin = tran.db.amount_tran_final;

			settle_cash_app = settle_amount_tran_approved;
			settle_cash_fin = tran.db.source_node_amount_final;
		} else if (tran_type.equals("09") || tran_type.equals("02")) {
			tran_goods_app = tran_amount_tran_approved - tran_amount_cash_approved;
			tran_goods_fin = tran.db.amount_tran_final - tran.db.amount_cash_final;
            
			settle_goods_app = settle_amount_tran_approved - settle_amount_cash_approved;
			settle_goods_fin = tran.db.source_node_amount_final - tran.db.source_node_cash_final;

			tran_cash_app = tran_amount_cash_approved;
			tran_cash_fin = tran.db.amount_cash_final;
			settle_cash_app = settle_amount_cash_approved;
			settle_cash_fin = tran.db.source_node_cash_final;
        } else {
			tran_goods_app = tran_amount_tran_approved;
			tran_goods_fin = tran.db.amount_tran_final;
			settle_goods_app = settle_amount_tran_approved;
			settle_goods_fin = tran.db.source_node_amount_final;
        }

		String auth_ref_nr = null;
		if (original_tran != null)
			auth_ref_nr = original_tran.getReservedFundsAuthRefNr();

		if	(Iso8583.TranType.isDebit(tran_type))  {
			account.reverseAuth(auth_ref_nr, tran_goods_app, tran_goods_fin, tran_cash_app, tran_cash_fin, tran.db.fee_tran_original, tran_fee_fin, settle_goods_app, settle_goods_fin, settle_cash_app, settle_cash_fin, tran.db.source_node_fee_original, settle_fee_fin, tran.db.currency_code_tran, tran.db.source_node_currency_code );
		}
		else if	(Iso8583.TranType.isTransfer(tran_type))  {
			account.reverseTransferAuth(auth_ref_nr, tran_goods_app, tran_goods_fin, tran_cash_app, tran_cash_fin, tran.db.fee_tran_original, tran_fee_fin, settle_goods_app, settle_goods_fin, settle_cash_app, settle_cash_fin, tran.db.source_node_fee_original, settle_fee_fin, tran.db.currency_code_tran, tran.db.source_node_currency_code );
		}
		else {
			tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);

			if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp))  {
				tran.db.from_account = account.getType();
				tran.db.account_id_1 = account.getId();
				return;
			}

			throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
		}
	}

	private void reverseCapture(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception
	{
		final String tran_type;

		if (original_tran != null) 
			tran_type = original_tran.db.tran_type;
        else   
			tran_type = tran.db.tran_type;

		if (initCard(tran) == false)
			throw new XTmCardNotFound(tran);

		if (Iso8583.TranType.isDebit(tran_type)) {
			reverseDebit(tran, original_tran);
		} else if (Iso8583.TranType.isCredit(tran_type)) {
			reverseCredit(tran, original_tran);
		} else if (Iso8583.TranType.isTransfer(tran_type)) {
			reverseTransfer(tran, original_tran);
		} else if (Iso8583.TranType.isInquiry(tran_type)) {
			reverseDebit(tran, original_tran);
		} else if (Iso8583.TranType.isPayment(tran_type)) {
			reversePayment(tran,original_tran);
		}
	}

	private final void reverseCredit(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type;
		final String to_acc_type;
		final String account_id2;
		final double tran_amount_tran_approved;
		final double tran_fee_fin;
		final double settle_amount_tran_approved;
        final double settle_fee_fin;

		//reverse the amount from the captured credit (deposit)

		if (original_tran != null) {
			tran_type = original_tran.db.tran_type;
			to_acc_type = original_tran.db.to_account;
			account_id2 = original_tran.db.account_id_2;
			tran_amount_tran_approved = original_tran.db.amount_tran_approved;
			tran_fee_fin = original_tran.db.fee_tran_net + tran.db.fee_tran_net;

			settle_amount_tran_approved = original_tran.db.source_node_amount_approved;
			settle_fee_fin = original_tran.db.source_node_fee_net + tran.db.source_node_fee_net;
        }
        else {
			tran_type = tran.db.tran_type;
			to_acc_type = tran.db.to_account;
			account_id2 = tran.db.account_id_2;
			tran_amount_tran_approved = tran.db.amount_tran_approved;
			tran_fee_fin = tran.db.fee_tran_net;

			settle_amount_tran_approved = tran.db.source_node_amount_approved;
			settle_fee_fin = tran.db.source_node_fee_net;
        }


		final Account account = getCard(tran).getAccount(to_acc_type, account_id2, rsp_code); 
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), to_acc_type, account_id2, tran.db.rsp_code_req_rsp);
		}

		account.reverseCredit(tran_amount_tran_approved, tran.db.amount_tran_final, tran.db.fee_tran_original, tran_fee_fin, settle_amount_tran_approved, tran.db.source_node_amount_final, tran.db.source_node_fee_original, settle_fee_fin, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );

		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);

		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.to_account  = account.getType();
			tran.db.account_id_2 = account.getId();
			return;
		}

		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}

	private final void reverseDebit(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type;
		final String from_acc_type;
		final String account_id1;
		final double tran_amount_tran_approved;
		final double tran_amount_cash_approved;
		final double tran_fee_fin;
		final double settle_amount_tran_approved;
        final double settle_amount_cash_approved;
		final double settle_fee_fin;

		double tran_goods_app = 0.0;
		double tran_goods_fin = 0.0;
		double tran_cash_app = 0.0;
		double tran_cash_fin = 0.0;

		double settle_goods_app = 0.0;
		double settle_goods_fin = 0.0;
		double settle_cash_app = 0.0;
		double settle_cash_fin = 0.0;

		if (original_tran != null) {
			tran_type = original_tran.db.tran_type;
			from_acc_type = original_tran.db.from_account;
			account_id1 = original_tran.db.account_id_1;
			tran_amount_tran_approved = original_tran.db.amount_tran_approved;
			tran_amount_cash_approved = original_tran.db.amount_cash_approved;
			tran_fee_fin = original_tran.db.fee_tran_net + tran.db.fee_tran_net;

			settle_amount_tran_approved = original_tran.db.source_node_amount_approved;
			settle_amount_cash_approved = original_tran.db.source_node_cash_approved;
			settle_fee_fin = original_tran.db.source_node_fee_net + tran.db.source_node_fee_net;
        }
        else {
			tran_type = tran.db.tran_type;
			from_acc_type = tran.db.from_account;
			account_id1 = tran.db.account_id_1;
			tran_amount_tran_approved = tran.db.amount_tran_approved;
			tran_amount_cash_approved = tran.db.amount_cash_approved;
			tran_fee_fin = tran.db.fee_tran_net;

			settle_amount_tran_approved = tran.db.source_node_amount_approved;
			settle_amount_cash_approved = tran.db.source_node_cash_approved;
			settle_fee_fin = tran.db.source_node_fee_net;
        }

		final Account account = getCard(tran).getAccount(from_acc_type, account_id1, rsp_code); 
		if (account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), from_acc_type, account_id1, tran.db.rsp_code_req_rsp);
		}

		//now determine the division of amounts in the case of goods, cash, etc.
		if (tran_type.equals("01")) {
			tran_cash_app = tran_amount_tran_approved;
			tran_cash_fin = tran.db.amount_tran_final;
			settle_cash_app = settle_amount_tran_approved;
			settle_cash_fin = tran.db.source_node_amount_final;
		} else if (tran_type.equals("09") || tran_type.equals("02")) {
			tran_goods_app = tran_amount_tran_approved - tran_amount_cash_approved;
			tran_goods_fin = tran.db.amount_tran_final - tran.db.amount_cash_final;
			settle_goods_app = settle_amount_tran_approved - settle_amount_cash_approved;
			settle_goods_fin = tran.db.source_node_amount_final - tran.db.source_node_cash_final;
			tran_cash_app = tran_amount_cash_approved;
			tran_cash_fin = tran.db.amount_cash_final;
			settle_cash_app = settle_amount_cash_approved;
			settle_cash_fin = tran.db.source_node_cash_final;
		} else if (!Iso8583.TranType.isInquiry(tran_type)) {
			tran_goods_app = tran_amount_tran_approved;
			tran_goods_fin = tran.db.amount_tran_final;
			settle_goods_app = settle_amount_tran_approved;
			settle_goods_fin = tran.db.source_node_amount_final;
		}
		account.reverseDebit(tran_goods_app, tran_goods_fin, tran_cash_app, tran_cash_fin, tran.db.fee_tran_original, tran_fee_fin, settle_goods_app, settle_goods_fin, settle_cash_app, settle_cash_fin, tran.db.source_node_fee_original, settle_fee_fin, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran.db.auth_id_rsp, tran_type);

		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, account);

		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.from_account = account.getType();
			tran.db.account_id_1 = account.getId();
			return;
		}

		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}

	private final void reversePayment(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type;
		final String from_acc_type;
		final String account_id1;
		final String account_id2;
		final double tran_amount_tran_approved;
		final double tran_fee_fin;
		final double settle_amount_tran_approved;
        final double settle_fee_fin;


		if (original_tran != null) {
			tran_type = original_tran.db.tran_type;
			from_acc_type = original_tran.db.from_account;
			account_id1 = original_tran.db.account_id_1;
			account_id2 = original_tran.db.account_id_2;
			tran_amount_tran_approved = original_tran.db.amount_tran_approved;
			tran_fee_fin = original_tran.db.fee_tran_net + tran.db.fee_tran_net;

			settle_amount_tran_approved = original_tran.db.source_node_amount_approved;
			settle_fee_fin = original_tran.db.source_node_fee_net + tran.db.source_node_fee_net;
        }
        else {
			tran_type = tran.db.tran_type;
			from_acc_type = tran.db.from_account;
			account_id1 = tran.db.account_id_1;
			account_id2 = tran.db.account_id_2;
			tran_amount_tran_approved = tran.db.amount_tran_approved;
			tran_fee_fin = tran.db.fee_tran_net;

			settle_amount_tran_approved = tran.db.source_node_amount_approved;
			settle_fee_fin = tran.db.source_node_fee_net;
        }


		if (tran_type.equals("51")) {
			tran.db.rsp_code_req_rsp = "00";
			return;
		}
		
		if (tran_type.equals("50") == false)
		{
			//reversal of an invalid payment transaction - no reversal possible
			tran.db.rsp_code_req_rsp = "12";
			reportInvalidTranType(tran);
			return;
		}

		final Account from_account = getCard(tran).getAccount(from_acc_type, account_id1, rsp_code);
		if (from_account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), from_acc_type, account_id1, tran.db.rsp_code_req_rsp);
		}

		from_account.reversePayment(tran_amount_tran_approved, tran.db.amount_tran_final, tran.db.fee_tran_original, tran_fee_fin, settle_amount_tran_approved, tran.db.source_node_amount_final, tran.db.source_node_fee_original, settle_fee_fin, tran.db.currency_code_tran, tran.db.source_node_currency_code, tran_type );

		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, from_account);

		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.from_account = from_account.getType();
			tran.db.account_id_1 = from_account.getId();
			return;
		}

		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}

	private final void reverseTransfer(Tran tran, Tran original_tran) throws XTmDeclineTran, Exception
	{
		final String[]  rsp_code  = new String[1];
		final String tran_type;
		final String from_acc_type;
		final String to_acc_type;
		final String account_id1;
		final String account_id2;
		final double tran_amount_tran_approved;
		final double tran_fee_fin;
		final double settle_amount_tran_approved;
        final double settle_fee_fin;

		if (original_tran != null) {
			tran_type = original_tran.db.tran_type;
			from_acc_type = original_tran.db.from_account;
			to_acc_type = original_tran.db.to_account;
			account_id1 = original_tran.db.account_id_1;
			account_id2 = original_tran.db.account_id_2;
			tran_amount_tran_approved = original_tran.db.amount_tran_approved;
			tran_fee_fin = original_tran.db.fee_tran_net + tran.db.fee_tran_net;

			settle_amount_tran_approved = original_tran.db.source_node_amount_approved;
			settle_fee_fin = original_tran.db.source_node_fee_net + tran.db.source_node_fee_net;
        }
        else {
			tran_type = tran.db.tran_type;
			from_acc_type = tran.db.from_account;
			to_acc_type = tran.db.to_account;
			account_id1 = tran.db.account_id_1;
			account_id2 = tran.db.account_id_2;
			tran_amount_tran_approved = tran.db.amount_tran_approved;
			tran_fee_fin = tran.db.fee_tran_net;

			settle_amount_tran_approved = tran.db.source_node_amount_approved;
			settle_fee_fin = tran.db.source_node_fee_net;
        }


		final Account from_account = getCard(tran).getAccount(from_acc_type, account_id1, rsp_code); 
		if (from_account == null) {
			tran.db.rsp_code_req_rsp = rsp_code[0];
			throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), from_acc_type, account_id1, tran.db.rsp_code_req_rsp);
		}

		Account to_account = null;
		if (!tran.db.tran_type.equals("41")) {

			to_account = getCard(tran).getAccount(to_acc_type, account_id2, rsp_code);
			if (to_account == null) {
				tran.db.rsp_code_req_rsp = rsp_code[0];
				throw new XTmIssAccountNotFound(tran.getAuthorizingTranProxy(), to_acc_type, account_id2, tran.db.rsp_code_req_rsp);
			}
		}

		from_account.reverseTransfer(tran_amount_tran_approved, tran.db.amount_tran_final, tran.db.fee_tran_original, tran_fee_fin, settle_amount_tran_approved, tran.db.source_node_amount_final, tran.db.source_node_fee_original, settle_fee_fin, tran.db.currency_code_tran, tran.db.source_node_currency_code, to_account, tran_type);
		tran.db.rsp_code_req_rsp = determineResponseCodeFromAccount(tran, from_account);

		if (Iso8583Post.RspCode.isApprove(tran.db.rsp_code_req_rsp)) {
			tran.db.from_account = from_account.getType();
			tran.db.account_id_1 = from_account.getId();
			if (to_account != null) {
				tran.db.to_account = to_account.getType();
				tran.db.account_id_2 = to_account.getId();
			}
			return;
		}
		throw new XTmDeclineTran(tran, tran.db.rsp_code_req_rsp);
	}


	//**************************************************
	//process the CVV and CVV2
	//**************************************************
	private final void processSecurityInfoCvvOrCvv2(Tran tran) throws XTmDeclineTran, Exception
	{
		boolean can_compare_cvv = false;
		boolean can_compare_cvv2 = false;

		//no cvv verification configured on this sink - return success
		if (tran.mem.sink_node.getCvvKeyName() == null)
			return;

		final DesKvc cvv_key = tran.mem.sink_node.getCvvKey();

		//should process the CVV from the track data?
		if ((tran.db.track2 != null) || (tran.db.track1 != null)) {
			String pan_entry_mode = tran.mem.pos_entry_mode.getPanEntryMode();
			//track2 CVV
			if (pan_entry_mode.equals("90")
			|| pan_entry_mode.equals("91")
			|| pan_entry_mode.equals("05")
			|| pan_entry_mode.equals("07")) {
				if (tran.mem.acq_card.getCvvOffset() != 0) {
					can_compare_cvv = true;
					if (tran.mem.getCVV() != null) {
						if (tran.mem.service_restriction_code == null)
							throw new XTmTrack2Invalid(tran, "Service restriction code", "30");
					}
					else
					{
						tran.db.card_verification_result = "Y";
						throw new XTmCvvNotPresent(tran.getAuthorizingTranProxy());
					}
				}
			} 

			//track1 CVV
			if (!can_compare_cvv)
			{
				if (pan_entry_mode.equals("90")
				||	pan_entry_mode.equals("91")
				||	pan_entry_mode.equals("02")
				||	pan_entry_mode.equals("05")
				||	pan_entry_mode.equals("07")) {
					if (tran.mem.acq_card.getTrack1CVVOffset() != 0) 
					{
						can_compare_cvv = true;
						if (tran.mem.getCVV() != null) {
							if (tran.mem.service_restriction_code == null)
								throw new XTmTrack1Invalid(tran, "Service restriction code", "30");
						} 
						else 
						{
							tran.db.card_verification_result = "Y";
							throw new XTmCvvNotPresent(tran.getAuthorizingTranProxy());
						}
					}
				}
			}
		}

		//start from the previous verification result
		boolean cvv_verify_ok = true;
		boolean cvv2_verify_ok = true;

		cvv_verify_ok  =   !"Y".equals(tran.db.getCardVerificationResult());
		cvv2_verify_ok =   !"N".equals(tran.db.getCardVerificationResult());


		if (tran.mem.getCVV2() != null) {
			can_compare_cvv2 = true;
		} else if (!(tran.cardPresent()) && (tran.mem.sink_node.shouldDeclineInvalidCVV2())) {
			//card not present and CVV2 required but missing
			tran.db.card_verification_result = "P";
			throw new XTmCryptoVerifyCvvInvalid(tran.getAuthorizingTranProxy());
		}



		//verify the CVV and CVV2
		if (can_compare_cvv || can_compare_cvv2) {
			try {
				if (can_compare_cvv) {
					cvv_verify_ok  =  cvv_key.verifyCvv(tran.db.pan, tran.db.expiry_date, tran.mem.service_restriction_code, tran.mem.getCVV());
				}
				if (cvv_verify_ok && can_compare_cvv2) {
					cvv2_verify_ok  =  cvv_key.verifyCvv(tran.db.pan, tran.db.expiry_date, new ServiceRestrictionCode("000"), tran.mem.getCVV2());
				}
			}
			catch (Exception e) {
				throw (XTmCryptoVerifyCvvFailed) new XTmCryptoVerifyCvvFailed(tran.getAuthorizingTranProxy()).initCause(e);
			}
		}


		//one or both checks failed
		if (cvv_verify_ok == false) {
			tran.db.card_verification_result  = "Y";
		} else if (cvv2_verify_ok == false) {
			tran.db.card_verification_result  = "N";
		}

		//check succeeded?
		if (cvv_verify_ok && cvv2_verify_ok) {
			if (can_compare_cvv2)
				tran.db.card_verification_result = "M"; //cvv2 verification was performed
			else
				tran.db.card_verification_result = null;
			return;
		}

		//an invalid CVV2 alone is tolerated unless it must be declined or authorized in stand-in
		if (((tran.mem.sink_node.shouldDeclineInvalidCVV2())
			||  (shouldPerformStandInAuth(tran)))
			||  (cvv_verify_ok == false)) 
		{
			throw new XTmCryptoVerifyCvvInvalid(tran.getAuthorizingTranProxy());
		} 

		return;
	}

	//**************************************************
	//verify the PIN
	//**************************************************
	private final void processSecurityInfoPinVerify(Tran tran) throws XTmDeclineTran, Exception {
		boolean verify_ok = false;

		checkPinRetryCountExceeded(tran);

		//is the PIN on file
		if (tran.mem.sink_node.isPinCodeOnFile()) {

			//get an instance of the card
			if (initCard(tran) == false) {
				throw new XTmCardNotFound(tran);
			}

			final String pin_info[] = getCard(tran).getPinCode(tran.mem.source_node.useSecurePins());
			if (pin_info[0] == null || pin_info[1] == null) {
				throw new XTmPinCodeNotFound(tran);
			}

			final int pin_verify_method = tran.mem.sink_node.getPinVerificationMethod();
		 
			switch (pin_verify_method) {
				case 0: //IBM
					tran.mem.pin_code = pin_info[1]; //PIN Offset
					break;
				case 1: //Visa
					tran.mem.pin_code = pin_info[0] + pin_info[1]; //PIN information (PVI + PVV)
					break;
				default:
					throw new XSoftwareFailure("PIN verification method was not set to either IBM or Visa. Value: " + pin_verify_method);
			}

		} 
		else {
			if (tran.mem.pin_code == null)
				throw new XTmPinCodeNotFound(tran);
		}

		try {

			final DesKwp source_kwp = tran.mem.source_node.getKwp();
			if (source_kwp == null)
				throw new XSoftwareFailure("The source node KWP has not been setup.");
			
			switch (tran.mem.sink_node.getPinVerificationMethod()) {
				case 0: //IBM
					String track2_or_pan = (tran.db.track2 != null) ? tran.db.track2 : tran.db.pan;

					DesKvpIbm sink_kvp_ibm = tran.mem.sink_node.getKvpIbm();
					verify_ok = sink_kvp_ibm.verifyPin(Convert.toStringHex(tran.mem.source_node_pin_data), source_kwp, track2_or_pan, tran.mem.pin_code);
					break;
				case 1: //Visa
					DesKvpVisaGroup sink_kvp_visa = tran.mem.sink_node.getKvpVisa();
					verify_ok = sink_kvp_visa.verifyPin((tran.mem.pin_code.charAt(0) - '0') , tran.db.pan, tran.mem.pin_code.substring(1), Convert.toStringHex(tran.mem.source_node_pin_data), source_kwp);
					break;
				default:
					throw new XSoftwareFailure("PIN verification method was not set to either IBM or Visa. Value: " + tran.mem.sink_node.getPinVerificationMethod());
			}
		}
		catch (XPinLengthError p) {

			throw new XTmPinLengthInvalid(tran);
		}
		catch (Exception e) {

			throw (XTmCryptoVerifyPinFailed) new XTmCryptoVerifyPinFailed(tran.getAuthorizingTranProxy()).initCause(e);
		}

		//verification must succeed
		if (verify_ok == false) {
			tran.db.msg_reason_code_adv = "1376";
			checkAndIncreasePinRetryCount(tran);
			throw new XTmCryptoVerifyPinInvalid(tran.getAuthorizingTranProxy());
		}

		pinvelocity_handle.remove(tran.db.pan, tran.db.card_seq_nr);

		return;
	}

	private final void processSecurityInfoPin(Tran tran) throws Exception {

		//PIN processing not required?
		if (!Config.crypto_pin_mgr.shouldProcessPin(tran))
			return;

		final int pin_processing_type = tran.mem.sink_node.getPinProcessingType();
		
		switch (pin_processing_type) {
			case 0: //pass the PIN through
				tran.mem.sink_node_pin_data = tran.mem.source_node_pin_data;
				return;
			case 1: //translate
				Config.crypto_pin_mgr.translatePin(tran);
				return;
			case 2: //verify
				processSecurityInfoPinVerify(tran);
				return;
			default:
				throw new XSoftwareFailure();
		}
	}



	private String tranRequiresExternalProcessing(AuthorizingTranProxy tran) {
		// If the transaction has already passed through external processing,
		// it no longer requires external processing.
		if (tran.isResumedTransaction())
			return null;

		final SinkNode.EExternalProcessingType external_processing_type 
				= SinkNode.EExternalProcessingType.RISK_ANALYSIS;
		
		final ExternalProcessingNode external_processing_node =
				Config.external_proc_node_mgr.get(
						tran.getSourceNodeName(),
						tran.getSinkNodeName(),
						external_processing_type);

		if (external_processing_node != null &&
				external_processing_node_names.contains(external_processing_node.getExternalProcessingNodeName())) {
			return external_processing_type.getUniqueName();
		} else {
			return null;
		}
	}

    private String determineResponseCodeFromAccount(Tran tran, Account account) {
    	String account_rsp_code = account.getResponseCode();

    	if (tran.db.rsp_code_req_rsp != null) {
    		if (Iso8583Post.RspCode.isApprove(account_rsp_code))  {
        		return tran.db.rsp_code_req_rsp;
	    	}
    	}

    	return account_rsp_code;

    }

	private boolean shouldPerformStandInAuth(Tran tran) throws Exception {

		final int auth_capability = tran.mem.sink_node.getAuthCapability();

		if	(	(tran.db.stand_in !=0)
				||	(
							(auth_capability == 2)
						||	(
									(
											(auth_capability == 1)
										||	(auth_capability == 4)
									)
								&&	(!tran.mem.sink_node.isAvailable(tran))
							)
				)
				)
			return true;
			
		return false;
	}



	//**************************************************
	//decline if the PIN tries have already been exceeded
	//**************************************************
	private void checkPinRetryCountExceeded(Tran tran) throws XTmPinTriesExceeded, XTmPinTriesExceededRepeat {
		final String pan = tran.db.pan;
		
		final String card_seq_nr = tran.db.card_seq_nr;
		
		if (pinvelocity_handle.isExceeded(pan, card_seq_nr))
			throw new XTmPinTriesExceededRepeat(tran.getAuthorizingTranProxy(), pinvelocity_handle.getPinTriesExceededResponseCode());
	}

	private void checkAndIncreasePinRetryCount(Tran tran) throws XTmPinTriesExceeded, XTmPinTriesExceededRepeat {
		final String pan = tran.db.pan;
		
		final String card_seq_nr = tran.db.card_seq_nr;
		
		pinvelocity_handle.add(pan, card_seq_nr);
		 
		if (pinvelocity_handle.isExceeded(pan, card_seq_nr))
			throw new XTmPinTriesExceeded(tran.getAuthorizingTranProxy(), pinvelocity_handle.getPinTriesExceededResponseCode()); //this exception stops tran proc
	}
	
	private void updateTranIccData(Tran tran) throws XTmDeclineTran {
		try {
			if (tran.db.rsp_code_req_rsp != null)
				updateIccData(tran.getAuthorizingTranProxy(), tran.mem.sink_node.getEmvScheme()); 
		}
		catch (XTmDeclineTran e) {
			throw e;
		}
		catch (Exception e) {
			XTmDeclineTran xtmdt = new XTmDeclineTran(tran, "96");
			xtmdt.initCause(e);
			throw xtmdt;
		}
	}

	private void reportInvalidTranType(Tran tran) {
		EventRecorder.recordEvent(new XTmTranTypeInvalid(tran.getAuthorizingTranProxy()));
	}

	private void addContext(AEventRecord event, Tran tran, XTmIssAccountNotFound e) {
		if (event.getContext(CardContext.class) == null) {
			if (tran.mem.track2 != null) {
				event.addContext(new Track2Context(tran.mem.track2));
			}
			else if (tran.db.track2 != null) {
				event.addContext(new Track2Context(tran.db.track2));
			}

			if (tran.db.pan != null) {
				event.addContext(new PanContext(tran.db.pan));
			}
		}

		if (tran.mem.source_node != null) {
			event.addContext(tran.mem.source_node.getAsContext());
		}

		final Acquirer acquirer = Config.acquirer_mgr.get(tran.db.acquiring_inst);
		if (acquirer != null) {
			event.addContext(acquirer.getAsContext());
		}

		final String participant_name = Config.participant_config_manager.getParticipantName(tran.mem.participant_id);
		final CardAcceptor card_acceptor
				= Config.card_acceptor_mgr.get(tran.db.card_acceptor_id_code, tran.mem.participant_id);
		if (card_acceptor != null) {
			event.addContext(card_acceptor.getAsContext(tran.db.card_acceptor_id_code));
		}
		else {
			CardAcceptorContext.initEventRecordContext(event, tran.db.card_acceptor_id_code, participant_name);
		}
		TerminalIdContext.initEventRecordContext(event, tran.db.card_acceptor_term_id, participant_name);

		if (event.getContext(ExceptionContext.class) == null) {
			event.addContext(new ExceptionContext(e));
		}

		event.setDetail(0, e.getAccountType());
		event.addContext(new AccountIdContext(e.getAccountId()));
	}


	protected void updateIccData(AuthorizingTranProxy tran, AEmvScheme scheme) throws XBelvidor, SQLException
	{
		if (scheme == null)
			return;

		if (!tran.isIccChipTransaction())
			return;

		if (tran.getRspCodeReqRsp() == null)
			throw new XSoftwareFailure("AuthorizerIssuer.updateIccData(): rsp_code_req_rsp not set up.");

		IccData req_icc_data = tran.getRequestIccData();
		
		IccRequest icc_req = req_icc_data.getIccRequest();
		if (icc_req==null)
			throw new XSoftwareFailure("AuthorizerIssuer.updateIccData(): The request ICC data was not set.");

		icc_req = scheme.updateIccRequest(tran, icc_req, tran.getRspCodeReqRsp());
		req_icc_data.setIccRequest(icc_req);
		tran.setRequestIccData(req_icc_data);

		if (tran.getRspCodeReqRsp().equals("00")) {
			// approved, the response ICC data is not updated
			return;
		}

		IccData rsp_icc_data = tran.getResponseIccData();
		if (rsp_icc_data == null)
		{	// no response ICC data yet, create it

			rsp_icc_data = new IccData();
			rsp_icc_data.setIccResponse(new IccResponse());
		}

		scheme.updateIccResponse(
			tran,
			req_icc_data.getIccRequest(),
			rsp_icc_data.getIccResponse(),
			tran.getPan(),
			tran.getCardSeqNr(),
			tran.getRspCodeReqRsp());

		tran.setResponseIccData(rsp_icc_data);
	}

	// ************************************************************************************
	// Processes the commands that set up the fake db
	// ************************************************************************************

	public static class CommandProcessor extends Processor {
		static Hashtable supported_command = new Hashtable();
		static Hashtable registered_pin_velocity_handlers = new Hashtable();

		static {
			supported_command.put("RESET", "");
			supported_command.put("RESET ACCOUNT", "");
			supported_command.put("RESET CARD", "");
			supported_command.put("RESET CARDACCOUNT", "");
			supported_command.put("RESETPINTRIES", ""); 
			supported_command.put("EXTERNALPROCESSINGNODES", "");
			supported_command.put("CARD INSTID", "");
			supported_command.put("CARD PAN", "");
			supported_command.put("CARD SEQNR", "");
			supported_command.put("CARD DEFAULTACCOUNTTYPE", "");
			supported_command.put("CARD TRACK2VALUE", "");
			supported_command.put("CARD TRACK2VALUEOFFSET", "");
			supported_command.put("CARD HOLDRSPCODE", "");
			supported_command.put("CARD PINCODE", "");
			supported_command.put("CARD PINCODEINFO", "");
			supported_command.put("CARD PINCODEINSECURE", "");
			supported_command.put("CARD VALIDATIONDATA", "");
			supported_command.put("CARD CARDHOLDERINFO", "");
			supported_command.put("CARDACCOUNT PAN", "");
			supported_command.put("CARDACCOUNT SEQNR", "");
			supported_command.put("CARDACCOUNT ACCOUNTTYPE", "");
			supported_command.put("CARDACCOUNT ACCOUNTID", "");
			supported_command.put("CARDACCOUNT ISDEFAULT", "");
			supported_command.put("ACCOUNT INSTID", "");
			supported_command.put("ACCOUNT ACCOUNTID", "");
			supported_command.put("ACCOUNT ACCOUNTTYPE", "");
			supported_command.put("ACCOUNT CURRENCYCODE", "");
			supported_command.put("ACCOUNT LEDGERBALANCE", "");
			supported_command.put("ACCOUNT AVAILABLEBALANCE", "");
			supported_command.put("ACCOUNT CASHLIMIT", "");
			supported_command.put("ACCOUNT CASHCONSUMED", "");
			supported_command.put("ACCOUNT CASHMAXNRTRANS", "");
			supported_command.put("ACCOUNT CASHNRTRANS", "");
			supported_command.put("ACCOUNT GOODSLIMIT", "");
			supported_command.put("ACCOUNT GOODSCONSUMED", "");
			supported_command.put("ACCOUNT GOODSMAXNRTRANS", "");
			supported_command.put("ACCOUNT GOODSNRTRANS", "");
			supported_command.put("VAR AUTHCAPABILITY", "");
		}

		CommandProcessor(Queue queue) {
			super(queue);
		}

		public boolean processEvent(Object event) {
			if (event instanceof Command.Event) {
				processCommand((Command.Event) event);
				((Command.Event) event).getEndpoint().close();
			} else {
				return false;
			}

			return true;
		}

		public void processCommand(Command.Event event) {
			String params[] = event.getParameters();
			String command = event.getCommand();

			if (!isValidCommand(command, params)) {
				event.getEndpoint().send("Unsupported command" + command);
				return;
			}

			if (command.equals("CARD") || command.equals("ACCOUNT") || command.equals("CARDACCOUNT")) {
				if ((params == null) || (params.length < 2)) {
					event.getEndpoint().send("Invalid number of params - should be 2 or more");
					return;
				}

				String param_string = new String();
				for (int i = 1; i < params.length; i++)
					if (i == 1)
						param_string += params[i];
					else
						param_string += " " + params[i];

				fake_db.setDbValue(command, params[0], param_string);
				event.getEndpoint().send("OK");
				return;
			} else if (command.equals("RESET")) {
				if (params == null) {
					fake_db.resetAllTables();
					external_processing_node_names.clear();
					event.getEndpoint().send("OK");
					return;
				} else if (params.length == 1) {
					fake_db.resetTable(params[0]);
					event.getEndpoint().send("OK");
					return;
				}

				event.getEndpoint().send("Invalid number of params - should be 0 or 1");
				return;
			} else if (command.equals("VAR")) {
				if ((params != null) && (params.length == 2)) {
					if (setVariable(params[0], params[1]) == true) {
						event.getEndpoint().send("OK");
						return;
					}

					event.getEndpoint().send("ERROR - Unable to set variable");
					return;
				}

				event.getEndpoint().send("Invalid number of params - should be 2");
				return;
			} else if (command.equals("RESETPINTRIES")) {
				resetPinTries();

				event.getEndpoint().send("OK");
				return;
			} else if (command.equals("EXTERNALPROCESSINGNODES")) {
				if ((params != null) && (params.length == 1)) {
					String external_processing_node_name[] = params[0].split(",");
					external_processing_node_names.clear();
					external_processing_node_names.addAll(Arrays.asList(external_processing_node_name));

					event.getEndpoint().send("OK");
					return;
				}

				event.getEndpoint().send("Invalid number of params - should be 1");
				return;
			}

			event.getEndpoint().send("Unsupported command" + command);
		}

		private boolean isValidCommand(String command, String params[]) {
			String cmd = "";

			if (command == null)
				return (false);

			cmd += command;

			if (params != null) {
				if (command.equals("CARD") || command.equals("ACCOUNT") || command.equals("CARDACCOUNT")) {
					if (params.length < 2)
						return (false);

					cmd += " " + params[0];
				} else {
					for (int i = 0; i < params.length - 1; i++)
						// ignore last param as it will be variable
						cmd += " " + params[i];

				}
			}

			if (supported_command.get(cmd) == null)
				return (false);

			return (true);
		}

		public boolean setVariable(String var, String value) {
			if (var.equals("AUTHCAPABILITY")) {
				int val;

				try {
					val = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					return (false);
				}

				if (val > 0 && val < 5) {
					fake_db.setDbValue("VARS", "AUTHCAPABILITY", value);
					return (true);
				}

				return (false);
			}

			return (false);
		}
		
		public synchronized void registerPinVelocityHandle(PinVelocity pin_velocity_handle) {
			// the registered handlers are shared across all instances of this class
			registered_pin_velocity_handlers.put(pin_velocity_handle, pin_velocity_handle);
		}

		public void resetPinTries() {
			Enumeration e = registered_pin_velocity_handlers.elements();
				
			while(e.hasMoreElements()) {	
				PinVelocity pvh = (PinVelocity)e.nextElement();
				pvh.resetPinTries();
			}
		}
	}

	public static class FakeDB {
		private static HashMap card = null;
		private static HashMap account = null;
		private static HashMap card_account = null;
		private static HashMap vars = null;

		FakeDB() {
			card = new HashMap();
			account = new HashMap();
			card_account = new HashMap();
			vars = new HashMap();
		}

		public void setDbValue(String table_name, String field_name, String value) {
			if (table_name.equals("ACCOUNT") && field_name != null)
				account.put(field_name, value);

			if (table_name.equals("CARD") && field_name != null)
				card.put(field_name, value);

			if (table_name.equals("CARDACCOUNT") && field_name != null)
				card_account.put(field_name, value);

			if (table_name.equals("VARS") && field_name != null)
				vars.put(field_name, value);
		}

		public String getDbValue(String table_name, String field_name) {
			if (table_name.equals("ACCOUNT"))
				return ((String) account.get(field_name));

			if (table_name.equals("CARD"))
				return ((String) card.get(field_name));

			if (table_name.equals("CARDACCOUNT"))
				return ((String) card_account.get(field_name));

			if (table_name.equals("VARS"))
				return ((String) vars.get(field_name));

			return (table_name + " IS NOT A VALID TABLE");
		}

		public void resetAllTables() {
			account.clear();
			card.clear();
			card_account.clear();
			vars.clear();
			resetTranCardMap();
		}

		public void resetTable(String table_name) {
			if (table_name.equals("ACCOUNT")) {
				account.clear();
				return;
			}
			if (table_name.equals("CARD")) {
				card.clear();
				resetTranCardMap();
				return;
			}
			if (table_name.equals("CARDACCOUNT")) {
				card_account.clear();
				return;
			}
			if (table_name.equals("VARS")) {
				vars.clear();
				return;
			}
		}
	}
}
