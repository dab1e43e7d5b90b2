/*
 * Abstract parent of the LegacyEventLog, LegacySupportFramework and LegacyTrace categories.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public abstract class Legacy extends ACategory
{
	protected Legacy() {}
}
