/*
 * Names a Sap as an event context; the Sap constructor takes the Sap's description and hands it to
 * the string constructor.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.ipc.Sap;

public class SapContext extends ANamedContext {
	public SapContext(Sap sap) {
		this(sap.getDescription());		
	} 

	public SapContext(String sap_name) {
		super(sap_name);
	}
}
