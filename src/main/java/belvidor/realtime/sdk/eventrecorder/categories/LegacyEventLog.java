/*
 * Singleton Legacy category and parent of LegacyEventLogEvent and LegacyEventLogMechanism.
 * getInstance returns its one instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class LegacyEventLog extends Legacy
{
	protected LegacyEventLog() {}

	private static final LegacyEventLog instance = new LegacyEventLog();

	public static ACategory getInstance()
	{
		return instance;
	}
}
