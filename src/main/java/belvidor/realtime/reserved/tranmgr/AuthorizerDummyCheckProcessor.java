package belvidor.realtime.reserved.tranmgr;

import belvidor.realtime.apps.tranmgr.AAuthorizer;
import belvidor.realtime.apps.tranmgr.AuthorizingTranProxy;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public	class	AuthorizerDummyCheckProcessor
	extends	AAuthorizer
{
	//----------------------------------------------------------------------
	// private members
	//----------------------------------------------------------------------

	private static int	systrace		= -1;
	private static long tran_nr		= -1;

	/**
	 * log prints only while this is true, and nothing here sets it.
	 */
	private static boolean debug = false;
	/**
	 * Returned by getAuthCapability. It is 2 unless init receives an auth_capability parameter.
	 */
	private static	int	auth_capability	= 2;

	@Override
	public void 
	init (String parameters) throws Exception
	{
		CustomClassParameters cc_parameters = new CustomClassParameters (parameters);
		String parameter_value = cc_parameters.getParameterValue ("auth_capability");
		// A non-numeric auth_capability throws NumberFormatException out of init.
		if (parameter_value != null) auth_capability = Integer.parseInt (parameter_value);
	}

	private static void log (String s)
	{
		if (debug) System.out.println (s);
	}

	//----------------------------------------------------------------------
	// public methods
	//----------------------------------------------------------------------

	@Override
	public	int
	getAuthCapability
	()
	{
		return auth_capability;
	}

	@Override
	public void
	postAdvice
	(
		AuthorizingTranProxy	tran,
		Iso8583Post		msg
	)
	{
		String sdata = msg.getPrivField (22);
		// The marker may appear anywhere in field 22. A missing field (null) is treated as no
		// marker.
		if (sdata != null && sdata.indexOf ("INJECT_TEST") != -1)
		{
			log ("AuthorizerDummyCheckProcessor injecting " + Convert.fromIntToMsgType (msg.getMsgType ()) + " : " + tran.getSinkNodeName ());
			tran.setShouldInjectMessage (true);
		}
		else
			log ("AuthorizerDummyCheckProcessor not injecting " + Convert.fromIntToMsgType (msg.getMsgType ()) + " : " + tran.getSinkNodeName ());

		// 0320/0321 acquirer file update advices (800/801) are always given response code "00".
		if (msg.getMsgType () == 800 || msg.getMsgType () == 801) tran.setRspCodeReqRsp ("00");
	}

	@Override
	public boolean
	authorizeRequestOnline
	(
		AuthorizingTranProxy	tran,
		Iso8583Post		msg
	)
	{
		String sdata = msg.getPrivField (22);
		if (sdata != null && sdata.indexOf ("INJECT_TEST") != -1)
		{
			log ("AuthorizerDummyCheckProcessor injecting " + Convert.fromIntToMsgType (msg.getMsgType ()) + " : " + tran.getSinkNodeName ());
			tran.setShouldInjectMessage (true);
		}
		else
			log ("AuthorizerDummyCheckProcessor not injecting " + Convert.fromIntToMsgType (msg.getMsgType ()) + " : " + tran.getSinkNodeName ());

		// Approves for online processing regardless of the injection marker.
		return true;
	}

	@Override
	public void
	postAdviceTranCompletion
	(
		AuthorizingTranProxy	tran,
		Iso8583Post		msg
	)
	{
		String sdata = msg.getPrivField (22);
		if (sdata != null && sdata.indexOf ("INJECT_TEST") != -1)
		{
			log ("AuthorizerDummyCheckProcessor injecting " + Convert.fromIntToMsgType (msg.getMsgType ()) + " : " + tran.getSinkNodeName ());
			tran.setShouldInjectMessage (true);
		}
		else
			log ("AuthorizerDummyCheckProcessor not injecting " + Convert.fromIntToMsgType (msg.getMsgType ()) + " : " + tran.getSinkNodeName ());
	}

	@Override
	protected Iso8583Post
	getMessageToInject (AuthorizingTranProxy tran, Iso8583Post orig_msg)
		throws
		XBelvidor
	{
		Iso8583Post msg = new Iso8583Post ();

		// Seeding runs once per class. Example: field 11 of "001234" parses to 1234, which is
		// below 100000 and becomes 12340. A value of 100000 or more is replaced by a random value
		// from 0 to 999998, and a null field gives 0.
		if (systrace == -1)
		{
			String current = msg.getField (11);
			int temp = (current != null) ? Integer.parseInt (current) : 0;

			if (temp < 100000)
				temp *= 10;
			else
				temp = (int) (Math.random () * 999999);

			systrace = temp;

			temp = -1;
			try
			{
				// A missing or non-numeric private field 2 throws NumberFormatException, including
				// a null from Integer.parseInt, so tran_nr falls back to a random value below
				// 1000000000.
				temp = Integer.parseInt (msg.getPrivField (2));
				temp *= 10;
			}
			catch (NumberFormatException x)
			{
				temp = (int) (Math.random () * 1000000000);
			}

			tran_nr = temp;
		}

		// determine whether to inject a request or an advice
		String sdata = orig_msg.getPrivField (22);
		// "REQUEST" is checked first, so data containing both markers injects a request. Data with
		// neither marker, or no data at all, throws XSoftwareFailure.
		if (sdata != null && sdata.indexOf("REQUEST") != -1)
			msg.putMsgType (256);
		else if (sdata != null && sdata.indexOf("ADVICE") != -1)
			msg.putMsgType (288);
		else
			throw new XSoftwareFailure ("structured data is FUBAR [" + sdata + "]");

		msg.putField (2, tran.getPan ());

		ProcessingCode pc = tran.getProcessingCode ();
		// A missing processing code is replaced by "000000" so that putTranType has an object to
		// update.
		if (pc == null) pc = new ProcessingCode ("000000");
		pc.putTranType ("37");

		msg.putProcessingCode (pc);
		msg.putField (7, "1014200000"); // dummy
		// Uses the current systrace, then increments it. For example, 12340 is sent as "012340".
		msg.putField (11, convertLongToString (systrace ++, 6));
		msg.putField (12, tran.getTimeLocal ());
		msg.putField (13, tran.getDateLocal ());
		msg.putField (14, tran.getExpiryDate ());
		msg.putField (15, tran.getSinkNodeDateSettlement ());
		msg.putField (18, tran.getMerchantType ());
		msg.putPosEntryMode (orig_msg.getPosEntryMode ());
		msg.putField (23, tran.getCardSeqNr ());
		msg.putField (25, tran.getPosConditionCode ());
		msg.putField (26, tran.getPosPinCaptureCode ());
		msg.putField (27, tran.getAuthIdRspLength ());
		msg.putField (35, tran.getTrack2AsString ());
		msg.putField (37, tran.getRetrievalRefNr ());
		msg.putField (40, tran.getServiceRestrictionCodeAsString ());
		msg.putField (41, tran.getCardAcceptorTermId ());
		msg.putField (42, tran.getCardAcceptorIdCode ());
		msg.putField (43, tran.getCardAcceptorNameLocation ());
		msg.putField (45, tran.getTrack1 ());
		String cct = tran.getCurrencyCodeTran();
		// Defaults the currency to "000" when the transaction has none.
		if (cct == null) cct = "000";
		msg.putField (49, cct);
		msg.putField (52, tran.getSourceNodePinData ());
		msg.putField (56, tran.getMsgReasonCodeReqOut ());
		msg.putField (57, tran.getAuthLifeCycle ());
		msg.putField (59, tran.getSourceNodeEchoData ());
		msg.putField (67, tran.getExtendedPaymentCode ());
		msg.putField (98, tran.getPayee ());
		msg.putField (102, tran.getAccountId1 ());
		msg.putField (103, tran.getAccountId2 ());
		msg.putPosDataCode (orig_msg.getPosDataCode ());

		// Uses tran_nr and then increments it, zero-padded to 10 digits.
		msg.putPrivField (2, convertLongToString (tran_nr ++, 10));
		msg.putPrivField (4, tran.getPosData ());
		msg.putPrivField (5, tran.getServiceStationData ());
		msg.putPrivField (7, tran.getCheckData ());
		msg.putPrivField (9, tran.getSourceNodeAdditionalData ());
		msg.putPrivField (10, tran.getCVV2 ());
		msg.putPrivField (11, tran.getSourceNodeKey ());
		msg.putPrivField (26, tran.getSourceNodeName ());
		msg.putPrivField (12, tran.getTerminalOwner ());
		msg.putPrivField (13, tran.getPosGeographicDataAsString ());
		msg.putPrivField (14, tran.getSponsorBank ());
		msg.putPrivField (15, tran.getAddressVerificationData ());
		msg.putPrivField (16, tran.getAddressVerificationResult ());

		return msg;
	}

	protected Iso8583Post
	getMessageToReturn (AuthorizingTranProxy tran)
		throws
		XBelvidor
	{
		AuthorizingTranProxy orig_tran = tran.getOriginalTransaction ();
		String sdata = tran.getStructuredDataRsp ();
		// The response's structured data decides between forwarding the original message type to
		// the sink and building a response with a response code.
		boolean send_to_sink = (sdata != null && sdata.indexOf ("SEND_TO_SINK") != -1);
		// if done as request advice -> simply do advice
		if (Iso8583Post.MsgType.isRequestAdvice (orig_tran.getMsgType ()) && !send_to_sink)
			return null;

		/*	if already timed out, can't approve twice
		*/
		if (orig_tran.getInCmpTimeStamp () != null)
			return null;

		Iso8583Post msg = new Iso8583Post ();

		// When forwarding, the original message type is kept. Otherwise it is mapped to its
		// response type.
		if (send_to_sink)
			msg.putMsgType (orig_tran.getMsgType ());
		else
			msg.putMsgType (Iso8583.MsgType.getResponse (orig_tran.getMsgType ()));

		msg.putField (2, tran.getPan ());

		ProcessingCode pc = tran.getProcessingCode ();
		pc.putTranType ("37");

		msg.putProcessingCode (pc);
		msg.putField (7, "1014200000"); // dummy
		msg.putField (11, convertLongToString (systrace ++, 6));
		msg.putField (12, tran.getTimeLocal ());
		msg.putField (13, tran.getDateLocal ());
		msg.putField (14, tran.getExpiryDate ());
		msg.putField (15, tran.getSinkNodeDateSettlement ());
		msg.putField (18, tran.getMerchantType ());
		msg.putPosEntryMode (orig_tran.getPosEntryMode ());
		msg.putField (23, tran.getCardSeqNr ());
		msg.putField (25, tran.getPosConditionCode ());
		msg.putField (26, tran.getPosPinCaptureCode ());
		msg.putField (27, tran.getAuthIdRspLength ());
		msg.putField (35, tran.getTrack2AsString ());
		msg.putField (37, tran.getRetrievalRefNr ());
		// Response code field 39 is set only on a response, not on a message forwarded to the
		// sink.
		if (!send_to_sink) msg.putField (39, tran.getRspCodeReqRsp ());
		msg.putField (40, tran.getServiceRestrictionCodeAsString ());
		msg.putField (41, tran.getCardAcceptorTermId ());
		msg.putField (42, tran.getCardAcceptorIdCode ());
		msg.putField (43, tran.getCardAcceptorNameLocation ());
		msg.putField (45, tran.getTrack1 ());
		msg.putField (49, tran.getCurrencyCodeTran ());
		msg.putField (52, tran.getSourceNodePinData ());
		msg.putField (56, tran.getMsgReasonCodeReqOut ());
		msg.putField (57, tran.getAuthLifeCycle ());
		msg.putField (67, tran.getExtendedPaymentCode ());
		msg.putField (98, tran.getPayee ());
		msg.putField (102, tran.getAccountId1 ());
		msg.putField (103, tran.getAccountId2 ());
		msg.putPosDataCode (tran.getPosDataCode ());

		// Private field 2 carries the original transaction's number, not the tran_nr counter used
		// for injected messages.
		msg.putPrivField (2, convertLongToString (orig_tran.getTranNr (), 10));
		msg.putPrivField (4, tran.getPosData ());
		msg.putPrivField (5, tran.getServiceStationData ());
		msg.putPrivField (7, tran.getCheckData ());
		msg.putPrivField (9, tran.getSourceNodeAdditionalData ());
		msg.putPrivField (10, tran.getCVV2 ());
		msg.putPrivField (11, tran.getSourceNodeKey ());
		msg.putPrivField (26, tran.getSourceNodeName ());
		msg.putPrivField (12, tran.getTerminalOwner ());
		msg.putPrivField (13, tran.getPosGeographicDataAsString ());
		msg.putPrivField (14, tran.getSponsorBank ());
		msg.putPrivField (15, tran.getAddressVerificationData ());
		msg.putPrivField (16, tran.getAddressVerificationResult ());

		return msg;
	}

	@Override
	protected Iso8583Post
	processResponseToInjectedMessage (AuthorizingTranProxy tran, Iso8583Post msg_returned)
		throws
		XBelvidor
	{
		log ("MockCheckProcessorAuthorizer.processResponseToInjectedMessage");
		// Ignores msg_returned and builds the result purely from the transaction, which may be
		// null as decided in getMessageToReturn.
		return getMessageToReturn (tran);
	}

	/**
	 * Left-pads with zeros but never truncates: (5, 6) gives "000005", while 1234567 with nb 6
	 * stays "1234567".
	 */
	String convertLongToString (long value, int nb)
	{
		// left-pads the value with zeros up to nb digits
		String string = String.valueOf (value);
		while (string.length () < nb) string = "0" + string;
		return string;
	}
	
	//----------------------------------------------------------------------
	// Methods stubbed out
	//----------------------------------------------------------------------

	@Override
	public void
	postAdviceResponse
	(
		AuthorizingTranProxy	tran,
		Iso8583Post		msg
	)
	{}

	@Override
	public void
	authorizeRequestOffline
	(
		AuthorizingTranProxy	tran_proxy,
		Iso8583Post		msg,
		boolean			already_attempted
	)
	{
		String sdata = msg.getPrivField (22);
		// Only tran type "04" is decided here. Any other type returns with the proxy untouched.
		if (tran_proxy.getTranType ().equals("04"))
		{
			tran_proxy.setStandIn (2);
			// "DO_NOT_HONOUR" in field 22 gives "05", and anything else gives "00". Either way,
			// the requested amounts are approved and the same auth reason, auth type and advice
			// reason code are set.
			if (sdata != null && sdata.indexOf("DO_NOT_HONOUR") != -1)
				tran_proxy.setRspCodeReqRsp ("05");
			else // approve all
				tran_proxy.setRspCodeReqRsp ("00");
			tran_proxy.approveRequestedAmounts ();
			tran_proxy.setAuthReason ("4");
			tran_proxy.setAuthType ("1");
			tran_proxy.setMessageReasonCodeAdv ("1003");
		}
	}

	@Override
	public void
	authorizeRequestTimeout
	(
		AuthorizingTranProxy	tran
	)
	{}

	@Override
	public void
	postAdviceFromSink
	(
		AuthorizingTranProxy	tran,
		Iso8583Post		msg
	)
	{}

	@Override
	public void
	postRequestResponse
	(
		AuthorizingTranProxy	tran,
		Iso8583Post		msg
	)
	{}
}
