/*
 * Abstract parent of the batch, command, comms, initialization, message and timer categories.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public abstract class Activity extends ACategory
{
	protected Activity() {}
}
