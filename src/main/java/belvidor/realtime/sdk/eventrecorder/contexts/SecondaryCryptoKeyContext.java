/*
 * Holds a secondary crypto key name as an event context, with behaviour inherited from
 * ANamedContext.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

public class SecondaryCryptoKeyContext extends ANamedContext {
	public SecondaryCryptoKeyContext(String name) {
		super(name);
	}
}
