/*
 * Singleton Authorization subtype, the counterpart of Approved. getInstance returns the one static
 * instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Transaction authorization.
 */

public class Declined extends Authorization
{
	protected Declined() {}

	private static final Declined instance = new Declined();

	public static ACategory getInstance()
	{
		return instance;
	}
}
