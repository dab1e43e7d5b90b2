/*
 * Singleton SupportTeam category, a sibling of the Media, Security and Supplies teams. getInstance
 * returns its one instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class GeneralSupportTeam extends SupportTeam
{
	protected GeneralSupportTeam() {}

	private static final GeneralSupportTeam instance = new GeneralSupportTeam();

	public static ACategory getInstance()
	{
		return instance;
	}
}
