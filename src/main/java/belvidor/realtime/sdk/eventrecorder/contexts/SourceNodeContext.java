package belvidor.realtime.sdk.eventrecorder.contexts;

/**
 * Context that includes the name of a source node, intended as a parameter of
 * an event record.
 */
public class SourceNodeContext extends NodeContext {
	/**
	 * Passes the node name to NodeContext unchanged.
	 */
	public SourceNodeContext(String name) {
		super(name);
	}
}
