/*
 * Singleton Legacy category, a sibling of LegacyEventLog and LegacyTrace. getInstance returns the
 * instance built at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class LegacySupportFramework extends Legacy
{
	protected LegacySupportFramework() {}

	private static final LegacySupportFramework instance = new LegacySupportFramework();

	public static ACategory getInstance()
	{
		return instance;
	}
}
