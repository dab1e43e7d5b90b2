package belvidor.realtime.sdk.env;

public class XServiceSystemExit extends SecurityException {
/**
 * An exception indicating when a service has attempted to exit the JVM.
 */

	// public methods
	// ______________________________________________________________________

	public String toString () {
		// A fixed text with no detail, and getMessage() still returns null.
		return "SecurityManager aborted call to System.exit()";
	}
}
