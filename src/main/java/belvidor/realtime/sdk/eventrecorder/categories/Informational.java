/*
 * Singleton Severity level, a sibling of Error and Warning. getInstance returns the single
 * instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Informational severity level.
 */
public class Informational extends Severity
{
	protected Informational() {}

	private static final Informational instance = new Informational();

	public static ACategory getInstance()
	{
		return instance;
	}
}
