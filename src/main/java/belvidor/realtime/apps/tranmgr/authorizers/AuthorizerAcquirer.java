package belvidor.realtime.apps.tranmgr.authorizers;

import belvidor.realtime.apps.tranmgr.AAuthorizer;
import belvidor.realtime.apps.tranmgr.AuthorizingTranProxy;
import belvidor.realtime.apps.tranmgr.TranMgrHotcard;
import belvidor.realtime.apps.tranmgr.XTmCardLimitNotFound;
import belvidor.realtime.apps.tranmgr.XTmCryptoTranslatePinFailed;
import belvidor.realtime.apps.tranmgr.XTmDeclineTran;
import belvidor.realtime.apps.tranmgr.XTmExternalProcessingRequired;
import belvidor.realtime.apps.tranmgr.XTmRiskAnalysisDecline;
import belvidor.realtime.sdk.card.AccountParameters;
import belvidor.realtime.sdk.card.Hotcard;
import belvidor.realtime.sdk.card.Limits;
import belvidor.realtime.sdk.card.XCardLimitNotFound;
import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRiskAnalysis;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrReversalRequestPinTranslationFailed;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;

/**
 * In the boolean authorize methods, returning true means a local decision is now on tran,
 * including declines from validation. Returning false means no decision was made here.
 */
public class AuthorizerAcquirer extends AAuthorizer
{
	//---------------------------------------------------------------------------------------------
	public AuthorizerAcquirer(int auth_capability)
	{
		// Kept unchanged and only reported back through getAuthCapability; no range is checked.
		this.auth_capability = auth_capability;
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public int getAuthCapability() throws Exception
	{
		return auth_capability;
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean authorizeRequestOnline(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		// Risk analysis runs before anything is written to tran, so a deny disposition or a
		// pending external risk request aborts by exception and leaves the response fields
		// untouched.
		performRiskAnalysis(tran);

		if (!validateCardOnline(tran))
			return true;

		if (!mayAuthorizeOnline(tran))
			return false;

		// The private overload dispatches on message class and returns false for admin messages
		// and when no account parameters give a local result.
		if (!authorizeRequestOnline(tran))
			return false;

		// After a local approval, offline validation reruns with online_auth_already_attempted
		// true, so PIN is skipped and hotcard or AVS run only if they were not configured to run
		// online. A failure there leaves only a reason code (for example 1800 on an approved
		// response), so the response code is cleared here as well.
		if (Iso8583.RspCode.isApprove(tran.getRspCodeReqRsp()) && !validateCardOfflineOrTimeout(tran, true))
		{
			tran.setRspCodeReqRsp(null);
			return false;
		} // if (Iso8583.RspCode.isApprove(tran.getRspCodeReqRsp()) && !validateCardOfflineOrTimeout(tran, true))

		tran.setStandIn(1);

		return true;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void authorizeRequestOffline(AuthorizingTranProxy tran, Iso8583Post msg, boolean online_auth_already_attempted) throws Exception
	{
		// Offline requests pass the same risk gate as online ones before any default response is
		// set.
		performRiskAnalysis(tran);
		
		// attempt to approve/reject this transaction
		String  current_rsp_code_req_rsp = tran.getRspCodeReqRsp();
		// A missing or approving response code is replaced by "91", so the transaction is not left
		// approved if no later step decides it. A decline already present is kept.
		if ((current_rsp_code_req_rsp == null) || Iso8583Post.RspCode.isApprove(current_rsp_code_req_rsp))
			tran.setRspCodeReqRsp("91");

		// Reversals (class 4) carry the reason code in the reversal field; every other class uses
		// the advice field.
		if (tran.getMsgClass() == 4)
			tran.setMessageReasonCodeRev("1003");
		else
			tran.setMessageReasonCodeAdv("1003");
		// These auth reason and type values are defaults. The financial debit path overwrites auth
		// type with the limits result and auth reason with the "4" passed below.
		tran.setAuthReason("4");
		tran.setAuthType("1");
		// approved is also true when validation declined the card, because
		// authorizeRequestOfflineOrTimeout reports any local decision as true.
		boolean approved = authorizeRequestOfflineOrTimeout(tran, "4", online_auth_already_attempted);

		// success
		if (approved)
			tran.setStandIn(2);
		
		// failed online later
		else if (online_auth_already_attempted)
		{
			if (msg == null || !Iso8583.MsgType.isRequestResponse(msg.getMsgType()))
				return;

			// update transaction using Issuer's response (private field 6)
			tran.updateAuthProfileReceivedInResponse(msg.getPrivField(6));
		} // else (online_auth_already_attempted)
		
		// online authorization was not attempted
		else
			tran.setStandIn(2);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void authorizeRequestTimeout(AuthorizingTranProxy tran) throws Exception
	{
		// attempt to approve/reject this transaction
		String  current_rsp_code_req_rsp = tran.getRspCodeReqRsp();
		// Timeouts apply the same "91" default and reason code rules as the offline path.
		if ((current_rsp_code_req_rsp == null) || Iso8583Post.RspCode.isApprove(current_rsp_code_req_rsp))
			tran.setRspCodeReqRsp("91");

		if (tran.getMsgClass() == 4)
			tran.setMessageReasonCodeRev("1003");
		else
			tran.setMessageReasonCodeAdv("1003");
		tran.setStandIn(3);
		tran.setAuthReason("3");
		tran.setAuthType("0");
		// Passing true skips PIN processing and repeats hotcard or AVS only where the online path
		// did not run them. The boolean result is not used.
		authorizeRequestOfflineOrTimeout(tran, "3", true);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void postRequestResponse(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		// Request-response post-processing does nothing for authorization, financial and reversal
		// classes.
		if ((tran.getMsgClass() == 1) ||
			(tran.getMsgClass() == 2) ||
			(tran.getMsgClass() == 4))
			return;

		// For admin messages, only an approved tran type "90" places a hold. "92" is accepted with
		// no action, any other admin type falls through silently, and every other class throws.
		if (tran.getMsgClass() == 6)
		{
			// post-processing for Block and Unblock admin transactions
			if (tran.getTranType().equals("90"))
			{
				// add hotcard record if rsp was approved
				if (Iso8583Post.RspCode.isApprove(tran.getRspCodeReqRsp()))
					placeHoldOnCard(tran, tran.getHoldResponseCode());
			}
			else if (tran.getTranType().equals("92"))
				;
		} // if (tran.getMsgClass() == 6)
		else
			throw new XSoftwareFailure("Invalid ISO message class for postRequestResponse() in AuthorizerAcquirer");		
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void postAdvice(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		// Authorization and financial advices need no post-processing.
		if ((tran.getMsgClass() == 1) ||
			(tran.getMsgClass() == 2))
			return;

		// File Update
		if (tran.getMsgType() == 800 ||
			tran.getMsgType() == 801)
			postAdviceFileUpdate(tran);

		// reversals need no further processing
		else if (tran.getMsgClass() == 4) 
			;

		else if (tran.getMsgClass() == 6)
		{
			// Admin advices other than tran types "90" and "91" are declined with "12". "91" is
			// accepted with no action, and any class not handled above is declined with "40".
			if (!tran.getTranType().equals("90") &&
				!tran.getTranType().equals("91"))
				throw new XTmDeclineTran(tran, "12");

			// post-processing for Block admin transactions
			if (tran.getTranType().equals("90"))
				placeHoldOnCard(tran, tran.getHoldResponseCode());
		}
		else
			throw new XTmDeclineTran(tran, "40");
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void postAdviceTranCompletion(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void postAdviceResponse(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void postAdviceFromSink(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		// Every advice from the sink is handled as a file update, so anything other than a
		// HOTCARDS update is declined with "24".
		postAdviceFileUpdate(tran);
	}
	
	//---------------------------------------------------------------------------------------------
	//	PRIVATE METHODS
	//---------------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------------
	private boolean validateHotCard(AuthorizingTranProxy tran) throws Exception
	{
		// A transaction without a PAN is treated as not hot.
		if (tran.getPan() == null)
			return true;

		// Hotcards are keyed by PAN and card sequence number, so the same PAN with another
		// sequence number does not match.
		Hotcard hotcard = TranMgrHotcard.get(tran.getPan(), tran.getCardSeqNr());
		if (hotcard == null)
			return true;

		// compute approved/declined status
		if (tran.getMsgClass() == 1 ||
			tran.getMsgClass() == 2)
			tran.zeroApprovedAmounts();

		// If the response already approves, only the outgoing reason 1800 is recorded and the
		// response is left for the caller to clear, as authorizeRequestOnline does. Otherwise the
		// hotcard's stored response code, auth id and telephone number become the decline.
		if (tran.getRspCodeReqRsp() != null && Iso8583.RspCode.isApprove(tran.getRspCodeReqRsp()))
			tran.setMessageReasonCodeReqOut("1800");
		else
		{
			tran.setMessageReasonCodeAdv("1800");
			tran.setRspCodeReqRsp(hotcard.getRspCode());
			tran.setAuthIdRsp(hotcard.getAuthIdRsp());
			tran.setAdditionalResponseData(hotcard.getTelNr());
		}

		// false here always means the card was found in the hotcard store.
		return false;
	}

	//---------------------------------------------------------------------------------------------
	private boolean validateAVS(AuthorizingTranProxy tran) throws Exception
	{
		// Same pattern as validateHotCard: zero the amounts for classes 1 and 2, then either mark
		// outgoing reason 4001 on an approving response or decline with "59" and advice reason
		// 4001.
		if (tran.containsInvalidAVSResult())
		{
			// compute approved/declined status
			if (tran.getMsgClass() == 1 ||
				tran.getMsgClass() == 2)
				tran.zeroApprovedAmounts();

			if (tran.getRspCodeReqRsp() != null && Iso8583.RspCode.isApprove(tran.getRspCodeReqRsp()))
				tran.setMessageReasonCodeReqOut("4001");
			else
			{
				tran.setMessageReasonCodeAdv("4001");
				tran.setRspCodeReqRsp("59");
			}

			return false;
		} // if (tran.containsInvalidAVSResult())

		// true means no invalid AVS result was reported.
		return true;
	}
	
	//---------------------------------------------------------------------------------------------
	private boolean validateCardOnline(AuthorizingTranProxy tran) throws Exception
	{
		// reversals require special processing 
		if (tran.getMsgClass() == 4)
		{
			// Reversals skip hotcard and AVS checks. A PIN translation failure only records an
			// event, so the reversal can still be stood in for.
			try
			{
				processSecurityInfo(tran);
			}
			catch (XTmCryptoTranslatePinFailed tpf)
			{
				// cannot translate pin - only record the event
				EventRecorder.recordEvent(new TranmgrReversalRequestPinTranslationFailed(
							new AContext[]
							{
								new TranInfoContext(tran)
							}));
			}

			// Reversals always pass online validation.
			return true;
		} // if (tran.getMsgClass() == 4)

		// check if card is hotcard (if required)
		if (tran.shouldDeclineHotcards())
		{
			// Hotcard checking runs only when configured, and validateCardOfflineOrTimeout relies
			// on this flag to know whether the check already ran.
			if (!validateHotCard(tran))
			{
				tran.setStandIn(1);
				return false;
			}
		} // if (tran.shouldDeclineHotcards())

		// PIN processing comes after the hotcard check, so hot cards are declined without touching
		// PIN data. For non-reversals, any exception from PIN processing propagates to the caller.
		processSecurityInfo(tran);

		// check AVS
		if (tran.shouldDeclineInvalidAVS())
		{
			if (!validateAVS(tran))
			{
				tran.setStandIn(1);
				return false;
			}
		}

		return true;
	}
	
	//---------------------------------------------------------------------------------------------
	private boolean validateCardOfflineOrTimeout(AuthorizingTranProxy tran, boolean online_auth_already_attempted) throws Exception
	{
		// reversals require special processing
		if (tran.getMsgClass() == 4)
		{
			// PIN data for reversals is processed here only when the online path has not already
			// done it.
			if (!online_auth_already_attempted)
			{
				try
				{
					// A translation failure is recorded but never stops the reversal.
					processSecurityInfo(tran);
				}
				catch (XTmCryptoTranslatePinFailed tpf)
				{
					// cannot translate pin - only record the event
					EventRecorder.recordEvent(new TranmgrReversalRequestPinTranslationFailed(
								new AContext[]
								{
									new TranInfoContext(tran)
								}));
				}
			} // if (!online_auth_already_attempted)

			// Hotcard and AVS are never checked for reversals on this path.
			return true;
		} // if (tran.getMsgClass() == 4)

		// check for hotcard (if has not been done before while in validateCardOnline())
		if (!(online_auth_already_attempted && tran.shouldDeclineHotcards()) && !validateHotCard(tran))
			return false;

		// check for invalid PIN (if has not been done before while in validateCardOnline())
		if (!online_auth_already_attempted)
			processSecurityInfo(tran);

		// check for invalid AVS (if has not been done before while in validateCardOnline())
		if (!(online_auth_already_attempted && tran.shouldDeclineInvalidAVS()) && !validateAVS(tran))
			return false;

		// Example: online was attempted, shouldDeclineHotcards is true and shouldDeclineInvalidAVS
		// is false. The hotcard check and PIN processing are skipped because they ran online, and
		// only AVS runs above.
		return true;
	}
	
	
	//---------------------------------------------------------------------------------------------
	private boolean mayAuthorize(AuthorizingTranProxy tran) throws Exception
	{
		// sink node may never be authorized by stand-in
		if (tran.getSinkNodeAuthCapability() == 3)
			return false;

		// stand-in for previous configuration restriction?
		if (!tran.isStandInPermitted())
			return false;
		
		// 3D Secure or UCAF transactions?
		if (tran.is3dSecureTransaction() || tran.isUcafTransaction())
			return false;

		// ICC transactions?
		if (tran.isIccChipTransaction())
			return false;

		// ICC Fallback to MagStripe transactions?
		if (tran.isIccFallbackToMagstripeTransaction())
			return false;
		
		// stand-in TranType limits?
		if (!tran.isStandinAllowedForThisTranType())
			return false;

		// budget transaction and stand-in not allowed for budget?
		if (tran.isBudget() && !tran.getSinkNodeShouldAllowStandinForBudgetTransactions())
			return false;

		// All base restrictions passed. The online and offline variants add per-class rules on top
		// of these.
		return true;
	}
	
	//---------------------------------------------------------------------------------------------
	/** 
	 * Check if transaction may be authorized online.
	 */
	private boolean mayAuthorizeOnline(AuthorizingTranProxy tran) throws Exception
	{
		// base transaction tests
		if (!mayAuthorize(tran))
			return false;
		
		// The online rules are stricter than the offline ones: classes 1 and 2 also need a debit
		// tran type, and admin messages are never stood in for online.
		switch (tran.getMsgClass())
		{
			// Classes 1 and 2 share the same online rules.
			case 1:
			case 2:
				// stand in on Entry Mode?
				if (!tran.isStandInAllowedOnEntryMode())
					return false;

				// stand in only allowed for debit transactions
				return Iso8583.TranType.isDebit(tran.getTranType());

			// A reversal may be stood in for when the original transaction needs no reversal, or
			// when an advice was already sent for it.
			case 4:
				return !tran.isReversalRequiredForOriginalTran() || 
						tran.getOriginalTransaction().wasAdviceSentForTran();

			// Admin messages are never authorized online, which matches authorizeRequestOnline
			// returning false for class 6.
			case 6:
				return false;

			// Message classes other than 1, 2, 4 and 6 are never stood in for online.
			default:
				return false;
		} // switch (tran.getMsgClass())
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Check if transaction may be authorized offline or on timeout.
	 */
	private boolean mayAuthorizeOfflineOrTimeout(AuthorizingTranProxy tran) throws Exception
	{
		// base transaction tests
		if (!mayAuthorize(tran))
			return false;

		// Offline, classes 1 and 2 are not filtered by tran type here.
		// authorizeFinancialRequestOfflineOrTimeout approves credits outright and returns false
		// for types that are neither credit nor debit.
		switch (tran.getMsgClass())
		{
			case 1:
			case 2:
				return tran.isStandInAllowedOnEntryMode();

			case 4:
				return !tran.isReversalRequiredForOriginalTran() || 
						tran.getOriginalTransaction().wasAdviceSentForTran();

			case 6:
				// admin requests may always be stood in for
				return true;

			default:
				return false;
		}
	}

	//---------------------------------------------------------------------------------------------
	private boolean authorizeRequestOnline(AuthorizingTranProxy tran) throws Exception
	{
		// Only reached after mayAuthorizeOnline, so an unknown class normally fails there first.
		// This switch still throws for classes it does not handle.
		switch (tran.getMsgClass())
		{
			case 1:
			case 2:
				return authorizeFinancialRequestOnline(tran);

			case 4:
				return authorizeReversalRequestOnline(tran);

			case 6:
				return false;

			default:
				throw new XSoftwareFailure("Invalid ISO message class for authorizeRequestOnline() in AuthorizerAcquirer");
		}
	}
	
	//---------------------------------------------------------------------------------------------
	private final boolean authorizeFinancialRequestOnline(AuthorizingTranProxy tran) throws Exception
	{
		// amounts below minimum (were set to zero while processing)?
		double cash  = tran.getAmountCashRequested();
		// goods is the requested total minus cash, so goods plus cash equals the requested total.
		// Example: a total of 0.40 floors to 0, so the request is answered "13" with auth reason
		// "2" before any limits lookup.
		double goods = tran.getAmountTranRequested() - cash;
		if (Math.floor(goods + cash) == 0)
		{
			tran.setRspCodeReqRsp("13");
			tran.setAuthReason("2");
			return true;
		}

		// use amounts in the limits currency
		CurrencyHelper currency_helper = new CurrencyHelper(tran, Limits.getCurrencyCode());
		// Limit checks use amounts in the limits currency chosen by CurrencyHelper, which may
		// differ from the transaction currency.
		cash  = currency_helper.getAmountCashRequested();
		goods = currency_helper.getAmountTranRequested() - cash;
		String currency = currency_helper.getCurrencyCode();

		// r stays null when the transaction has no account parameters, which the check below
		// treats as no local decision.
		AccountParameters.LocalAuthResult r = null;

		try
		{
			AccountParameters ap = tran.getAccountParameters();
			if (ap != null)
				r = ap.authorizeDebitLocal(goods, cash, currency, tran.getLimitsClass(), tran.getServiceRestrictionCode(), tran.getPan());
		}
		catch (XCardLimitNotFound e)
		{
			// The SDK limit exception is rethrown as the transaction manager's own type, with the
			// original kept as the cause.
			throw (XTmCardLimitNotFound) new XTmCardLimitNotFound(tran).initCause(e);
		}
		
		// No local result: reason 1510 is set on both the outgoing and advice fields, and false
		// tells the caller no decision was made.
		if (r == null)
		{
			tran.setMessageReasonCodeReqOut("1510");
			tran.setMessageReasonCodeAdv("1510");
			return false;
		}
		
		// Whatever code the local limits check returns becomes the response. Only exactly "00"
		// stores the auth id and approves the full requested amounts; any other code gets advice
		// reason 1510.
		tran.setRspCodeReqRsp(r.getRspCode());
		if (r.getRspCode().equals("00"))
		{
			tran.setAuthIdRsp(r.getAuthIdRsp());
			tran.setMessageReasonCodeAdv("1006");
			tran.approveRequestedAmounts();
		}
		else
			tran.setMessageReasonCodeAdv("1510");

		// Auth reason, auth type and authorizing institution are set for approvals and declines
		// alike.
		tran.setAuthReason("2");
		tran.setAuthType(r.getAuthType());
		tran.setAuthorizingInst(tran.getSinkNodeAuthorizingInst());
		return true;
	}
	
	//---------------------------------------------------------------------------------------------
	private final boolean authorizeReversalRequestOnline(AuthorizingTranProxy tran) throws Exception
	{
		// approve and fill out all other fields (stand-in)
		tran.setRspCodeReqRsp("00");
		// Reversals are approved outright once mayAuthorizeOnline allowed them; amounts are not
		// touched.
		tran.setAuthReason("2");
		tran.setAuthType("1");
		tran.setAuthorizingInst(tran.getSinkNodeAuthorizingInst());

		return true;
	}

	//---------------------------------------------------------------------------------------------
	private final boolean authorizeRequestOfflineOrTimeout(AuthorizingTranProxy tran, String auth_reason, boolean online_auth_already_attempted) throws Exception
	{
		// check for hotcard, pin number errors etc - abort if decline happens.
		if (!validateCardOfflineOrTimeout(tran, online_auth_already_attempted))
			return true;

		if (!mayAuthorizeOfflineOrTimeout(tran))
			return false;

		// Only message classes 1, 2, 4 and 6 can be decided here; any other class throws.
		switch (tran.getMsgClass())
		{
			case 1:
			case 2:
				return authorizeFinancialRequestOfflineOrTimeout(tran, auth_reason);

			case 4:
				// Reversals are approved with "00" and their amounts are left as they are.
				tran.setRspCodeReqRsp("00");
				return true;

			case 6:
				return authorizeAdminRequestOfflineOrTimeout(tran, auth_reason);

			default:
				throw new XSoftwareFailure("Invalid ISO message class for authorizeRequestOffline() in AuthorizerAcquirer");
		}
	}
	
	//---------------------------------------------------------------------------------------------
	private final boolean authorizeFinancialRequestOfflineOrTimeout(AuthorizingTranProxy tran, String auth_reason) throws Exception
	{
		// Credits are approved in full with a time-based auth id and no limits check.
		if (Iso8583.TranType.isCredit(tran.getTranType()))
		{
			tran.setRspCodeReqRsp("00");
			tran.setAuthIdRsp(generateAuthIdRsp());
			tran.approveRequestedAmounts();
			return true;
		}
		else if (Iso8583.TranType.isDebit(tran.getTranType()))
		{
			// use amounts in the limits currency as it may differ from the transaction currency
			CurrencyHelper currency_helper = new CurrencyHelper(tran, Limits.getCurrencyCode());
			// As online, goods is the converted total minus converted cash, so both are in the
			// limits currency.
			double cash  = currency_helper.getAmountCashRequested();
			double goods = currency_helper.getAmountTranRequested() - cash;
			String currency = currency_helper.getCurrencyCode();

			AccountParameters.OfflineAuthResult r = null;

			try
			{
				AccountParameters ap = tran.getAccountParameters();
				if (ap != null)
					r = ap.authorizeDebitOffline(goods, cash, currency, tran.getLimitsClass(), tran.getServiceRestrictionCode(), tran.getPan());
			}
			catch (XCardLimitNotFound e)
			{
				throw (XTmCardLimitNotFound) new XTmCardLimitNotFound(tran).initCause(e);
			}

			// Without account parameters no decision is made; the caller keeps the "91" default
			// set earlier.
			if (r == null)
				return false;

			// update transaction object
			String auth_result_rsp_code = r.getRspCode();
			// keep the current response code when the result is 91
			if (!auth_result_rsp_code.equals("91"))
				tran.setRspCodeReqRsp(auth_result_rsp_code);
			// The net fee is the original fee when the limits result approves and zero when it
			// declines. The assignment at the start and the one in the approve branch give the
			// same value.
			double nett_fee = tran.getFeeTranOriginal();
			if (Iso8583Post.RspCode.isApprove(auth_result_rsp_code))
			{
				tran.setAuthIdRsp(r.getAuthIdRsp());
				nett_fee = tran.getFeeTranOriginal();
			}
			else
				nett_fee = 0;
			
			// Exactly "00" approves the full requested amounts. Any other code uses the
			// goods-plus-cash and cash amounts returned by the limits check, converted back to
			// transaction currency by CurrencyHelper.
			if (auth_result_rsp_code.equals("00"))
				tran.approveRequestedAmounts();
			else
				// turn the authorized amounts into amounts in tran currency
				tran.setApprovedAmounts(	
					currency_helper.getAsTranAmount(r.getGoodsAmount() + r.getCashAmount()), 
					currency_helper.getAsTranAmount(r.getCashAmount()), 
					nett_fee
				);
			// Auth reason comes from the caller: "4" for offline and "3" for timeout.
			tran.setAuthorizingInst(tran.getSinkNodeAuthorizingInst());
			tran.setAuthReason(auth_reason);
			tran.setAuthType(r.getAuthType());
			return true;

		} // else if (Iso8583.TranType.isDebit(tran.getTranType()))	
		else
			return false;
	}
	
	//---------------------------------------------------------------------------------------------
	private final boolean authorizeAdminRequestOfflineOrTimeout(AuthorizingTranProxy tran, String auth_reason) throws Exception
	{
		// Tran type "90" always places a hold and is approved. "91" is approved only without an
		// extended tran type, and any other admin type is left undecided (false).
		boolean approved = false;
		if (tran.getTranType().equals("90"))
		{
			placeHoldOnCard(tran, tran.getHoldResponseCode());
			approved = true;
		}
		else if (tran.getTranType().equals("91"))
		{
			// no extended transaction type is valid
			if (tran.getExtendedTranType() == null)
				approved = true;
		}

		// On approval, the advice reason echoes the incoming request reason, and the auth id is
		// time-based.
		if (approved)
		{
			tran.setRspCodeReqRsp("00");
			tran.setMessageReasonCodeAdv(tran.getMsgReasonCodeReqIn());
			tran.setAuthIdRsp(generateAuthIdRsp());
		}

		return approved;
	}	

	//---------------------------------------------------------------------------------------------
	private void postAdviceFileUpdate(AuthorizingTranProxy tran) throws Exception
	{
		// Only the HOTCARDS file is handled; any other file name, or a file update code other than
		// "1", "2" or "3", is declined with "24".
		if (tran.getFileUpdateName().equals("HOTCARDS"))
		{
			String fuc = tran.getFileUpdateCode();
			// add
			if ("1".equals(fuc))
			{
				// Add: a declining reversal response code is used as the hold code. If that code
				// is null or approving, the configured hold response code is used instead, and
				// placeHoldOnCard picks a default if that is also null. The chosen code is echoed
				// back.
				String rsp_code = tran.getRspCodeRev();
				if (rsp_code == null || Iso8583Post.RspCode.isApprove(rsp_code))
					rsp_code = tran.getHoldResponseCode();
				tran.setRspCodeRevRsp(rsp_code);
				placeHoldOnCard(tran, rsp_code);
			}
			// update
			else if ("2".equals(fuc))
			{
				// Update: a non-approving code places or replaces the hold with that code, while
				// an approving code removes the hold.
				String rsp_code = tran.getRspCodeRev();
				if (rsp_code == null)
					rsp_code = tran.getHoldResponseCode();
				if (!Iso8583Post.RspCode.isApprove(rsp_code))
				{
					tran.setRspCodeRevRsp(rsp_code);
					placeHoldOnCard(tran, rsp_code);
				}
				else
					removeHoldOnCard(tran);
			}
			// delete
			else if ("3".equals(fuc))
			{
				// Delete: the echoed reversal response becomes "00" when the incoming one is
				// missing or declining, and the hold is removed in every case.
				String rsp_code = tran.getRspCodeRev();
				if (rsp_code == null || !Iso8583.RspCode.isApprove(rsp_code))
					tran.setRspCodeRevRsp("00");
				removeHoldOnCard(tran);
			}
			else
				throw new XTmDeclineTran(tran, "24");
 
			// Every handled HOTCARDS action ends with a "00" request response.
			tran.setRspCodeReqRsp("00");
		}
		else
			throw new XTmDeclineTran(tran, "24");
	}
	
	//---------------------------------------------------------------------------------------------
	private String generateAuthIdRsp()
	{
		// The auth id is the current time of day as six digits; for example 14:03:09 gives
		// "140309".
		DateTime date_time = new DateTime();
		return date_time.get("HHmmss");
	}
	
	//---------------------------------------------------------------------------------------------
	private String placeHoldOnCard(AuthorizingTranProxy tran, String hold_rsp_code) throws XTmDeclineTran, Exception
	{
		TranMgrHotcard hotcard = null;

		// Starting from an empty string keeps the equals checks below working when neither reason
		// code is present. The incoming request reason takes priority over the advice reason.
		String msg_reason_code = "";
		if (tran.getMsgReasonCodeReqIn() != null)
			msg_reason_code = tran.getMsgReasonCodeReqIn();
		else if (tran.getMsgReasonCodeAdv() != null)
			msg_reason_code = tran.getMsgReasonCodeAdv();
		
		// Without a hold code, reason 1802 or 3001 gives "43" and any other reason gives "41".
		if (hold_rsp_code == null)
		{
			if ((msg_reason_code.equals("1802")) || 
			    (msg_reason_code.equals("3001")))
				hold_rsp_code = "43";
			else
				hold_rsp_code = "41";
		} 

		String auth_id_rsp = generateAuthIdRsp();

		// The new record stores PAN, card sequence number, hold code and a time-based auth id,
		// with null as the last argument. The shown callers ignore the returned hold code.
		hotcard = new TranMgrHotcard(tran.getPan(), tran.getCardSeqNr(), hold_rsp_code, auth_id_rsp, null);
		hotcard.insert();

		return hold_rsp_code;
	}

	//---------------------------------------------------------------------------------------------
	private void removeHoldOnCard(AuthorizingTranProxy tran) throws Exception
	{
		// Removing a card that has no hotcard record does nothing.
		if (TranMgrHotcard.exists(tran.getPan(), tran.getCardSeqNr()))
			TranMgrHotcard.delete(tran.getPan(), tran.getCardSeqNr());		
	}
	
	//---------------------------------------------------------------------------------------------
	private void processSecurityInfo(AuthorizingTranProxy tran) throws Exception
	{
		// PIN handling is the only security processing done here.
		processSecurityInfoPin(tran);
	}

	//---------------------------------------------------------------------------------------------
	private final void processSecurityInfoPin(AuthorizingTranProxy tran) throws Exception
	{
		// Nothing is done when the transaction is not flagged for PIN processing.
		if (!tran.shouldProcessPin())
			return;
		
		// Type 0 copies source PIN data to the sink unchanged, type 1 translates it, and every
		// other type throws. Translation failures reach the reversal callers, which catch
		// XTmCryptoTranslatePinFailed.
		int pin_processing_type = tran.getSinkNodePinProcessingType(); 
		switch(pin_processing_type)
		{
			case 0:		// No pin processing
				// copies source pin data to sink pin data
				tran.setSinkNodePinData(tran.getSourceNodePinData());	
				break;

			case 1:		// translate pin
				tran.translatePin();
				break;

			case 2:
				throw new XSoftwareFailure("Invalid PIN processing type for authorizer acquirer.");

			default:
				throw new XSoftwareFailure("Invalid PIN processing type for authorizer acquirer.");
			
		} // switch(pin_processing_type)
		
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	*	Returns true if the recommended disposition of the risk analysis is
	*	'D' or 'd' (deny).
	*/
	private boolean hasDeclineDisposition(AuthorizingTranProxy tran_proxy) throws XFormatFailure
	{
		// Missing structured data or a missing risk analysis section never causes a decline.
		StructuredData structured_data = tran_proxy.getStructuredDataReqInstance();
		if (structured_data == null) return false;

		TrnRiskAnalysis trn_risk_analysis = structured_data.getTrnRiskAnalysis();
		if (trn_risk_analysis == null) return false;
		
		String recDisposition = trn_risk_analysis.getRecommendedDisposition();
		// A null disposition compares false, so only an explicit D or d declines.
		return "D".equalsIgnoreCase(recDisposition);
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	*	Performs risk analysis on the transaction and initiates a decline if the
	*	recommended disposition is 'D' or 'd'.
	*/
	private void performRiskAnalysis(AuthorizingTranProxy tran_proxy) throws XTmExternalProcessingRequired, XTmDeclineTran
	{
		// A resumed transaction has its stored risk disposition checked. Any other transaction
		// throws to request external risk analysis when one is required, which stops the entry
		// point before any field changes.
		if (tran_proxy.isResumedTransaction())
		{
			// Format failures and inconsistent message data are swallowed, so unreadable risk data
			// lets the transaction carry on undeclined.
			try
			{
				// If resumed, check results of risk analysis for a decline disposition..
				if (hasDeclineDisposition(tran_proxy))
				{
					String reasonToDecline = String.format("Pre-authorization risk anaylsis returned a disposition of 'deny'");

					// The decline carries response code "05", and its event is built with the same
					// code and the reason text.
					XTmDeclineTran decline_exception = new XTmRiskAnalysisDecline(
							tran_proxy,
							"05",
							TranmgrDeclineRiskAnalysis.class,
							new String[]{"05", reasonToDecline });

					// Source node and transaction contexts are attached to the event before it is
					// thrown, so the recorded decline identifies both.
					AEventRecord decline_event = decline_exception.getEventRecord();
					decline_event.addContext(new SourceNodeContext(tran_proxy.getSourceNodeName()));
					decline_event.addContext(new TranInfoContext(tran_proxy));
					throw decline_exception;
				}
			}
			catch (XFormatFailure e1)
			{
				// ignored
			}
			catch (XHashtableMessageDataInconsistent e2)
			{
				// ignored
			}
		}
		else
		{
			// Request external risk analysis if it is required.
			String ext_proc_type = AuthorizingTranProxy.ExternalProcessingType.RISK_ANALYSIS;
			// Throwing here stops the whole request; no card validation or authorization runs in
			// this pass.
			if (tran_proxy.isExternalProcessingRequired(ext_proc_type))
			{
				throw new XTmExternalProcessingRequired(tran_proxy, ext_proc_type);
			}
		}
	}
 
	//=============================================================================================

	private static class CurrencyHelper
	{
		/**
		 * The first match wins, in this order: transaction currency, source settlement currency,
		 * then sink settlement currency (only when the sink has both a currency code and a
		 * conversion rate). If nothing matches, it falls back to source settlement even though
		 * that differs from the target.
		 */
		public CurrencyHelper(ATranProxy tran, Currency target_currency)
		{
			this.tran = tran;
			using_currency = NO_CURRENCY;

			// Example: if the transaction and source are in currency A and limits are in currency
			// B, the sink is chosen only when it settles in B and has a rate. Otherwise source
			// amounts in A are used.
			Currency tran_currency = new Currency(tran.getCurrencyCodeTran());
			if (tran_currency.equals(target_currency))
				using_currency = TRAN_CURRENCY;

			if (using_currency == NO_CURRENCY)
			{
				Currency src_settle_currency = new Currency(tran.getSourceNodeCurrencyCode());
				if (src_settle_currency.equals(target_currency))
					using_currency = SRC_SETTLE_CURRENCY;
			}

			if (using_currency == NO_CURRENCY && 
				(tran.getSinkNodeCurrencyCode() != null && 
				 tran.getSinkNodeConversionRate() != null))
			{
				Currency snk_settle_currency = new Currency(tran.getSinkNodeCurrencyCode());
				if (snk_settle_currency.equals(target_currency))
					using_currency = SNK_SETTLE_CURRENCY;
			}

			// default to source node settle
			if (using_currency == NO_CURRENCY)
				using_currency = SRC_SETTLE_CURRENCY;
		}
		
		public String getCurrencyCode()
		{
			// Code, amount and cash getters share one selection, so the amounts checked always
			// match the currency code passed to the limits check.
			switch (using_currency)
			{
				case TRAN_CURRENCY: return tran.getCurrencyCodeTran();
				case SNK_SETTLE_CURRENCY: return tran.getSinkNodeCurrencyCode();
				case SRC_SETTLE_CURRENCY: 
				default: return tran.getSourceNodeCurrencyCode();
			} // switch (using_currency)
		}
		
		public double getAmountTranRequested()
		{
			switch (using_currency)
			{
				case TRAN_CURRENCY: return tran.getAmountTranRequested();
				case SNK_SETTLE_CURRENCY: return tran.getSinkNodeAmountRequested();
				case SRC_SETTLE_CURRENCY: 
				default: return tran.getSourceNodeAmountRequested();
			} // switch (using_currency)
		}

		public double getAmountCashRequested()
		{
			switch (using_currency)
			{
				case TRAN_CURRENCY: return tran.getAmountCashRequested();
				case SNK_SETTLE_CURRENCY: return tran.getSinkNodeCashRequested();
				case SRC_SETTLE_CURRENCY: 
				default: return tran.getSourceNodeCashRequested();
			} // switch (using_currency)
		}

		/**
		 * Converts back by applying the inverse of the chosen node's conversion rate.
		 * Transaction-currency amounts are returned unchanged.
		 */
		public double getAsTranAmount(double amount)
		{
			double rate_applied = 0;
			switch (using_currency)
			{
				case TRAN_CURRENCY: return amount;
				case SNK_SETTLE_CURRENCY: rate_applied = Currency.getRate(tran.getSinkNodeConversionRate()); break;
				case SRC_SETTLE_CURRENCY: 
				default: rate_applied = Currency.getRate(tran.getSourceNodeConversionRate()); break;
			} // switch (using_currency)
			
			return Currency.convert(amount, 1/rate_applied);
		}
		
		//----------

		private static final int NO_CURRENCY = -1;
		/**
		 * TRAN_CURRENCY, SRC_SETTLE_CURRENCY and SNK_SETTLE_CURRENCY are the switch labels;
		 * NO_CURRENCY only exists during construction.
		 */
		private static final int TRAN_CURRENCY = 0;
		private static final int SRC_SETTLE_CURRENCY = 1;
		private static final int SNK_SETTLE_CURRENCY = 2;
		
		private ATranProxy tran = null;
		/**
		 * Set once in the constructor and never NO_CURRENCY afterwards, because of the
		 * source-settlement fallback.
		 */
		private int using_currency = NO_CURRENCY;
	}

	//---------------------------------------------------------------------------------------------
	//	PRIVATE DATA
	//---------------------------------------------------------------------------------------------
	private int auth_capability;
}
