/*
 * Singleton Severity level, a sibling of Informational and Warning. getInstance returns the one
 * static instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Error severity level.
 */
public class Error extends Severity
{
	protected Error() {}

	private static final Error instance = new Error();

	public static ACategory getInstance()
	{
		return instance;
	}
}
