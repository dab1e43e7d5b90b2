/*
 * Singleton category under the abstract Trend, its only subclass here. getInstance returns the
 * instance built when the class initializes.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Trend monitoring statistics - declined transactions.
 */

public class DeclinedTrans extends Trend
{
	protected DeclinedTrans() {}

	private static final DeclinedTrans instance = new DeclinedTrans();

	public static ACategory getInstance()
	{
		return instance;
	}
}
