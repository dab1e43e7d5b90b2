/*
 * Names a terminal as an entity context. In a multi-tenant environment the stored name also
 * carries the participant. The static helper builds such a context and adds it to an event record.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class TerminalContext extends EntityContext {
	public TerminalContext(String name) {
		super(name);
	}
	
	//join both id and participant name for display in a multi-tenant environment
	public TerminalContext(String id, String participant_name) {
		this(id);
		// Outside multi-tenant mode the participant is ignored and the name stays the bare id;
		// inside it, id "T1" with a null participant becomes "T1 (Participant: Unknown)".
		if (SystemProperties.isMultiTenantEnvironment()) {
			String participant = "Unknown";
			if (participant_name != null) {
				participant = participant_name.trim();
			}
			setName(id + " (Participant: " + participant + ")");   		
		}
	}
	
	public static void initEventRecordContext(AEventRecord event, String id, String participant_name) {
	   	// A null id adds no context to the event.
	   	if (id == null) {
	   		return;
	   	}
	   	TerminalContext term_context = new TerminalContext(id, participant_name);
    	event.addContext(term_context);    	
	}

}
