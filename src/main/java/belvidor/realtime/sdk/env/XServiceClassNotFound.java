package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ServiceClassNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

class XServiceClassNotFound extends XBelvidor {
/**
 * An exception indicating that the specified class was not found on CLASSPATH.
 */

	// constructors
	// ______________________________________________________________________

	public XServiceClassNotFound (String	class_name) {
		// The event record carries the application name as its context and the missing class name
		// as its only argument.
		AEventRecord	event = new ServiceClassNotFound (
							new AContext[] {				// must have context
								new ApplicationContext (App.getName())
							},
							new String[]	{
								class_name
							}
							);
		// The record is attached after super() has already run, so nothing done while the
		// superclass is built can see it.
		super.setEventRecord (event);
	}
}
