package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * An IntegrationDriver is a component that supports a specific remote system.
 * This abstract class provides a means of having several IntegrationDriverEnvironments use the IntegrationDriver, 
 * i.e. they share the same code but environmental differences.
 **/
public abstract class AIntegrationDriver
{
	/** 
	 * Initialises this IntegrationDriver. This implementation does nothing.
	 *   
     * @param node_driven A reference to the IntegrationDriverEnvironment that has driven this Interchange.
     * @param integration_driver_parameters The integration driver parameters. May be null.
	 * @param custom_class_parameters The custom class parameters. May be null.
     * 
	 * @exception Exception on initialisation errors.
	 */
	public void init (AIntegrationDriverEnvironment node_driven, String integration_driver_parameters, String custom_class_parameters) 
	throws Exception
	{
	}
	
	/**
	 * Gets the message to store when a message cannot be delivered to the TRANMGR.
	 * This implementation returns the message unchanged.
	 * 
     * @param interchange The environment initiating the call.
     * @param msg         The message to be stored.
	 * @return the message to be stored.
	 * @exception Exception is thrown if the data is not in a recognised format.
	 */
	protected Iso8583Post getOfflineRspToTranmgr (AInterchangeDriverEnvironment interchange, Iso8583Post msg) 
	throws Exception
	{
		// The default stores the message unchanged; overrides may return a changed copy for
		// offline storage.
		return msg;
	}
	
	/**
	 * Gets the message to store when a message cannot be delivered to the TRANMGR.
	 * This implementation returns the message unchanged.
	 * 
     * @param nid_environment The IntegrationDriverEnvironment initiating the call.
     * @param msg         The message to be stored.
	 * @return the message to be stored.
	 * @exception Exception is thrown if the data is not in a recognised format.
	 */
	protected Iso8583Post getOfflineRspToTranmgr (AIntegrationDriverEnvironment nid_environment, Iso8583Post msg) 
	throws Exception
	{
		// Same default as the interchange overload: the message is stored unchanged.
		return msg;
	}
	
	/**
	 * Processes a message from the TRANMGR source node.
	 * This implementation returns an Action with the message in the second position.
	 *  
     * @param source_node The IntegrationDriverEnvironment initiating the call.
     * @param msg 		  The message to be processed.
	 * @return an Action containing the action(s) to perform on the message. 
	 * @exception Exception on processing errors.
	 */
	public Action processMessageFromTranmgrSourceNode (AIntegrationDriverEnvironment source_node, Iso8583Post msg) 
	throws Exception
	{
		// Messages from the source node go in the second Action slot, and messages from the remote
		// system go in the first; overrides that forward must keep to the same slots.
		return new Action (null, msg, null, null);
	}

	/**
	 * Processes a message from the TRANMGR sink node.
	 * This implementation returns an Action with the message in the second position.
	 *  
     * @param sink_node The IntegrationDriverEnvironment initiating the call.
     * @param msg 		  The message to be processed.
	 * @return an Action containing the action(s) to perform on the message. 
	 * @exception Exception on processing errors.
	 */
	public Action processMessageFromTranmgrSinkNode (AIntegrationDriverEnvironment sink_node, Iso8583Post msg) 
	throws Exception
	{
		// The sink node default matches the source node default: the message goes in the second
		// slot.
		return new Action (null, msg, null, null);
	}

	/**
	 * Processes a message from the remote system.
	 * This implementation returns an Action with the message in the first position.
	 *  
     * @param platform The IntegrationDriverEnvironment initiating the call.
     * @param msg 		  The message to be processed.
	 * @return an Action containing the action(s) to perform on the message. 
	 * @exception Exception on processing errors.
	 */
	public Action processMsgFromRemote (AIntegrationDriverEnvironment platform, Iso8583Post msg) 
	throws Exception
	{
		// Messages from the remote system go in the first Action slot, unlike the two TRANMGR
		// paths.
		return new Action (msg, null, null, null);
	}

	/**
	 * Process GET commands. This implementation returns null.
	 *
     * @param platform The IntegrationDriverEnvironment receiving the command. 
     * @param param    The command parameter. 
     *    
     * @return the text to reply to the command, or null.
	 */
	public String processGetCommand (AIntegrationDriverEnvironment platform, String param) 
	throws Exception
	{
		return null;
	}

	/**
	 * Process SET commands. This implementation rejects every parameter.
	 *
     * @param source_node The IntegrationDriverEnvironment receiving the command. 
     * @param id          The parameter to set.
     * @param param       The value to set.
     *    
     * @return the Action to be performed.
     * @exception XNodeParameterUnknown is thrown if the parameter is not understood. 
     * @exception Exception is thrown if an unexpected error occurred.
	 */
	public Action processSetCommand (AIntegrationDriverEnvironment source_node, String id, String param) 
	throws Exception
	{
		// The default rejects every SET parameter, so subclasses must override this to accept any.
		throw new XNodeParameterUnknown (id);
	}

	/**
	 * Process RESYNC commands.
	 * This method does nothing.
     * @param platform The IntegrationDriverEnvironment receiving the command.
     * @param param   the integration driver parameters.
	 * @param value   the custom class parameters.
     * @exception Exception is thrown if an unexpected error occurred.
	 */
	public void processResyncCommand (AIntegrationDriverEnvironment platform, String param, String value) 
	throws Exception
	{
	}

	/**
	 * Called when a timer has timed out.
	 * This implementation returns null.
	 * 
     * @param source_node The IntegrationDriverEnvironment receiving the timeout. 
     * @param id          The name of the timer. 
     * @param echo_data   The echo data supplied when the timer was started. 
     *    
     * @return the Action to be performed, or null
	 */
	public Action processTimeout (AIntegrationDriverEnvironment source_node, String id, Object echo_data) 
	throws Exception
	{
		// Null means no action for this timeout.
		return null;
	}

	/**
	 * Called when a user event has occurred.
	 * This implementation returns null.
	 * 
     * @param source_node The IntegrationDriverEnvironment receiving the event. 
     * @param user_ref    The user reference supplied with the event. 
     *    
     * @return the Action to be performed, or null
	 */
	public Action processUserEvent (AIntegrationDriverEnvironment source_node, Object user_ref) 
	throws Exception
	{
		// Null means no action for this user event.
		return null;
	}

	/**
	 * Called when a connection from the TRANMGR source node has been received.
	 * This method does nothing.
	 * 
     * @param source_node The IntegrationDriverEnvironment reporting the connection.
	 * @deprecated  use {@link #processTranmgrSourceNodeConnected(AIntegrationDriverEnvironment)} instead
	 */
	@Deprecated
	public void processConnectedToTranmgrSourceNode (AIntegrationDriverEnvironment source_node) 
	throws Exception
	{
	}

	/**
	 * Called when a connection from the TRANMGR sink node has been received.
	 * This method does nothing.
	 * 
     * @param sink_node The IntegrationDriverEnvironment reporting the connection.
	 * @deprecated  use {@link #processTranmgrSinkNodeConnected(AIntegrationDriverEnvironment)} instead
	 */
	@Deprecated
	public void processConnectedToTranmgrSinkNode (AIntegrationDriverEnvironment sink_node) 
	throws Exception
	{
	}

	/**
	 * Called when a connection to/from the remote system has been established.
	 * This method does nothing.
	 * 
     * @param platform The IntegrationDriverEnvironment reporting the connection.
	 * @deprecated  use {@link #processRemoteConnected(AIntegrationDriverEnvironment)} instead
	 */
	@Deprecated
	public void processConnectedToRemote (AIntegrationDriverEnvironment platform) 
	throws Exception
	{
	}

	/**
	 * Called when the connection to the TRANMGR source node has been lost.
	 * This method does nothing.
	 * 
     * @param source_node The IntegrationDriverEnvironment reporting the disconnection.
	 * @deprecated  use {@link #processTranmgrSourceNodeDisconnected(AIntegrationDriverEnvironment)} instead
	 */
	@Deprecated
	public void processDisconnectedFromTranmgrSourceNode (AIntegrationDriverEnvironment source_node) 
	throws Exception
	{
	}

	/**
	 * Called when the connection to the TRANMGR sink node has been lost.
	 * This method does nothing.
	 * 
     * @param sink_node The IntegrationDriverEnvironment reporting the disconnection.
	 * @deprecated  use {@link #processTranmgrSinkNodeDisconnected(AIntegrationDriverEnvironment)} instead
	 */
	@Deprecated
	public void processDisconnectedFromTranmgrSinkNode (AIntegrationDriverEnvironment sink_node)
	throws Exception
	{
	}

	/**
	 * Called when the connection to the remote system has been lost.
	 * This method does nothing.
	 * 
     * @param platform The IntegrationDriverEnvironment that has lost the connection.
	 * @deprecated  use {@link #processRemoteDisconnected(AIntegrationDriverEnvironment)} instead
	 */
	@Deprecated
	public void processDisconnectedFromRemote (AIntegrationDriverEnvironment platform) 
	throws Exception
	{
	}

	/**
	 * Called when a connection from the TRANMGR source node has been received.
	 * This implementation returns an empty Action.
	 * 
     * @param source_node The IntegrationDriverEnvironment reporting the connection.
     * @return the Action to be performed on this connection
	 */
	public Action processTranmgrSourceNodeConnected (AIntegrationDriverEnvironment source_node) 
	throws Exception
	{
		// Four nulls give an Action that performs nothing; the newer connection callbacks return
		// this rather than null.
		return new Action (null, null, null, null);
	}

	/**
	 * Called when a connection from the TRANMGR sink node has been received.
	 * This implementation returns an empty Action.
	 * 
     * @param sink_node The IntegrationDriverEnvironment reporting the connection.
     * @return the Action to be performed on this connection
	 */
	public Action processTranmgrSinkNodeConnected (AIntegrationDriverEnvironment sink_node) 
	throws Exception
	{
		return new Action (null, null, null, null);
	}

	/**
	 * Called when a connection to/from the remote system has been established.
	 * This implementation returns an empty Action.
	 * 
     * @param platform The IntegrationDriverEnvironment reporting the connection.
     * @return the Action to be performed on this connection
	 */
	public Action processRemoteConnected (AIntegrationDriverEnvironment platform) 
	throws Exception
	{
		return new Action (null, null, null, null);
	}

	/**
	 * Called when the connection to the TRANMGR source node has been lost.
	 * This implementation returns an empty Action.
	 * 
     * @param source_node The IntegrationDriverEnvironment reporting the disconnection.
     * @return the Action to be performed on this connection
	 */
	public Action processTranmgrSourceNodeDisconnected (AIntegrationDriverEnvironment source_node) 
	throws Exception
	{
		return new Action (null, null, null, null);
	}

	/**
	 * Called when the connection to the TRANMGR sink node has been lost.
	 * This implementation returns an empty Action.
	 * 
     * @param sink_node The IntegrationDriverEnvironment reporting the disconnection.
     * @return the Action to be performed on this connection
	 */
	public Action processTranmgrSinkNodeDisconnected (AIntegrationDriverEnvironment sink_node)
	throws Exception
	{
		return new Action (null, null, null, null);
	}

	/**
	 * Called when the connection to the remote system has been lost.
	 * This implementation returns an empty Action.
	 * 
     * @param platform The IntegrationDriverEnvironment that has lost the connection.
     * @return the Action to be performed on this connection
	 */
	public Action processRemoteDisconnected (AIntegrationDriverEnvironment platform) 
	throws Exception
	{
		return new Action (null, null, null, null);
	}

	/**
	 * Called to indicate that this IntegrationDriver is no longer in use.
	 * This method does nothing.
     * @param source_node The IntegrationDriverEnvironment reporting the close.
	 */
	public void close (AIntegrationDriverEnvironment source_node) 
	{
	}

	//------------------------------------------------------------------------
	// Methods for processing active/active messages
	//------------------------------------------------------------------------

	/**
	 * Called when the node is connected to its active/active partner.
	 * 
	 * @param node_envir the AIntegrationDriverEnvironment reporting the connection
	 * @return Action the Action to be performed on this connection
	 * @throws Exception
	 */
	public Action processActiveActivePartnerConnected (AIntegrationDriverEnvironment node_envir)
	throws Exception
	{
		// Uses the no-argument Action constructor, unlike the connection callbacks, which pass
		// four nulls.
		return new Action();
	}

	/**
	 * Called when the node is disconnected from its active/active partner.
	 * 
	 * @param node_envir the AIntegrationDriverEnvironment reporting the disconnection
	 * @return Action the Action to be performed on this connection
	 * @throws Exception
	 */
	public Action processActiveActivePartnerDisconnected (AIntegrationDriverEnvironment node_envir)
	throws Exception
	{
		return new Action();
	}

	/**
	 * Deserialises an active/active message received from the partner. If no handler exists for the message type,
	 * the given message is returned.
	 * 
	 * @param message_data message data received
	 * @param default_aa_message the ActiveActiveMessage received
	 * @return the parsed message
	 * @throws Exception
	 */
	public ActiveActiveMessage newActiveActiveMsgFromPartner (byte[] message_data, ActiveActiveMessage default_aa_message)
	throws Exception
	{
		// No environment is passed here, so the handler for type 32 is built around a null
		// environment; it must be able to deserialise a partner message without one.
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (null, default_aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.newActiveActiveMsgFromPartner (message_data, default_aa_message);
		}

		// Without a handler the partner message is returned as received, so the caller always gets
		// a message back.
		return default_aa_message;
	}

	/**
	 * Get the Active Active entity ID for the input ActiveActiveMessage, or null if no handler exists for its type.
	 * 
	 * @param aa_msg the ActiveActiveMessage
	 * @return an entity ID
	 * @throws Exception
	 */
	public String getActiveActiveEntityId (ActiveActiveMessage aa_msg)
	throws Exception
	{
		// The entity ID lookup also passes no environment, like deserialisation; the handler gets
		// only the message.
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (null, aa_msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.getActiveActiveEntityId (aa_msg);
		}

		// A null entity ID means no handler covers this message type, which differs from an empty
		// ID returned by a handler.
		return null;
	}

	/**
	 * Process an online ActiveActiveMessage from the partner.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_message The ActiveActiveMessage from the partner
	 * @return the Action to be performed on the message
	 * @throws Exception
	 */
	public Action processActiveActiveOnlineMsgFromPartner (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_message)
	throws Exception
	{
		// The message processing methods pass the real environment, since the handler may need to
		// act on the node.
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveOnlineMsgFromPartner (aa_message);
		}

		// With no handler the result is an empty Action, so callers never need to handle null
		// here.
		return new Action();
	}

	/**
	 * Process an online ActiveActiveMessage response from the partner.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_message the ActiveActiveMessage response from the partner
	 * @return the Action to be performed on the message
	 * @throws Exception
	 */
	public Action processActiveActiveOnlineRspFromPartner (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_message)
	throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveOnlineRspFromPartner (aa_message);
		}

		return new Action();
	}

	/**
	 * Process an online ActiveActiveMessage to the partner that has timed out.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_message the ActiveActiveMessage that timed out
	 * @return the Action to be performed on the message
	 * @throws Exception
	 */
	public Action processActiveActiveOnlineMsgToPartnerTimeout (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_message)
	throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveOnlineMsgToPartnerTimeout (aa_message);
		}

		return new Action();
	}

	/**
	 * Handle a failure sending an online ActiveActiveMessage to the partner.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_message the ActiveActiveMessage
	 * @return the Action to be performed on the message
	 * @throws Exception
	 */
	public Action handleActiveActiveFailureSendingOnlineMsgToPartner (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_message)
	throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.handleActiveActiveFailureSendingOnlineMsgToPartner (aa_message);
		}

		return new Action();
	}

	/**
	 * Process a store-and-forward ActiveActiveMessage from the partner.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_message The ActiveActiveMessage from the partner
	 * @return the Action to be performed on the message
	 * @throws Exception
	 */
	public Action processActiveActiveSafMsgFromPartner (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_message)
	throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveSafMsgFromPartner (aa_message);
		}

		return new Action();
	}

	/**
	 * Process a store-and-forward ActiveActiveMessage response from the partner.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_message the ActiveActiveMessage response from the partner
	 * @return the Action to be performed on the message
	 * @throws Exception
	 */
	public Action processActiveActiveSafRspFromPartner (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_message)
	throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveSafRspFromPartner (aa_message);
		}

		return new Action();
	}

	/**
	 * Process a store-and-forward ActiveActiveMessage to the partner that has been aborted.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_message the ActiveActiveMessage that was aborted
	 * @return the Action to be performed on the message
	 * @throws Exception
	 */
	public Action processActiveActiveSafMsgToPartnerAbort (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_message)
	throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_message.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveSafMsgToPartnerAbort (aa_message);
		}

		return new Action();
	}

	/**
	 * Register any election contexts required by this node. This method does nothing.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 */
	public void registerElectionContexts (AIntegrationDriverEnvironment node_envir)
	{
	}

	/**
	 * Checks whether an active/active handler exists for the type of the given message.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_msg the ActiveActiveMessage that is being sent/received
	 * @return true if this interchange has an active-active handler for this message
	 * @throws Exception
	 * <p>
	 * @see AIntegrationDriver#newActiveActiveMsgHandler
	 */
	public boolean hasActiveActiveMsgHandler (AIntegrationDriverEnvironment node_envir, ActiveActiveMessage aa_msg)
	throws Exception
	{
		// This builds and then discards a handler, so any override of newActiveActiveMsgHandler
		// must not have side effects on construction.
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler (node_envir, aa_msg.getMsgType());
		return (aa_handler != null);
	}

	/**
	 * This method instantiates the active/active message handler appropriate for message type aa_msg_type.
	 * 
	 * By default, a key sync handler is created for message type 32 if the system properties enable
	 * active/active key sync processing for integration drivers; otherwise null is returned.
	 * 
	 * @param node_envir the IntegrationDriverEnvironment for this node
	 * @param aa_msg_type the message type of the ActiveActiveMessage that is being sent/received
	 * @return the active/active handler appropriate for aa_msg_type or null
	 * @throws Exception
	 */
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler (AIntegrationDriverEnvironment node_envir, int aa_msg_type)
	throws Exception
	{
		AActiveActiveMsgHandler aa_handler = null;

		// Only message type 32 has a default handler, and only while the system property enables
		// key sync for integration drivers; every other type gets null, and callers then use their
		// fallback.
		if (aa_msg_type == 32 &&
			SystemProperties.shouldNodeIntegrationDriverProcessActiveActiveKeySyncMsg())
		{
			// A new handler is built on every call, so every active/active dispatch and every
			// hasActiveActiveMsgHandler check creates one, and a handler keeps no state between
			// messages.
			aa_handler = new ActiveActiveKeySyncMsgHandler (this, new NodeDriverEnvAdapter (node_envir));
		}

		return aa_handler;
	}
}
