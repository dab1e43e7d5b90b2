/*
 * Singleton category under LegacyEventLogEvent. getInstance returns the one static instance,
 * created when the class initializes.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class AlertUserOfDecline extends LegacyEventLogEvent
{
	protected AlertUserOfDecline() {}

	private static final AlertUserOfDecline instance = new AlertUserOfDecline();

	public static ACategory getInstance()
	{
		return instance;
	}
}
