/*
 * Singleton category under LegacyEventLogEvent, a sibling of AlertUserOfDecline. getInstance
 * returns the one instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class SuppressCouldNotProcessMsg extends LegacyEventLogEvent
{
	protected SuppressCouldNotProcessMsg() {}

	private static final SuppressCouldNotProcessMsg instance = new SuppressCouldNotProcessMsg();

	public static ACategory getInstance()
	{
		return instance;
	}
}
