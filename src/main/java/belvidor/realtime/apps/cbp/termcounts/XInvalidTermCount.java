/*
 * Exception wrapping an InvalidTermCountError event under the Terminal Counter application
 * context, with date, terminal type and participant id passed as strings in that order.
 * TerminalCountValidator hands it to the event recorder rather than throwing it.
 */
package belvidor.realtime.apps.cbp.termcounts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.InvalidTermCountError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * An invalid terminal count was detected
 */
public class XInvalidTermCount extends XBelvidor
{
	public XInvalidTermCount(String countDate, int termType, int participantId )
	{
		super(
				new InvalidTermCountError
				(
						new AContext[]{new ApplicationContext("Terminal Counter")},
						new Object[]{countDate, "" + termType, "" + participantId}
				)
		);
	}

}
