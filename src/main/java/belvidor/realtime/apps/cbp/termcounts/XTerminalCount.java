package belvidor.realtime.apps.cbp.termcounts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.TerminalCountingError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * An unspecified error occurred in the Terminal Counting process.
 */
public class XTerminalCount extends XBelvidor
{
	/**
	 * Constructor
	 * 
	 * @param explanation a string that explains what is wrong
	 * @param cause the exception that was caught
	 */
	public XTerminalCount(String explanation, Throwable cause)
	{
		// The cause travels in an ExceptionContext, and the explanation is the event's only
		// message argument.
		super(new TerminalCountingError(
				new AContext[]{new ExceptionContext(cause)},
				new String[]{explanation})
		);
    }

}
