package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ServiceClassNotSpecified;
import belvidor.realtime.sdk.util.XBelvidor;

class XServiceClassNotSpecified extends XBelvidor {
/**
 * An exception indicating that the service class has not been specified.
 */
 
	// constructors
	// ______________________________________________________________________

	public XServiceClassNotSpecified () {
		// There is no class name to report, so the record holds only the application context.
		AEventRecord	event = new ServiceClassNotSpecified (
							new AContext[] {				// must have context
								new ApplicationContext (App.getName())
							}
							);
		// The record is attached after construction, and it is the only detail this exception
		// carries.
		super.setEventRecord (event);
	}
}
