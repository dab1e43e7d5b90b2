package belvidor.realtime.sdk.env;

class XServiceDuplicateName extends Exception {
/**
 * An exception indicating that a duplicate service name was installed.
 */

	// constructors
	// ______________________________________________________________________

	public XServiceDuplicateName () {
	}

	// public methods
	// ______________________________________________________________________

	/**
	 * Returns string describing exception.
	 */
	public String toString () {
		// Only toString is overridden, so getMessage() still returns null.
		return "Attempted to install a duplicate service";
	}
}
