/*
 * Holds a recon entity name as an event context, with all behaviour inherited from ANamedContext.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

public class ReconEntityContext extends ANamedContext {
	public ReconEntityContext(String name) {
		super(name);
	}
}
