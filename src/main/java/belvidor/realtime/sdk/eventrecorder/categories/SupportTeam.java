/*
 * Abstract parent of the General, Media, Security and Supplies team categories.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public abstract class SupportTeam extends ACategory
{
	protected SupportTeam() {}
}
