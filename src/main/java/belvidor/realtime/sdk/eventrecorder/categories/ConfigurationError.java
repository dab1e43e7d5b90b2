/*
 * Singleton category under OperationalIssue. getInstance hides the parent's static method and
 * returns this class's own instance, not the OperationalIssue one.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Configuration error encountered by application.
 */

public class ConfigurationError extends OperationalIssue
{
	protected ConfigurationError() {}

	private static final ConfigurationError instance = new ConfigurationError();

	public static ACategory getInstance()
	{
		return instance;
	}
}
