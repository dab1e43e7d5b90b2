/*
 * Signals that the service command port could not be retrieved. It attaches to the XBelvidor base
 * an event record whose only context is the current application.
 */
package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ServiceCommandPortNotRetrieved;
import belvidor.realtime.sdk.util.XBelvidor;

class XServiceCommandPortNotRetrieved extends XBelvidor {
/**
 * An exception indicating that the command port could not be retrieved.
 */

	// constructors
	// ______________________________________________________________________

	public XServiceCommandPortNotRetrieved () {
		// No string argument array is passed, so the record carries the application context alone.
		AEventRecord	event = new ServiceCommandPortNotRetrieved (
							new AContext[] {				// must have context
								new ApplicationContext (App.getName())
							}
							);
		super.setEventRecord (event);
	}
}
