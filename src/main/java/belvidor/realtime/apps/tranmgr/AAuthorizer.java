package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.authorizers.AuthorizerConfiguration;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XAbstractMethodCalled;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Base class for authorizers; a subclass must implement the abstract methods, and may override the
 * init and injection hooks.
 */
public abstract class AAuthorizer
{
	//---------------------------------------------------------------------------------------------
	//	Constructor and initialization
	//---------------------------------------------------------------------------------------------

	/**
	 * 	Initializes the object.
	 *
	 *	@param	param_str	An optional (or required) parameters for the object init string that was 
	 *						specified in the configuration file.
	 */
	public void init(String param_str)throws Exception
	{
		//	Do nothing
	}//init

	/**
	 * 	Initializes the object. By default delegates to init(String).
	 *
	 *	@param	param_str	An optional (or required) parameters for the object init string that was 
	 *						specified in the configuration file.
	 *	@param	auth_cfg	The AuthorizerConfiguration object.
	 */
	public void init(String param_str,AuthorizerConfiguration auth_cfg)throws Exception
	{
		// Subclasses that need the authorizer configuration override this overload; otherwise the
		// configuration is ignored.
		init(param_str);
	}//init
	
	//---------------------------------------------------------------------------------------------
	//	Abstract methods
	//---------------------------------------------------------------------------------------------

	public abstract int		getAuthCapability()
	throws Exception;

	/**
	 *	Gets asked by the TM engine, if the specified request should be authorized. If we return
	 *	'true', than we will be responsible to row lock the Transaction_db and to set the
	 *	transaction's response code and response approval code. We do however perform this
	 *	row lock and transaction updating later by the post request method.
	 *
	 *	We depend on the fact that the engine will lock the request for the duration of this
	 *	authorization. For this reason we do not row lock it, aside from that when if we
	 *	return 'true' we will be updating its response code anyway.
	 *
	 *	@param	tran		The AuthorizingTranProxy about to be authorized. Note that at this stage 
	 *						the Transaction_db for this AuthorizingTranProxy is locked and loaded.
	 *	@param	req			The request.
	 *						
	 *	@return	True if the TM should process the message online. If false is returned, than
	 *			we know that the authorizer has processed the request, and set its response
	 *			code.
	 *
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public abstract boolean authorizeRequestOnline(AuthorizingTranProxy tran,Iso8583Post req)
	throws Exception;

	/**
	 *	Gets asked to store and forward the specified request. If we were unable to store and
	 *	forward it (perhaps an error occurred), than we throw the exception. This exception will
	 *	be propagated back to the user.
	 *
	 *	We depend on the fact that the engine will lock the request for the duration of this
	 *	authorization. For this reason we do not row lock it.
	 *
	 *	@param	request_tran	The AuthorizingTranProxy about to be authorized. Note that at this stage 
	 *							the Transaction_db for this AuthorizingTranProxy is locked and loaded.
	 *	@param	request			The request.
	 *	@param	is_reversal		Whether the request is a reversal.
	 *
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public abstract void authorizeRequestOffline(AuthorizingTranProxy request_tran,Iso8583Post request,boolean is_reversal)
	throws Exception;

	/**
	 *	Returns the specified timed out request. 
	 *
	 *	@param	request_tran	The AuthorizingTranProxy of the timed out request.
	 *
	 *	@exception	Exception	Thrown if there is an error
	 */
	public abstract void authorizeRequestTimeout(AuthorizingTranProxy request_tran)
	throws Exception;

	/**
	 *	Gets asked by the TM engine, if the specified request should be authorized. We have
	 *	the same message context here as in the previous method. If it was returned a 'true', 
	 *	then it means that the switch went online to process the request for the authorizer.
	 *	It is our responsibility now to row lock the Transaction_db and to set the
	 *	transaction's response code and response approval code.
	 *
	 *	@param	tran		The AuthorizingTranProxy.
	 *	@param	rsp			The response message.
	 *	
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public abstract void postRequestResponse(AuthorizingTranProxy tran,Iso8583Post rsp)
	throws Exception;

	/**
	 *	Gets asked when an advice message has being
	 *	sent from a source node. This method will only be invoked
	 *	if the TM is setup to always leave the responsibility of 
	 *	performing Stand-in-Processing	to an external authorizer.
	 *	The Tranmgr like it is setup to do by default, does not know if the
	 *	SourceTran was a store-and-forward and if it was processed. Only
	 *	the authorizer can accurately determine this.
	 *	
	 *	@param	tran		The AuthorizingTranProxy.
	 *	@param	announce	
	 *						
	 *	@exception	Exception	Thrown is there is an error.
	 */
	public abstract void postAdvice(AuthorizingTranProxy tran,Iso8583Post announce)
	throws Exception;
	
	/**
	 *	Gets asked when an advice message has been sent to a
	 *	source. This method will only be invoked if the TM is 
	 *	is setup for scenario 2.a.ii.
	 *	
	 *	@param	tran		The AuthorizingTranProxy.
	 *	@param	announce	
	 *						
	 *	@exception	Exception	Thrown is there is an error.
	 */
	public abstract void postAdviceTranCompletion(AuthorizingTranProxy tran,Iso8583Post announce)
	throws Exception;

	/**
	 *	Gets asked when an advice response has being received
	 *	as a result of an advice having been been sent to a Source
	 *	Node. This method will only be invoked if the TM is setup to 
	 *	manage advices and scenario 2.b.ii (source advice with reversal).
	 */
	public abstract void postAdviceResponse(AuthorizingTranProxy tran,Iso8583Post announce_rsp)
	throws Exception;
	
	/**
	 *	Gets asked when an advice message has being
	 *	sent from one of the sink nodes. This method will only be invoked
	 *	if the TM is setup to always leave the responsibility of 
	 *	performing Stand-in-Processing	to an external authorizer, and 
	 *  if we are in forward advices to Issuer scenarios (2.b.i and 2.b.ii).
	 */
	public abstract void postAdviceFromSink(AuthorizingTranProxy tran,Iso8583Post msg)
	throws Exception;

	//---------------------------------------------------------------------------------------------
	//	Protected methods
	//---------------------------------------------------------------------------------------------

	/**
	 *	Called by the TM engine to find out what message to inject as an advice. Throws an
	 *	exception if called but not implemented in the extended authorizer.
	 *
	 *	@param	tran			The original AuthorizingTranProxy message we sent to be authorized.
	 *	@param	msg_returned	The message returned by the acquiring switch. 
	 *	
	 *	@return If not null, message will be injected.
	 *
	 *	@exception	XBelvidor	Thrown if there is an error.
	 */
	protected Iso8583Post getMessageToInject(AuthorizingTranProxy tran,Iso8583Post msg_returned)
	throws XBelvidor
	{
		// Calling this without an override always throws, so any subclass that asks for injection
		// must override it.
		throw new XAbstractMethodCalled(
			AAuthorizer.class,
			getClass(),
			"getMessageToInject"
			);
	}//getMessageToInject
	/**
	 *	Called by the TM engine to find out which source node should be used to inject
	 *  a message as an advice. By default the source node name that the AuthorizingTranProxy 
	 *  initiated at is returned. The underlying authorizer implementation can override this
	 *  if a node name return other than the source node of the original tran is required.
	 *
	 *	@param	original_tran	The original AuthorizingTranProxy message we sent to be authorized.
	 *	
	 *	@return	A source node name from where a message will be injected into the tran manager.
	 *
	 */
	protected String getDefaultSourceNodeToInjectAt(AuthorizingTranProxy original_tran)
	{
		// Injection happens at the node where the original transaction came in, unless a subclass
		// overrides this.
		return original_tran.getSourceNodeName();
	}		

	/**
	 *	Called by the TM engine to determine if a message provided by 
	 *  the getMessageToInject() and injected was acceptable at the point of injection.
	 *  By default null is returned.
	 *
	 *	@param	tran			The AuthorizingTranProxy of the original request.
	 *	@param	msg_returned	The injected message returned as a response from the point of injection. 
	 *	
	 *	@return	An authorised message that will be returned as a response to the entity the initiating
	 * 			message was received from, or null if unacceptable.
	 *
	 *	@exception	XBelvidor	Thrown if there is an error.
	 */
	protected Iso8583Post processResponseToInjectedMessage(AuthorizingTranProxy tran,Iso8583Post msg_returned)
	throws XBelvidor
	{
		// By default every injected message is treated as unacceptable.
		return null;
	}//processResponseToInjectedMessage
}//class AAuthorizer
