package belvidor.realtime.sdk.env;

class XServiceFailedToConnect extends Exception {
/**
 * An exception indicating a failure to communicate with the services manager.
 */
 
	// constructors
	// ______________________________________________________________________

	public XServiceFailedToConnect () {
	}

	// public methods
	// ______________________________________________________________________

	/**
	 * Returns string describing exception.
	 */
	public String toString () {
		// Only toString is overridden, so getMessage() still returns null.
		return "Failed to connect to the Services Manager";
	}
}
