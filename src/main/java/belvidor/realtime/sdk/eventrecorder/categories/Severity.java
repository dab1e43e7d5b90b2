/*
 * Abstract parent of the Error, Informational and Warning singleton levels.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Severity of an Event.
 */
public abstract class Severity extends ACategory
{
	protected Severity() {}
}
