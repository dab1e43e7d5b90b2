package belvidor.realtime.sdk.eventrecorder.contexts;

/**
 * Context that includes the name of a sink node group, intended as a parameter
 * of an event record.
 */
public class SinkNodeGroupContext extends NodeGroupContext {
	/**
	 * Passes the group name to NodeGroupContext unchanged.
	 */
	public SinkNodeGroupContext(String name) {
		super(name);
	}
}
