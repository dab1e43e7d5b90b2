/*
 * Holds a source node key name as an event context, with behaviour inherited from ANamedContext.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

public class SourceNodeKeyContext extends ANamedContext {
	public SourceNodeKeyContext(String name) {
		super(name);
	}
}
