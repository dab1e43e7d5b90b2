/*
 * Singleton LegacyEventLog subtype and parent of AlertUserOfDecline and
 * SuppressCouldNotProcessMsg, each of which holds its own instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class LegacyEventLogEvent extends LegacyEventLog
{
	protected LegacyEventLogEvent() {}

	private static final LegacyEventLogEvent instance = new LegacyEventLogEvent();

	public static ACategory getInstance()
	{
		return instance;
	}
}
