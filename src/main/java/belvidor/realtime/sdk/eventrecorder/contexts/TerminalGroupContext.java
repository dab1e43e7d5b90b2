package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context that includes the name of a terminal group, intended as a parameter
 * of an event record.
 */
public class TerminalGroupContext extends ANamedContext {
	/**
	 * Passes the group name to ANamedContext unchanged.
	 */
	public TerminalGroupContext(String group_name) {
		super(group_name);
	}
}
