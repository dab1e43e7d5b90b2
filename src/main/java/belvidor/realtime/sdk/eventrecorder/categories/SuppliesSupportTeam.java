/*
 * Singleton SupportTeam category, a sibling of the General, Media and Security teams. getInstance
 * returns its one instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class SuppliesSupportTeam extends SupportTeam
{
	protected SuppliesSupportTeam() {}

	private static final SuppliesSupportTeam instance = new SuppliesSupportTeam();

	public static ACategory getInstance()
	{
		return instance;
	}
}
