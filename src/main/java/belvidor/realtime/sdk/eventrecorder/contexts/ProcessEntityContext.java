/*
 * Names a process entity as an event context, storing "-" in place of a null name.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

public class ProcessEntityContext extends ANamedContext {
	public ProcessEntityContext(String name) {
		super((name == null) ? "-" : name);
	}
}
