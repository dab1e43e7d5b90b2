/*
 * Exception whose event record is an InfoCollectionInitFailed holding the explanation and whose
 * cause is chained; the one-argument form chains null.
 */
package belvidor.realtime.apps.systeminfo;

import belvidor.realtime.sdk.eventrecorder.events.InfoCollectionInitFailed;
import belvidor.realtime.sdk.util.XBelvidor;

public class XPlugInInit extends XBelvidor {

	public XPlugInInit (String explanation) {
		this (explanation, null);
	}
	
	public XPlugInInit (String explanation, Throwable cause) {
		setEventRecord (new InfoCollectionInitFailed (new String[] { explanation }));
		initCause (cause);
	}

	protected XPlugInInit() { /* For use by subclasses. */ }
	
}
