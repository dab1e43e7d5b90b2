package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidServerIDConfig;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Instances of this exception are thrown when an invalid Server ID is configured.
 */
public class XTmInvalidServerIDConfig extends XBelvidor
{
	public XTmInvalidServerIDConfig(String serverId)
	{
		// The event carries the server ID and is tagged with the Transaction Manager application
		// context.
		super(new TranmgrInvalidServerIDConfig(new AContext[]{new ApplicationContext("Transaction Manager")}, new Object[]{serverId}));
	}
}
