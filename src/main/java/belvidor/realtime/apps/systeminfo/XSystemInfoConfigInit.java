/*
 * Exception carrying a ConfigInvalid event record with the explanation and a chained cause; the
 * protected constructor lets subclasses set their own record.
 */
package belvidor.realtime.apps.systeminfo;

import belvidor.realtime.sdk.eventrecorder.events.ConfigInvalid;
import belvidor.realtime.sdk.util.XBelvidor;

public class XSystemInfoConfigInit extends XBelvidor {

	public XSystemInfoConfigInit (String explanation) {
		this (explanation, null);
	}
	
	public XSystemInfoConfigInit (String explanation, Throwable cause) {
		setEventRecord (new ConfigInvalid (new String[] { explanation }));
		initCause (cause);
	}

	protected XSystemInfoConfigInit() { /* For use by subclasses. */ }
}
