/*
 * Singleton Authorization subtype, the counterpart of Declined. getInstance returns the single
 * static instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Transaction authorization.
 */

public class Approved extends Authorization
{
	protected Approved() {}

	private static final Approved instance = new Approved();

	public static ACategory getInstance()
	{
		return instance;
	}
}
