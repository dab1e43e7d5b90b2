/*
 * Singleton SupportTeam category, a sibling of the General, Media and Supplies teams. getInstance
 * returns its one instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class SecuritySupportTeam extends SupportTeam
{
	protected SecuritySupportTeam() {}

	private static final SecuritySupportTeam instance = new SecuritySupportTeam();

	public static ACategory getInstance()
	{
		return instance;
	}
}
