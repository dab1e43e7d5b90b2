/*
 * Singleton SupportTeam category, a sibling of the General, Security and Supplies teams.
 * getInstance returns its one instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class MediaSupportTeam extends SupportTeam
{
	protected MediaSupportTeam() {}

	private static final MediaSupportTeam instance = new MediaSupportTeam();

	public static ACategory getInstance()
	{
		return instance;
	}
}
