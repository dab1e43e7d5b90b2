/*
 * Singleton Systemic category, a sibling of DatabaseError and SystemicAlert. getInstance returns
 * the single instance built at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * Software error encountered by application.
 */

public class SoftwareError extends Systemic
{
	protected SoftwareError() {}

	private static final SoftwareError instance = new SoftwareError();

	public static ACategory getInstance()
	{
		return instance;
	}
}
