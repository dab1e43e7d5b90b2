/*
 * Marks a node name as a trustee node, reusing NodeContext's handling unchanged.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

public class TrusteeNodeContext extends NodeContext {
	public TrusteeNodeContext(String name) {
		super(name);
	}
}
