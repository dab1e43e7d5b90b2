/*
 * Abstract parent of the Approved and Declined singleton categories; it has no instance itself.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public abstract class Authorization extends ACategory
{
	protected Authorization() {}
}
