package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.ApplicationVersion;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.maintenance.PatchVersion;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.terminal.TerminalInfo;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Class representing a Pos Entity component of the Node.
 * This class should be extended by integrators to provide any custom functionality
 * for your pos entity that is required but is not provided by the standard implementation.
 */
public abstract class APosEntity {

	/**
	 * Null until initializeTerminalInfoCache is called; while null, every cached lookup returns
	 * null.
	 */
	private Hashtable<PosEntityId, TerminalInfo> terminal_info_cache = null;

	
	public String getCurrentDetails() { return null; }


	/**
	 * Dispatches a message received from the Transaction Manager to the
	 * handler for its message type.
	 *
	 * @param  env  the environment object
	 * @param  msg  the message
	 *
	 * @return Action to be taken by the Driver. Null for no Action or for an
	 *         unhandled message type.
	 *
	 * @throws Exception if the message cannot be processed successfully.
	 */
	public Action processMsgFromTransactionManager(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		// Only response types are routed; any other type, including requests and 0x0302, falls
		// through to return null, meaning no Action. processCardIssuerFileUpdateAdvFromTranmgr is
		// not reached from this switch.
		switch (msg.getMsgType())
		{
			// Auth request response
			case 0x0110 :
				return this.processAuthReqRspFromTranmgr(env, msg);

			// Auth advice response
			case 0x0130 :
				return this.processAuthAdvRspFromTranmgr(env, msg);

			// Reversal request response
			case 0x0410 :
				return this.processAcquirerRevReqRspFromTranmgr(env, msg);

			// Reversal advice response
			case 0x0430 :
				return this.processAcquirerRevAdvRspFromTranmgr(env, msg);

			// Acquirer reconciliation request response
			case 0x0510 :
				return this.processAcquirerReconReqRspFromTranmgr(env, msg);

			// Acquirer reconciliation advice response
			case 0x0530 :
				return this.processAcquirerReconAdvRspFromTranmgr(env, msg);

			// Acquirer File Update request response
			case 0x0310 :
				return this.processAcquirerFileUpdateReqRspFromTranmgr(env, msg);

			// Acquirer File Update advice response
			case 0x0330 :
				return this.processAcquirerFileUpdateAdvRspFromTranmgr(env, msg);
			
			// Transaction request response
			case 0x0210 :
				return this.processTranReqRspFromTranmgr(env, msg);
			
			// Transaction advice response
			case 0x0230 :
				return this.processTranAdvRspFromTranmgr(env, msg);
			
			// Transaction completion response
			case 0x0212 :
				return this.processTranCmpRspFromTranmgr(env, msg);

			// Admin request response.
			case 0x0610 :
				return this.processAdminReqRspFromTranmgr(env, msg);

			// Admin advice response.
			case 0x0630 :
				return this.processAdminAdvRspFromTranmgr(env, msg);

            // Network management request response.
            case 0x0810:
                return this.processNwrkMngReqRspFromTranmgr(env, msg);
		}

		// Reached for every unlisted message type; the message is silently ignored.
		return null;
	}


	/**
	 * A remote entity has sent a message to this node.
	 * Nothing is done with this by default.
	 *
	 * @param  env  the environment object
	 * @param  msg  the message object received
	 * 
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the message cannot be processed
	 */
	public Action processMsg(APosEntityEnvironment env, IMessage msg) throws Exception
	{
		return null;
	}


	/**
	 * Process call to authorization request response from Transaction Manager
	 *
	 * @param  env  the environment object
	 * @param  msg  the message 
	 *        	
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 			
	 * @throws Exception if the authorization request response from Transaction Manager can not be processed
	 */
	public Action processAuthReqRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to authorization advice response from Transaction Manager
	 * 
	 * @param  env  the environment object
	 * @param  msg  the message
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the authorization advice response can not be processed from the Transaction Manager
	 */
	public Action processAuthAdvRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to acquirer file update request response from Transaction Manager.
	 * 
	 * @param env
	 *        the env 
	 * @param msg
	 *        the message 
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception
	 *         if processing fails
	 */
	public Action processAcquirerFileUpdateReqRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to file update advice response from Transaction Manager
	 * 
	 * @param  env  the environment object
	 * @param  msg  the message
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the file update advice response can not be processed from the Transaction Manager
	 */
	public Action processAcquirerFileUpdateAdvRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to card issuer file update advice from Transaction Manager.
	 * 
	 * @param env
	 *        the env 
	 * @param msg
	 *        the message 
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception
	 *         if processing fails
	 */
	public Action processCardIssuerFileUpdateAdvFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to acquirer reversal request response from Transaction Manager
	 * 
	 * @param env
	 *        the environment object
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception
	 *         if processing fails
	 */
	public Action processAcquirerRevReqRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to reversal advice response from Transaction Manager
	 * 
	 * @param  env  the environment object
	 * @param  msg  the message
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the reversal advice response can not be processed from the Transaction Manager
	 */
	public Action processAcquirerRevAdvRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to acquirer reconciliation response from Transaction Manager
	 * 
	 * @param  env  the environment object
	 * @param  msg  the message
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the acquirer reconciliation response can not be processed from the Transaction Manager
	 */
	public Action processAcquirerReconReqRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to acquirer reconciliation advice response from Transaction Manager
	 * 
	 * @param  env  the environment object
	 * @param  msg  the message
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception if the acquirer reconciliation advice response can not be processed from the Transaction Manager
	 */
	public Action processAcquirerReconAdvRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}
	
	/**
	 * Process call to administrative request response from Transaction Manager
	 * 
	 * @param env
	 *        the environment object
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception
	 *         if processing fails
	 */
	public Action processAdminReqRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to administrative advice response from Transaction Manager
	 * 
	 * @param env
	 *        the environment object
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception
	 *         if processing fails
	 */
	public Action processAdminAdvRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

    
    /**
     * Process call to network management request response from Transaction Manager
     *
     * @param  env  the environment object
     * @param  msg  the message
     *
     * @return Action to be taken by the Driver. Null for no Action.
     *
     * @throws Exception if the network message cannot be processed.
     */
    public Action processNwrkMngReqRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
	    return null;
	}

	/**
	 * Process call to transaction request response from Transaction Manager
	 *
	 * @param  env  the environment object
	 * @param  msg  the message
	 * 
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception if the transaction request response can not be processed from the Transaction Manager
	 */
	public Action processTranReqRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	
	/**
	 * Process call to transaction advice response from Transaction Manager
	 *
	 * @param  env  the environment object
	 * @param  msg  the message
	 * 
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception if the transaction advice response can not be processed from the Transaction Manager
	 */
	public Action processTranAdvRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}

	/**
	 * Process call to transaction completion response from Transaction Manager
	 * 
	 * @param  env  the environment object
	 * @param  msg  the message
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the completion response can not be processed from the Transaction Manager
	 */
	public Action processTranCmpRspFromTranmgr(
		APosEntityEnvironment env,
		Iso8583Post msg) throws Exception
	{
		return null;
	}
	
	/**
	 * Called when the Transaction Manager has connected.
	 * 
	 * @param env
	 *        the environment object
	 *        
	 * @return a Vector, or null by default
	 *        
	 * @throws Exception
	 *         if processing fails
	 */
	public Vector processTranmgrConnected(APosEntityEnvironment env) throws Exception
	{
		return null;
	}

	/**
	 * User event being passed to the node. 
	 * 
	 * <p>Nothing is done with this by default.
	 *
	 * @param  env  the environment object
	 * @param  event  the event of type <code>Object</code>
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception when the event cannot be processed 
	 */
	public Action processUserEvent(APosEntityEnvironment env, Object event) throws Exception
	{
		return null;
	}

	/**
	 * Process the command to get a Node property.
	 * 
	 * <p>Nothing is done with this by default.
	 *
	 * @param  env  the environment object
	 * @param  param the parameter
	 *
	 * @return the value of the parameter
	 * 
	 * @throws Exception if the processing fails.
	 */
	public String processGetCommand(APosEntityEnvironment env, String param) throws Exception
	{
		return null;
	}

	/**
	 * Process the command to set a Node property.
	 * 
	 * <p>Nothing is done with this by default.
	 * 
	 * @param env
	 *        the environment object
	 * @param param
	 *        the parameter
	 * @param value
	 *        the value
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws XNodeParameterUnknown 
	 * 		  when the param is not recognized
	 * 
	 * @throws XNodeParameterValueInvalid 
	 *        when the value is invalid.
	 * 
	 * @throws Exception 
	 *        for some other reason the processing is unsuccessful.
	 */
	public Action processSetCommand(APosEntityEnvironment env, String param, String value)
		throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception
	{
		return null;
	}

	/**
	 * Process the version command.
	 * 
	 * @param env
	 *        the environment object
	 *        
	 * @return the global version string, or a placeholder text when no
	 *         version information is available
	 * 
	 * @throws Exception
	 *         for some reason the processing can not be returned.
	 */
	public String processVersionCommand(APosEntityEnvironment env) throws Exception
	{
		// A null from the version lookup is replaced by a fixed placeholder, so this method never
		// returns null by default.
		String global_version = AVersion.getGlobalVersionString(true);
		if (global_version == null)
		{
			return "<NO VERSION INFORMATION AVAILABLE>";
		}
		return global_version;
	}

	/**
	 * Rollback hook. Nothing is done by default.
	 * 
	 * @param env
	 *        the environment object
	 *        
	 * @throws Exception
	 *         if the rollback fails.
	 */
	public void rollback(APosEntityEnvironment env) throws Exception
	{
	}


	/**
	 * Commit hook. Nothing is done by default.
	 * 
	 * @param env
	 *        the environment object
	 *        
	 * @throws Exception
	 *         if the commit fails.
	 */
	public void commit(APosEntityEnvironment env) throws Exception
	{
	}


	/**
	 * Process call to resync command.
	 * 
	 * @param env
	 *        the environment object
	 *        
	 * @throws Exception
	 *         if the resync fails.
	 */
	public void processResyncCommand(APosEntityEnvironment env) throws Exception
	{
	}


	/**
	 * Called to notify the pos entity that it has been connected.
	 * The pos entity can override this method to do whatever if so desired.
	 * 
	 * @param env
	 *        the environment object
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception 
	 *         if processing fails
	 */
	public Action processConnected(APosEntityEnvironment env) throws Exception
	{
		return null;
	}


	/**
	 * Called to notify the pos entity that it has just been disconnected.
	 * The pos entity can override this method to do whatever is necessary.
	 * 
	 * @param env
	 *        the environment object
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception if processing fails
	 */
	public Action processDisconnected(APosEntityEnvironment env) throws Exception
	{
		return null;
	}


	/**
	 * Process the open command.
	 *
	 * <p> Nothing is done with this by default.
	 *
	 * @param  env  the environment object
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception if the command cannot be processed.
	 */
	public Action processOpenCommand(APosEntityEnvironment env) throws Exception
	{
		return null;
	}

	/**
	 * Process the close command.
	 *
	 * <p> Nothing is done with this by default.
	 *
	 * @param  env  the environment object
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the command cannot be processed. 
	 */
	public Action processCloseCommand(APosEntityEnvironment env) throws Exception
	{
		return null;
	}

	/**
	 * This method is called when an application specific timer expires.
	 *
	 * <p> Nothing is done with this by default.
	 *
	 * @param  env  the environment object
	 * @param  timer_name  the name, <code>String</code>
	 * @param  echo  the echo, <code>Object</code>
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception if the timeout cannot be processed.
	 */
	public Action processTimeout(APosEntityEnvironment env, String timer_name, Object echo)
		throws Exception
	{
		return null;
	}


	/**
	 * Handle failure sending message to remote entity.
	 * Nothing is done by default.
	 * 
	 * @param message
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception
	 *         if failure can not be handled.
	 */
	public Action handleFailureSendingMsgToRemote(IMessage message) throws Exception
	{
		return null;
	}


	/**
	 * Process an invalid message from the remote entity.
	 * <p>
	 * By default we don't do anything.
	 *
	 * @param  data the data
	 * @param  e Throwable - error or exception encountered
	 * 
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the invalid message from the remote entity cannot be processed
	 */
	public Action processInvalidMsgFromRemote(byte[] data, Throwable e) throws Exception
	{
		return null;
	}

	/**
	 * Determines whether a message from the remote entity should be discarded.
	 * 
	 * @param message
	 *        the message
	 *
	 * @return whether the message should be discarded, <code>false</code> by default
	 */
	public boolean shouldDiscardMsgFromRemote(IMessage message)
	{
		return false;
	}

	/**
	 * Handle failure sending message to remote entity.
	 * Delegates to {@link #handleFailureSendingMsgToRemote(IMessage)}.
	 *
	 * @param  message  the message
	 * @param  env  the environment object
	 *
	 * @return Action to be taken by the Driver. Null for no Action.
  	 * 
  	 * @throws Exception
  	 * 		if failure can not be handled.
	 */
	public Action handleFailureSendingMsgToRemote(IMessage message, APosEntityEnvironment env) throws Exception
	{
		// The overload with an environment is the one that forwards; subclasses may override
		// either, but overriding this one bypasses the single-argument form.
		return handleFailureSendingMsgToRemote(message);
	}


	/**
	 * Process an invalid message from the remote entity.
	 * Delegates to {@link #processInvalidMsgFromRemote(byte[], Throwable)}.
	 *
	 * @param  data the data
	 * @param  e Throwable - error or exception encountered
	 * @param  env  the environment object
	 * 
	 * @return Action to be taken by the Driver. Null for no Action.
	 *
	 * @throws Exception if the invalid message from the remote entity cannot be processed
	 */
	public Action processInvalidMsgFromRemote(byte[] data, Throwable e, APosEntityEnvironment env) throws Exception
	{
		// Forwards without the environment; an override of the single-argument form takes effect
		// through this path too.
		return processInvalidMsgFromRemote(data, e);
	}


	/**
	 * Determines whether a message from the remote entity should be discarded.
	 * Delegates to {@link #shouldDiscardMsgFromRemote(IMessage)}.
	 * 
	 * @param m
	 *        the message
	 * @param  env  the environment object
	 *
	 * @return whether the message should be discarded
	 */
	public boolean shouldDiscardMsgFromRemote(IMessage m, APosEntityEnvironment env)
	{
		// Forwards without the environment; the default therefore never discards.
		return shouldDiscardMsgFromRemote(m);
	}

	/**
	 * Determines whether a message from the Transaction Manager should be discarded.
	 * 
	 * @param m the message
	 * 
	 * @return whether the message should be discarded, <code>false</code> by default
	 */
	public boolean shouldDiscardMsgFromTranMgr(Iso8583Post m)
	{
		return false;
	}

	/**
	 * Determines whether a message from the Transaction Manager should be discarded.
	 * Delegates to {@link #shouldDiscardMsgFromTranMgr(Iso8583Post)}.
	 * 
	 * @param message
	 *        the message
	 * @param env
	 *        the environment object
	 *        
	 * @return whether the message should be discarded or not
	 */
	public boolean shouldDiscardMsgFromTranMgr(Iso8583Post message, APosEntityEnvironment env)
	{
		// Forwards without the environment; the default therefore never discards.
		return shouldDiscardMsgFromTranMgr(message);
	}

	/**
	 * Initialize the pos entity environment once the environment is created. Set
	 * up any environment parameters you need in this method.
	 * 
	 * @param env
	 *        the environment
	 * @throws Exception
	 *         when initialization fails.
	 */
	public void initEnvironment(APosEntityEnvironment env) throws Exception
	{
	}

	/**
	 * Initialize the pos entity.
	 * 
	 * @param env
	 *        the environment
	 * @param pos_entity_id
	 *        the id of the pos entity
	 * @return whether initialization succeeded, <code>false</code> by default
	 * @throws Exception
	 *         when initialization fails.
	 */
	public boolean init(APosEntityEnvironment env, String pos_entity_id) throws Exception
	{
		// Returns false by default, so a subclass that does not override this reports an
		// initialization failure.
		return false;
	}

	/**
	 * Construct a new message from the given data.
	 * 
	 * @param env
	 *        the environment
	 * @param data
	 *        the raw message data
	 * @return the message, or null by default
	 * @throws Exception
	 *         when the message cannot be constructed.
	 */
	public IMessage newMsg(APosEntityEnvironment env, byte[] data) throws Exception
	{
		return null;
	}

	/**
	 * Get the id of this pos entity.
	 * 
	 * @param env
	 *        the environment
	 * @return the id of the pos entity
	 */
	public String getId(APosEntityEnvironment env)
	{
		return null;
	}

	/**
	 * Get the status of this application.
	 * 
	 * @param env
	 *        the environment
	 * @return the application state
	 * @throws Exception when application status cannot be determined. 
	 */
	public abstract int getAppState(APosEntityEnvironment env) throws Exception;


	/**
	 * Returns field 7 of the message if it is set, otherwise null.
	 * 
	 * @param msg
	 *        the message
	 *        
	 * @throws Exception
	 *         if the field cannot be read        
	 */
	protected String getDefaultActiveActiveEntityId(ActiveActiveMessage msg) throws Exception
	{
		// Field 7 is read only when set, so an absent field yields null rather than an exception
		// from getField.
		if (msg.isFieldSet(7))
		{
			return msg.getField(7);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Called when the active active partner has connected.
	 * 
	 * <p>Nothing is done with this by default.
	 * 
	 * @param env
	 *        the environment object
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *        
	 * @throws Exception
	 * 	   	   if the active active partner connection can not be handled.
	 */
	public Action processActiveActivePartnerConnected(APosEntityEnvironment env) throws Exception
	{
		return null;
	}


	/**
	 * Called when the active active partner has disconnected.
	 * 
	 * <p>Nothing is done with this by default.
	 * 
	 * @param env
	 *        the environment object
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *        
	 * @throws Exception
	 * 	   	   if the active active partner disconnection can not be handled.
	 */
	public Action processActiveActivePartnerDisconnected(APosEntityEnvironment env) throws Exception
	{
		return null;
	}

	/**
	 * An active active message has been received from the partner. If a handler
	 * exists for its type, the handler constructs the message; otherwise the
	 * given message is returned.
	 * 
	 * @param msg_data
	 *        the message data
	 * @param msg
	 *        active active message
	 *        
	 * @return ActiveActiveMessage object
	 * 
	 * @throws Exception if active active message cannot be created
	 */
	public ActiveActiveMessage newActiveActiveMsgFromPartner(
		byte[] msg_data, ActiveActiveMessage msg) throws Exception
	{
		// The handler is created with a null environment here, so a handler chosen for this type
		// must not depend on the environment while building the message.
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(null, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.newActiveActiveMsgFromPartner(msg_data, msg);
		}
		// Without a handler for the type, the message received is passed through unchanged.
		return msg;
	}

    public String getActiveActiveEntityId(ActiveActiveMessage msg) throws Exception
    {
        // Created with a null environment, as in newActiveActiveMsgFromPartner.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(
            null, msg.getMsgType());
        if (aa_handler != null)
        {
            return aa_handler.getActiveActiveEntityId(msg);
        }
    
        // Without a handler for the type, the id falls back to field 7 of the message, or null
        // when that field is absent.
        return getDefaultActiveActiveEntityId(msg);
    }

	/**
	 * The given message has been received from the partner and must be processed.
	 * 
	 * @param env
	 *        the environment object
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *        
	 * @throws Exception
	 * 	   	   if message processing fails.
	 */
	public Action processActiveActiveOnlineMsgFromPartner(
		APosEntityEnvironment env,
		ActiveActiveMessage msg) throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveOnlineMsgFromPartner(msg);
		}
		return null;
	}


	/**
	 * The given message (response to msg previously sent to the partner) has been
	 * received and must be processed.
	 * 
	 * @param env
	 *        the environment object
	 * @param msg
	 *        the message
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception
	 * 	   	   if the active active message cannot be processed.
	 */
	public Action processActiveActiveOnlineRspFromPartner(
		APosEntityEnvironment env,
		ActiveActiveMessage msg) throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveOnlineRspFromPartner(msg);
		}
		return null;
	}


	/**
	 * The given message, previously sent to the partner, has timed out.
	 * 
	 * @param env
	 *        the env
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *        
	 * @throws Exception
	 * 		    if processsing fails.
	 */
	public Action processActiveActiveOnlineMsgToPartnerTimeout(APosEntityEnvironment env, ActiveActiveMessage msg)
        throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveOnlineMsgToPartnerTimeout(msg);
		}
		return null;
	}



	/**
	 * The given message could not be sent to the partner.
	 * 
	 * @param env
	 *        the env
	 * @param msg
	 *        the message
	 * @return Action to be taken by the Driver. Null for no Action.
	 * @throws Exception
	 *         if message handling fails.
	 */
	public Action handleActiveActiveFailureSendingOnlineMsgToPartner(
		APosEntityEnvironment env,
		ActiveActiveMessage msg) throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.handleActiveActiveFailureSendingOnlineMsgToPartner(msg);
		}
		return null;
	}


	/**
	 * The given store-and-forward message has been received from the partner
	 * and must be processed.
	 * 
	 * @param env
	 *        the env
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *        
	 * @throws Exception
	 * 		    if processing fails.
	 */
	public Action processActiveActiveSafMsgFromPartner(
		APosEntityEnvironment env,
		ActiveActiveMessage msg) throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveSafMsgFromPartner(msg);
		}
		return null;
	}


	/**
	 * The response to a store-and-forward message previously sent to the partner
	 * has been received and must be processed.
	 * 
	 * @param env
	 *        the env
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 * 
	 * @throws Exception
	 * 	   	   if message handling fails.
	 */
	public Action processActiveActiveSafRspFromPartner(
		APosEntityEnvironment env,
		ActiveActiveMessage msg) throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveSafRspFromPartner(msg);
		}
		return null;
	}

	/**
	 * Sending the given store-and-forward message to the partner was aborted.
	 * 
	 * @param env
	 *        the environment object
	 * @param msg
	 *        the message
	 *        
	 * @return Action to be taken by the Driver. Null for no Action.
	 *        
	 * @throws Exception
	 * 	   	   if the active active message cannot be processed.
	 */
	public Action processActiveActiveSafMsgToPartnerAbort(
		APosEntityEnvironment env,
		ActiveActiveMessage msg) throws Exception
	{
		AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, msg.getMsgType());
		if (aa_handler != null)
		{
			return aa_handler.processActiveActiveSafMsgToPartnerAbort(msg);
		}
		return null;
	}


	/**
	 * Called when upstream connectivity is lost.
	 * 
	 * <p>Nothing is done with this by default.
	 *
	 * @param env
	 *        the environment object
	 * @param msg
	 *        the upstream message
 	 * @return Action to be taken by the Driver. Null for no Action.
  	 * 
  	 * @throws Exception
  	 * 		  if processing fails.
	 */
	public Action processUpstreamConnectivityLoss(APosEntityEnvironment env, IMessage msg) throws Exception
	{
		return null;
	}


	/**
	 * If this message processor registers some election contexts, then
	 * do it here.
	 */
	public void registerElectionContexts (APosEntityEnvironment node_application) {}

	/**
	 * Creates the handler for the given active active message type, or null
	 * when there is none.
	 */
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler(APosEntityEnvironment env, int aa_msg_type) throws Exception
	{
		AActiveActiveMsgHandler aa_handler = null;
		// Key synchronisation message
		if (aa_msg_type == 32)
		{
			// A new handler is created on every call, so handlers keep no state between messages
			// through this path.
			aa_handler = new ActiveActiveKeySyncMsgHandler(this, new NodeDriverEnvAdapter(env));
		}

		return aa_handler;
	}

    public boolean hasActiveActiveMsgHandler(APosEntityEnvironment env, ActiveActiveMessage aa_msg) throws Exception
    {
        // Builds a throwaway handler only to test whether one exists for the type; the result
        // depends entirely on newActiveActiveMsgHandler.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(env, aa_msg.getMsgType());
        return aa_handler != null;
    }

	/**
	 * Overriding this changes which package registerVersion searches for its Version class; by
	 * default it is the runtime class of this object.
	 */
	protected Class getPosEntityClass()
	{
		return getClass();
	}


	protected void registerVersion()
	{
		String pos_entity_class_name = getPosEntityClass().getName();
		// One is added to the index of the last period so the package prefix keeps its trailing
		// period; for a class "a.b.Entity" this gives 4, the prefix "a.b." and the version class
		// "a.b.Version". A class with no period yields -1 + 1 = 0.
		int package_period = pos_entity_class_name.lastIndexOf(".") + 1;
		if (package_period == 0)
		{
			// This exception is thrown before the try block, so unlike the failures below it is
			// not recorded and swallowed but propagates to the caller.
			throw new XSoftwareFailure(
				"Node pos entity is unpackaged");
		}

		String pos_entity_package = pos_entity_class_name.substring(0, package_period);
		String version_class = pos_entity_package + "Version";
		try
		{

			// The version class is looked up through the thread's context class loader, so it must
			// be visible to that loader, must have a public no-argument constructor, and must live
			// in the same package as the pos entity class.
			Object version_obj =
				Thread.currentThread().getContextClassLoader().loadClass(version_class).newInstance();
			if (version_obj instanceof ApplicationVersion)
			{
				ApplicationVersion version = (ApplicationVersion)version_obj;
				version.register(App.getName());
				// Patch information is registered under the same application name, keyed by the
				// version's package name and the pos entity's package prefix with its trailing
				// period.
				PatchVersion patches =
					new PatchVersion(
						version.getPackageName(), pos_entity_package);
				patches.register(
					App.getName());
			}
			else
			{
				// Thrown inside the try, so it is caught just below and only recorded;
				// registration failures never stop the caller.
				throw new XSoftwareFailure(
					"Node Version class does not extend ApplicationVersion");
			}
		}
		catch (Exception e)
		{
			// Any failure to load, instantiate or register the version class is recorded as an
			// event and otherwise ignored, so the entity continues without version registration.
			EventRecorder.recordEvent(e);
		}
	}

	protected void registerMethod(String method_name)
	{
		PerfMonManager.registerMethod(method_name);
	}

	protected void enterMethod(String method_name)
	{
		PerfMonManager.enterMethod(method_name);
	}
	protected void exitMethod(String method_name)
	{
		PerfMonManager.exitMethod(method_name);
	}

	protected TerminalInfo getCachedTerminalInfo(final String pos_entity_id)
	{
		// Looks up the entry stored with no participant id, which is a different key from one that
		// has a participant id.
		return getCachedTerminalInfo(pos_entity_id, null);
	}

	protected TerminalInfo getCachedTerminalInfo(final String pos_entity_id, Integer participant_id)
	{
		// Until a cache has been installed through initializeTerminalInfoCache, every lookup
		// misses and getTerminalInfo goes to the database.
		if (terminal_info_cache == null) return null;

		// The key combines the id with the participant id, so the same id under different
		// participants (or with no participant) maps to separate cache entries.
		PosEntityId id = PosEntityProcessor.createPosEntityId(pos_entity_id, participant_id);
		return terminal_info_cache.get(id);
	}

	/**
	 * Package-private hook; the table is held by reference, not copied, so entries added to or
	 * removed from it by its owner are seen by later lookups here.
	 */
	void initializeTerminalInfoCache(Hashtable<PosEntityId, TerminalInfo> terminal_info_cache)
	{
		this.terminal_info_cache = terminal_info_cache;
	}

	public TerminalInfo getTerminalInfo(APosEntityEnvironment env, String pos_entity_id) throws Exception
	{
		// A null id short-circuits before the cache and the database are consulted, so no query is
		// ever issued for it.
		if (pos_entity_id == null)
		{
			return null;
		}
	
		TerminalInfo term_info = null;
	
		Integer participant_id = null;
		// A null environment is accepted and simply means the lookup is done without a participant
		// id.
		if (env != null) participant_id = env.getParticipantId();
	
		// The cache is consulted first; a hit returns without touching the database. A miss
		// (including when no cache was ever installed) falls through to the stored procedure on
		// every call, and the result of that query is not put back into the cache here.
		term_info = getCachedTerminalInfo(pos_entity_id, participant_id);
		if (term_info != null) return term_info;
	
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
	
		try
		{
			cn = JdbcManager.getDefaultConnection();
	
			stmt = cn.prepareCall(
				"{call node_terminal_info_get(?,?)}");
			stmt.setString(1, pos_entity_id);
	
			// A missing participant id is sent as a typed SQL NULL rather than left unbound, so
			// the second parameter is always set before the call executes.
			if (participant_id != null) stmt.setInt(2, participant_id.intValue());
			else stmt.setNull(2, Types.INTEGER);

			rs = stmt.executeQuery();
	
			// Only the first row is used. When the procedure returns no row, term_info stays null
			// and null is returned, so callers must treat null as "terminal unknown" rather than
			// as an error.
			if (rs.next())
			{
				term_info = new TerminalInfo();
				term_info.setId(rs.getString(1));
				term_info.setShortName(rs.getString(2));
				term_info.setType(rs.getInt(3));
				term_info.setActive(rs.getInt(4));
				term_info.setSupportTeam(rs.getInt(5));
				term_info.setCondition(rs.getInt(6));
				term_info.setCardAcceptor(rs.getString(7));
				term_info.setParticipantId(rs.getInt(8));
				term_info.setPosGeographicData(rs.getString(9));
				term_info.setSponsorBank(rs.getString(10));
				term_info.setPosDataCode(rs.getString(11));
				term_info.setSerialNr(rs.getString(12));
				term_info.setDateDeployed(rs.getTimestamp(13));
				// Result columns 14 and 15 are skipped; the mapping reads by position, so the
				// column order of the procedure's result set must match these indexes exactly.
				term_info.setStatus(rs.getString(16));
				
				term_info.setHardwareConfig(rs.getString(17));
				term_info.setValueBars(rs.getString(18));
				term_info.setMiscellaneous(rs.getString(19));

				term_info.setSecurityTeam(rs.getInt(20));
				term_info.setMediaTeam(rs.getInt(21));
				term_info.setSuppliesTeam(rs.getInt(22));
				term_info.setTerminalMode(rs.getInt(23));
			}
	
			// The commit runs only on the success path; if anything above throws, the exception
			// propagates and only the cleanup in the finally block runs.
			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			// Cleanup always runs, whether the query succeeded, found nothing or threw, so the
			// connection, statement and result set are released on every path.
			JdbcManager.cleanup(cn, stmt, rs);
		}
	
		return term_info;
	}


	/**
	 * Determine the id of a pos entity from the endpoint.
	 * @param env
	 *        the environment
	 * @param endpoint
	 *        the endpoint
	 * @return the id of the pos entity
	 * @throws Exception
	 *         in case of errors determining the id.
	 */
	public String determineId(APosEntityEnvironment env, IEndpoint endpoint) throws Exception
	{
		return null;
	}

	/**
	 * Determine the id of a pos entity from a received message.
	 * @param env
	 *        the environment
	 * @param m
	 *        the incoming message
	 * @return the id of the pos entity
	 * @throws Exception 
	 *         in case of errors determining the id.
	 */
	public String determineId(APosEntityEnvironment env, IMessage m) throws Exception
	{
		return null;
	}

	/**
	 * Determine the id of a pos entity from a received message.
	 * @param env
	 *        the environment
	 * @param m
	 *        the incoming message
	 * @return the id of the pos entity
	 * @throws Exception 
	 *         in case of errors determining the id.
	 */
	public String determineId(APosEntityEnvironment env, Iso8583Post m) throws Exception
	{
		return null;
	}
}
