/*
 * Approves every transaction that reaches it, whether the request is authorized online, offline or
 * after a timeout, after first setting the response code from the transaction's structured
 * response data. The post-response and advice hooks do nothing beyond a log call, and logging is
 * gated by a flag that nothing in the class ever sets to true.
 */
package belvidor.realtime.reserved.tranmgr;

import belvidor.realtime.apps.tranmgr.AuthorizingTranProxy;
import belvidor.realtime.apps.tranmgr.authorizers.AAuthorizerIssuer;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

public class AuthorizerDummyIssuer extends AAuthorizerIssuer
{
	private boolean debug = false;
	
	public int getAuthCapability() throws Exception
	{
		return 2;
	}
	
	/**
	 * Uses whatever follows the seven-character RSPCODE prefix as the response code, so structured
	 * data "RSPCODE05" gives "05" and a bare "RSPCODE" gives an empty code; null or any other text
	 * keeps "00".
	 */
	private void setRspCode(AuthorizingTranProxy tran)
	{
		String struct = tran.getStructuredDataRsp();

		String rsp_code = "00";
		if (struct != null)
		{
			if (struct.startsWith("RSPCODE"))
			{
				rsp_code = struct.substring(7);
			}
		}

		tran.setRspCodeReqRsp (rsp_code);
	}

	public boolean authorizeRequestOnline(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		setRspCode(tran);
		tran.approve(1);
		tran.setMessageReasonCodeReqOut("4001");
		log("AuthorizerDummyIssuer.authorizeRequestOnline");

		return true;
	}
	
	public void authorizeRequestOffline(AuthorizingTranProxy tran, Iso8583Post msg, boolean online_auth_already_attempted) throws Exception
	{
		setRspCode(tran);
		tran.approve(2);
		log("AuthorizerDummyIssuer.authorizeRequestOffline");
	}

	public void authorizeRequestTimeout(AuthorizingTranProxy tran) throws Exception
	{
		setRspCode(tran);
		tran.approve(3);
		log("AuthorizerDummyIssuer.authorizeRequestTimeout");
	}

	/**
	 * Like the other post hooks below, this only logs and leaves the transaction untouched.
	 */
	public void postRequestResponse(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		log("AuthorizerDummyIssuer.postRequestResponse");
	}
	public void postAdvice(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		log("AuthorizerDummyIssuer.postAdvice");
	}
	public void postAdviceTranCompletion(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		log("AuthorizerDummyIssuer.postAdviceTranCompletion");
	}
	public void postAdviceResponse(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		log("AuthorizerDummyIssuer.postAdviceResponse");
	}
	public void postAdviceFromSink(AuthorizingTranProxy tran, Iso8583Post msg) throws Exception
	{
		log("AuthorizerDummyIssuer.postAdviceFromSink");
	}

	private void log(String s)
	{
		if (debug)
			System.out.println(s);		
	}
}
