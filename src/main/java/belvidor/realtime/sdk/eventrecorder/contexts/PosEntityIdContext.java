/*
 * Identifies an entity by ID, optionally paired with a participant name. When the name is set, the
 * parameter string reads the id followed by the name in parentheses, for example "T1 (North)";
 * otherwise EntityContext's own rendering is used.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

public class PosEntityIdContext extends EntityContext {

	private String id = null;
	private String participant_name = null;
	
	public PosEntityIdContext(String id) {
		super(id);
		this.id = id;
	}

	public PosEntityIdContext(String id, String participant_name) { 
		this(id);
		this.participant_name = participant_name;
	}
	
	public String getId() {
		return id;
	}
	
	public String getParticipantName() {
		return participant_name;
	}
	
	public String toParameterString() {
		if (participant_name != null) {
			return id + " (" + participant_name + ")"; 
		}
		else {
			return super.toParameterString();
		}
	}
}
