package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbSetupCmdFailure;
import belvidor.realtime.sdk.util.XBelvidor;

//--------------------------------------------------------------------------------------------------
/**
 * This exception class models an exception by the HSM load balancer that a setup command failed.
 */
class XSetupCommandFailure
extends
	XBelvidor
{
	/**
	 * Constructor.
	 *
	 * @param  x    the exception
	 * @param  cmd  the command
	 */
	public XSetupCommandFailure
	(
		Exception x,
		byte[] cmd
	)
	{
		// The parameter array is built but not used; the exception text reaches the event only
		// through the exception context.
		String[] params = new String[1];
		// The exception must not be null, since toString is called on it here.
		params[0] = x.toString();
		AEventRecord event = new HsmlbSetupCmdFailure();
		// The raw command bytes are attached as event data so the failing command can be
		// inspected.
		event.setData(cmd);
		event.addContext(new ExceptionContext(x));
		super.setEventRecord(event);
	}
}
