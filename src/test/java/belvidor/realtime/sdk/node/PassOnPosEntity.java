package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.terminal.TerminalInfo;

/**
 * The README's example POS entity (the SDK's caller writes its own): its terminals speak the
 * Transaction Manager's own message format, with their terminal id in field 41; a terminal of the
 * term table has its 0200s passed on to the Transaction Manager and their 0210s back, unchanged,
 * and any other terminal is refused.
 */
public class PassOnPosEntity extends APosEntity
{
	private String id;

	/**
	 * Every message from a terminal becomes an Iso8583Post. The casts in determineId and
	 * processMsg rely on this.
	 */
	public IMessage newMsg(APosEntityEnvironment env, byte[] data) throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		msg.fromMsg(data);
		return msg;
	}

	// the terminal of a message from the terminal, and of one from the Transaction Manager
	public String determineId(APosEntityEnvironment env, IMessage msg) throws Exception
	{
		// Field 41 picks the terminal, so a message from it is handled by that terminal's entity.
		return ((Iso8583Post)msg).getField(41);
	}

	public String determineId(APosEntityEnvironment env, Iso8583Post msg) throws Exception
	{
		// A 0210 from the Transaction Manager is routed by the same field 41, so it goes back to
		// the terminal whose 0200 it answers.
		return msg.getField(41);
	}

	// only a terminal of the term table
	public boolean init(APosEntityEnvironment env, String pos_entity_id) throws Exception
	{
		TerminalInfo terminal = getTerminalInfo(env, pos_entity_id);
		// The id is kept even when init answers false, so getId also gives a refused terminal's
		// id.
		id = pos_entity_id;
		// A terminal without terminal info, or one that the term table marks unknown, is refused.
		return terminal != null && !terminal.isUnknown();
	}

	public String getId(APosEntityEnvironment env)
	{
		return id;
	}

	// a 0200 from the terminal goes to the Transaction Manager
	public Action processMsg(APosEntityEnvironment env, IMessage msg) throws Exception
	{
		Action action = new Action();
		action.putMsgToTranmgr((Iso8583Post)msg);
		return action;
	}

	// its 0210 from the Transaction Manager goes back to the terminal
	public Action processTranReqRspFromTranmgr(APosEntityEnvironment env, Iso8583Post msg) throws Exception
	{
		Action action = new Action();
		action.putMsgToRemote(msg);
		return action;
	}

	public int getAppState(APosEntityEnvironment env) throws Exception
	{
		// Always OK, whatever the terminal.
		return App.State.OK;
	}
}
