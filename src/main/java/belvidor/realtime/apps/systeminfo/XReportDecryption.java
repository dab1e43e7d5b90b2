/*
 * Exception that attaches a ReportDecryptionFailed event record built from the explanation and
 * chains the cause; the one-argument constructor passes null.
 */
package belvidor.realtime.apps.systeminfo;

import belvidor.realtime.sdk.eventrecorder.events.ReportDecryptionFailed;
import belvidor.realtime.sdk.util.XBelvidor;

public class XReportDecryption extends XBelvidor {

	public XReportDecryption (String explanation) {
		this (explanation, null);
	}
	
	public XReportDecryption (String explanation, Throwable cause) {
		setEventRecord (new ReportDecryptionFailed (new String[] { explanation }));
		initCause (cause);
	}

	protected XReportDecryption() { /* For use by subclasses. */ }
}
