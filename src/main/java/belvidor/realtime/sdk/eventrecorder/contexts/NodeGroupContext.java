/*
 * Holds a node group name as an event record context, with all behaviour inherited from
 * ANamedContext.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

public class NodeGroupContext extends ANamedContext {
	public NodeGroupContext(String name) {
		super(name);
	}
}
