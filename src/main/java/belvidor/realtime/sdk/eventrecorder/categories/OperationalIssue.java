package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * An operational issue has occurred within a system.
 */

public class OperationalIssue extends Operational
{
	/**
	 * Concrete category and parent of ConfigurationError, so it covers those events too.
	 */
	protected OperationalIssue() {}

	private static final OperationalIssue instance = new OperationalIssue();

	public static ACategory getInstance()
	{
		return instance;
	}
}
