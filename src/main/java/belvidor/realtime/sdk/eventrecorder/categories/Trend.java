/*
 * Abstract parent category; DeclinedTrans is its only subtype here.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Trend monitoring statistics.
 */
public abstract class Trend extends ACategory
{
	protected Trend() {}
}
