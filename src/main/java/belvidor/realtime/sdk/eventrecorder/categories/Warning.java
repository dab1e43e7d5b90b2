/*
 * Singleton Severity level, a sibling of Error and Informational. getInstance returns the one
 * static instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Warning severity level.
 */
public class Warning extends Severity
{
	protected Warning() {}

	private static final Warning instance = new Warning();

	public static ACategory getInstance()
	{
		return instance;
	}
}
