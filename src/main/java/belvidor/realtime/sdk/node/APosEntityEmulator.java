package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.ApplicationVersion;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.maintenance.PatchVersion;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Abstract base class for POS Entity emulators. The default implementations
 * take no action; subclasses override the methods they need.
 * <p>
 * 
 * The emulator interacts with the node through an
 * APosEntityEmulatorEnvironment.
 */

public abstract class APosEntityEmulator
{
	/**
	 * Commit the emulator's state.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @throws Exception
	 *             if an error occurs.
	 */
	public void commit(APosEntityEmulatorEnvironment pos_entity_env) throws Exception
	{
		// Nothing by default.
	}

	/**
	 * Initialise the emulator.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param init_data
	 *            the emulators initialisation data.
	 * @return false by default.
	 * @throws Exception
	 *             if an error occurs during initialisation.
	 */
	public boolean init(APosEntityEmulatorEnvironment pos_entity_env, String init_data) throws Exception
	{
		// Set the default.
		return false;
	}

	/**
	 * Get the ID string for this POS Entity Emulator.
	 * 
	 * @return the ID string.
	 * @deprecated use {@link #getId(Iso8583Post)}.
	 */
	@Deprecated
	public String getId()
	{
		return (null);
	}

	/**
	 * Get the ID string for this POS Entity Emulator based on a message.
	 * 
	 * @param msg
	 *            the message.
	 * 
	 * @return the ID string.
	 */
	public String getId(Iso8583Post msg)
	{
		return (null);
	}

	/**
	 * Get the offline response to send to Tranmgr for a message.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param msg
	 *            the message from the Tranmgr.
	 * @return the message itself, by default.
	 */
	protected Iso8583Post getOfflineRspToTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post msg) throws Exception
	{
		return msg;
	}

	/**
	 * Create a new port-dependant message.
	 * 
	 * @param msg_data
	 *            the message data.
	 * @return the new message, or null to use the default implementation.
	 */
	public IMessage newMsg(byte[] msg_data) throws Exception
	{
		return null;
	}

	/**
	 * Process a message from the Order Entity originally directed to the
	 * Interchange.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param msg
	 *            the message from the POS Entity.
	 * @return the resultant Action to take.
	 */
	public Action processMsg(APosEntityEmulatorEnvironment pos_entity_env, IMessage msg) throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Get the message type of the incoming msg from the Order Entity.
	 * 
	 * @param msg
	 *            the message from the POS Entity.
	 * @return the message type as a string, or null if the message is not an
	 *         ISO 8583 message.
	 */
	protected String getMsgType(IMessage msg)
	{
		String msg_type = null;
		// A message that is not Iso8583, null included, leaves the type null instead of raising an
		// error.
		if (msg instanceof Iso8583)
			msg_type = Iso8583.MsgType.toString(((Iso8583) msg).getMsgType());

		return msg_type;
	}

	/**
	 * Process a message from Tranmgr by dispatching it on its message type.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param msg
	 *            the message from Tranmgr.
	 * @return the resultant Action to take.
	 */
	public Action processMsgFromTranmgr(APosEntityEmulatorEnvironment pos_entity_env, Iso8583Post msg) throws Exception
	{
		// Process based on type.

		Action action = null;

		// The switch uses the numeric message type, so each case is the hex reading of the
		// four-digit ISO code, for example 0x0200 is 512 and 0x0201 (the repeat) is 513.
		switch (msg.getMsgType())
		{
			// 0200, 0201
			case 512:
			// A request and its repeat go to the same handler, so a handler that needs to tell
			// them apart must check the message type itself.
			case 513:
			{
			  action = processTranReqFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0202, 0203
			case 514:
			// Completions 0x0202 and 0x0203 give 514 and 515.
			case 515:
			{
			  action = processTranCmpFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0220, 0221
			case 544:
			// Advices 0x0220 and 0x0221 give 544 and 545.
			case 545:
			{
			  action = processTranAdvFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0320, 0321
			case 800:
			// File update advices 0x0320 and 0x0321 give 800 and 801.
			case 801:
			{
			  action = processAcquirerFileUpdateAdvFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0400, 0401
			case 1024:
			// Reversal requests 0x0400 and 0x0401 give 1024 and 1025.
			case 1025:
			{
			  action = processAcquirerRevReqFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0420, 0421
			case 1056:
			// Reversal advices 0x0420 and 0x0421 give 1056 and 1057.
			case 1057:
			{
			  action = processAcquirerRevAdvFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0520, 0521
			case 1312:
			// Reconciliation advices 0x0520 and 0x0521 give 1312 and 1313.
			case 1313:
			{
			  action = processAcquirerReconAdvFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0100, 0101
			case 256:
			// Authorisation requests 0x0100 and 0x0101 give 256 and 257.
			case 257:
			{
			  action = processAuthReqFromTranmgr(pos_entity_env, msg);
			  break;
			}

			// 0120, 0121
			case 288:
			// Authorisation advices 0x0120 and 0x0121 give 288 and 289.
			case 289:
			{
			  action = processAuthAdvFromTranmgr(pos_entity_env, msg);
			  break;
			}
		}

		// Types without a case, such as responses or network management messages, leave action
		// null, which means no action.
		return action;
	}

	/**
	 * Process an invalid message directed to the Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param msg_data
	 *            the raw message data.
	 * @param ex
	 *            the exception that occurred while processing this message.
	 * @return the resultant Action to take.
	 */
	public Action processInvalidMsgFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		byte[] msg_data,
		Throwable ex)
	{
		return null;
	}

	/**
	 * Process an invalid message from the POS Entity originally directed to the
	 * Interchange.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param msg_data
	 *            the message from the POS Entity.
	 * @param ex
	 *            the exception that occurred while processing this message.
	 * @return the resultant Action to take.
	 */
	public Action processInvalidMsgFromInterchange(
		APosEntityEmulatorEnvironment pos_entity_env,
		byte[] msg_data,
		Throwable ex)
	{
		return null;
	}

	/**
	 * Process the fact that the Order Entity has disconnected.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @return the resultant Action to take.
	 */
	public Action processDisconnected(APosEntityEmulatorEnvironment pos_entity_env)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process the fact that the Order Entity has connected.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @return the resultant Action to take.
	 */
	public Action processConnected(APosEntityEmulatorEnvironment pos_entity_env)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process an open command.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @return the resultant Action to take.
	 */
	public Action processOpenCommand(APosEntityEmulatorEnvironment pos_entity_env)
		throws Exception
	{
		// No action by default.
		return null;
	}

	/**
	 * Process a resync command.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param interchange_name
	 *            the name of the interchange associated with the resync
	 *            request.
	 * @return the resultant Action to take, or null to ignore.
	 */
	public Action processResyncCommand(
		APosEntityEmulatorEnvironment pos_entity_env,
		String interchange_name)
		throws Exception
	{
		// No action by default.
		return null;
	}

	/**
	 * Process the expiry of a timer.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param timer_name
	 *            the name of the timer.
	 * @param echo_data
	 *            the data associated with the timer.
	 * @return the resultant Action to take.
	 */
	public Action processTimeout(
		APosEntityEmulatorEnvironment pos_entity_env,
		String timer_name,
		Object echo_data)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process a version command.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @return the global version string, or a placeholder text if no version
	 *         information is available.
	 */
	public String processVersionCommand(APosEntityEmulatorEnvironment pos_entity_env)
		throws Exception
	{
		// A null global version is replaced by the placeholder text, so callers always get a
		// non-null string.
		String global_version = AVersion.getGlobalVersionString(true);
		if (global_version == null)
			return "<NO VERSION INFORMATION AVAILABLE>";

		return global_version;
	}

	/**
	 * Determine whether to discard the incoming message from the POS Entity.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param msg
	 *            the message from the POS Entity Environment.
	 * 
	 * @return true if this msg should be discarded, false otherwise.
	 */
	public boolean shouldDiscardMsgFromInterchange(
		APosEntityEmulatorEnvironment pos_entity_env,
		IMessage msg)
	{
		return false;
	}

	/**
	 * Determines whether to discard the transaction message received from
	 * Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param tranmgr_msg
	 *            the message from Tranmgr.
	 * @return boolean true if the message should be discarded, false if it
	 *         should be processed.
	 */
	public boolean shouldDiscardMsgFromTranMgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post tranmgr_msg)
	{
		return false;
	}

	/**
	 * Process an auth request from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param auth_req
	 *            the authorisation request.
	 * @return the resultant Action to take.
	 */
	public Action processAuthReqFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post auth_req)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process an auth advice from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param auth_adv
	 *            the authorisation advice.
	 * @return the resultant Action to take.
	 */
	public Action processAuthAdvFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post auth_adv)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process a transaction request from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param tran_req
	 *            the transaction request.
	 * @return the resultant Action to take.
	 */
	public Action processTranReqFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post tran_req)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process a transaction completion from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param tran_cmp
	 *            the transaction completion.
	 * @return the resultant Action to take.
	 */
	public Action processTranCmpFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post tran_cmp)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process a transaction advice from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param tran_adv
	 *            the transaction advice.
	 * @return the resultant Action to take.
	 */
	public Action processTranAdvFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post tran_adv)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process an acquirer file update advice from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param file_upd_adv
	 *            the file update advice.
	 * @return the resultant Action to take.
	 */
	public Action processAcquirerFileUpdateAdvFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post file_upd_adv)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process a card issuer file update advice response from Tranmgr.
	 * 
	 * @param file_upd_adv_rsp
	 *            the card issuer file update advice response.
	 * @return the resultant Action to take.
	 */
	public Action processCardIssuerFileUpdateAdvRspFromTranmgr(Iso8583Post file_upd_adv_rsp)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process an acquirer reversal request from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param rev_req
	 *            the acquirer reversal request.
	 * @return the resultant Action to take.
	 */
	public Action processAcquirerRevReqFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post rev_req)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process an acquirer reversal advice from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param rev_adv
	 *            the acquirer reversal advice.
	 * @return the resultant Action to take.
	 */
	public Action processAcquirerRevAdvFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post rev_adv)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process an acquirer reconciliation advice from Tranmgr.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity Environment object.
	 * @param recon_adv
	 *            the acquirer reconciliation advice.
	 * @return the resultant Action to take.
	 */
	public Action processAcquirerReconAdvFromTranmgr(
		APosEntityEmulatorEnvironment pos_entity_env,
		Iso8583Post recon_adv)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * The emulator can override this method to provide more details regarding
	 * its current state.
	 * 
	 * @return a string describing the current state, or null.
	 */
	public String getCurrentDetails()
	{
		return null;
	}

	/**
	 * Process the fact that the Active/Active partner has connected.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @return the resultant Action to take.
	 */
	public Action processActiveActivePartnerConnected(APosEntityEmulatorEnvironment pos_entity_env)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Process the fact that the Active/Active partner has disconnected.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @return the resultant Action to take.
	 */
	public Action processActiveActivePartnerDisconnected(APosEntityEmulatorEnvironment pos_entity_env)
		throws Exception
	{
		// No action, by default.
		return null;
	}

	/**
	 * Create a new Active/Active message received from the partner node.
	 * 
	 * @param msg_data
	 *            The message data.
	 * @param aa_msg
	 *            The Active/Active message.
	 * @return the message created by the handler for this message type, or the
	 *         given message if there is no handler.
	 */
	public ActiveActiveMessage newActiveActiveMsgFromPartner(
		byte[] msg_data,
		ActiveActiveMessage aa_msg)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				null,
				aa_msg.getMsgType());
		// With no handler the partner message is returned unchanged, so the caller still has a
		// message to work with.
		if (aa_msg_handler != null)
			return aa_msg_handler.newActiveActiveMsgFromPartner(msg_data, aa_msg);

		return aa_msg;
	}

	/**
	 * Get the entity ID of an Active/Active message.
	 * 
	 * @param aa_msg
	 *            The Active/Active message.
	 * @return the entity ID, or null if there is no handler for this message
	 *         type.
	 */
	public String getActiveActiveEntityId(ActiveActiveMessage aa_msg)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				null,
				aa_msg.getMsgType());
		// Unlike newActiveActiveMsgFromPartner, this returns null when there is no handler instead
		// of passing the input through.
		if (aa_msg_handler != null)
			return aa_msg_handler.getActiveActiveEntityId(aa_msg);

		return null;
	}

	/**
	 * Register any election contexts with the environment.
	 * 
	 * @param env
	 *            The node environment that implements the context registration
	 */
	public void registerElectionContexts(APosEntityEmulatorEnvironment env)
	{
		// Nothing by default
	}

	/**
	 * Process an online message received from the partner node.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @param online_msg
	 *            The online message.
	 * @return the resultant Action to take, or null if there is no handler for
	 *         this message type.
	 */
	public Action processActiveActiveOnlineMsgFromPartner(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage online_msg)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				online_msg.getMsgType());
		// The handler is built from the real environment here, while the two methods above pass
		// null because no environment is available to them.
		if (aa_msg_handler != null)
			return aa_msg_handler.processActiveActiveOnlineMsgFromPartner(online_msg);

		return null;
	}

	/**
	 * Process an online response message received from the partner node.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @param online_rsp
	 *            The online response message.
	 * @return the resultant Action to take, or null if there is no handler for
	 *         this message type.
	 */
	public Action processActiveActiveOnlineRspFromPartner(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage online_rsp)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				online_rsp.getMsgType());
		if (aa_msg_handler != null)
			return aa_msg_handler.processActiveActiveOnlineRspFromPartner(online_rsp);

		return null;
	}

	/**
	 * Process a timeout of an online message sent to the partner node.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @param online_msg
	 *            The online message that timed out.
	 * @return the resultant Action to take, or null if there is no handler for
	 *         this message type.
	 */
	public Action processActiveActiveOnlineMsgToPartnerTimeout(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage online_msg)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				online_msg.getMsgType());
		if (aa_msg_handler != null)
			return aa_msg_handler.processActiveActiveOnlineMsgToPartnerTimeout(online_msg);

		return null;
	}

	/**
	 * Handle a failure to send an online message to the partner node.
	 * 
	 * @param pos_entity_env
	 *            the POS Entity environment.
	 * @param aa_msg
	 *            the message.
	 * @return the resultant Action to take, or null if there is no handler for
	 *         this message type.
	 */
	public Action handleActiveActiveFailureSendingOnlineMsgToPartner(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage aa_msg)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				aa_msg.getMsgType());
		if (aa_msg_handler != null)
			return aa_msg_handler.handleActiveActiveFailureSendingOnlineMsgToPartner(aa_msg);

		return null;
	}

	/**
	 * Process a store-and-forward message received from the partner node.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @param saf_msg
	 *            The store-and-forward message.
	 * @return the resultant Action to take, or null if there is no handler for
	 *         this message type.
	 */
	public Action processActiveActiveSafMsgFromPartner(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage saf_msg)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				saf_msg.getMsgType());
		if (aa_msg_handler != null)
			return aa_msg_handler.processActiveActiveSafMsgFromPartner(saf_msg);

		return null;
	}

	/**
	 * Process a store-and-forward response received from the partner node.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @param saf_rsp
	 *            The store-and-forward response.
	 * @return the resultant Action to take, or null if there is no handler for
	 *         this message type.
	 */
	public Action processActiveActiveSafRspFromPartner(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage saf_rsp)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				saf_rsp.getMsgType());
		if (aa_msg_handler != null)
			return aa_msg_handler.processActiveActiveSafRspFromPartner(saf_rsp);

		return null;
	}

	/**
	 * Process the abort of a store-and-forward message sent to the partner
	 * node.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @param save_msg
	 *            The store-and-forward message being aborted.
	 * @return the resultant Action to take, or null if there is no handler for
	 *         this message type.
	 */
	public Action processActiveActiveSafMsgToPartnerAbort(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage save_msg)
		throws Exception
	{
		// Try the standard Active Active handlers.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				save_msg.getMsgType());
		if (aa_msg_handler != null)
			return aa_msg_handler.processActiveActiveSafMsgToPartnerAbort(save_msg);

		return null;
	}

	/**
	 * Get the class whose package holds the Version class used for version
	 * registration. By default, this is the class of this instance.
	 * 
	 * @return the emulator class.
	 */
	protected Class getEmulatorClass()
	{
		return getClass();
	}

	/**
	 * Register the node with the version framework, using the Version class
	 * in the package of the emulator class.
	 */
	protected void registerVersion()
	{
		// For a.b.MyEmulator the prefix is "a.b." and the class loaded is "a.b.Version".
		String emulator_class_name = getEmulatorClass().getName();
		// The package prefix keeps its trailing '.'.
		int package_period = emulator_class_name.lastIndexOf(".") + 1;
		// lastIndexOf returns -1 when there is no period, so adding 1 gives 0 for a class in the
		// default package.
		if (package_period == 0)
			throw new XSoftwareFailure("Node emulator is unpackaged");
		String emulator_package = emulator_class_name.substring(0, package_period);
		String version_class = emulator_package + "Version";
		try
		{
			// Load the Version class through the thread's context class loader.
			Object version_obj = Thread.currentThread().getContextClassLoader().loadClass(version_class).newInstance();
			// A loaded class that is not an ApplicationVersion is rejected before the cast, so the
			// failure is reported by name rather than as a ClassCastException.
			if (!(version_obj instanceof ApplicationVersion))
				throw new XSoftwareFailure("Node Version class does not extend ApplicationVersion");
			ApplicationVersion version = (ApplicationVersion) version_obj;
			version.register(App.getName());
			// Patch versions are registered under the package name of the Version object, using
			// the emulator package prefix.
			PatchVersion patches = new PatchVersion(version.getPackageName(), emulator_package);
			patches.register(App.getName());
		}
		catch (Exception e)
		{
			// A registration failure is only recorded as an event.
			EventRecorder.recordEvent(new XSoftwareFailure("Failed to register class " + version_class, e));
		}
	}

	/**
	 * Register a method for performance monitoring.
	 * 
	 * @param method_name
	 *            the name of the method
	 */
	protected void registerMethod(String method_name)
	{
		PerfMonManager.registerMethod(method_name);
	}

	/**
	 * Notify that this method has been entered, for the purposes of profiling.
	 */
	protected void enterMethod(String method_name)
	{
		PerfMonManager.enterMethod(method_name);
	}

	/**
	 * Notify that this method has been exited, for the purposes of profiling.
	 */
	protected void exitMethod(String method_name)
	{
		PerfMonManager.exitMethod(method_name);
	}

	/**
	 * Create the handler for an Active/Active message type.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment, may be null.
	 * @param aa_msg_type
	 *            The Active/Active message type.
	 * @return the handler, or null if there is no handler for this message
	 *         type.
	 */
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler(
		APosEntityEmulatorEnvironment pos_entity_env,
		int aa_msg_type)
		throws Exception
	{
		// Only message type 32 has a built-in handler; any other type gives null, which callers
		// read as no handler.
		AActiveActiveMsgHandler aa_msg_handler = null;

		// Create a new Key-Sync Handler.
		if (aa_msg_type == 32)
			aa_msg_handler =
				new ActiveActiveKeySyncMsgHandler(
					this,
					new NodeDriverEnvAdapter(pos_entity_env));

		return aa_msg_handler;
	}

	/**
	 * Check if the emulator has a message handler for an Active/Active
	 * message type.
	 * 
	 * @param pos_entity_env
	 *            The POS Entity environment.
	 * @param aa_msg
	 *            The Active/Active message.
	 * @return true if there is a handler for this message type, false
	 *         otherwise.
	 */
	public boolean hasActiveActiveMsgHandler(
		APosEntityEmulatorEnvironment pos_entity_env,
		ActiveActiveMessage aa_msg)
		throws Exception
	{
		// This builds a full handler just to test for one, so an override with costly construction
		// makes this check costly too.
		AActiveActiveMsgHandler aa_msg_handler =
			newActiveActiveMsgHandler(
				pos_entity_env,
				aa_msg.getMsgType());
		return (aa_msg_handler != null);
	}
}
