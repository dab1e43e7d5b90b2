/*
 * Holds a process name as an event record context, with all behaviour inherited from
 * ANamedContext.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

public class ProcessContext extends ANamedContext {
	public ProcessContext(String name) {
		super(name);
	}
}
