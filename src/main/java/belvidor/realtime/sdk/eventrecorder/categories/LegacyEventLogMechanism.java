/*
 * Singleton LegacyEventLog subtype, a sibling of LegacyEventLogEvent. getInstance returns the
 * single static instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class LegacyEventLogMechanism extends LegacyEventLog
{
	protected LegacyEventLogMechanism() {}

	private static final LegacyEventLogMechanism instance = new LegacyEventLogMechanism();

	public static ACategory getInstance()
	{
		return instance;
	}
}
