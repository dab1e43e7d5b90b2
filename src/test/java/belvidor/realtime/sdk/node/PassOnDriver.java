package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * The README's example interchange driver (the SDK's caller writes its own): the remote party
 * speaks the Transaction Manager's own message format, so its 0200s are passed on to the
 * Transaction Manager and their 0210s back to the remote party, unchanged.
 */
public class PassOnDriver extends AInterchangeDriver8583
{
	/**
	 * Every message from the remote party is parsed as an Iso8583Post, so the remote party must
	 * send the Transaction Manager's format. The cast in processTranReqFromInterchange relies on
	 * this.
	 */
	public IMessage newMsg(byte[] msg_data) throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		msg.fromMsg(msg_data);
		return msg;
	}

	public Action processTranReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		// The cast holds only because newMsg builds an Iso8583Post. A newMsg that built another
		// Iso8583 type would fail here with a ClassCastException.
		action.putMsgToTranmgr((Iso8583Post)msg);
		return action;
	}

	public Action processTranReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Action action = new Action();
		action.putMsgToRemote(msg);
		return action;
	}
}
