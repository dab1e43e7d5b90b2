package belvidor.realtime.sdk.eventrecorder.contexts;

/**
 * Context that includes the name of a terminal, intended as a parameter of an
 * event record.
 */
public class TerminalNameContext extends TerminalContext { 
	/**
	 * Passes the terminal name to TerminalContext unchanged.
	 */
	public TerminalNameContext(String name) {
		super(name);
	}
}
