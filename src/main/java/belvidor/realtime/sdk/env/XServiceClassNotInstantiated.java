/*
 * Signals that a service class could not be instantiated. The constructor attaches to the
 * XBelvidor base an event record that holds the application context and the class name.
 */
package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ServiceClassNotInstantiated;
import belvidor.realtime.sdk.util.XBelvidor;

class XServiceClassNotInstantiated extends XBelvidor {
/**
 * An exception indicating that the specified class could not be instantiated.
 */
 
	// constructors
	// ______________________________________________________________________

	public XServiceClassNotInstantiated (String	class_name) {
		// App.getName() is read when the exception is built, and the class name is the record's
		// only argument.
		AEventRecord	event = new ServiceClassNotInstantiated (
							new AContext[] {				// must have context
								new ApplicationContext (App.getName())
							},
							new String[]	{
								class_name
							}
							);
		super.setEventRecord (event);
	}
}
