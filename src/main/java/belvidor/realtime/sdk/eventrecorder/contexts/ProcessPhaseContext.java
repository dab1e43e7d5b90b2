package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Context for a process phase; it is identified by name alone, and the description is only stored.
 */
public class ProcessPhaseContext extends AContext {
	private String name = "<blank>";
	private String description = "";

	/**
	 * Construct ProcessPhaseContext.
	 * 
	 * @param name_p
	 *            Name of the phase. Null is treated like "<blank>".
	 * @param description_p
	 *            Description of the phase. This is not used by
	 *            ProcessPhaseContext other than to store.
	 */
	public ProcessPhaseContext(String name_p, String description_p) {
		// Keeps the "<blank>" default for null, so name can never be null after construction.
		if (name_p != null) {
			name = name_p;
		}
		description = description_p;
	}

	public String toParameterString() {
		return name;
	}

	/**
	 * This overides the equals method in Object for the purposes of using
	 * hashmaps. Two Phases are the same if they have the same name. You cannot
	 * compare a Phase with anything but another Phase. Anything else will
	 * cause the comparison to be false.
	 * 
	 * @param other
	 *            The object to compare this to - this should also be a phase.
	 *            null causes false to be returned.
	 * @return Comparison result.
	 */
	public boolean equals(Object other) {
		// This instanceof check also rejects null, so the later null check never triggers.
		if (!(other instanceof ProcessPhaseContext)) {
			return false;
		}
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}

		ProcessPhaseContext other_as_ph = (ProcessPhaseContext) other;
		// Only the names are compared; two phases with different descriptions are equal.
		return ((other_as_ph.name == null) && (name == null))
				|| ((other_as_ph.name != null) && other_as_ph.name.equals(name));
	}

	/**
	 * Similar to equals, this provides a hash for the Phase context. The name
	 * hashCode is returned
	 * 
	 * @return hashcode of the phase name
	 */
	public int hashCode() {
		return (name == null) ? 0 : name.hashCode();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
