/*
 * Marks a node name as a sink node, reusing NodeContext's handling unchanged.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

public class SinkNodeContext extends NodeContext {
	public SinkNodeContext(String name) {
		super(name);
	}
}
