package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * The state of the operation or subsystem regarding a system.
 */

public class OperationalState extends Operational
{
	/**
	 * Singleton category for state, as opposed to OperationalIssue.
	 */
	protected OperationalState() {}

	private static final OperationalState instance = new OperationalState();

	public static ACategory getInstance()
	{
		return instance;
	}
}
