/*
 * Terminal context for a terminal ID. It has the same multi-tenant naming and event-attaching
 * helper as TerminalContext, but creates TerminalIdContext instances.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TerminalIdContext extends TerminalContext {
	public TerminalIdContext(String id) {
		super(id);
	}

	//join both id and participant name for display in a multi-tenant environment
	public TerminalIdContext(String id, String participant_name) {
		// this(id) reaches TerminalContext's single-argument constructor, so the participant
		// suffix is applied only once, here.
		this(id);
		if (SystemProperties.isMultiTenantEnvironment()) {
			String participant = "Unknown";
			if (participant_name != null) {
				// Surrounding spaces are trimmed, so " North " appears as "North" in the name.
				participant = participant_name.trim();
			}
			setName(id + " (Participant: " + participant + ")");   		
		}
	}
	
	public static void initEventRecordContext(AEventRecord event, String id, String participant_name) {
	   	// A null id leaves the event without a terminal context.
	   	if (id == null) {
	   		return;
	   	}
	   	TerminalIdContext term_context = new TerminalIdContext(id, participant_name);
    	event.addContext(term_context);    	
	}
}
