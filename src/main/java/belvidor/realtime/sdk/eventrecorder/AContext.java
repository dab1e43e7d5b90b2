package belvidor.realtime.sdk.eventrecorder;

public abstract class AContext {
	
	/**
	 * Returns the name of this context, by default this is the output of toParameterString()
	 * but you can return something altogether different if you want.
	 */
	public String getName() {
		return toParameterString();
	}
	 
	/**
	 * Returns a string representing the level of context which can be persisted along with the event.
	 * This method must be implemented
	 */
	public abstract String toParameterString();

	/**
	 * Returns a sanitized string representing the level of context which can be persisted along with an event.
	 * This default implementation just calls toParameterString(), but derived classes should override this.
	 */
	public String toParameterString(boolean sanitized) {
		return toParameterString();
	} 

	/**
	 * Declaring these abstract forces every subclass to define value equality, so contexts can be
	 * compared and used as hash keys.
	 */
	public abstract boolean equals(Object obj);
	public abstract int hashCode();
	
}
